package brasaria.android.pay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

/**
 * A request in the SDK's form: the JSON under the session key (jsonStr) with the session key
 * wrapped in the public key (dk), the request headers, and the answer decrypted with the session key.
 */
public final class Brasaria_Net {

	public interface Answer {
		/** The answer, or null when none came or it was no JSON. */
		void onAnswer(JSONObject answer);
	}

	private Brasaria_Net() {
	}

	/** Sends and waits: the decrypted answer, or null. */
	public static String post(Context context, String url, JSONObject json) {
		String body = "jsonStr=" + DK_CreateSecret.EncryptByDESFromStringKey(json.toString(), Brasaria_Statics.SecretKey)
				+ "&dk=" + Brasaria_Statics.SecretDK;
		String reply = new Brasaria_Go_Http(context).Get_HttpString(url, body, false, true, Brasaria_Statics.getHeader(), 0);
		Logs.i("info", "Brasaria_Net " + url + " answered " + (reply != null));
		return reply == null ? null : DK_CreateSecret.DecryptByDESFromStringKey(reply, Brasaria_Statics.SecretKey);
	}

	/** Sends on a worker thread; the answer comes on the main thread. */
	public static void postAsync(final Context context, final String url, final JSONObject json, final Answer answer) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject res = null;
				try {
					res = new JSONObject(post(context, url, json));
				} catch (Exception e) {
					Logs.e("info", "Brasaria_Net " + url + " e = " + e);
				}
				final JSONObject result = res;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						answer.onAnswer(result);
					}
				});
			}
		}).start();
	}
}
