package brasaria.android.callback;

/** The game's answers from binding an account. */
public interface Brasaria_AccountBindListener {
	void Brasaria_AccountBindSuccess(String token, String userInfo);
	void Brasaria_AccountBindFail(int code);
	void Brasaria_AccountBindCancel();
}
