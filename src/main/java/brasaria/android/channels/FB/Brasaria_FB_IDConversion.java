/*
 * Converts the Facebook friend ids of one Graph API page into platform user ids, posting them to
 * the account URL in batches of at most 25. start picks the next batch from the counter currysize,
 * builds an encrypted request and runs it on an AsyncTask. LoginCheckResult checks the reply, and
 * Data_Reorganization merges it into the same friend objects, then calls start again until every
 * batch is done. The callback gets true with the whole annotated data array after the last batch,
 * or false on an empty list, a parse error or a rejected reply, which ends the chain. Counters are
 * reset only in the constructors, so each instance serves one list.
 */
package brasaria.android.channels.FB;

import android.content.Context;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

/**
 * 将 FB 好友 ID 分批转换为平台用户 ID
 * 
 */
public class Brasaria_FB_IDConversion {

	private ExecuteTask mTask;
	private JSONObject FbUserlist;
	private String Url;
	private FBConversion_Net_callback mNet_callback;
	/**
	 * Number of batches for the current list, ceil(length / 25); for 60 friends it is 2 + 1 = 3.
	 */
	private int NetNum;

	private static Context mContext;

	private static final int NetGetLength = 25;

	/**
	 * Sent as interfaceId; the second constructor replaces it.
	 */
	private String Our_InterfaceId = "0047";

	/**
	 * Number of the batch in flight, 1 after the first start; start increments it, and
	 * Data_Reorganization compares it with NetNum.
	 */
	private int currysize = 0;

	public Brasaria_FB_IDConversion(FBConversion_Net_callback mCallback) {
		mNet_callback = mCallback;
		NetNum = 0;
		currysize = 0;
	}

	public Brasaria_FB_IDConversion(FBConversion_Net_callback mCallback, String InterfaceId) {
		mNet_callback = mCallback;
		NetNum = 0;
		currysize = 0;

		Our_InterfaceId = InterfaceId;
	}

	public interface FBConversion_Net_callback {
		void ConversioSuccess(boolean IsSucces, JSONArray userinfo);

	}

