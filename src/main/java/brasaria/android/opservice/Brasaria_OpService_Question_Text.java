/*
 * Provides the shared text-and-submit dialog for the question dialogs. The base class checks the
 * text and handles the answer; a subclass supplies send, which makes the request, and sent, which
 * runs only after a success. On failure the dialog stays open with the text kept, so the user can
 * retry.
 */
package brasaria.android.opservice;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.json.JSONObject;

import brasaria.android.callback.Brasaria_OpServiceCallBack;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.view.Brasaria_Toast;

/** A question dialog with a text and a submit button: an empty text is refused, a failure toasted. */
abstract class Brasaria_OpService_Question_Text extends Dialog {

	Brasaria_OpService_Question_Text(final Context context, int style) {
		super(context, style);
		final EditText content = new EditText(getContext());
		content.setHint(Brasaria_GetResId.GetString(context, "brasaria_service_question_hint"));
		Button submit = new Button(getContext());
		submit.setText(Brasaria_GetResId.GetString(context, "brasaria_service_submit"));
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Spaces at either end are trimmed, so a text of only spaces counts as empty and
				// no request is made.
				String text = content.getText().toString().trim();
				if (text.length() == 0) {
					Brasaria_Toast.makeText(context, Brasaria_GetResId.GetString(context, "brasaria_service_question_empty"), Toast.LENGTH_SHORT);
					return;
				}
				send(text, new Brasaria_OpServiceCallBack() {
					@Override
					public void Brasaria_Success(JSONObject json) {
						sent();
					}

					@Override
					public void Brasaria_Fail(JSONObject json) {
						// Failures of every subclass share the same toast.
						Brasaria_OpService_Net.toastFail(context, json);
					}
				});
			}
		});
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(content);
		layout.addView(submit);
		setContentView(layout);
	}

	/** Sends the text to the service. */
	abstract void send(String text, Brasaria_OpServiceCallBack callBack);

	/** What follows a text the service took. */
	abstract void sent();
}
