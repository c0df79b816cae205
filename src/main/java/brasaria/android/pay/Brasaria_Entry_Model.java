package brasaria.android.pay;

import android.app.Activity;

import brasaria.android.account.Brasaria_Account_HeartBeat;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.info.GameInfo;
import brasaria.android.info.LocalInitData;
import brasaria.android.info.NetInitData;
import brasaria.android.info.OrderData;

/** The SDK's shared state: the game's activity, the user, the role, the init data and the order. */
public class Brasaria_Entry_Model {
	public static Activity mActivity;

	private static Brasaria_Entry_Model mModel;

	public Brasaria_UserInfo userInfo;
	public GameInfo mGameInfo;
	public NetInitData netInitData;
	public Brasaria_Account_HeartBeat mBrasaria_Account_HeartBeat;
	public Brasaria_Charging_Info mChargeInfo;
	public final OrderData mOrderData = new OrderData();
	public final LocalInitData localInitData = new LocalInitData();
	private final Brasaria_Charging_Info mSelectPayConfigure = new Brasaria_Charging_Info();

	private Brasaria_Entry_Model() {
		mSelectPayConfigure.set_cost("");
		mSelectPayConfigure.set_localid("");
	}

	public static synchronized Brasaria_Entry_Model getInstance() {
		if (mModel == null)
			mModel = new Brasaria_Entry_Model();
		return mModel;
	}

	/** Reads the ids and addresses of brasaria.cfg; initUrl may list several addresses, comma separated. */
	public void parseLocalData() {
		localInitData.serviceId = Brasaria_Statics.get_cfg_value("serviceId");
		localInitData.channelId = Brasaria_Statics.get_cfg_value("channelId");
		localInitData.deviceGroupId = Brasaria_Statics.get_cfg_value("deviceGroupId");
		localInitData.localeId = Brasaria_Statics.get_cfg_value("localeId");
		localInitData.gscUrl = Brasaria_Statics.get_cfg_value("initGscUrl");
		String urls = Brasaria_Statics.get_cfg_value("initUrl");
		localInitData.initUrl = (urls == null ? "" : urls).trim().split("\\s*,\\s*");
	}

	/** The pay configuration the charge-info answer's configuras are matched against. */
	public Brasaria_Charging_Info getSelectPayConfigure() {
		return mSelectPayConfigure;
	}
}
