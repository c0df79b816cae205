/*
 * Fetches data from the billing host's /google/getPropList.do path and hands the reply's options
 * block to a listener. The constructor builds the address and creates a Brasaria_Google_Handler
 * from a UI-thread runnable. start_getPromotionId sends a small JSON of four init values through
 * net_execute. The worker thread calls GetData to encrypt, send and decrypt the request, and the
 * handler's callback runs Response to parse the reply.
 */
package brasaria.android.channels.Google;

import android.content.Context;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

public class Brasaria_Google_PromotionId_Net {
	
	private static final String Log_Tag = "Brasaria_Google_PromotionId_Net ==>";
	
	/**
	 * This path is appended to the billing host from init data, in place of the Statics.bUrl
	 * suffix.
	 */
	private static final String GiftCardCodeUrl = "/google/getPropList.do";
	
	private Context mContext;
	private String GetBilling_Url; //充值接口
	
	private GetPromotionIdInfo_Listener mListener; 
	/**
	 * This is set asynchronously on the UI thread, so it may be null for a short time after
	 * construction.
	 */
	private Brasaria_Google_Handler mBrasaria_Handler;
	
	
	/**
	 * start runs before the request. GetIdInfo_Res gets the status, an error code and the options
	 * object.
	 */
	public interface GetPromotionIdInfo_Listener{
		public void GetIdInfo_Res(int requestcode,int errorcode,JSONObject object);
		public void start();
	}

	public Brasaria_Google_PromotionId_Net(Context context){
		mContext = context;
		// null when init gave no billing address, so that start_getPromotionId reports the address error
		String billingUrl = Brasaria_Entry_Model.getInstance().netInitData.getBilling_Url();
		GetBilling_Url = Brasaria_Statics.IsNull(billingUrl) ? null : billingUrl + GiftCardCodeUrl;
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				mBrasaria_Handler = new Brasaria_Google_Handler();
			}
		});
	}
	
	public void start_getPromotionId(GetPromotionIdInfo_Listener listener){
		mListener = listener;
		
		if(mListener != null){
			mListener.start();
		}
		
		// Without an address the listener gets (-1, -2, null). Unlike the code-verification calls,
		// no toast is shown.
		if(Brasaria_Statics.IsNull(GetBilling_Url)){
			mListener.GetIdInfo_Res(-1, -2,null);
		}else{
			net_execute(ReqData_getIdInfo());
		}
	}
	
	
	/**
	 * This body is flat: there is no common/options split, no token and no device data, only the
	 * four localInitData values, each defaulting to "".
	 */
	private String ReqData_getIdInfo(){
		JSONObject jObject = new JSONObject();
		try {
			jObject.put("serviceId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.serviceId));
			jObject.put("channelId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.channelId));
			jObject.put("deviceGroupId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId));
			jObject.put("localeId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.localeId));
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logs.i("msg", Log_Tag + "ReqData_getChargeInfo()  = " + jObject.toString());
		return jObject.toString();
	}
	
	private String isStringNull(String arg){
		return arg == null ? "" : arg;
	}
	
	/**
	 * 加密解密
	 * @param restem
	 * @return
	 */
	private String GetData(String restem){
		// An empty request or a null HTTP reply gives null. Otherwise the request is DES-encrypted
		// with SecretKey, sent as jsonStr plus the dk value, and the reply is decrypted.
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
		// Only status is read from common, so errorcode is -1 on every path. For example, the
		// reply {"common":{"status":1},"options":{...}} gives (1, -1, options).
		int requestcode = -1;
		int errorcode = -1;
		JSONObject object = null;
		if(res != null && res != "") {
			try {
				JSONObject _Object = new JSONObject(res);
				JSONObject common = _Object.getJSONObject("common");
				object = _Object.getJSONObject("options");
				requestcode = common.getInt("status");
				Logs.i("msg", Log_Tag + "Response res =" + res);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(mListener != null) mListener.GetIdInfo_Res(requestcode, errorcode, object);
		}else{
			mListener.GetIdInfo_Res(-1, -1, null);
		}
	}
	
	/**
	 * GetData runs on a new thread. Response runs from the handler's callback, which is set just
	 * before the message is sent.
	 */
	protected void net_execute(final String... params) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String result = GetData(params[0]);
				// If the handler has not been created yet, nothing is delivered.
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
