/*
 * Hands a Google Play payment request unchanged to the object returned by
 * Brasaria_FBPlay_Charging.getGoogle() and returns that call's boolean result.
 */
package brasaria.android.channels.GooglePlay;

import org.json.JSONObject;

import brasaria.android.channels.FB_Play.Brasaria_FBPlay_Charging;
import brasaria.android.pay.gw.Brasaria_GW_ShowDialog;

public class Brasaria_GooglePlay_Charging {

	public boolean Pay(JSONObject json, Brasaria_GW_ShowDialog mDialog) {
		return Brasaria_FBPlay_Charging.getGoogle().Pay(json, mDialog);
	}
}
