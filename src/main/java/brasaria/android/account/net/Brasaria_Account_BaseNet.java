/*
 * Sends encrypted account requests to the user-center server on a background thread and acts on
 * the decrypted replies. The constructor builds the endpoint from init data and creates a handler
 * on the UI thread. net_execute runs GetData off the main thread and posts the reply through that
 * handler to Response. Response stops the loading indicator and records uid and isConfigured. For
 * status "1" with reset "1200" or "1210" it shows an account-closure or deletion dialog. Failures
 * reach Account_Net_callback as code -2 when no endpoint exists, or -3 when the reply is empty or
 * unparsable.
 */
package brasaria.android.account.net;

import android.content.Context;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.DeleteAccount.Brasaria_BasePlay_DestoryReminder;
import brasaria.android.opservice.Brasaria_OpService_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Handler;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Account_Closure_Tip;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Tip;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

public class Brasaria_Account_BaseNet {

	/**
	 * The endpoint is the user URL from init data plus Brasaria_Statics.Account_url; it stays null
	 * until init data exists, and IsUrl can fill it in later.
	 */
	protected String Url;// 域名
	protected Context mContext;
	
	/**
	 * The failure codes used here are -2 when no endpoint can be built and -3 when the reply is
	 * empty or is not the expected JSON.
	 */
	public interface Account_Net_callback {
		public void AccountNetSuccess(String mes, JSONObject json);

		public void AccountNetFail(int errocode, String errormsg);
	}

	

	protected Account_Net_callback mCallback;
	protected String message;
	/**
	 * Both fields are copied from the latest reply and kept as fields so the UI-thread runnable in
	 * Response can read them after parsing ends.
	 */
	private String userId;
	private String isConfigured;

