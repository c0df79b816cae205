/*
 * Sends a new question through submitQuestion. After success it closes the submit dialog and
 * reloads the page at the given reloadUrl.
 */
package brasaria.android.opservice;

import android.content.Context;

import brasaria.android.callback.Brasaria_OpServiceCallBack;

/** A new question: its text, sent with the submit button; then the page reloads. */
public class Brasaria_OpService_Question_Submit extends Brasaria_OpService_Question_Text {
	private final Context mContext;
	private final String mReloadUrl;

	public Brasaria_OpService_Question_Submit(Context context, int style, String reloadUrl) {
		super(context, style);
		mContext = context;
		mReloadUrl = reloadUrl;
	}

	@Override
	void send(String text, Brasaria_OpServiceCallBack callBack) {
		Brasaria_OpService_Net.getInstance(mContext).submitQuestion(text, callBack);
	}

	@Override
	void sent() {
		Brasaria_OpService_Entry.getInstance().hideSubmitDialog();
		Brasaria_OpService_Entry.getInstance().reloadWebView(mReloadUrl);
	}
}
