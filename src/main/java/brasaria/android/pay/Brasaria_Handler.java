package brasaria.android.pay;

import android.os.Handler;
import android.os.Message;

/**
 * Brings a request's answer from its worker thread to the thread that created the handler (the
 * main thread): the worker sends a Message whose obj is the answer text.
 */
public class Brasaria_Handler extends Handler {

	public interface Brasaria_HandlerCallBack {
		void handlerCallBack(String data);
	}

	private Brasaria_HandlerCallBack mCallBack;

	public void setHandlerCallback(Brasaria_HandlerCallBack callBack) {
		mCallBack = callBack;
	}

	@Override
	public void handleMessage(Message msg) {
		if (mCallBack != null)
			mCallBack.handlerCallBack((String) msg.obj);
	}
}
