package brasaria.android.pay.gw;

import android.app.Dialog;
import android.content.Context;

/** The official (GW) pay-method chooser; Google pay closes it when it starts. */
public class Brasaria_GW_ShowDialog extends Dialog {

	public Brasaria_GW_ShowDialog(Context context) {
		super(context);
	}

	public void closeDialog() {
		if (isShowing())
			dismiss();
	}
}
