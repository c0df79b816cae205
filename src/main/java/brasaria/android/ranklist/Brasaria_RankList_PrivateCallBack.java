package brasaria.android.ranklist;

import org.json.JSONObject;

/** The rank list's requests answer here: the server's answer, or null when none came. */
public interface Brasaria_RankList_PrivateCallBack {
	void GetSuccess(JSONObject obj);

	void GetFail(JSONObject obj);
}
