/*
 * Guest login in two steps. First it gets the device unique id, either stored or from the user
 * service. Then it sends interface 0003 with loginFlag 10, an empty name and password, and that
 * id. Response reports the token with the whole reply, or a failure code, to the constructor's
 * callback.
 */
package brasaria.android.account.net;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.account.Brasaria_Account_GetDeviceUniqueId;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;

/**
 * Guest login by the device unique id (interface 0003, loginFlag 10): the account of this device,
 * made by the user service the first time. Success hands on the token and the answer.
 */
public class Brasaria_Account_Net_NewQuickLogin extends Brasaria_Account_BaseNet {

	public Brasaria_Account_Net_NewQuickLogin(Context context, Account_Net_callback callback) {
		super(context, callback);
	}

	public void Login() {
		new Brasaria_Account_GetDeviceUniqueId(mContext).GetDeviceUniqueId(
				new Brasaria_Account_GetDeviceUniqueId.Account_GetDeviceUniqueId_Callback() {
					@Override
					public void GetDeviceUniqueIdFail() {
						// Failure to get the id is reported as code 10 with empty text.
						mCallback.AccountNetFail(10, "");
					}

					@Override
					public void GetDeviceUniqueId(String id) {
						// Unlike the failure path, a missing URL here returns without calling
						// mCallback.
						if (!IsUrl())
							return;
						JSONObject req = new JSONObject();
						try {
							req.put("interfaceId", "0003");
							req.put("loginFlag", "10");
							req.put("tokenId", "");
							req.put("serviceId", Brasaria_Entry_Model.getInstance().localInitData.serviceId);
							req.put("channelId", Brasaria_Entry_Model.getInstance().localInitData.channelId);
							req.put("localeId", Brasaria_Entry_Model.getInstance().localInitData.localeId);
							req.put("deviceGroupId", Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId);
							JSONObject user = new JSONObject();
							user.put("userName", "");
							user.put("userPwd", "");
							// The key is spelled "deviceUniqueID" here, unlike the
							// "deviceUniqueId" of interface 0030's reply.
							user.put("deviceUniqueID", id);
							req.put("userInfo", user);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						net_execute(req.toString());
					}
				});
	}

	@Override
	protected boolean Response(String jsonStr) {
		// The base class's check runs first; if it rejects the reply, this method reports nothing
		// itself.
		if (!super.Response(jsonStr))
			return false;
		try {
			JSONObject res = new JSONObject(jsonStr);
			if ("0".equals(res.getString("status")) && "1000".equals(res.getString("reset"))) {
				// The user is marked before the callback runs, so the callback already sees the
				// flag.
				Brasaria_Entry_Model.getInstance().userInfo.setIsBrasariaUser(true);
				mCallback.AccountNetSuccess(res.getString("tokenId"), res);
				return true;
			}
			// The reset text becomes the code, so reset "1002" gives AccountNetFail(1002, desc); a
			// non-numeric reset throws and ends in the -3 branch below.
			mCallback.AccountNetFail(Integer.parseInt(res.getString("reset")), res.optString("desc"));
		} catch (Exception e) {
			// Unparseable JSON, a missing key or a bad reset code all report -3 with the
			// user-center toast text for that code.
			mCallback.AccountNetFail(-3, Brasaria_Statics.GetToast_Ucenter(mContext, -3));
		}
		return false;
	}
}
