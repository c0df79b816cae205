/*
 * Sends the account-deletion network requests: fetching an image verification code, destroying an
 * account and recovering an account. Each public request method records its flag in mFlag, checks
 * the URL, builds a JSON body and hands it to net_execute. net_execute runs GetData on a new
 * thread, which encrypts the body, posts it and decrypts the reply. The reply goes to
 * mBrasaria_Handler, which was created on the UI thread in the constructor. Its callback passes
 * the string to Response, which parses the status and reset fields and reports to the
 * US_Login_Net_callback with the same flag.
 */
package brasaria.android.DeleteAccount;

import android.content.Context;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Handler;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

public class Brasaria_BasePlay_Account_Net {
	
    //账号注销相关网络请求的操作值
    public final static int LOGINFLAG_Account_GetVerityCode        = 84;
    /**
     * The request method stores one of these values in mFlag, and it comes back as the flag
     * argument of LoginFail or LoginSuccess, so one callback can tell the three requests apart.
     */
    public final static int LOGINFLAG_Account_DestoryAccount       = 85; 
    public final static int LOGINFLAG_Account_RecoverAccount       = 83; 
    
    private Context mContext = null;
    private US_Login_Net_callback mCallback = null;
    private String Url = "";
    private String userId;
    private String isConfigured;
	
	/**
	 * Holds a default failure text set by each request; Response overwrites it with the reply's
	 * desc field.
	 */
	private String message = "";
	public Brasaria_Go_Http go_http = null;
	
	/**
	 * Shared between the request thread and the response callback; Response receives the value
	 * mFlag has when the reply is delivered, so a second request on the same instance before the
	 * first reply changes the flag the first reply reports.
	 */
	private int mFlag; 
	/**
	 * Checked only when a reply is delivered, so the request is still sent; while true, Response
	 * and the callback are skipped.
	 */
	private boolean Net_stop = false;
	private Brasaria_Handler mBrasaria_Handler = null;
	
	/**网络会话完成接口，成功或失败调用*/
	public interface US_Login_Net_callback {
		
		/**网络请求失败
		 * @param code 错误码*/
		public void LoginFail(int flag, int code, String message);
		
		/**网络请求成功*/
		public void LoginSuccess(int flag,String tokenId, JSONObject uslogin);
	}

