package brasaria.android.callback;

/** Held by Brasaria_Statics for account-authority results. */
public interface Brasaria_AuthorityCallBack {
}
