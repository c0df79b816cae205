/*
 * Adds text to an existing question through addQuestion. After success it closes both the add
 * dialog and the reply dialog below it, then reloads the page at the given reloadUrl.
 */
package brasaria.android.opservice;

import android.content.Context;

import brasaria.android.callback.Brasaria_OpServiceCallBack;

/** More words to a question; sent with the submit button, then the page reloads. */
public class Brasaria_OpService_Question_Reply_Add extends Brasaria_OpService_Question_Text {
	private final Context mContext;
	private final String mQId;
	private final String mReloadUrl;

	public Brasaria_OpService_Question_Reply_Add(Context context, int style, String qId, String reloadUrl) {
		super(context, style);
		mContext = context;
		mQId = qId;
		mReloadUrl = reloadUrl;
	}

	@Override
	void send(String text, Brasaria_OpServiceCallBack callBack) {
		Brasaria_OpService_Net.getInstance(mContext).addQuestion(mQId, text, callBack);
	}

	@Override
	void sent() {
		Brasaria_OpService_Entry.getInstance().hideAddDialog();
		Brasaria_OpService_Entry.getInstance().hideReplyDialog();
		Brasaria_OpService_Entry.getInstance().reloadWebView(mReloadUrl);
	}
}
