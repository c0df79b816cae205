/*
 * Builds the reply dialog in code: a text for the replies, an add button and, only for answered
 * questions, a rate button. The constructor starts the reply request right away, so the text stays
 * empty until the answer arrives. The add and rate buttons pass the same qId and reloadUrl on, so
 * the page can be reloaded after either.
 */
package brasaria.android.opservice;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import brasaria.android.callback.Brasaria_OpServiceCallBack;
import brasaria.android.pay.Brasaria_GetResId;

/**
 * The replies to a question, loaded from the service; from here the user adds to the question or,
 * once it is answered (replyStatus 1), rates the reply.
 */
public class Brasaria_OpService_Question_Reply extends Dialog {

	public Brasaria_OpService_Question_Reply(final Context context, final int style, final String qId, int replyStatus,
			final String reloadUrl) {
		super(context, style);
		final TextView replies = new TextView(getContext());
		Button add = new Button(getContext());
		add.setText(Brasaria_GetResId.GetString(context, "brasaria_service_add"));
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Goes through the entry, which opens the add dialog for this question.
				Brasaria_OpService_Entry.getInstance().AddQuestion(context, qId, reloadUrl);
			}
		});
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(replies);
		layout.addView(add);
		// Only replyStatus 1 gets the rate button; any other value, 0 for example, shows just the
		// replies and the add button.
		if (replyStatus == 1) {
			Button evaluate = new Button(getContext());
			evaluate.setText(Brasaria_GetResId.GetString(context, "brasaria_service_evaluate"));
			evaluate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new Brasaria_OpService_Question_Reply_Evaluate(context, style, qId, reloadUrl).show();
				}
			});
			layout.addView(evaluate);
		}
		setContentView(layout);
		// The request is sent as the dialog is built; a failure shows the error toast and the
		// dialog stays open with an empty text.
		Brasaria_OpService_Net.getInstance(context).getReply(qId, new Brasaria_OpServiceCallBack() {
			@Override
			public void Brasaria_Success(JSONObject json) {
				// A missing "reply" field shows an empty text.
				replies.setText(json.optString("reply"));
			}

			@Override
			public void Brasaria_Fail(JSONObject json) {
				Brasaria_OpService_Net.toastFail(context, json);
			}
		});
	}
}
