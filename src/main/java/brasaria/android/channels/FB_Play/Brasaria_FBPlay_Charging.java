/*
 * Combines a Facebook login handler, a Google billing handler and a Google review handler behind
 * the base charging interface. Init builds and initialises the handlers, registers a login
 * callback that forwards results to Brasaria_Statics, then reports init success, and most other
 * calls assume Init has run. Payments, charge parsing, lifecycle events and Google commands go to
 * the Google handler, while logout, sharing and unmatched commands go to the Facebook handler.
 * Login and the user center use the TW account flow, with a binding dialog shown first when
 * check_UserBind returns true.
 */
package brasaria.android.channels.FB_Play;

import android.content.Intent;
import android.content.res.Configuration;

import org.json.JSONObject;

import brasaria.android.channels.Google.Brasaria_Google_Charging;
import brasaria.android.channels.GoogleReview.Brasaria_GoogleReview_Charging;
import brasaria.android.channels.Brasaria_Base_Charging;
import brasaria.android.channels.TW.Brasaria_Account_TW_Account;
import brasaria.android.channels.TW.Brasaria_Account_TW_BingDialog;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

public class  Brasaria_FBPlay_Charging extends Brasaria_Base_Charging {

    private static final String Log = "FBPlay ==>";

    /**
     * The Facebook and Google handlers are static, so every instance shares them and each Init
     * call replaces them; the review handler belongs to this instance only.
     */
    public  static Brasaria_FBLogin_Charging mBrasaria_FB_Charging;
    private static Brasaria_Google_Charging mBrasaria_Google_Charging;
    public Brasaria_GoogleReview_Charging mBrasaria_GoogleReview_Charging;
    /**
     * Returns null until Init has run.
     */
    public static Brasaria_Google_Charging getGoogle() {
        return mBrasaria_Google_Charging;
    }

    /**
     * Created with the instance, so it already exists when Init passes it to SetLoginCallback.
     */
    private
    Brasaria_FBLogin_Charging.FBLib_Login_callback mFBLib_Login_callback = new Brasaria_FBLogin_Charging.FBLib_Login_callback() {

        @Override
        public void LoginSuccess(boolean ISChange, String brasaria_token, String data) {
            Brasaria_Statics.LoginSuccess(brasaria_token, data);
        }

        @Override
        public void LoginFail(boolean ISChange, int code, String data) {
            Brasaria_Statics.LoginFail(code, data);
        }
    };

    @Override
    public boolean Exit() {
        return false;
    }

    @Override
    public void Init() {
        // All three handlers are created here. Brasaria_InitSuccess is reported only after every
        // Init call has returned.
        mBrasaria_FB_Charging = new Brasaria_FBLogin_Charging();
        mBrasaria_Google_Charging   = new Brasaria_Google_Charging();

        mBrasaria_FB_Charging.Init();
        // Login results from the Facebook handler are forwarded unchanged to Brasaria_Statics.
        // ISChange is ignored.
        mBrasaria_FB_Charging.SetLoginCallback(mFBLib_Login_callback);
        mBrasaria_Google_Charging.Init();
        mBrasaria_GoogleReview_Charging  = new Brasaria_GoogleReview_Charging();
        mBrasaria_GoogleReview_Charging.Init();
        Brasaria_Statics.mCallBackListener.Brasaria_InitSuccess();
    }

    @Override
    public boolean Pay() {
        // Guards calls made before Init, when the Google handler is still null; the caller then
        // gets false instead of an exception.
        if (mBrasaria_Google_Charging == null){
            return false;
        }
        return mBrasaria_Google_Charging.Pay();
    }

    @Override
    public boolean Login() {
        // IsExecute is cleared before the TW account login starts. The Facebook handler plays no
        // part here, and true is returned as soon as the login has been started.
        Brasaria_Statics.IsExecute = false;
        Logs.i("info", Log + "login start");
        Brasaria_Account_TW_Account.Login();
        return true;
    }

    @Override
    public void Destroyed() {
        // Both handlers are used without null checks, so Destroyed must come after Init.
        mBrasaria_FB_Charging.Destroyed();
        mBrasaria_Google_Charging.Destroyed();
    }

    @Override
    public void SwitchAccount() {
        mBrasaria_Google_Charging.SwitchAccount();
    }

    @Override
    public void Goto_UserCenter() {
        Logs.i("info", Log+" Goto_UserCenterGoto_UserCenter  ");

        // When check_UserBind is false the user center opens at once; otherwise a binding dialog
        // is shown and the user center opens only after a successful bind.
        if(!Brasaria_Account_TW_Account.check_UserBind())
        {
            Brasaria_Account_TW_Account.UserCenter();
        }
        else
        {
            Brasaria_Account_TW_Account.BingAccount_Show(new Brasaria_Account_TW_BingDialog.Binding_callback() {
                @Override
                public void callback(int flag) {
                    // Only BindMobile_Success (3) goes on. Skip (1), fail (2) or any other flag
                    // leaves the user center closed.
                    if(Brasaria_US_BindingAccount_Tip.BindMobile_Success == flag)
                    {
                        Logs.i("info","BindMobile_Success");
                        // The login flag is reset to 0 and written to storage before the user
                        // center opens, so the saved user info already carries the reset flag.
                        Brasaria_Entry_Model.getInstance().userInfo.setUserLoginFlag(0);
                        Brasaria_UserInfo.save(Brasaria_Entry_Model.mActivity,Brasaria_Entry_Model.getInstance().userInfo);
                        Brasaria_Account_TW_Account.UserCenter();
                    }
                }
            });
        }
    }

