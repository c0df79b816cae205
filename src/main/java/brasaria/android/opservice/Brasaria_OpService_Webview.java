package brasaria.android.opservice;

import android.app.Activity;
import android.app.Dialog;
import android.util.Base64;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLDecoder;

import org.json.JSONObject;

import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.view.Brasaria_Loading;
import brasaria.tools.android.logs.Logs;

/**
 * The customer-service site in a full-screen dialog of Brasaria_OpService_Activity. The page calls
 * the SDK as the privacy page does, through "opbridge://sdk1/#" + Base64 of {handler, data}:
 * SubmitQuestion {reloadUrl}, ReplayQuestion {qId, replyStatus, reloadUrl}, AddQuestion {qId,
 * reloadUrl}, hideWebview.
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
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true for both branches keeps every link inside this web view.
				if (url.startsWith("opbridge://sdk1/"))
					bridge(url);
				else
					view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Brasaria_Loading.stop_Loading();
			}
		});
		setContentView(mWebView);
		// Not cancelable, so Back reaches onBackPressed and closes through the entry instead of
		// only the dialog.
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
		// Stops the indicator in case a page is still loading, then finishes the activity so no
		// empty activity remains.
		Brasaria_Loading.stop_Loading();
		dismiss();
		mActivity.finish();
	}

	@Override
	public void onBackPressed() {
		Brasaria_OpService_Entry.getInstance().hideWebview();
	}

	private void bridge(String url) {
		try {
			// Takes the text after the last '#', URL-decodes it and Base64-decodes it as a UTF-8
			// JSON object. data is read as a string and parsed again, so both a nested object and
			// a JSON string work.
			String encoded = URLDecoder.decode(url.substring(url.lastIndexOf('#') + 1), "UTF-8");
			JSONObject call = new JSONObject(new String(Base64.decode(encoded, Base64.DEFAULT), "UTF-8"));
			String handler = call.optString("handler");
			JSONObject data = new JSONObject(call.optString("data", "{}"));
			String reloadUrl = data.optString("reloadUrl");
			Brasaria_OpService_Entry entry = Brasaria_OpService_Entry.getInstance();
			// Handlers are matched by suffix, so "x.SubmitQuestion" also matches; an unknown
			// handler does nothing, and any decoding error is only logged.
			if (handler.endsWith("SubmitQuestion"))
				entry.SubmitQuestion(mActivity, reloadUrl);
			else if (handler.endsWith("ReplayQuestion"))
				entry.ReplayQuestion(mActivity, data.optString("qId"), data.optInt("replyStatus"), reloadUrl);
			else if (handler.endsWith("AddQuestion"))
				entry.AddQuestion(mActivity, data.optString("qId"), reloadUrl);
			else if (handler.endsWith("hideWebview"))
				entry.hideWebview();
		} catch (Exception e) {
			Logs.e("info", "OpService bridge " + url + " e = " + e);
		}
	}
}
