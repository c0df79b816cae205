/*
 * Shows a dialog that deletes the current account after the user types the image verification
 * code. On creation it requests a code image through Brasaria_BasePlay_Account_Net and shows the
 * Base64-decoded bitmap; tapping the image asks for a new one. Confirm checks that the text field
 * is not empty and then sends a destroy request with the typed code and the user and device data
 * held by Brasaria_Entry_Model. On success it logs the user out and reports a JSON result through
 * Brasaria_Statics.mSpreadsCallBack. Static flags limit image requests to one at a time and
 * confirm clicks to one per two seconds.
 */
package brasaria.android.DeleteAccount;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;

public class Brasaria_BasePlay_DeleteAccountImageCode extends Dialog implements View.OnClickListener{
	
	private static final String Log_Tag = "Brasaria_BasePlay_DeleteAccountImageCode  ==>";
	
	/**
	 * Static, so it is shared by all instances: false while an image-code request is in flight,
	 * and set back to true by either callback.
	 */
	private static boolean isVerityCodeCall = true;
	/**
	 * Static debounce flag, set by a confirm click and cleared 2000 ms later by mConfirmTimer.
	 */
	public static boolean isConfirmExecute = false;
	public static Timer mConfirmTimer = null;
	
	private Context mContext = null;
	private ImageButton mVerityCodeButton;
	private Button mCancelButton;
	private Button mConfirmButton;
	private ImageView mCloseView;
	private EditText mVerityCodeText;
	private Brasaria_BasePlay_Account_Net brasaria_verityCode_net = null;
	private Brasaria_BasePlay_Account_Net brasaria_destoryAccount_net = null;
	
    public Brasaria_BasePlay_DeleteAccountImageCode(Context context) {
        super(context,Brasaria_GetResId.GetId(context, "brasaria_dialog_style_notitle", "style"));
     
        // Layouts, views and strings are looked up through the shared activity; only the dialog
        // style uses the context argument.
        mContext = Brasaria_Entry_Model.mActivity;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Logs.i("info",Log_Tag +"onCreate ");
        setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_baseplay_deleteaccountimagecode", "layout"));
        // Touching outside does not dismiss the dialog; only cancel, close or Back do.
        setCanceledOnTouchOutside(false);
        initViews();
        initData();
    }
    
    public void initViews(){
    	mCancelButton = (Button) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_baseplay_deleteaccountimagecode_cancel", "id"));
    	mConfirmButton = (Button) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_baseplay_deleteaccountimagecode_confirm", "id"));
    	mCloseView = (ImageView) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_baseplay_deleteaccountimagecode_close_view", "id"));
    	mVerityCodeButton = (ImageButton) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_baseplay_deleteaccountimagecode_image", "id"));
        // Resets the shared gate so a new dialog can fetch an image even if an earlier instance
        // left it false.
        isVerityCodeCall = true;
    	mVerityCodeText = (EditText) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_baseplay_deleteaccountimagecode_edit", "id"));
    	
    	mVerityCodeButton.setOnClickListener(this);
    	mCancelButton.setOnClickListener(this);
    	mConfirmButton.setOnClickListener(this);
    	mCloseView.setOnClickListener(this);
    }
    
    public void initData(){
    	// The first image code is requested as soon as the dialog is created.
    	reqImageVerityCode();
    }
    
    private Bitmap decodeStrToBit(String info) {
        Bitmap bitmap = null;
        try {
          byte[] bitmapArray;
          
          // Flag 0 is Base64.DEFAULT. Bad input is caught and the method returns null, and
          // setImageBitmap(null) clears the image.
          bitmapArray = Base64.decode(info, 0);
          bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0,
                bitmapArray.length);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
      }
    
    private void reqImageVerityCode(){
        
        // A tap while a request is pending does nothing; both callbacks below reopen the gate.
        if(!isVerityCodeCall) return;
        isVerityCodeCall = false;
    	brasaria_verityCode_net = new Brasaria_BasePlay_Account_Net(Brasaria_Entry_Model.mActivity, new Brasaria_BasePlay_Account_Net.US_Login_Net_callback() {
			
			@Override
			public void LoginSuccess(int flag, String tokenId, JSONObject uslogin) {
			    isVerityCodeCall = true;
				Logs.i("info","response:"+uslogin);
				try {
				    // The whole reply JSON arrives here; a missing imgStr is treated the same as a
				    // failed request.
				    if(uslogin.has("imgStr")) {
                        mVerityCodeButton.setImageBitmap(decodeStrToBit(uslogin.getString("imgStr")));
				    }else {
                        verityCodeFailed();
                    }
				} catch (JSONException e) {
				    verityCodeFailed();
				}
			}
		
			@Override
			public void LoginFail(int flag,int code, String message) {
                isVerityCodeCall = true;
				Logs.i("info","msg:"+message);
				verityCodeFailed();
				
			}
		});
    
    	brasaria_verityCode_net.ImageVerityCodeReq(Brasaria_Entry_Model.getInstance().userInfo.getUserToken());
    }
    