	/**
	 * Sends batch number currysize + 1. The whole list stays in FbUserlist, so later batches and
	 * the merge work on the same objects.
	 */
	public void start(JSONObject value) {
		currysize += 1;
		FbUserlist = value;

		Url = Brasaria_Entry_Model.getInstance().netInitData.getUser_url() + Brasaria_Statics.Account_url;

		StringBuffer userlist = new StringBuffer();

		try {
			JSONArray data = value.getJSONArray("data");

			Logs.i("info", "Brasaria_FB_IDConversion  data.length = " + data.length());
			if (data.length() == 0) {
				mNet_callback.ConversioSuccess(false, new JSONArray());
				return;
			}
			NetNum = data.length() / NetGetLength + ((data.length() % NetGetLength > 0) ? 1 : 0);

			int length = 0;

			// Trace with 60 friends: batches 1 and 2 pass 60 >= 25 and 60 >= 50 and take 25 ids
			// each (indices 0-24 and 25-49); batch 3 fails 60 >= 75 and takes 60 % 25 = 10 ids
			// (50-59). With 50 friends the last batch passes 50 >= 50 and takes a full 25.
			if (data.length() >= (currysize * NetGetLength)) {
				length = NetGetLength;
			} else {
				length = data.length() % NetGetLength;
			}

			// ids of the current batch, comma separated
			for (int i = 0; i < length; i++) {
				if (i > 0) {
					userlist.append(",");
				}
				userlist.append(data.getJSONObject(i + ((currysize - 1) * NetGetLength)).getString("id"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// A missing data array or a missing id aborts the whole conversion with a failure
			// callback.
			mNet_callback.ConversioSuccess(false, null);
			return;
		}

		Logs.i("info", "Brasaria_FB_IDConversion start end ");
		BatchNet(userlist.toString());
	}

	private void BatchNet(String value) {

		// Url is set in start, so this runs only after start.
		String req = GetUserFriends_ID(value);
		mTask = new ExecuteTask();
		mTask.execute(Url, req);
	}

	/**
	 * Builds the plain JSON request body: the interface id, the user token, a pCode joined from
	 * four local init values, a fixed userPlatformId and the comma-separated ids. Returns null if
	 * a put throws.
	 */
	private String GetUserFriends_ID(String value) {

		String result = null;
		Logs.i("info", "Brasaria_FB_IDConversion GetUserFriends_ID  start ");

		try {
			JSONObject cjson_params = new JSONObject();

			// interfaceId: 需要转换账号的平台ID
			cjson_params.put("interfaceId", Our_InterfaceId);
			cjson_params.put("tokenId", Brasaria_Entry_Model.getInstance().userInfo.getUserToken());

			String pCode = Brasaria_Entry_Model.getInstance().localInitData.serviceId
					+ Brasaria_Entry_Model.getInstance().localInitData.channelId
					+ Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId
					+ Brasaria_Entry_Model.getInstance().localInitData.localeId;

			cjson_params.put("pCode", pCode);
			cjson_params.put("userPlatformId", "0231");
			cjson_params.put("otherPlatformUserIds", value);

			Logs.i("info", "Brasaria_FB_IDConversion  otherPlatformUserIds = " + value);
			result = cjson_params.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Logs.i("info", "Brasaria_FB_IDConversion GetUserFriends_ID  end");
		return result;
	}

	/**
	 * Runs on the background thread. Encrypts the request with DK_CreateSecret and
	 * Brasaria_Statics.SecretKey, sends it as the jsonStr parameter together with dk, and decrypts
	 * a non-null reply with the same key; any exception yields null.
	 */
	private String GetData(String url, String req) {

		try {
			String res_tem = null;
			String res = null;
			Logs.i("info", " GetDataGetDataGetData  new  ");

			Brasaria_Go_Http go_http = new Brasaria_Go_Http(mContext);

			String AFjsonStr = DK_CreateSecret.EncryptByDESFromStringKey(req, Brasaria_Statics.SecretKey);

			res_tem = go_http.Get_HttpString(url, "jsonStr=" + AFjsonStr + "&" + "dk=" + Brasaria_Statics.SecretDK, false,
					true, Brasaria_Statics.getHeader(), 0);

			if (res_tem != null) {
				res = DK_CreateSecret.DecryptByDESFromStringKey(res_tem, Brasaria_Statics.SecretKey);
			}
			Logs.i("info", "GetData DecryptByDESFromStringKey  res = " + res);
			return res;
		} catch (Exception e) {

			e.printStackTrace();
		}

		return null;
	}

	private class ExecuteTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			String res_check = GetData(params[0], params[1]);

			return res_check;
		}

		@Override
		protected void onCancelled() {

		}

		@Override
		protected void onPostExecute(String result) {

			// onPostExecute runs on the main thread; a cancelled task is treated like no reply,
			// which reports failure.
			if (isCancelled()) {
				result = null;
			}

			LoginCheckResult(result);
		}

	}

	/**
	 * Accepts the reply only when status is "0" and reset is "1000". An empty reply, other values
	 * or missing keys report failure, and no further batch is sent.
	 */
	private void LoginCheckResult(String data) {

		if (data == null || data.length() <= 0) {
			mNet_callback.ConversioSuccess(false, null);
			return;
		}
		try {
			JSONObject res = new JSONObject(data);
			String status = res.getString("status");
			String reset = res.getString("reset");

			if ("0".equals(status) && "1000".equals(reset)) {

				Data_Reorganization(res.getJSONArray("userInfos"));
			} else {
				mNet_callback.ConversioSuccess(false, null);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			mNet_callback.ConversioSuccess(false, null);
		}

	}

	/** 重组 **/
	private void Data_Reorganization(JSONArray value) {

		JSONArray data = null;

		try {
			String Ourpalmid = null;
			String currentid = null;
			data = FbUserlist.getJSONArray("data");

			// For each returned mapping, every friend whose id equals otherPlatformUserId gets
			// Brasaria_ID set to userId, in place. Friends without a mapping get no such key. Each
			// mapping scans the whole list.
			for (int i = 0; i < value.length(); i++) {
				Ourpalmid = value.getJSONObject(i).getString("userId");
				currentid = value.getJSONObject(i).getString("otherPlatformUserId");

				for (int j = 0; j < data.length(); j++) {
					String userId = data.getJSONObject(j).getString("id");
					if (userId.equals(currentid)) {
						data.getJSONObject(j).put("Brasaria_ID", Ourpalmid);
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
			Logs.i("info", "0047  Data_Reorganization  e = " + e);
			mNet_callback.ConversioSuccess(false, null);
			return;
		}

		// After the last batch, the full array with all batches merged goes to the callback;
		// otherwise start sends the next batch. With NetNum 3, batches 1 and 2 call start again,
		// and batch 3 reports.
		if (currysize == NetNum) {
			mNet_callback.ConversioSuccess(true, data);
		} else {
			start(FbUserlist);
		}

	}

}
