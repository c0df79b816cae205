/*
 * Dialog that asks the user to bind an account before going on, in a forced or a suggested form
 * chosen by Brasaria_TW_static.CompareForceBindEmailTime when the dialog is created.
 * show(ischange, TempData) stores the values that are later handed back through
 * AccountTip_Bind_callback. The bind button opens the TW binding dialog, and a successful bind
 * reports BindSuccess. Closing, pressing back or a failed bind all go through
 * closeBindingEmailTip, which reports BindFail when binding is forced and BindSuccess when it is
 * only suggested.
 */
package brasaria.android.channels.FB_Play;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import brasaria.android.channels.TW.Brasaria_Account_TW_Account;
import brasaria.android.channels.TW.Brasaria_Account_TW_BingDialog;
import brasaria.android.channels.TW.Brasaria_TW_static;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.tools.android.logs.Logs;

public class Brasaria_US_BindingAccount_Tip extends Dialog  implements View.OnClickListener{
    private static final String Log_Tag = "Brasaria_US_BindingFB  ==>";
    private Button mBing_Btn;
    private Context mContext;
    private ImageView mCloseBtn;
    private TextView mBindMsg;
    /**
     * Set once in onCreate. True means binding is required, so closing the tip counts as a
     * failure.
     */
    private boolean isCloseFB;
    private boolean ischange;
    private String  TempData;
    private AccountTip_Bind_callback mAccountTip_Bind_callback;
    /**
     * Flag values delivered to Binding_callback; this class tests only BindMobile_Success.
     */
    public static final int BindMobile_skip = 1;
    public static final int BindMobile_Fail = 2;
    public static final int BindMobile_Success = 3;
    private Brasaria_Account_TW_BingDialog.Binding_callback mBind_callback = new Brasaria_Account_TW_BingDialog.Binding_callback() {

        @Override
        public void callback(int flag) {
            // Any flag other than success, skip included, is handled exactly as if the user had
            // closed the tip.
            if(Brasaria_US_BindingAccount_Tip.BindMobile_Success == flag)
            {
                dismiss();
                if(mAccountTip_Bind_callback != null)
                {
                    mAccountTip_Bind_callback.BindSuccess(TempData,ischange);
                }
            }
            else
            {
                closeBindingEmailTip();
            }
        }

    };
    public void SetAccountBindCallback(AccountTip_Bind_callback mAccountTip_Bind_callback) {
        this.mAccountTip_Bind_callback = mAccountTip_Bind_callback;
    }

    public Brasaria_US_BindingAccount_Tip(Context context) {
        super(context,Brasaria_GetResId.GetId(context, "brasaria_dialog_style_notitle", "style"));
        // The style comes from the passed context, but mContext, which is used for the layout and
        // view ids, is always the shared activity from Brasaria_Entry_Model.
        this.mContext = Brasaria_Entry_Model.mActivity;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logs.i("info", Log_Tag+"onCreate ");

        setContentView(Brasaria_GetResId.GetId(mContext, "brasaria_binding_account_tip", "layout"));
        setCanceledOnTouchOutside(false);

        mBindMsg     = (TextView) findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_us_bindingaccount_msg_reminder", "id"));
        mCloseBtn = (ImageView)  findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_us_bindingaccount_close_btn", "id"));
        mBing_Btn = (Button)  	 findViewById(Brasaria_GetResId.GetId(mContext, "brasaria_us_bindchange_confirm", "id"));

        mCloseBtn.setOnClickListener(this);
        mBing_Btn.setOnClickListener(this);

        // Dialog.onCreate runs only on the first show of this instance, so the forced or suggested
        // mode is fixed then and is not checked again on later shows.
        isCloseFB =   Brasaria_TW_static.CompareForceBindEmailTime();

        if(isCloseFB)
            mBindMsg.setText(Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_bind_force_account_msg"));
        else
            mBindMsg.setText(Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_us_ui_bind_suggest_account_msg"));


    }

    /**
     * The fields are set before show() because the callbacks read them later. Calling plain show()
     * instead keeps the earlier values, or null and false if none were set.
     */
    public void show(boolean ischange, String TempData) {
        this.ischange = ischange;
        this.TempData = TempData;
        show();
    }

    @Override
    public void onClick(View view) {

        if(view == mCloseBtn)
        {
            closeBindingEmailTip();
        }
        else if(view == mBing_Btn)
        {
            Brasaria_Account_TW_Account.BingAccount_Show(mBind_callback);
        }

    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back on key up closes through closeBindingEmailTip. Back, search and menu are otherwise
        // consumed on up, down and multiple, so none of them reaches the default dialog handling.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                closeBindingEmailTip();
                return true;
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
                return true;
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                return true;
            }
        }

        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                || (event.getAction() == KeyEvent.ACTION_MULTIPLE)) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                return true;
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
                return true;
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    private void closeBindingEmailTip()
    {
        // The dialog is dismissed before the callback runs. For example, with TempData "x" the
        // forced mode gives BindFail(ischange) and drops "x", while the suggested mode gives
        // BindSuccess("x", ischange) as though the bind had happened.
        dismiss();
        if(isCloseFB)
        {
            if(mAccountTip_Bind_callback != null)
            {
                mAccountTip_Bind_callback.BindFail(ischange);
            }
        }
        else
        {
            if(mAccountTip_Bind_callback != null)
            {
                mAccountTip_Bind_callback.BindSuccess(TempData,ischange);
            }
        }
    }


    /**
     * Each closing path calls one of these methods, but only when a callback has been set.
     * BindFail carries no TempData.
     */
    public interface AccountTip_Bind_callback {
        void BindFail(boolean ischange);
        void BindSuccess(String TempData,boolean ischange);
    }
}
