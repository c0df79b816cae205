/*
 * Answers only the "showAppReview" command, which opens the game's store page in the Play Store
 * app, or in a web view of the page if that app is missing.
 */
package brasaria.android.channels.GoogleReview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.tools.android.logs.Logs;

/** Asks the user to review the app: "showAppReview" opens the game's page in the Play Store. */
public class Brasaria_GoogleReview_Charging {

	public void Init() {
		Logs.i("info", "Brasaria_GoogleReview_Charging Init");
	}

	public String Channel_Spreads(String... data) {
		// Any other command returns "" and does nothing; data needs at least one element.
		if (!"showAppReview".equals(data[0]))
			return "";
		String pkg = Brasaria_Entry_Model.mActivity.getPackageName();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
		// Limits the intent to the Play Store app; when that app is absent, the
		// ActivityNotFoundException leads to the web address instead.
		intent.setPackage("com.android.vending");
		try {
			Brasaria_Entry_Model.mActivity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Brasaria_Entry_Model.mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
		}
		return "";
	}
}
