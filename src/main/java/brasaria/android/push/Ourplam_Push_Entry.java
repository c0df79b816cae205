package brasaria.android.push;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

import brasaria.android.callback.Brasaria_PushCallBack;
import brasaria.tools.android.logs.Logs;

/**
 * The bridge to the push library the game ships. The game registers with it itself; this hands the
 * game the device's push token, the registration id of the library that is present (GCM), or ""
 * when none is or the device is not registered yet.
 */
public class Ourplam_Push_Entry {
	private static final String GCM_REGISTRAR = "com.google.android.gcm.GCMRegistrar";
	private static Ourplam_Push_Entry mInstance;
	private Context mContext;

	/** Like Brasaria_Entry.getInstance, every call takes the caller's context. */
	public static synchronized Ourplam_Push_Entry getInstance(Context context) {
		if (mInstance == null)
			mInstance = new Ourplam_Push_Entry();
		mInstance.mContext = context.getApplicationContext();
		return mInstance;
	}

	public void Brasaria_Init() {
		Logs.i("info", "Ourplam_Push_Entry init, token = " + token());
	}

	private String token() {
		try {
			Object id = Class.forName(GCM_REGISTRAR).getMethod("getRegistrationId", Context.class).invoke(null, mContext);
			return id == null ? "" : (String) id;
		} catch (Exception e) {
			return "";
		}
	}

	public void Brasaria_GetPushToken(Brasaria_PushCallBack callBack) {
		if (callBack != null)
			callBack.Brasaria_PushToken(token());
	}

	public void Channel_Spreads(HashMap<String, Object> map) {
		Logs.i("info", "Ourplam_Push_Entry Channel_Spreads " + map);
	}

	public void onRestart() {
	}

	public void onResume() {
	}

	public void onStart() {
	}

	public void onStop() {
	}

	public void onPause() {
	}

	public void onActivityResultBrasaria(int requestCode, int resultCode, Intent data) {
	}
}
