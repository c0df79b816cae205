package brasaria.android.callback;

/** Named results the SDK hands the game outside the other callbacks. */
public interface Brasaria_SpreadsCallBack {
	void Brasaria_Spreads(String key, String value);
}
