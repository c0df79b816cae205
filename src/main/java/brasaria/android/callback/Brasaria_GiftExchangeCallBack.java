package brasaria.android.callback;

/** The game's answers from a gift exchange. */
public interface Brasaria_GiftExchangeCallBack {
	void Brasaria_Success(String packageId, String extendInfo);
	void Brasaria_Fail(int code);
}
