package brasaria.android.callback;

/** Held by Brasaria_Statics for implicit logon. */
public interface Brasaria_ImplicitLogonCallback {
}
