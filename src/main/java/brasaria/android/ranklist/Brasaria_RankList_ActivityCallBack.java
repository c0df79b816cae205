package brasaria.android.ranklist;

import org.json.JSONObject;

/** The campaign dialog's answer: the campaign {actId, actName} the player joined, or -1. */
public interface Brasaria_RankList_ActivityCallBack {
	void Brasaria_ActivitySuccess(JSONObject campaign);

	void Brasaria_ActivityFail(int code);
}
