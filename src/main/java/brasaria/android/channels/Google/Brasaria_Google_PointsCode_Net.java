/*
 * Asks the billing server to verify a points code for a Google Play purchase.
 * start_verifyPointsCode notifies the listener and checks the billing URL. It then builds a
 * "common" header plus an "options" body that carries the Google purchase data. net_execute sends
 * the DES-encrypted request on a new thread and passes the decrypted reply to a
 * Brasaria_Google_Handler. The handler's callback routes the reply into Response, which reads
 * status and reset and calls the listener. The handler is created via runOnUiThread in the
 * constructor, and a reply that arrives before it exists is not delivered.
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

public class Brasaria_Google_PointsCode_Net {

	private static final String Log_Tag = "Brasaria_Google_PointsCode_Net ==>";
	
	private Context mContext;
	/**
	 * Computed once in the constructor from the billing base URL plus a fixed path.
	 */
	private String GetBilling_Url;

	/**
	 * Shared user info, read when each request is built for the user id and token.
	 */
	private Brasaria_UserInfo mUserInfo;
	private Brasaria_Google_PointsCode_Net.GetPointsCodeInfo_Listener mListener;	
	/**
	 * Assigned inside runOnUiThread, so it can still be null just after the constructor returns.
	 */
	private Brasaria_Google_Handler mBrasaria_Handler;

	public Brasaria_Google_PointsCode_Net(Context context) {
		this.mContext = context;
		this.GetBilling_Url = Brasaria_Entry_Model.getInstance().netInitData.getBilling_Url() + Brasaria_Statics.bUrl;
		mUserInfo = Brasaria_Entry_Model.getInstance().userInfo;

		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mBrasaria_Handler = new Brasaria_Google_Handler();
			}
		});
	}

	/**
	 * 获取验证点券码接口
	 * 
	 * @param propid 商品ID
	 * @param roleId 游戏角色ID
	 * @param roleName  游戏角色名称
	 * @param serverId  游戏服务区ID
	 * @param googleData  Google Play返回的商品内容
	 * @param extendParams 透传参数
	 * @param deliverUrl 发货地址
	 * @param listener 结果回调
	 */
	public void start_verifyPointsCode(String propid, String roleId,
			String roleName, String serverId, JSONObject googleData,
			String extendParams, String deliverUrl,
			Brasaria_Google_PointsCode_Net.GetPointsCodeInfo_Listener listener) {

		// Stored in a field so that Response can reach it after the asynchronous round trip;
		// start() fires before the URL check.
		mListener = listener;
		
		if (mListener != null){
			mListener.start();
		}

		if (Brasaria_Statics.IsNull(GetBilling_Url)) {
			Brasaria_Toast.makeText(
					mContext,
					mContext.getString(Brasaria_GetResId.GetId(mContext,
							"brasaria_tip_payurlerror", "string")),
					Toast.LENGTH_SHORT);
			// A blank billing URL reports status -1 and reset -2 with no network call.
			mListener.GetCodeInfo_Res(-1, -2, null);
		} else {
			String params = ReqData_getCodeInfo(propid, roleId,roleName, serverId , deliverUrl, extendParams,googleData);
			net_execute(params);
		}

	}

	private String ReqData_getCodeInfo(String propid, String roleId,
			String roleName, String serverId, String deliverUrl,
			String extendParams, JSONObject googleData) {
		JSONObject Head = new JSONObject();
		JSONObject jObject = new JSONObject();
		JSONObject options = new JSONObject();

		try {

			// propName and propCount are sent empty. googleData is put as given, so a null value
			// leaves out the "data" key.
			options.put("propId", isStringNull(propid)); // 商品ID
			options.put("propName", "");
			options.put("propCount", ""); // 购买商品的数量
			options.put("sdkVersion", isStringNull(Brasaria_Statics.SDKVER));
			options.put("userId", isStringNull(mUserInfo.getUserID())); // 掌盟用户ID
			options.put("roleId", isStringNull(roleId)); // 游戏角色ID
			options.put("roleName", isStringNull(roleName));
			options.put("gameServerId", isStringNull(serverId)); // 游戏服务器ID
			options.put("gameClientVersion",isStringNull(Brasaria_Entry_Model.getInstance().mGameInfo.getGameVersion()));
			options.put("extendParams", isStringNull(extendParams)); // 透传参数
			options.put("deliverUrl", isStringNull(deliverUrl)); // 发货地址
			
			options.put("data", googleData);
			
			Head = ReqData_head();
			
			jObject.put("common", Head);
			jObject.put("options", options);

		} catch (Exception e) {
			e.printStackTrace();
		}

		Logs.i("msg", Log_Tag + "ReqData_getChargeInfo()  = " + jObject.toString());
		return jObject.toString();
	}

	private JSONObject ReqData_head() {

		// Header fields shared with the other billing requests: interface id, token, init ids and
		// a nested device object with mac and phone number.
		JSONObject common = new JSONObject();

		try {
			
			JSONObject device = new JSONObject();
			
			common.put("interfaceId", "0014");
			common.put("tokenId", isStringNull(mUserInfo.getUserToken())); // 令牌
			common.put("serviceId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.serviceId));
			common.put("channelId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.channelId));
			common.put("deviceGroupId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId)); // 设备群组ID
			common.put("localeId", isStringNull(Brasaria_Entry_Model.getInstance().localInitData.localeId));

			device.put("mac", isStringNull(Brasaria_Statics.mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_MAC)));
			device.put("idfa", "");
			device.put("deviceUniqueId", ""); // 设备唯一标识
			device.put("phoneNum", isStringNull(Brasaria_Statics.mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_PhoneNumber)));

			common.put("device", device);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return common;
	}

	private String isStringNull(String arg) {
		return arg == null ? "" : arg;
	}

	// 联网
	private String GetData(String restem) {

		if (null != restem && restem != "") {

			String data = null;
			// Same scheme as the other network calls: the request is DES-encrypted into the form
			// field jsonStr plus dk, and a null HTTP result returns null.
			String str = new Brasaria_Go_Http(mContext).Get_HttpString(
					GetBilling_Url, "jsonStr="
							+ DK_CreateSecret.EncryptByDESFromStringKey(
									restem, Brasaria_Statics.SecretKey) + "&dk="
							+ Brasaria_Statics.SecretDK, false, true,
					Brasaria_Statics.getHeader(), 0);
			if (str != null) {
				data = DK_CreateSecret.DecryptByDESFromStringKey(str,
						Brasaria_Statics.SecretKey);
				Logs.i("msg", Log_Tag + "des result == "+ data);
			}
			return data;
		}
		return null;
	}

	private void Response(String res) {
		if (null != res && res != "") {

			JSONObject options = null;
			int status = -1;
			int reset = -1;
			// status and reset default to -1, and fields read before a parse failure are kept. For
			// example, a reply that lacks only "reset" yields the real status, reset -1 and the
			// parsed options.
			try {
				JSONObject rjson = new JSONObject(res);
				JSONObject common = rjson.getJSONObject("common");
				options = rjson.getJSONObject("options");
				status = common.getInt("status");
				reset = common.getInt("reset");
				
				Logs.i("msg",Log_Tag + "Response res ="+ res);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if (mListener != null) {
				mListener.GetCodeInfo_Res(status, reset, options);
			}
			
		} else {
			// No reply at all reports -1, -1 and null options.
			mListener.GetCodeInfo_Res(-1, -1, null);
		}
	}

	protected void net_execute(final String... params) {
		// The HTTP call runs on a new thread; the result goes to the handler as msg.obj, and the
		// callback set just before sending passes it to Response.
		new Thread(new Runnable() {
			public void run() {

				String result = GetData(params[0]);
				// Without a handler, the result is dropped and the listener never gets
				// GetCodeInfo_Res.
				if (mBrasaria_Handler != null) {
					Message msg = new Message();
					msg.obj = result;
					mBrasaria_Handler
							.setHandlerCallback(new Brasaria_Google_Handler.Brasaria_HandlerCallBack() {
								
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
	
	//支付处理回调接口
	public interface GetPointsCodeInfo_Listener {

		public void start();
		
		/**
		 * Receives (-1, -2) for a missing URL, (-1, -1) for no reply, and otherwise the server's
		 * values.
		 */
		public void GetCodeInfo_Res(int status, int reset, JSONObject options);

	}
}
