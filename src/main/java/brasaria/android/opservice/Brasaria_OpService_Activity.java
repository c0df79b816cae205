/*
 * Opens the customer-service page as an activity. onCreate keeps this activity in a static field,
 * hands the new web view to Brasaria_OpService_Entry so the entry can reload or hide it, and loads
 * the service's index.do with the current user's token.
 */
package brasaria.android.opservice;

import android.app.Activity;
import android.os.Bundle;

import brasaria.android.pay.Brasaria_Entry_Model;

/** Holds the customer-service page while it is open; the page's web view closes it. */
public class Brasaria_OpService_Activity extends Activity {
	public static Brasaria_OpService_Activity mOpService_Activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mOpService_Activity = this;
		Brasaria_OpService_Webview webview = new Brasaria_OpService_Webview(this);
		Brasaria_OpService_Entry.getInstance().mWebView = webview;
		webview.show_webview(Brasaria_OpService_Entry.getInstance().getInitUrl() + "index.do?tokenId="
				+ Brasaria_Entry_Model.getInstance().userInfo.getUserToken());
	}

	@Override
	protected void onDestroy() {
		// Clears the static field only if it still points here, so destroying an older instance
		// cannot drop a newer one.
		if (mOpService_Activity == this)
			mOpService_Activity = null;
		super.onDestroy();
	}
}
