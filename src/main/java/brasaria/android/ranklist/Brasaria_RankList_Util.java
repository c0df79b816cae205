/*
 * Builds and sends the encrypted requests behind the rank list: one changing the player's score
 * and one fetching campaign data. Each public method stores its callback in a static field,
 * collects ids from Brasaria_Entry_Model and device info from Brasaria_Statics into a JSON object,
 * encrypts it with the native helper and SecretKey, and starts an AsyncTask with the configured
 * initGscUrl. The task fetches the reply off the main thread, decrypts and parses it in
 * onPostExecute, and picks GetSuccess or GetFail from its status fields. The context and callback
 * are static, so each new helper or request replaces them for later tasks.
 */
package brasaria.android.ranklist;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;

public class Brasaria_RankList_Util {
	private static Context mContext = null;
	/**
	 * Written by each request before its task is created; tasks copy it at construction so they
	 * report to the callback of the request that started them.
	 */
	private static Brasaria_RankList_PrivateCallBack mBrasaria_PrivateCallBack = null;
	
	public Brasaria_RankList_Util(Context context){
		mContext = context;
	}
	
	private static class ScoreTask extends AsyncTask<String, Void, String>{
		// the callback of the request that made this task; a later request sets the static one anew
		private final Brasaria_RankList_PrivateCallBack mBrasaria_PrivateCallBack = Brasaria_RankList_Util.mBrasaria_PrivateCallBack;
		
		@Override
		protected String doInBackground(String... params) {
			try {
				Brasaria_Go_Http brasariaGoHttpObj = new Brasaria_Go_Http(mContext);
				return brasariaGoHttpObj.Get_HttpString(params[0], params[1], false, true, Brasaria_Statics.getHeader() , 0);
			} catch (Exception e) {
				// Errors become an empty string rather than null, so the null check below does not
				// see them and they go on to decryption and parsing.
				return "";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			
			// Cleared before any outcome is reported, so every finished request frees the next
			// score call, whether it succeeds or fails.
			Brasaria_RankListCode.isScore = false;
			try {
				Logs.i("info", "result=" + result);
				if(result == null){
					mBrasaria_PrivateCallBack.GetFail(null);
					return;
				}
				
				// The reply is decrypted by the native helper of the entry singleton built for
				// Brasaria_Entry_Model.mActivity.
				String res = Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).brasaria_jni.DecryptByDESFromKey(result);
				Logs.i("info", "res=" + res);
				JSONObject obj = new JSONObject(res);
				
				// get throws for a missing status, which the catch turns into GetFail(null); the
				// value must be the string "0", so a reply of {"status":0} with a number goes to
				// GetFail(obj).
				if(obj.get("status") != null && obj.get("status").equals("0")){
					mBrasaria_PrivateCallBack.GetSuccess(obj);
				}else{
					Logs.i("info", "积分操作失败=" + obj.toString());
					mBrasaria_PrivateCallBack.GetFail(obj);
				}
			} catch (Exception e) {
				// Decryption, parsing and callback exceptions all end here with no response
				// object.
				mBrasaria_PrivateCallBack.GetFail(null);
			}
		}
	}
	
