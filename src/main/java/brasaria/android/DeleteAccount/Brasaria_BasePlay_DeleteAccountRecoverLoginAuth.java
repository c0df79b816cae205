/*
 * Runs the same deletion countdown as the plain recover dialog, with the same ticking Runnable,
 * time formatting and placeholder splice. The difference is where exits report. When the static
 * listener given to the constructor is non-null, the close view, the back key, a failed request
 * and a successful one carrying isCancelDelSuc all call onComplete_Fail with FailCode 999 and
 * "recover". Otherwise they call LogoutSuccess. At zero the listener is handed to the login-auth
 * destroy reminder, and because it is static, the most recently constructed instance decides where
 * every instance reports.
 */
package brasaria.android.DeleteAccount;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.account.Brasaria_LoginAuth;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_Toast;
import brasaria.tools.android.logs.Logs;

/**
 * Same countdown dialog as Brasaria_BasePlay_DeleteAccountRecover. When a login-auth listener is
 * supplied, every exit reports to it instead of calling LogoutSuccess.
 */
public class Brasaria_BasePlay_DeleteAccountRecoverLoginAuth extends Dialog implements View.OnClickListener {
    private static final String Log_Tag = "Brasaria_BasePlay_DeleteAccountRecover  ==>";
    private TextView mRemindText;
    private Button mRecoverButton;
    private ImageView mCloseView;
    /**
     * Seconds remaining, lowered by one per tick. Zero ends the dialog in setRemindColor.
     */
    private int mRecoverTime;
    private JSONObject mDelActInfo;
    private Context mContext;
    /**
     * Bound to the Looper of the thread constructing the dialog. It is nulled after clearing so
     * repeated exits skip it.
     */
    private Handler handler = new Handler();
    private Brasaria_BasePlay_Account_Net brasaria_recoverAccount_net = null;
    private Runnable mRecoverRunnable;
    /**
     * Static and so shared by every instance. Each constructor call overwrites it, and a null here
     * sends all exits back to LogoutSuccess.
     */
    private static Brasaria_LoginAuth.OnCompleteListener mOnCompleteListener;
    /**
     * The code sent with every onComplete_Fail call from this dialog, whichever exit triggers it.
     */
    private static int FailCode = 999;

    public Brasaria_BasePlay_DeleteAccountRecoverLoginAuth(Context context, JSONObject delActInfo, Brasaria_LoginAuth.OnCompleteListener mListener) {
        super(context, Brasaria_GetResId.GetId(context, "brasaria_dialog_style_notitle", "style"));
        // Views and strings resolve against the global activity. The context argument only selects
        // the style.
        mContext = Brasaria_Entry_Model.mActivity;
        mDelActInfo = delActInfo;
        mOnCompleteListener = mListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logs.i("info", Log_Tag + "onCreate ");
        this.setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_baseplay_deleteaccountrecover", "layout"));
        // Outside touches are ignored, so only the two views, the back key or the countdown end
        // the dialog.
        this.setCanceledOnTouchOutside(false);
        initViews();
        initTextData();
    }

    public void initViews() {
        mRecoverButton = (Button) this.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_baseplay_deleteaccountrecover_confirm", "id"));
        mCloseView = (ImageView) this.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_baseplay_deleteaccountrecover_close_view", "id"));
        mRemindText = (TextView) this.findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_baseplay_deleteaccountrecoverd", "id"));
        mRecoverButton.setOnClickListener(this);
        mCloseView.setOnClickListener(this);
    }

    /**
     * Runs the countdown only for a non-zero remainingTime. With 0 no tick is posted and the
     * dialog waits on the user. The zero-delay first post means the start value itself is never
     * shown: for "60" the first text is 00:00:59, and the dialog ends 59 seconds later.
     */
    public void initTextData() {
        if (mDelActInfo != null && mDelActInfo.has("remainingTime")) {
            try {
                String remainingTime = mDelActInfo.getString("remainingTime");
                Logs.i("info", remainingTime + "");
                mRecoverTime = Integer.parseInt(remainingTime);
                final String reainderMsg = Brasaria_GetResId.GetString(mContext, "brasaria_usnew_accountrecover_des");
                if (mRecoverTime != 0) {
                    mRecoverRunnable = new Runnable() {
                        @Override
                        public void run() {
                            // The runnable re-posts itself before doing its work. The chain stops
                            // only when removeCallbacksAndMessages clears it, at zero, in
                            // onClick or on the back key.
                            handler.postDelayed(this, 1000);
                            mRecoverTime--;
                            refreshText(reainderMsg);
                        }
                    };
                    handler.postDelayed(mRecoverRunnable, 0);
                }
                // Logs the formatted starting time only. Display is left to the ticks.
                Logs.i("info", timeConversion(mRecoverTime));
            } catch (JSONException e) {
                Logs.i("info", e.getMessage());
            }
        }
    }

