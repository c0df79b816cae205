package brasaria.android.opservice;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.view.Brasaria_Loading;

/**
 * The customer-service site in a full-screen dialog of Brasaria_OpService_Activity. The page calls
 * the SDK through its bridge "brasaria": SubmitQuestion, ReplayQuestion, AddQuestion, hideWebview.
 */
public class Brasaria_OpService_Webview extends Dialog {
	private final Activity mActivity;
	private final WebView mWebView;

	public Brasaria_OpService_Webview(Activity activity) {
		super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		mActivity = activity;
		mWebView = new WebView(activity);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				Brasaria_Loading.stop_Loading();
			}
		});
		mWebView.addJavascriptInterface(new Bridge(), "brasaria");
		setContentView(mWebView);
		setCancelable(false);
	}

	public void show_webview(String url) {
		Brasaria_Loading.show_Loading(mActivity, Brasaria_GetResId.GetString(mActivity, "brasaria_tip_loading"), false);
		mWebView.loadUrl(url);
		if (!isShowing())
			show();
	}

	/** Closes the page and its activity. */
	@Override
	public void hide() {
		Brasaria_Loading.stop_Loading();
		dismiss();
		mActivity.finish();
	}

	@Override
	public void onBackPressed() {
		Brasaria_OpService_Entry.getInstance().hideWebview();
	}

	private class Bridge {
		private void onMain(Runnable r) {
			mActivity.runOnUiThread(r);
		}

		@JavascriptInterface
		public void SubmitQuestion(final String reloadUrl) {
			onMain(new Runnable() {
				public void run() {
					Brasaria_OpService_Entry.getInstance().SubmitQuestion(mActivity, reloadUrl);
				}
			});
		}

		@JavascriptInterface
		public void ReplayQuestion(final String qId, final int replyStatus, final String reloadUrl) {
			onMain(new Runnable() {
				public void run() {
					Brasaria_OpService_Entry.getInstance().ReplayQuestion(mActivity, qId, replyStatus, reloadUrl);
				}
			});
		}

		@JavascriptInterface
		public void AddQuestion(final String qId, final String reloadUrl) {
			onMain(new Runnable() {
				public void run() {
					Brasaria_OpService_Entry.getInstance().AddQuestion(mActivity, qId, reloadUrl);
				}
			});
		}

		@JavascriptInterface
		public void hideWebview() {
			Brasaria_OpService_Entry.getInstance().hideWebview();
		}
	}
}
