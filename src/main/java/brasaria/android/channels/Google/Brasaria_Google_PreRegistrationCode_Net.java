/*
 * Sends a pre-registration code check to the billing server and reports the server's answer to a
 * caller-supplied listener. The constructor stores the billing address and user info, and it
 * creates a Brasaria_Google_Handler from a UI-thread runnable. start_verifyPreRegistrationCode
 * builds the request JSON and passes it to net_execute. There, GetData runs on a new thread: it
 * encrypts the request, sends it and decrypts the reply. The handler's callback then runs
 * Response, which parses the reply and calls GetCodeInfo_Res.
 */
package brasaria.android.channels.Google;

import android.content.Context;
import android.os.Message;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

public class Brasaria_Google_PreRegistrationCode_Net {
	
	private static final String Log_Tag = "Brasaria_Google_PreRegistrationCode_Net ==>";
	
	private Context mContext;
	private String GetBilling_Url; //充值接口
	private Brasaria_UserInfo mUserInfo;
	
	private GetCodeInfo_Listener mListener; 
	/**
	 * This is assigned inside the constructor's UI-thread runnable, not in the constructor itself,
	 * so it can still be null just after construction.
	 */
	private Brasaria_Google_Handler mBrasaria_Handler;
	
	
	/**
	 * start is called before any network work. GetCodeInfo_Res receives the status and error code
	 * read from the reply's common block, plus the options object, or -1 codes when there is no
	 * usable answer.
	 */
	public interface GetCodeInfo_Listener{
		public void GetCodeInfo_Res(int requestcode,int errorcode,JSONObject object);
		public void start();
	}
		