    private void verityCodeFailed(){
    	// The toast is run through the activity's UI thread instead of directly from the callback.
    	Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity,Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_usnew_deletaaccount_veritycodefailmsg"), Toast.LENGTH_LONG);
			}
		});
    }
    
    private void verityCodeEmpty(){
    	Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity,Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_usnew_deletaaccount_veritycodeempty"), Toast.LENGTH_LONG);
			}
		});
    }
   
    private void verityCodeIsErr() {
        Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
            public void run() {
                Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity,Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_usnew_deletaaccount_msg1129"), Toast.LENGTH_LONG);
            }
        });
    }

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		
		// Cancel and close only dismiss; no request is sent.
		if(v==this.mCancelButton||v==this.mCloseView){
			this.dismiss();
		}else if(v==this.mConfirmButton){
            //2秒内防止重复点击
            if (isConfirmExecute)
                return;
            // Example: a click at 0 ms sets the flag and starts the timer, clicks up to 2000 ms
            // return here, and the timer then clears both statics. The empty-field check runs
            // after this, so an empty submit also blocks confirm for two seconds.
            isConfirmExecute = true;
            if (null == mConfirmTimer) {
                mConfirmTimer = new Timer();
                mConfirmTimer.schedule(new TimerTask() {
				
                    @Override
                    public void run() {
                        mConfirmTimer.cancel();
                        mConfirmTimer = null;
                        isConfirmExecute = false;
                    }
                }, 2000);
            }
		
			Logs.i("msg", "click delete button");
    		// An empty field shows a toast and sends nothing.
    		if(mVerityCodeText.getText().length()==0){
    			Logs.i("msg","mVerityCodeText is null");
    			verityCodeEmpty();
    		}else{
    			Logs.i("msg","mVerityCodeText:"+mVerityCodeText.getText());
    			destroyAccount(String.valueOf(mVerityCodeText.getText()));
    		}
		}else if(v ==  this.mVerityCodeButton){
			Logs.i("msg","click mVerityCode Button ");
			reqImageVerityCode();
		}
	}
	
	private void destroyAccount(String verityCode){
		// Each confirm builds a new network object, so its mFlag belongs to this destroy request
		// only.
		brasaria_destoryAccount_net = new Brasaria_BasePlay_Account_Net(Brasaria_Entry_Model.mActivity, new Brasaria_BasePlay_Account_Net.US_Login_Net_callback() {
			
			@Override
			public void LoginSuccess(int flag, String tokenId, JSONObject userinfo) {
				
				Logs.i("info",userinfo.toString());
				Brasaria_BasePlay_DeleteAccountImageCode.this.dismiss();
				try {
					
					// The local logout runs before the result is reported outward.
					Brasaria_Statics.LogoutSuccess();
					JSONObject json = new JSONObject();
					json.put("success", "1");
					// Response only reports success after reading reset as "1000" and desc with
					// getString, so in practice code is "1000" and desc is the server's text; the
					// defaults apply only if the JSON lacks those keys.
					if(userinfo.has("reset")) {
						json.put("code", userinfo.getString("reset"));
					}else {
						json.put("code", "1000");
					}
					if(userinfo.has("desc")) {
						json.put("desc", userinfo.getString("desc"));
					}else {
						json.put("desc", "成功");
					}
					
					Logs.i(Log_Tag, json.toString());
					// The result string {"success":"1","code":...,"desc":...} is passed with the
					// event name "CloseAccountWithUserInfo".
					Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("CloseAccountWithUserInfo", json.toString());
				} catch (JSONException e) {
				    
				}
				
			}
			
			@Override
			public void LoginFail(int flag,int code, String message) {
				Logs.i("info",message);
				// Only code 1129 gives feedback (a toast); other failures are logged and the
				// dialog stays open.
				if(code==1129){
					verityCodeIsErr();
				}

			}
		});
		
		// Token and user id come from the logged-in userInfo; service, channel, device group and
		// locale come from localInitData.
		brasaria_destoryAccount_net.RequestAccountDestroy(
				Brasaria_Entry_Model.getInstance().userInfo.getUserToken(), 
				verityCode,
				Brasaria_Entry_Model.getInstance().localInitData.serviceId, 
				Brasaria_Entry_Model.getInstance().localInitData.channelId, 
				Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId, 
				Brasaria_Entry_Model.getInstance().localInitData.localeId, 
				Brasaria_Entry_Model.getInstance().userInfo.getUserID());
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		 	// On key release Back dismisses the dialog, while Search and Menu are consumed so the
		 	// activity does not see them.
		 	if(event.getAction()==KeyEvent.ACTION_UP){
		 		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
		 			this.dismiss();
		 			return true;
		 		}else if(event.getKeyCode()==KeyEvent.KEYCODE_SEARCH){
		 			return true; 
		 		}else if(event.getKeyCode()==KeyEvent.KEYCODE_MENU){
		 			return true;//不给父View ，Activity 处理
		 		}
		 	}
		 	// The press and repeat events of the same three keys are consumed too, so none of them
		 	// reach the activity.
		 	if(event.getAction()==KeyEvent.ACTION_DOWN||event.getAction()==KeyEvent.ACTION_MULTIPLE){
		 		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
		 			return true;
		 		}else if(event.getKeyCode()==KeyEvent.KEYCODE_SEARCH){
		 			return true; 
		 		}else if(event.getKeyCode()==KeyEvent.KEYCODE_MENU){
		 			return true;
		 		}
		 	}
		 // All other keys, including text entry in the code field, go through normal dispatch.
		 return super.dispatchKeyEvent(event);
	}

}