	/**
	 * 积分操作
	 * @param Score  分数
	 */
	public void operateScore(int Score, String type, Brasaria_RankList_PrivateCallBack privateCallBack){
		
		if(privateCallBack == null){
			// With no callback the outcome has nowhere to go, so the busy flag set by the caller
			// is released and nothing is sent.
			Brasaria_RankListCode.isScore = false;
			return;
		}else{
			// Must be set before new ScoreTask(), whose field initializer copies it.
			mBrasaria_PrivateCallBack = privateCallBack;
		}
		
		String initGscUrl = Brasaria_Statics.get_cfg_value("initGscUrl");
		if(TextUtils.isEmpty(initGscUrl)){
			// Each early exit clears the busy flag, since no task will run to clear it.
			Brasaria_RankListCode.isScore = false;
			Logs.i("info", " initGscUrl is null !!!");
			privateCallBack.GetFail(null);
			return;
		}
		
		Logs.i("info", " initGscUrl==" + initGscUrl);

		try {
			JSONObject jsonStr = new JSONObject();
			jsonStr.put("interfaceId", "1003");
			jsonStr.put("tokenId", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().userInfo.getUserToken()));	
			jsonStr.put("serviceId", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().localInitData.serviceId));
			jsonStr.put("channelId", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().localInitData.channelId));
			jsonStr.put("localeId", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().localInitData.localeId));	
			jsonStr.put("platformId", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId));

			jsonStr.put("deviceMac", Brasaria_Statics.getNotNull(Brasaria_Statics.mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_MAC)));

			jsonStr.put("deviceUniqueId", "");

			// plus 0 reduce 1
			jsonStr.put("type", type);
			// The score goes out as a decimal string, e.g. 50 becomes "50", the same text that is
			// signed below.
			jsonStr.put("score", String.valueOf(Score));
			
			// A fresh random UUID per request is sent as reqkey and is the first value signed.
			UUID uuid = UUID.randomUUID();
			
			Logs.i("info", "uuid=" + uuid);
			
			jsonStr.put("reqkey", (uuid));
			// The signature covers the fields in the order listed on the next line; changing a
			// value in the JSON without the matching argument here makes the two disagree.
			String reqSign = Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).brasaria_jni.CreateToMD5ToScore(Brasaria_Statics.getNotNull(uuid.toString()), Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().localInitData.serviceId), Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().localInitData.channelId), Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().localInitData.localeId), Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId), Brasaria_Statics.getNotNull(Brasaria_Statics.mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_MAC)), "", Brasaria_Statics.getNotNull(String.valueOf(Score)), Brasaria_Statics.getNotNull(type), Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().userInfo.getUserToken()));
			//					  reqkey,   serviceId,   			              channelId,      				      localeId,      		             platformId,                     deviceMac                                     deviceUniqueId    score                                type                                    tokenId
			jsonStr.put("reqsign", reqSign);
			Logs.i("info", "reqsign" + reqSign);
			// The whole JSON, signature included, is encrypted with SecretKey and sent as the
			// single jsonStr parameter.
			String encryStr = Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).brasaria_jni.EncryptToDESFromKey(jsonStr.toString(), Brasaria_Statics.SecretKey);
			ScoreTask scoreTask = new ScoreTask();
			// execute hands the url to doInBackground as params[0] and the body as params[1].
			scoreTask.execute(initGscUrl, "jsonStr=" + encryStr);
		} catch (JSONException e) {
			e.printStackTrace();
			Brasaria_RankListCode.isScore = false;
			// A JSON error before the task starts clears the flag and fails at once.
			mBrasaria_PrivateCallBack.GetFail(null);
		}
	}
	
	private static class RankTask extends AsyncTask<String, Void, String>{
		// the callback of the request that made this task; a later request sets the static one anew
		private final Brasaria_RankList_PrivateCallBack mBrasaria_PrivateCallBack = Brasaria_RankList_Util.mBrasaria_PrivateCallBack;
		
		@Override
		protected String doInBackground(String... params) {
			try {
				Brasaria_Go_Http brasariaGoHttpObj = new Brasaria_Go_Http(mContext);
				String responseStr =  brasariaGoHttpObj.Get_HttpString(params[0], params[1], false, true, Brasaria_Statics.getHeader() , 0);
				
				return responseStr;
			} catch (Exception e) {
				
				return "";
			}
			
		}

		@Override
		protected void onPostExecute(String result) {
			try {
				Logs.i("info", "result=" +result);
				if(result == null){
					mBrasaria_PrivateCallBack.GetFail(null);
					return;
				}
				
				String res = Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).brasaria_jni.DecryptByDESFromKey(result);
				Logs.i("info", "res=" + res);
				JSONObject obj = new JSONObject(res);
				
				// Success needs status "0" and actFlag "1", both as strings; e.g. actFlag "0" or
				// the number 1 goes to GetFail with the parsed reply, and a missing actFlag when
				// status is "0" throws into the catch.
				if(obj.get("status") == null || !obj.get("status").equals("0") || !obj.get("actFlag").equals("1")){
					if(obj.get("status") != null && obj.get("status").equals("1")){
						Logs.i("info", "RankTask  else =" + obj.toString());
						mBrasaria_PrivateCallBack.GetFail(obj);
					}else{
						Logs.i("info", "RankTask else =" + obj.toString());
						mBrasaria_PrivateCallBack.GetFail(obj);
					}
					return;
				}
				
				mBrasaria_PrivateCallBack.GetSuccess(obj);
			} catch (Exception e) {
				e.printStackTrace();
				mBrasaria_PrivateCallBack.GetFail(null);
			}
		}
	}
	
	/**
	 *  获取数据
	 */
	public void getData(Brasaria_RankList_PrivateCallBack privateCallBack){
		// No busy flag guards this request, so campaign requests may overlap; each task still
		// keeps the callback it was created with.
		if(privateCallBack == null){
			return;
		}
		
		mBrasaria_PrivateCallBack = privateCallBack;
		
		String initGscUrl = Brasaria_Statics.get_cfg_value("initGscUrl");
		if(TextUtils.isEmpty(initGscUrl)){
			Logs.i("info", " initGscUrl is null !!!");
			privateCallBack.GetFail(null);
			return;
		}
		
		Logs.i("info", " initGscUrl==" + initGscUrl);

		try {
			JSONObject jsonStr = new JSONObject();
			// This request carries only the identity fields, with no reqkey or signature, and a
			// different interfaceId from the score request.
			jsonStr.put("interfaceId", "1000");
			jsonStr.put("tokenId", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().userInfo.getUserToken()));	
			jsonStr.put("serviceId", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().localInitData.serviceId));
			jsonStr.put("channelId", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().localInitData.channelId));
			jsonStr.put("localeId", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().localInitData.localeId));	
			jsonStr.put("platformId", Brasaria_Statics.getNotNull(Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId));

			jsonStr.put("deviceMac", Brasaria_Statics.getNotNull(Brasaria_Statics.mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_MAC)));

			jsonStr.put("deviceUniqueId", "");

			String encryStr = Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).brasaria_jni.EncryptToDESFromKey(jsonStr.toString(), Brasaria_Statics.SecretKey);
			RankTask rankTask = new RankTask();
			rankTask.execute(initGscUrl, "jsonStr=" + encryStr);
		} catch (JSONException e) {
			e.printStackTrace();
			privateCallBack.GetFail(null);
		}
	}
	
	
}
