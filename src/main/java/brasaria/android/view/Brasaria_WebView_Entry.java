package brasaria.android.view;

import brasaria.android.account.Brasaria_Authority_Webview;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.tools.android.logs.Logs;

/** Shows a page the game names in a full-screen web dialog over the game. */
public class Brasaria_WebView_Entry {
	private static Brasaria_WebView_Entry mInstance;

	public static synchronized Brasaria_WebView_Entry getInstance() {
		if (mInstance == null)
			mInstance = new Brasaria_WebView_Entry();
		return mInstance;
	}

	public void OpenSpecificWebView(String url) {
		OpenSpecificWebView(url, "");
	}

	/** tag names the page in the log. */
	public void OpenSpecificWebView(final String url, String tag) {
		Logs.i("info", "OpenSpecificWebView tag = " + tag + ", url = " + url);
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new Brasaria_Authority_Webview(Brasaria_Entry_Model.mActivity,
						android.R.style.Theme_Black_NoTitleBar_Fullscreen).show_webview(url);
			}
		});
	}
}