    /**
     * Moves to the activity's UI thread before writing mRemindText, since the handler may belong
     * to another thread.
     */
    private void refreshText(final String msg) {
        Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setRemindColor(msg, timeConversion(mRecoverTime));
            }
        });

    }

    /**
     * Hours, minutes and seconds, each padded to two digits below 10. For 7261, temp is 61, giving
     * hour 2, min 1, sen 1 and "02:01:01". For 59 the else branch gives min 0, sen 59 and
     * "00:00:59".
     */
    private String timeConversion(int time) {
        int hour = 0, min = 0, sen = 0;
        int temp = time % 3600;
        if (time >= 3600) {
            hour = time / 3600;
            if (temp != 0) {
                if (temp >= 60) {
                    min = temp / 60;
                    if (temp % 60 != 0) {
                        sen = temp % 60;
                    }
                } else {
                    sen = temp;
                }
            }
        } else {
            min = time / 60;
            if (time % 60 != 0) {
                sen = time % 60;
            }
        }
        return (hour < 10 ? "0" + hour : hour) + ":" +
                (min < 10 ? "0" + min : min) + ":" +
                (sen < 10 ? "0" + sen : sen);
    }

    /**
     * Swaps the XX:XX:XX placeholder for the time and colours the eight characters from its start.
     * A string without the placeholder is shown as is.
     */
    private void setRemindColor(String str, String recoverTm) {

        SpannableStringBuilder spannable = new SpannableStringBuilder(str);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#CB3838"));
        int start = str.indexOf("XX:XX:XX");
        if (start != -1) {
            spannable.replace(start, start + 8, recoverTm);
            spannable.setSpan(colorSpan, start, (start + 8), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        mRemindText.setText(spannable);
        // The countdown is stopped before dismissal. The listener then passes to the next dialog,
        // so its exits report the same way.
        if (mRecoverTime == 0) {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
            dismiss();
            Brasaria_BasePlay_DestoryReminderLoginAuth destoryReminder = new Brasaria_BasePlay_DestoryReminderLoginAuth(Brasaria_Entry_Model.mActivity, mOnCompleteListener);
            destoryReminder.show();
        }
    }


    /**
     * Toasts are posted to the activity because this dialog is already dismissed when the reply
     * arrives.
     */
    private void recoverFailed() {
        Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String message = Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_usnew_accountrecover_msgfailed");
                Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, message, Toast.LENGTH_LONG);
            }
        });

    }

    private void recoverSuccessful() {
        Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String message = Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_usnew_accountrecover_msgSuc");
                Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, message, Toast.LENGTH_LONG);
            }
        });

    }


    /**
     * The request carries the ids from localInitData and the current user id. The callbacks below
     * are the only place its outcome is handled.
     */
    private void recoverAccountReq() {

        Brasaria_BasePlay_Account_Net.US_Login_Net_callback callback = new Brasaria_BasePlay_Account_Net.US_Login_Net_callback() {

            @Override
            public void LoginFail(int flag, int ErrorCode, String msg) {
                // On failure, a toast shows first. Then the exit is reported to the listener, or
                // the user is logged out when no listener is set.
                Logs.i("info", "msg:" + msg);
                recoverFailed();
                if(mOnCompleteListener != null){
                    mOnCompleteListener.onComplete_Fail(FailCode,"recover");
                }else{
                    Brasaria_Statics.LogoutSuccess();
                }
            }

            @Override
            public void LoginSuccess(int flag, String token, JSONObject userinfo) {

                Logs.i("info", "userinfo:" + userinfo.toString());
                // Only a reply carrying isCancelDelSuc counts as recovered. Any other success
                // reply produces no toast, report or logout.
                if (userinfo.has("isCancelDelSuc")) {
                    recoverSuccessful();
                    try {
                        JSONObject jsonParams = new JSONObject();
                        jsonParams.put("status", "1");
                        jsonParams.put("desc", "恢复账号成功");
                        jsonParams.put("reset", "1000");
                        jsonParams.put("id", Brasaria_Entry_Model.getInstance().userInfo.getUserID());
                        Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("resumeAccountCallBack", jsonParams.toString());
                    } catch (JSONException e) {
                    }
                    // As on the other exits, a non-null listener gets onComplete_Fail with 999 and
                    // "recover". Logout is used only without one.
                    if(mOnCompleteListener != null){
                        mOnCompleteListener.onComplete_Fail(FailCode,"recover");
                    }else{
                        Brasaria_Statics.LogoutSuccess();
                    }
                }
            }
        };
        brasaria_recoverAccount_net = new Brasaria_BasePlay_Account_Net(Brasaria_Entry_Model.mActivity, callback);
        brasaria_recoverAccount_net.RequestAccountRecover(Brasaria_Entry_Model.getInstance().localInitData.serviceId,
                Brasaria_Entry_Model.getInstance().localInitData.channelId,
                Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId,
                Brasaria_Entry_Model.getInstance().localInitData.localeId,
                Brasaria_Entry_Model.getInstance().userInfo.getUserID());
    }


    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // Closing stops the countdown, reports to the listener or logs out, then dismisses.
        if (v == mCloseView) {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
            if(mOnCompleteListener != null){
                mOnCompleteListener.onComplete_Fail(FailCode,"recover");
            }else{
                Brasaria_Statics.LogoutSuccess();
            }
            this.dismiss();
        } else if (v == mRecoverButton) {
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
                handler = null;
            }
            Logs.i("msg", "click recover button");
            recoverAccountReq();
            this.dismiss();
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {//返回键
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                    handler = null;
                }
                if(mOnCompleteListener != null){
                    mOnCompleteListener.onComplete_Fail(FailCode,"recover");
                }else{
                    Brasaria_Statics.LogoutSuccess();
                }
                dismiss();
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {//菜单键
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {//搜索键
                return true;
            }
        }

        if (event.getAction() == KeyEvent.ACTION_DOWN || event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
                return true;
            }
        }

        // Keys other than back, menu and search keep normal dispatch.
        return super.dispatchKeyEvent(event);
    }
}
