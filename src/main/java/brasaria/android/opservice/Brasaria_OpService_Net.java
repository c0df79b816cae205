package brasaria.android.opservice;

import android.content.Context;
import android.widget.Toast;

import org.json.JSONObject;

import brasaria.android.callback.Brasaria_OpServiceCallBack;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Net;
import brasaria.android.view.Brasaria_Toast;

/**
 * The customer-service requests, each to its page under getInitUrl() ("newReply.do", ...), in the
 * SDK's form (Brasaria_Net). An answer with status "0" is a success; the callback runs on the main
 * thread, with null on failure when nothing came back.
 */
public class Brasaria_OpService_Net {
	private static Brasaria_OpService_Net mInstance;
	private Context mContext;

	public static synchronized Brasaria_OpService_Net getInstance(Context context) {
		if (mInstance == null)
			mInstance = new Brasaria_OpService_Net();
		mInstance.mContext = context != null ? context : Brasaria_Entry_Model.mActivity;
		return mInstance;
	}

	public void getNewReplyInfo(Brasaria_OpServiceCallBack cb) {
		send("newReply.do", cb);
	}

	public void submitQuestionEvaluate(String qId, String level, Brasaria_OpServiceCallBack cb) {
		send("evaluate.do", cb, "qId", qId, "level", level);
	}

	public void submitQuestion(String content, Brasaria_OpServiceCallBack cb) {
		send("submit.do", cb, "content", content);
	}

	public void getReply(String qId, Brasaria_OpServiceCallBack cb) {
		send("reply.do", cb, "qId", qId);
	}

	public void addQuestion(String qId, String content, Brasaria_OpServiceCallBack cb) {
		send("add.do", cb, "qId", qId, "content", content);
	}

	/** The failure toast of the question dialogs, as the evaluate dialog words it. */
	static void toastFail(Context context, JSONObject answer) {
		Brasaria_Toast.makeText(context, String.format(Brasaria_GetResId.GetString(context,
				"brasaria_service_netlink_error_message"), answer == null ? "" : answer.optString("reset")), Toast.LENGTH_SHORT);
	}

	/** Sends the page's fields, given as name, value, name, value..., with the user's and game's ids. */
	private void send(String page, final Brasaria_OpServiceCallBack cb, String... fields) {
		JSONObject req = new JSONObject();
		try {
			for (int i = 0; i < fields.length; i += 2)
				req.put(fields[i], fields[i + 1]);
			req.put("tokenId", Brasaria_Entry_Model.getInstance().userInfo.getUserToken());
			req.put("userId", Brasaria_Entry_Model.getInstance().userInfo.getUserID());
			req.put("serviceId", Brasaria_Entry_Model.getInstance().localInitData.serviceId);
			req.put("roleId", Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId());
			req.put("gameServerId", Brasaria_Entry_Model.getInstance().mGameInfo.getGameServerId());
		} catch (Exception e) {
		}
		Brasaria_Net.postAsync(mContext, Brasaria_OpService_Entry.getInstance().getInitUrl() + page, req, new Brasaria_Net.Answer() {
			@Override
			public void onAnswer(JSONObject answer) {
				if (answer != null && "0".equals(answer.optString("status")))
					cb.Brasaria_Success(answer);
				else
					cb.Brasaria_Fail(answer);
			}
		});
	}
}
