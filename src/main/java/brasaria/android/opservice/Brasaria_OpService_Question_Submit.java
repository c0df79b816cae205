package brasaria.android.opservice;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import org.json.JSONObject;

import brasaria.android.callback.Brasaria_OpServiceCallBack;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.view.Brasaria_Toast;

/** A new question: its text, sent with the submit button; then the page reloads. */
public class Brasaria_OpService_Question_Submit extends Dialog {

	public Brasaria_OpService_Question_Submit(final Context context, int style, final String reloadUrl) {
		super(context, style);
		final EditText content = new EditText(context);
		content.setHint(Brasaria_GetResId.GetString(context, "brasaria_service_question_hint"));
		Button submit = new Button(context);
		submit.setText(Brasaria_GetResId.GetString(context, "brasaria_service_submit"));
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = content.getText().toString().trim();
				if (text.length() == 0) {
					Brasaria_Toast.makeText(context, Brasaria_GetResId.GetString(context, "brasaria_service_question_empty"), 0);
					return;
				}
				Brasaria_OpService_Net.getInstance(context).submitQuestion(text, new Brasaria_OpServiceCallBack() {
					@Override
					public void Brasaria_Success(JSONObject json) {
						Brasaria_OpService_Entry.getInstance().hideSubmitDialog();
						Brasaria_OpService_Entry.getInstance().reloadWebView(reloadUrl);
					}

					@Override
					public void Brasaria_Fail(JSONObject json) {
						Brasaria_OpService_Net.toastFail(context, json);
					}
				});
			}
		});
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(content);
		layout.addView(submit);
		setContentView(layout);
	}
}