	public Brasaria_Account_BaseNet(Context context, Account_Net_callback callback) {

		mCallback = callback;
		mContext = context;
				
		if (Brasaria_Entry_Model.getInstance().netInitData!=null) {
			Url = Brasaria_Entry_Model.getInstance().netInitData.getUser_url() + Brasaria_Statics.Account_url;
		}

		// The handler is created on the UI thread; net_execute skips posting while it is still
		// null, so a request finishing before this runnable runs gets no Response call.
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				mBrasaria_Handler = new Brasaria_Handler();

			}
		});
	}

	/**
	 * Returns true when Url is set or can be built now from init data; otherwise reports -2 with a
	 * localized message, which stays empty if the resource lookup throws.
	 */
	protected boolean IsUrl() {

		if (Url != null && Url != "") {
			return true;
		} else if (Brasaria_Entry_Model.getInstance().netInitData!=null
				&& !Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().netInitData.getUser_url())) {
			Url = Brasaria_Entry_Model.getInstance().netInitData.getUser_url() + Brasaria_Statics.Account_url;
			return true;
		}
		if (mCallback != null) {

			String aa = "";
			try {
				aa = mContext.getString(Brasaria_GetResId.GetId(mContext,"brasaria_net_usercenterurl_error", "string"));
			} catch (Exception e) {

			}

			mCallback.AccountNetFail(-2, aa);
		}

		return false;
	}

	

	/**
	 * Only params[0] is used: the plain request text, which GetData encrypts before sending.
	 */
	protected void net_execute(final String... params) {

		new Thread(new Runnable() {
			@Override
			public void run() {

				String result = GetData(params[0]);

				if (mBrasaria_Handler != null) {

					Message meg = new Message();

					// The reply string, possibly null, travels in the message object; Response is
					// reached through the callback registered on the shared handler just before
					// sending.
					meg.obj = result;

					mBrasaria_Handler.setHandlerCallback(new Brasaria_Handler.Brasaria_HandlerCallBack() {

						@Override
						public void handlerCallBack(String jsonstring) {

							Response(jsonstring);

						}
					});

					mBrasaria_Handler.sendMessage(meg);
				}
			}
		}).start();

	}

	private Brasaria_Handler mBrasaria_Handler;

	/**
	 * Returns true only when the reply parses and is not one of the two status "1" reset cases;
	 * every other path, including those two dialogs, returns false.
	 */
	protected boolean Response(String jsonStr) {
		
		// Stopped first so the loading indicator closes on every outcome, including empty or
		// broken replies.
		Brasaria_Loading.stop_Loading();

		if (jsonStr != null && jsonStr.length() > 0) {// 请求数据成功

			try {

				JSONObject res = new JSONObject(jsonStr);

				// getString throws when "desc", "status" or "reset" is missing, which sends the
				// reply to the -3 branch below.
				final String message = res.getString("desc");
				
				String status = res.getString("status");	
				
				String reset = res.getString("reset");
				
				if(res.has("isConfigured")){
					isConfigured = res.getString("isConfigured");
				}
				
				if(res.has("uid")){
					userId = res.getString("uid");
					if(!Brasaria_Statics.IsNull(userId)){
						// Only a non-empty uid overwrites the stored user ID.
						Brasaria_Entry_Model.getInstance().userInfo.setUserID(userId);
					}
					
				}
				

				// Example: status "1", reset "1200", isConfigured "1" and a uid shows the closure
				// tip, whose cancel opens the service question page; without those it shows an
				// exit-game tip whose confirm exits.
				if ("1".equals(status)&&"1200".equals(reset)) {
					Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if(!Brasaria_Statics.IsNull(isConfigured)&&isConfigured.equals("1")&&!Brasaria_Statics.IsNull(userId)){
								String backMsg = Brasaria_GetResId.GetString(mContext, "brasaria_account_closure_customer_service_msg");
								Brasaria_Account_Closure_Tip brasaria_Tip = new Brasaria_Account_Closure_Tip(mContext, true,"",backMsg,message, new Brasaria_Account_Closure_Tip.OnTipClickListener() {
									
									@Override
									public void onClickConfirm() {
										
									}

									@Override
									public void onClickCancel() {
										Brasaria_Loading.stop_Loading();
										Brasaria_OpService_Entry.getInstance().EnterServiceQuestion();
										
									}
								});
								brasaria_Tip.show();
							}else{
								Brasaria_Tip brasaria_Tip = new Brasaria_Tip(mContext, false, Brasaria_GetResId.GetString(mContext, "brasaria_tip_exitgame"),"", message, new Brasaria_Tip.OnTipClickListener() {
									
									@Override
									public void onClickConfirm() {
										Brasaria_Statics.exitGame();
									}

									@Override
									public void onClickCancel() {
										
									}
								});	
								brasaria_Tip.show();
							}							
						}
					});
				}else if ("1".equals(status)&&"1210".equals(reset)) {
					// Reset "1210" with status "1" shows the account deletion reminder instead of
					// returning to the caller.
					Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Brasaria_BasePlay_DestoryReminder brasaria_DestoryReminder = new Brasaria_BasePlay_DestoryReminder(mContext);
							brasaria_DestoryReminder.show();
						}
					});
				}else{
					return true;
				}

				

			} catch (JSONException e) {

				e.printStackTrace();
			
				// Parse failures report the same -3 "no data" message as an empty reply.
				if (mCallback != null) {
					mCallback.AccountNetFail(-3,Brasaria_GetResId.GetString(mContext, "brasaria_http_error_nodata"));
				}
				
				return false;
			}
		} else {
			
			if (mCallback != null) {
				mCallback.AccountNetFail(-3,Brasaria_GetResId.GetString(mContext, "brasaria_http_error_nodata"));
			}
		}
		
		return false;

	}

	/**
	 * Encrypts req with DES under SecretKey, sends it as the jsonStr parameter together with dk,
	 * and decrypts the reply with the same key. Returns null when the server returns nothing or
	 * anything throws; Response treats that as -3.
	 */
	protected String GetData(String req) {

		String res = null;

		try {

			Logs.i("info", " GetDataGetDataGetData  new  ");
			
			Brasaria_Go_Http go_http = new Brasaria_Go_Http(mContext);

			String empData = DK_CreateSecret.EncryptByDESFromStringKey(req, Brasaria_Statics.SecretKey);

			// request and response bodies carry account credentials, so their content is not logged
			Logs.i("info", "GetData DecryptByDESFromStringKey  req");

			String res_tem = go_http.Get_HttpString(Url, 
					"jsonStr=" + empData + "&dk=" + Brasaria_Statics.SecretDK, false, true,Brasaria_Statics.getHeader(),0);

			if (res_tem != null) {

				res = DK_CreateSecret.DecryptByDESFromStringKey(res_tem, Brasaria_Statics.SecretKey);
			}

			Logs.i("info", "GetData DecryptByDESFromStringKey  res");

		} catch (Exception e) {

			e.printStackTrace();
		}

		return res;
	}

}
