/*
 * Shows a modal consent dialog for the privacy protocol and reports the user's choice through a
 * Prompt_Open_callback. onCreate loads the layout, updates the activity locale if needed, and
 * falls back to the protocol URL from the init data. It then shows or hides the refuse button
 * based on remote config, makes the tip text a link that opens Brasaria_Prompt_Webview, and logs
 * "policy_show". Agreeing logs the click, closes the prompt through Brasaria_Prompt_Entry, works
 * out whether this is a re-agreement after a protocol version change, saves the new flag and
 * version, and calls OpenSuccess. Refusing, or pressing back, opens Brasaria_Prompt_Confirm, whose
 * OpenFail is forwarded to this dialog's callback.
 */
package brasaria.android.account.prompt;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

import brasaria.android.configure.Brasaria_Configure;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.uitls.Brasaria_LocaleUtils;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Prompt_Open extends Dialog implements android.view.View.OnClickListener {

	public static final String OUR_PROMPT_AGREE = "0";
	public static final String OUR_PROMPT_NOSHOW = "1";
	public static final String OUR_PROMPT_REFUSE = "2";
	public static final String OUR_PROMPT_UPDATEAGREE = "3";
	public static final String OUR_PROMPT_NONSUPPORT = "4";

	private static final String Log_Tag = "Brasaria_Prompt_Open  ==>";

	/**
	 * Used to resolve resources by name; locale and logging calls use
	 * Brasaria_Entry_Model.mActivity instead.
	 */
	private Context mContext;

	private TextView mTextViewPrivacyProtocol;
	private Button mButtonAgree;
	private Button mButtonRefuse;

	private String mPrivacyProtocol_Url;
	private String mOpenFlag;

	/**
	 * Only the four-argument constructor sets this; the one-argument constructor leaves it null.
	 */
	private Brasaria_Prompt_Entry.Prompt_Open_callback mPrompt_Open_callback;

	public Brasaria_Prompt_Open(Context context,
			String mPrivacyProtocol_Url_in, String open_Flag,
			Brasaria_Prompt_Entry.Prompt_Open_callback callback) {
		// The no-title style is looked up by name at runtime, so it must exist under that name in
		// the host app's resources.
		super(context, Brasaria_GetResId.GetId(context,
				"brasaria_dialog_style_notitle", "style"));
		mContext = context;
		mPrivacyProtocol_Url = mPrivacyProtocol_Url_in;
		mOpenFlag = open_Flag;

		mPrompt_Open_callback = callback;
	}

	/**
	 * URL, open flag and callback stay null; onCreate fills in the URL from the init data.
	 */
	public Brasaria_Prompt_Open(Context context) {
		super(context, Brasaria_GetResId.GetId(context,
				"brasaria_dialog_style_notitle", "style"));
		mContext = context;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logs.i("info", Log_Tag + "onCreate ");
		setContentView(Brasaria_GetResId.GetId(mContext,
				"brasaria_protocol_show_newdialog1", "layout"));
		// Touches outside the dialog are ignored, so the dialog only closes through its buttons or
		// the intercepted back key.
		setCanceledOnTouchOutside(false);

		Locale mUserLocale = Brasaria_LocaleUtils
				.getUserLocale(Brasaria_Entry_Model.mActivity);

		if (Brasaria_LocaleUtils.needUpdateLocale(
				Brasaria_Entry_Model.mActivity, mUserLocale)) {
			// 如果需要更新用户语言，则执行语言的更新操作
			Brasaria_LocaleUtils
					.updateEnterLocale(Brasaria_Entry_Model.mActivity);
		}

		// Used when the caller passed no URL; the link in setPrivacyProtocolTips opens whatever
		// value this leaves.
		if (Brasaria_Statics.IsNull(mPrivacyProtocol_Url)) {
			mPrivacyProtocol_Url = Brasaria_Entry_Model.getInstance().netInitData
					.getProtocolUrl();
		}

		mButtonAgree = (Button) this.findViewById(Brasaria_GetResId.GetId(
				mContext, "brasaria_protocol_show_agree_button", "id"));
		mButtonAgree.setOnClickListener(this);

		mButtonRefuse = (Button) this.findViewById(Brasaria_GetResId.GetId(
				mContext, "brasaria_protocol_show_refuse_button", "id"));

		// The refuse button gets a listener only when function info exists and its deny-button
		// flag is exactly "1"; in every other case it is hidden, though the back key still reaches
		// the confirm dialog.
		if (Brasaria_Configure.getInstance().mFunctionInfo != null) {
			if (Brasaria_Configure.getInstance().mFunctionInfo
					.getSdkPrivacyDenyBtnShow().equals("1")) {
				mButtonRefuse.setOnClickListener(this);
			} else {

				mButtonRefuse.setVisibility(View.GONE);
			}
		} else {

			mButtonRefuse.setVisibility(View.GONE);
		}

		mTextViewPrivacyProtocol = (TextView) this.findViewById(Brasaria_GetResId
				.GetId(mContext, "brasaria_protocol_show_dialog_privacy_view",
						"id"));
		// Must run after the TextView lookup above, because it appends to that view.
		setPrivacyProtocolTips();

		// 上报用户行为日志
		{

			// Any failure while building or sending the event is swallowed so that the dialog
			// still appears.
			try {
				JSONObject json = new JSONObject();
				json.put("policy_open_flag", mOpenFlag);

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("eventKey", "policy_show");
				map.put("eventParams", json.toString());
				Logs.i("info", "sdk-act logValue =" + map.toString());
				Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity)
						.Brasaria_SendGameInfoLog(
								"118",
								"sdk-act",
								map);
			} catch (Exception e) {
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Compares views by identity against the two button fields.
		if (v == mButtonAgree) {

			// 上报用户行为日志
			{
				try {
					JSONObject json = new JSONObject();
					json.put("policy_open_flag", mOpenFlag);
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("eventKey", "agree_click");
					map.put("eventParams", json.toString());

					Logs.i("info", "sdk-act logValue =" + map.toString());

					Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity)
							.Brasaria_SendGameInfoLog(
									"118",
									"sdk-act", map);
				} catch (Exception e) {
				}

			}

			// 关闭提示窗口
			Brasaria_Prompt_Entry.getInstance().closeBrasariaPromptDialog();
			// The version stays "" when the init data or its version is missing, so any non-empty
			// saved version then counts as changed.
			String oldPromptVer = "";
			String new_ProtocolVer = "";

			if (Brasaria_Entry_Model.getInstance().netInitData != null
					&& Brasaria_Entry_Model.getInstance().netInitData
							.getProtocolVer() != null) {
				new_ProtocolVer = Brasaria_Entry_Model.getInstance().netInitData
						.getProtocolVer();
			}

			String end = "0";
			// The initial "0" is replaced at once by the stored flag.
			end = Brasaria_Prompt_Entry.getInstance().ReadPromptlFlag();

			boolean fromupdateAgree = false;
			oldPromptVer = Brasaria_Prompt_Entry.getInstance()
					.ReadPromptUpdateVer();

			// This is a re-agreement only when the saved version differs and the user had agreed
			// before; e.g. saved "2", server "3", flag "1" gives true, while a first run with flag
			// "0" gives false.
			if (!oldPromptVer.equals(new_ProtocolVer)) {

				if (end.equals("1")) {
					fromupdateAgree = true;
				}

			}

			// 更新已点击同意标记(agree)
			Brasaria_Prompt_Entry.getInstance().SavePromptlFlag("1");
			// 更新老版本协议（更新后同意）
			Brasaria_Prompt_Entry.getInstance().SavePromptUpdateVer();

			// 1 means the user agreed again after a protocol update; 0 means any other agreement.
			mPrompt_Open_callback.OpenSuccess(fromupdateAgree ? 1 : 0);

		} else if (v == mButtonRefuse) {

			openPromptCofirmmingDialog();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// Back, on release, opens the refuse confirmation instead of cancelling; menu and search
		// are swallowed.
		if (event.getAction() == KeyEvent.ACTION_UP) {

			// 返回键拦截
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

				openPromptCofirmmingDialog();
				return true;
				// 菜单键拦截
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {

				return true;
				// 搜索键拦截
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {

				return true;
			}

		}
		// Press and repeat events for the same keys are consumed, so only the release branch acts
		// and Dialog's default back handling never runs.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				|| event.getAction() == KeyEvent.ACTION_MULTIPLE) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {

				return true;

			} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
				return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
				return true;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Logs refuse_click with empty params and opens the confirmation over this dialog, which stays
	 * open underneath; only the confirmation's OpenFail is passed on, and its OpenSuccess does
	 * nothing.
	 */
	private void openPromptCofirmmingDialog() {

		// 上报用户行为日志
		{

			HashMap<String, String> map = new HashMap<String, String>();
			map.put("eventKey", "refuse_click");
			map.put("eventParams", "");

			Logs.i("info", "sdk-act logValue =" + map.toString());

			Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity)
					.Brasaria_SendGameInfoLog(
							"118",
							"sdk-act",
							map);

		}

		// 取消提示拦截框
		Brasaria_Prompt_Confirm brasaria_Prompt_Confirm = new Brasaria_Prompt_Confirm(
				Brasaria_Entry_Model.mActivity,
				new Brasaria_Prompt_Entry.Prompt_Open_callback() {

					@Override
					public void OpenSuccess(int isfromupdateAgree) {
					}

					@Override
					public void OpenFail(int ret) {
						mPrompt_Open_callback.OpenFail(ret);
					}
				});

		brasaria_Prompt_Confirm.show();
	}

	private void setPrivacyProtocolTips() {

		SpannableString spanString = new SpannableString(
				Brasaria_GetResId.GetString(mContext,
						"brasaria_protocol_show_privacy"));
		// The span covers the whole string, so the entire tip text acts as one link.
		ClickableSpan clickableSpan = new ClickableSpan() {
			@Override
			public void onClick(View widget) {

				// Logs privacpolicy_click, opens the protocol URL in a full-screen web dialog,
				// then sets the highlight colour of the tapped TextView.
				Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
					public void run() {

						// 上报用户行为日志
						{

							HashMap<String, String> map = new HashMap<String, String>();
							map.put("eventKey", "privacpolicy_click");
							map.put("eventParams", "");

							Logs.i("info",
									"sdk-act logValue =" + map.toString());

							Brasaria_Entry.getInstance(
									Brasaria_Entry_Model.mActivity)
									.Brasaria_SendGameInfoLog(
											"118",
											"sdk-act", map);

						}

						Brasaria_Prompt_Webview authority_Webview = new Brasaria_Prompt_Webview(
								Brasaria_Entry_Model.mActivity);

						authority_Webview.show_webview(
								mPrivacyProtocol_Url,
								Brasaria_Prompt_Webview.Show_Type_PrivacyProtocol);

						if (widget instanceof TextView) {
							((TextView) widget)
									.setHighlightColor(mContext
											.getResources()
											.getColor(
													Brasaria_GetResId
															.GetId(mContext,
																	"ourplm_protocol_tips_title_press_color",
																	"color")));
						}
					}
				});

			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(mContext.getResources().getColor(
						Brasaria_GetResId.GetId(mContext,
								"ourplm_protocol_tips_title_color", "color")));

				// 给字体加下划线
				ds.setUnderlineText(true);
			}

		};

		// 给文字加超链接、上颜色
		spanString.setSpan(clickableSpan, 0, spanString.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Appending keeps any text the layout already put in this TextView ahead of the link.
		mTextViewPrivacyProtocol.append(spanString);
		// Without LinkMovementMethod the ClickableSpan never receives taps.
		mTextViewPrivacyProtocol.setMovementMethod(LinkMovementMethod
				.getInstance());
		mTextViewPrivacyProtocol.setLongClickable(false);
	}
}
