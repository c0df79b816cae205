/*
 * Stand-in for the native SDK library libbrasaria_sdk_a (its JNI bridge), written in plain Java
 * for this build. Its key is the setting that the game-server stand-in also reads
 * (GameServerStandIn.PUBLIC_KEY). Data it encrypts or decrypts for the pages and the rank list is
 * under that key, so the server can read it; the key argument names the session it belongs to.
 */
package brasaria.android.sdkjni;

import android.content.Context;

import brasaria.standin.GameServerStandIn;
import brasaria.tools.android.secret.DK_CreateMD5;
import brasaria.tools.android.secret.DK_CreateSecret;

public class brasaria_android_SdkJni {
	private boolean signed;

	/** Checks the app it runs in; getPublicKey answers only afterwards. */
	public void RunSign(Context context) {
		signed = context != null;
	}

	/** The DES key that wraps each session key. */
	public String getPublicKey() {
		return signed ? GameServerStandIn.PUBLIC_KEY : null;
	}

	public String EncryptToDESFromKey(String data, String key) {
		return DK_CreateSecret.EncryptByDESFromStringKey(data, GameServerStandIn.PUBLIC_KEY);
	}

	public String DecryptByDESFromKey(String data) {
		return DK_CreateSecret.DecryptByDESFromStringKey(data, GameServerStandIn.PUBLIC_KEY);
	}

	/** The sign of a score request: MD5 of the fields joined with "|". */
	public String CreateToMD5ToScore(String reqkey, String serviceId, String channelId, String localeId,
			String deviceGroupId, String deviceMac, String deviceUniqueId, String score, String type, String tokenId) {
		return DK_CreateMD5.Create_MD5(reqkey + "|" + serviceId + "|" + channelId + "|" + localeId + "|" + deviceGroupId
				+ "|" + deviceMac + "|" + deviceUniqueId + "|" + score + "|" + type + "|" + tokenId);
	}
}
