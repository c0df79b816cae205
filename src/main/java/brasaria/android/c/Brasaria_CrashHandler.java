package brasaria.android.c;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;

import brasaria.android.statistics.Brasaria_Statistics_Entry;

/**
 * Notes an uncaught crash as a statistics event (118 "SdkCrash"), keeps it on the device, and then
 * lets the handler that was there before deal with the crash.
 */
public class Brasaria_CrashHandler implements Thread.UncaughtExceptionHandler {
	private static Brasaria_CrashHandler mInstance;
	private Thread.UncaughtExceptionHandler mDefault;

	public static synchronized Brasaria_CrashHandler getInstance() {
		if (mInstance == null)
			mInstance = new Brasaria_CrashHandler();
		return mInstance;
	}

	public void init(Context context) {
		if (Thread.getDefaultUncaughtExceptionHandler() == this)
			return;
		mDefault = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		try {
			StringWriter sw = new StringWriter();
			e.printStackTrace(new PrintWriter(sw));
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("eventKey", "SdkCrash");
			map.put("eventParams", sw.toString());
			Brasaria_Statistics_Entry.getInstance().sendGameInfoLog("118", "sdk-act", map);
			Brasaria_Statistics_Entry.getInstance().saveCustomLogToDb();
		} catch (Throwable ignored) {
		}
		if (mDefault != null)
			mDefault.uncaughtException(t, e);
	}
}
