package brasaria.android.callback;

/** Receives the device's push token. */
public interface Brasaria_PushCallBack {
	void Brasaria_PushToken(String token);
}