	/**网络请求类<br>
	 * @param context 上下文
	 * @param callback 任务完成回调*/
	public Brasaria_BasePlay_Account_Net(Context context, final US_Login_Net_callback callback) {
		this.mCallback = callback;
		this.mContext = context;
		// All three requests post to this one URL and differ only in the interfaceId inside the
		// JSON body.
		this.Url = Brasaria_Entry_Model.getInstance().netInitData.getUser_url() + Brasaria_Statics.Account_url;
		go_http = new Brasaria_Go_Http(mContext);
		
		// The handler is created by a runnable posted to the activity's UI thread, so
		// mBrasaria_Handler stays null until that runnable has run.
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mBrasaria_Handler = new Brasaria_Handler();
			}
		});
	}
	
    /**网络请求开关**/
    public void setNetStop(boolean offon){
        this.Net_stop = offon;
    }
	
	/**检测Url合法性*/
	private boolean IsUrl() {
		// A null or empty Url fails at once with code -2, reported under the current mFlag, which
		// is why every request method sets mFlag before calling this.
		if (Url != null && !Url.equals("")) {
			return true;
		}
		this.mCallback.LoginFail(this.mFlag, -2, mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_net_usercenterurl_error", "string")));
		return false;
	}
	
    /**请求图片验证码*/
    public void ImageVerityCodeReq(String userToken) {
        mFlag = Brasaria_BasePlay_Account_Net.LOGINFLAG_Account_GetVerityCode;
        if (!IsUrl()) return;
        message = Brasaria_GetResId.GetString(mContext, "brasaria_net_Regist_fail");
        
        
        JSONObject json = new JSONObject();
        try {
            json.put("interfaceId", "0071");
            json.put("tokenId",userToken);
            // targetInterfaceId is the same "0069" that RequestAccountDestroy sends as its
            // interfaceId.
            json.put("targetInterfaceId", "0069");
        } catch (Exception e) {
        }
        
        net_execute(json.toString());
    }
    
    public void RequestAccountDestroy(String tokenId,String verifyCode,String serviceId,String channelId,String deviceGroupId,String localeId, String userid){
        mFlag = Brasaria_BasePlay_Account_Net.LOGINFLAG_Account_DestoryAccount;
        if (!IsUrl()) return;
        message = Brasaria_GetResId.GetString(mContext, "brasaria_net_Regist_fail");
        
        
        JSONObject json = new JSONObject();
        try {
            json.put("interfaceId", "0069");
            json.put("serviceId",serviceId);
            json.put("channelId",channelId);
            json.put("deviceGroupId",deviceGroupId);
            json.put("localeId",localeId);
            json.put("tokenId", tokenId);
            json.put("verifyCode", verifyCode);
            // The user id is nested in a userInfo object instead of sitting at the top level.
            JSONObject jsob = new JSONObject();
            jsob.put("userId", userid);
            json.put("userInfo", jsob);
        } catch (Exception e) {
        }
        
        net_execute(json.toString()); 
    }	
    
   public void RequestAccountRecover(String serviceId,String channelId,String deviceGroupId,String localeId, String userid){
        mFlag = Brasaria_BasePlay_Account_Net.LOGINFLAG_Account_RecoverAccount;
        if (!IsUrl()) return;
        message = Brasaria_GetResId.GetString(mContext, "brasaria_net_Regist_fail");
        
        
        JSONObject json = new JSONObject();
        try {
            json.put("interfaceId", "0070");
            json.put("serviceId",serviceId);
            json.put("channelId",channelId);
            json.put("deviceGroupId",deviceGroupId);
            json.put("localeId",localeId);
            JSONObject jsob = new JSONObject();
            jsob.put("userId", userid);
            json.put("userInfo", jsob);
        } catch (Exception e) {
        }
        
        net_execute(json.toString()); 
    }	
	
	/**执行会话操作*/
	private void net_execute(final String... params) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final String data = GetData(params[0]);
				// If the UI-thread runnable has not created the handler yet, the reply is dropped
				// and no callback fires.
				if(mBrasaria_Handler!=null){
					Message msg = new Message();
					msg.obj = data;
					mBrasaria_Handler.setHandlerCallback(new Brasaria_Handler.Brasaria_HandlerCallBack() {
						
						@Override
						public void handlerCallBack(String str) {
							if(!Net_stop)
								Response(str, mFlag);
						}
					});
					mBrasaria_Handler.sendMessage(msg);
				}
			}
		}).start();
			
	}
	
	/**处理应答数据*/
	private void Response(String data, int FLAG) {
		JSONObject jsob = null;
		// A null or empty reply, which GetData returns on any failure, becomes LoginFail with code
		// -3.
		if(data == null || data.length() <= 0) {
		    mCallback.LoginFail(FLAG, -3, Brasaria_GetResId.GetString(mContext, "brasaria_http_error_nodata"));
		    return;
		}
		
		String status = null;
		String tokenId = null;
		String reset = null;
		
		try {
		    jsob = new JSONObject(data);
		    message = jsob.getString("desc");//返回描述
		    status =  jsob.getString("status");//状态
		    // getString throws when a key is missing, so the catch below leaves status and reset
		    // null; the else branch then hits NumberFormatException in parseInt and reports -3.
		    reset =  jsob.getString("reset");//错误码
		    if (jsob.has("isConfigured")) {
		        isConfigured =  jsob.getString("isConfigured");
            }
		    
		    //获取当前用户的uid
            if(jsob.has("uid")) {
                
                userId = jsob.getString("uid");
                
                if(!Brasaria_Statics.IsNull(userId)) {
                    Brasaria_Entry_Model.getInstance().userInfo.setUserID(userId);
                }
            }
            
            //保存返回的扩展信息
            if (jsob.has("extendInfo")) {
                // Replaces the static shared ExtendInfo with the one from this reply.
                Brasaria_Statics.ExtendInfo=jsob.getJSONObject("extendInfo");
                Logs.i("info", "Response extendInfo = " + Brasaria_Statics.ExtendInfo.toString());
            }
	        // status "1" with reset "1210" shows the destroy reminder dialog and returns without
	        // calling either callback method.
	        if ("1".equals(status) && "1210".equals(reset)) {
	            Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
	                    public void run() {
	                        Brasaria_BasePlay_DestoryReminder d=new Brasaria_BasePlay_DestoryReminder(mContext);
	                        d.show();
	                    }
	                });
	            return;
	        }
		} catch (JSONException e) {
		    e.printStackTrace();
		}

	    // Only status "0" with reset "1000" counts as success. For example, status "0" with reset
	    // "1129" gives LoginFail(flag, 1129, desc).
	    if("0".equals(status) && "1000".equals(reset)){
	    	mCallback.LoginSuccess(FLAG,tokenId,jsob);
	    }else{
	    	try {
	    		mCallback.LoginFail(FLAG, Integer.parseInt(reset), message);
	    	} catch (NumberFormatException e) {
	    		e.printStackTrace();
	    		mCallback.LoginFail(FLAG, -3, Brasaria_GetResId.GetString(mContext, "brasaria_http_error_nodata"));
	    	}
	    }
	}

	/**请求数据并返回字符串*/
	private String GetData(String data) {
		String strGet = null;
		try {
			Logs.i("info", " GetDataGetDataGetData  new  ");
			
			// The plain JSON is DES-encrypted with the shared key and sent as the form body
			// "jsonStr=<cipher>&dk=<SecretDK>".
			String str = DK_CreateSecret.EncryptByDESFromStringKey(data, Brasaria_Statics.SecretKey);
			Logs.i("info", "GetData DecryptByDESFromStringKey  req = " +  data);
            String encodeStr = go_http.Get_HttpString(Url, "jsonStr=" + str + "&dk="+ Brasaria_Statics.SecretDK,false, true, Brasaria_Statics.getHeader(), 0);
			
			// A null HTTP result leaves strGet null, and Response turns that into code -3.
			if (encodeStr != null) {
			    strGet =  DK_CreateSecret.DecryptByDESFromStringKey(encodeStr, Brasaria_Statics.SecretKey);
	            if(Brasaria_Statics.IsNull(strGet)){
	                JSONObject tempJson = new JSONObject();
	                try {
	                    tempJson.put("message", encodeStr);
	                } catch (JSONException e) {
	                    e.printStackTrace();
	                }
	            }
			}
			
			Logs.i("info", "GetData DecryptByDESFromStringKey  res = " +  strGet);
		} catch (Exception e) {
		    e.printStackTrace();
		}
		return strGet;
	}
}
