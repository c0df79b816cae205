package brasaria.android.callback;

/** Handed through to the channel's dispatcher; the channel defines what it is told. */
public interface Brasaria_DispatcherCallBack {
}
