package brasaria.android.view;

import android.content.Context;

/** The notice of a closed account; its cancel button leads to customer service. */
public class Brasaria_Account_Closure_Tip extends Brasaria_Tip {

	public Brasaria_Account_Closure_Tip(Context context, boolean single, String confirmText, String cancelText,
			String message, OnTipClickListener listener) {
		super(context, single, confirmText, cancelText, message, listener);
	}
}
