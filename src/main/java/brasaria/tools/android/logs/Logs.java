package brasaria.tools.android.logs;

import android.util.Log;

/** The SDK's log: written only while the game has turned logging on. */
public class Logs {
	public static boolean isShowLog = false;

	public static void i(String tag, String msg) {
		if (isShowLog)
			Log.i(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		if (isShowLog)
			Log.e(tag, String.valueOf(msg));
	}
}
