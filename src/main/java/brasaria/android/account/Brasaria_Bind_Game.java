/*
 * Sends a bind request (interface 0032) through the base class's net_execute. It carries the
 * user's token, the service and channel ids, and the game's server id, role id and role name. This
 * class adds no handling of the reply.
 */
package brasaria.android.account;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.account.net.Brasaria_Account_BaseNet;
import brasaria.android.pay.Brasaria_Entry_Model;

/** After a role login, tells the user service which role and server the account plays (interface 0032). */
public class Brasaria_Bind_Game extends Brasaria_Account_BaseNet {

	public Brasaria_Bind_Game(Context context) {
		super(context, null);
	}

	public void bindGame() {
		// With no URL, nothing is sent and nothing is reported.
		if (!IsUrl())
			return;
		JSONObject req = new JSONObject();
		try {
			req.put("interfaceId", "0032");
			req.put("tokenId", Brasaria_Entry_Model.getInstance().userInfo.getUserToken());
			req.put("serviceId", Brasaria_Entry_Model.getInstance().localInitData.serviceId);
			req.put("channelId", Brasaria_Entry_Model.getInstance().localInitData.channelId);
			req.put("gameServerId", Brasaria_Entry_Model.getInstance().mGameInfo.getGameServerId());
			req.put("roleId", Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId());
			req.put("roleName", Brasaria_Entry_Model.getInstance().mGameInfo.getRoleName());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		net_execute(req.toString());
	}
}
