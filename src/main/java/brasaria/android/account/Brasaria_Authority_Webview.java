package brasaria.android.account;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** A web page of the user service (user center, orders, password, agreement) in a dialog; back closes it. */
public class Brasaria_Authority_Webview extends Dialog {
	private final WebView mWebView;

	public Brasaria_Authority_Webview(Context context, int theme) {
		super(context, theme);
		mWebView = new WebView(context);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
		setContentView(mWebView);
	}

	public void show_webview(String url) {
		mWebView.loadUrl(url);
		show();
	}

	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack())
			mWebView.goBack();
		else
			dismiss();
	}
}
