/*
 * Builds in code a dialog with a "log in first" message and a login button. A click dismisses the
 * dialog first, then starts the SDK login through Brasaria_Entry for the given activity, so the
 * dialog does not stay over the login screen.
 */
package brasaria.android.opservice;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_GetResId;

/** Customer service needs a user: this says so and offers to log in. */
public class Brasaria_OpService_Login_Dialog extends Dialog {

	public Brasaria_OpService_Login_Dialog(final Activity activity, int style) {
		super(activity, style);
		TextView message = new TextView(getContext());
		message.setText(Brasaria_GetResId.GetString(activity, "brasaria_service_login_first"));
		Button login = new Button(getContext());
		login.setText(Brasaria_GetResId.GetString(activity, "brasaria_service_login"));
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				Brasaria_Entry.getInstance(activity).Brasaria_Login();
			}
		});
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(message);
		layout.addView(login);
		setContentView(layout);
	}
}
