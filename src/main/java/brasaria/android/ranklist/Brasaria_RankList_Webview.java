/*
 * Shows a web page in a dialog of the given theme, with JavaScript on.
 */
package brasaria.android.ranklist;

import android.app.Dialog;
import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import brasaria.android.pay.Brasaria_Statics;

/** The rank page in a dialog; back closes it. */
public class Brasaria_RankList_Webview extends Dialog {
	private final WebView mWebView;

	public Brasaria_RankList_Webview(Context context, int theme) {
		super(context, theme);
		mWebView = new WebView(context);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps links that are followed inside this view instead of handing
		// them to a browser.
		mWebView.setWebViewClient(new WebViewClient());
		setContentView(mWebView);
	}

	public void show_webview(String url) {
		// The SDK's request headers go with the first load.
		mWebView.loadUrl(url, Brasaria_Statics.getHeader());
		show();
	}
}
