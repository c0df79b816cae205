package brasaria.android.ranklist;

import org.json.JSONObject;

/** Whether a campaign runs: its {actId, actName}, or -1. */
public interface Brasaria_RankList_CallBack {
	void Brasaria_WithCampaign(JSONObject campaign);

	void Brasaria_Withoutcampaign(int code);
}
