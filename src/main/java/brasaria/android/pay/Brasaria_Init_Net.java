package brasaria.android.pay;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * The network init (interface 0001): asks the init addresses of brasaria.cfg in turn until one
 * answers, then, on the main thread, fills netInitData with the SDK's server addresses and
 * switches and answers with the flag of the request that waits for it.
 */
public class Brasaria_Init_Net {
	public static final int INIT_NET_INIT = 0;
	public static final int INIT_NET_LOGIN = 1;
	public static final int INIT_NET_LOGIN_USERINFO = 2;
	public static final int INIT_NET_PAY = 3;
	public static final int INIT_NET_SwittchLogin = 4;
	public static final int INIT_NET_PrivacyProtocol = 5;

	public interface Init_Net_callback {
		void InitSuccess(int flag);

		void InitFail(int flag);
	}

	private final Init_Net_callback mCallback;
	private volatile int mFlag;
	private volatile boolean mRunning;

	public Brasaria_Init_Net(Init_Net_callback callback) {
		mCallback = callback;
	}

	/** True while a request is under way. */
	public boolean getStart_Stype() {
		return mRunning;
	}

	/** The running request will answer with this flag. */
	public void setflag(int flag) {
		mFlag = flag;
	}

	public void start(int flag) {
		mFlag = flag;
		mRunning = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String reply = request();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// filled here, with the answer, so the main thread never sees it half way
						boolean ok = reply != null && Brasaria_Entry_Model.getInstance().netInitData.praseToBaseInfo(reply);
						mRunning = false;
						if (ok)
							mCallback.InitSuccess(mFlag);
						else
							mCallback.InitFail(mFlag);
					}
				});
			}
		}).start();
	}

	/** The decrypted answer of the first init address that answers, or null. */
	private String request() {
		Brasaria_Entry_Model model = Brasaria_Entry_Model.getInstance();
		JSONObject json = new JSONObject();
		try {
			json.put("interfaceId", "0001");
			json.put("serviceId", model.localInitData.serviceId);
			json.put("channelId", model.localInitData.channelId);
			json.put("deviceGroupId", model.localInitData.deviceGroupId);
			json.put("localeId", model.localInitData.localeId);
		} catch (Exception e) {
			return null;
		}
		for (String url : model.localInitData.initUrl) {
			if (Brasaria_Statics.IsNull(url))
				continue;
			String data = Brasaria_Net.post(Brasaria_Entry_Model.mActivity, url, json);
			if (data != null)
				return data;
		}
		return null;
	}
}
