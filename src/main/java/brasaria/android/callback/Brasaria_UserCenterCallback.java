package brasaria.android.callback;

/** Held by Brasaria_Statics for user-center results. */
public interface Brasaria_UserCenterCallback {
}