    @Override
    public void logout() {
        mBrasaria_FB_Charging.logout();
        return;
    }

    @Override
    public boolean Analysis_ChargrInfo(JSONObject data) {
        return mBrasaria_Google_Charging.Analysis_ChargrInfo(data);
    }

    @Override
    public String GetEnableInterface() {
        // The server's force-bind switch is used only for a known user who is not an Brasaria user.
        // In every other case, including null user info, the first argument is true.
        if(Brasaria_Entry_Model.getInstance().userInfo != null)
        {
            if(!Brasaria_Entry_Model.getInstance().userInfo.isIsBrasariaUser())
            {
                return Brasaria_Statics.GetEnableInterface(Brasaria_Entry_Model.getInstance().netInitData.isForceOtherBindSwitch(), false, true);
            }
        }
        return Brasaria_Statics.GetEnableInterface(true, false, true);
    }



    @Override
    public void ShowFloatFrame() {

    }

    @Override
    public void CloseFloatFrame() {

    }



    @Override
    public void onStart() {
        // Unlike onPause and the callbacks after it, onStart and onResume have no null checks, so
        // Init must come before them.
        mBrasaria_Google_Charging.onStart();
        mBrasaria_FB_Charging.onStart();
    }

    @Override
    public void onResume() {
        mBrasaria_Google_Charging.onResume();
    }

    @Override
    public void onPause() {
        Logs.i("info", Log + " onPause =  ");
        if (mBrasaria_Google_Charging != null)
        {
            mBrasaria_Google_Charging.onPause();
        }
    }

    @Override
    public void onStop() {
        if (mBrasaria_Google_Charging != null)
        {
            mBrasaria_Google_Charging.onStop();
        }
    }

    @Override
    public void onRestart() {
        if (mBrasaria_Google_Charging != null)
        {
            mBrasaria_Google_Charging.onRestart();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (mBrasaria_Google_Charging != null)
        {
            mBrasaria_Google_Charging.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public String Channel_Spreads(String... data) {
        // data must hold at least one element, because data[0] selects the target and an empty
        // array throws ArrayIndexOutOfBoundsException. The return value is always an empty string.
        Logs.i("info", "Base_Charging Channel_Spreads data =" + data[0]);

        // Each Google command passes the whole array on unchanged. For example {"SkuDetails", ...}
        // goes to the Google handler, while {"FbLogin"} ignores any further elements and only
        // starts a Facebook login.
        if (data[0].equals("CheckGooglePreRegistrationCode")) {
            mBrasaria_Google_Charging.Channel_Spreads(data);//Pre-Registration Code
        }
        else if (data[0].equals("ConsumeGooglePreRegistrationCode")) {
            mBrasaria_Google_Charging.Channel_Spreads(data);//Pre-Registration Consume
        }
        else if (data[0].equals("QueryInventoryPurchase")) {
            mBrasaria_Google_Charging.Channel_Spreads(data);
        }
        else if (data[0].equals("CheckGooglePromotionCode") || data[0].equals("CheckGooglePointsCode") || data[0].equals("CheckGoogleEapCode")) {
            mBrasaria_Google_Charging.Channel_Spreads(data);
        }
        else if (data[0].equals("SkuDetails") || data[0].equals("SubsSkuDetails")) {
            mBrasaria_Google_Charging.Channel_Spreads(data);
        }
        else if (data[0].equals("FbLogin")) {
            mBrasaria_FB_Charging.Login();
        }
        else if(data[0].equals("showAppReview")){
            mBrasaria_GoogleReview_Charging.Channel_Spreads(data);
        }
        else {
            // Unmatched commands go to the Facebook handler and are dropped silently if Init has
            // not created it.
            if (mBrasaria_FB_Charging == null){
                return "";
            }
            mBrasaria_FB_Charging.Channel_Spreads(data);
        }
        return "";
    }

    @Override
    public void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent data) {
        // Each result goes to both handlers, Facebook first, and a null handler is skipped.
        if (mBrasaria_FB_Charging != null){
            mBrasaria_FB_Charging.onActivityResultBrasariaPay(requestCode, resultCode, data);
        }
        if (mBrasaria_Google_Charging != null){
            mBrasaria_Google_Charging.onActivityResultBrasariaPay(requestCode, resultCode, data);
        }
    }

    @Override
    public void GoSnsShare(int thirdType, String shareTitle, String shareContent, String shareLocalImgPath, String shareNetUrl) {
        // All arguments, thirdType included, go to the Facebook handler unchanged.
        mBrasaria_FB_Charging.GoSnsShare(thirdType, shareTitle, shareContent, shareLocalImgPath, shareNetUrl);
    }

}
