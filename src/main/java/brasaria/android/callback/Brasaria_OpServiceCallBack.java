package brasaria.android.callback;

import org.json.JSONObject;

/** Answers of the customer-service requests. */
public interface Brasaria_OpServiceCallBack {
	void Brasaria_Success(JSONObject mJsonObject);
	void Brasaria_Fail(JSONObject mJsonObject);
}