	public Brasaria_Google_PreRegistrationCode_Net(Context context){
		mContext = context;
		// null when init gave no billing address, so that start_ reports the address error
		String billingUrl = Brasaria_Entry_Model.getInstance().netInitData.getBilling_Url();
		GetBilling_Url = Brasaria_Statics.IsNull(billingUrl) ? null : billingUrl + Brasaria_Statics.bUrl;
		mUserInfo = Brasaria_Entry_Model.getInstance().userInfo;
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				mBrasaria_Handler = new Brasaria_Google_Handler();
			}
		});
	}
	
	public void start_verifyPreRegistrationCode(String propid, String roleId, String roleName, String gameServerId, 
			JSONObject googleData, String Params, String gameurl, GetCodeInfo_Listener listener){
		// The listener is stored before the address check, so the error path and the network path
		// both report to it. Each call replaces the listener that an earlier call set.
		mListener = listener;
		
		if(mListener != null){
			mListener.start();
		}
		
		// With no billing address, a short toast shows the brasaria_tip_payurlerror string, the
		// listener gets status -1 with error code -2, and no request is sent.
		if(Brasaria_Statics.IsNull(GetBilling_Url)){
			Brasaria_Toast.makeText(mContext, mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_tip_payurlerror", "string")), Toast.LENGTH_SHORT);
			mListener.GetCodeInfo_Res(-1, -2,null);
		}else{
			net_execute(ReqData_getCodeInfo(propid, roleId, roleName, gameServerId, gameurl, Params, googleData));
		}
	}
	
	/**
	 * Null strings become "" through isStringNull. propName and propCount are always sent empty,
	 * and googleData is nested as an object. If an exception occurs, the partly filled object is
	 * still serialized and returned.
	 */
	private String ReqData_getCodeInfo(String propid, String roleId, String roleName, String serverId, String deliverUrl, String extendParams, JSONObject googleData){
		JSONObject jObject = new JSONObject();
		JSONObject optionsObject = new JSONObject();
		try {
			optionsObject.put("propId", isStringNull(propid));
			optionsObject.put("propName", "");
			optionsObject.put("propCount", "");
			optionsObject.put("sdkVersion", isStringNull(Brasaria_Statics.SDKVER));
			optionsObject.put("userId", isStringNull(mUserInfo.getUserID()));
			optionsObject.put("roleId", isStringNull(roleId));
			optionsObject.put("roleName", isStringNull(roleName));
			optionsObject.put("gameServerId", isStringNull(serverId));
			optionsObject.put("gameClientVersion", isStringNull(Brasaria_Entry_Model.getInstance().mGameInfo.getGameVersion()));
			optionsObject.put("extendParams", isStringNull(extendParams));
			optionsObject.put("deliverUrl", isStringNull(deliverUrl));
			optionsObject.put("data",googleData);
			
			// The body has two keys, for example
			// {"common":{"interfaceId":"0011",...},"options":{"propId":...}}.
			jObject.put("common", ReqData_head());
			jObject.put("options", optionsObject);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// the common part carries the user token, so only the options are logged
		Logs.i("msg", Log_Tag + "ReqData_getChargeInfo()  = " + optionsObject.toString());
		return jObject.toString();
	}
	
	private JSONObject ReqData_head(){
		JSONObject commonObject = new JSONObject();
		try {
			JSONObject deviceObject = new JSONObject();
			
			// The promotion-code class sends the same header to the same address with 0013. The
			// device block sends idfa and deviceUniqueId empty, and takes mac and phoneNum from
			// the shared phone-info map.
			commonObject.put("interfaceId", "0011");
			commonObject.put("tokenId", isStringNull(mUserInfo.getUserToken()));
			commonObject.put("serviceId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.serviceId));
			commonObject.put("channelId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.channelId));
			commonObject.put("deviceGroupId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId));
			commonObject.put("localeId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.localeId));
			
			deviceObject.put("mac", isStringNull(Brasaria_Statics.mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_MAC)));
			deviceObject.put("idfa", "");
			deviceObject.put("deviceUniqueId", "");
			deviceObject.put("phoneNum", isStringNull(Brasaria_Statics.mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_PhoneNumber)));
			
			commonObject.put("device", deviceObject);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return commonObject;
	}
	
	/**
	 * org.json drops a key whose value is null, so mapping null to "" keeps every field present as
	 * a string.
	 */
	private String isStringNull(String arg){
		return arg == null ? "" : arg;
	}
	
	/**
	 * 加密解密
	 * @param restem
	 * @return
	 */
	private String GetData(String restem){
		// GetData runs on the worker thread. It returns null for an empty request or a null HTTP
		// reply. Otherwise it DES-encrypts the request with SecretKey, posts
		// jsonStr=<cipher>&dk=<SecretDK> to GetBilling_Url, and decrypts the reply with the same
		// key.
		String result = null;
		if (restem == null || restem == ""){
		} else {
			String resultstring = null;
			String sed = "jsonStr=" + DK_CreateSecret.EncryptByDESFromStringKey(
			restem, Brasaria_Statics.SecretKey)
			+ "&dk=" + Brasaria_Statics.SecretDK;
			resultstring = new Brasaria_Go_Http(mContext).Get_HttpString(
			GetBilling_Url, sed, false, true,
			Brasaria_Statics.getHeader(),0);
			if (resultstring == null) {
			} else {
				result = DK_CreateSecret.DecryptByDESFromStringKey(
				resultstring, Brasaria_Statics.SecretKey);
				Logs.i("msg", Log_Tag + "des result == " + result);
			}
		}
		return result;
	}
	
	/**
	 * 解析
	 */
	private void Response(String res){
		// Each value keeps -1 unless parsing reaches it. For example, a reply
		// {"common":{"status":1},"options":{}} sets object and status, then getInt("reset")
		// throws, so the listener gets (1, -1, {}).
		int requestcode = -1;
		int errorcode = -1;
		JSONObject object = null;
		if(res != null && res != "") {
			try {
				JSONObject _Object = new JSONObject(res);
				JSONObject common = _Object.getJSONObject("common");
				object = _Object.getJSONObject("options");
				requestcode = common.getInt("status");
				errorcode = common.getInt("reset");
				Logs.i("msg", Log_Tag + "Response res =" + res);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(mListener != null) mListener.GetCodeInfo_Res(requestcode, errorcode, object);
		}else{
			mListener.GetCodeInfo_Res(-1, -1, null);
		}
	}
	
	/**
	 * Only params[0] is used. The handler callback is installed just before sending, so Response
	 * is the code that receives the result.
	 */
	protected void net_execute(final String... params) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String result = GetData(params[0]);
				// If the handler has not been created yet, the result goes nowhere and the
				// listener is never called.
				if (mBrasaria_Handler != null) {
					Message msg = new Message();
					msg.obj = result;
					mBrasaria_Handler.setHandlerCallback(new Brasaria_Google_Handler.Brasaria_HandlerCallBack() {
						@Override
						public void handlerCallBack(String data) {
							Response(data);
						}
					});
					mBrasaria_Handler.sendMessage(msg);
				}
			}
		}).start();
	}
	
}
