/*
 * Chooses the payment route from the IP region in network init data. Region "RU" goes through the
 * platform's own Brasaria_Entry payment; any other region, or missing init data, goes to
 * Brasaria_Google_Pay. Every call first stores its arguments in public static fields, so the
 * latest call replaces earlier ones. On the "RU" path a static flag plus a 2-second Timer blocks
 * repeat taps, and the platform's callbacks are adapted onto GooglePayListener.
 */
package brasaria.android.channels.Google;

import android.app.Activity;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import brasaria.android.callback.Brasaria_PaymentCallBack;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;

public class Brasaria_Google_NewPay {

	/**
	 * Values for propType; here propType is only stored and passed on to Brasaria_Google_Pay.
	 */
	public static final int INAPP_TYPE = 0;

	public static final int SUBS_TYPE = 1;

	/**
	 * Overwritten by each startNewPay call on either route.
	 */
	public static String mPropId;

	public static int mPropType;

	public static String mExtParams;

	public static GooglePayListener mListener;

	public static Activity mActivity;

	/**
	 * At most one pending timer; null whenever no blocking window is open.
	 */
	public static Timer mTimer = null;

	/**
	 * True from the start of an "RU" payment until the timer fires 2000 ms later.
	 */
	public static boolean isPayExecute = false;

	public interface GooglePayListener {

		/**
		 * 支付成功接口
		 * 
		 * @param status
		 *            支付返回码
		 * @param propid
		 *            商品Id
		 * @param extendParams
		 *            透传参数
		 * @param desc
		 *            描述信息
		 */
		public void paySuccess(int status, String propid, String extendParams,
				String desc);

		/**
		 * 支付失败接口
		 * 
		 * @param status
		 *            支付返回码
		 * @param propid
		 *            商品Id
		 * @param extendParams
		 *            透传参数
		 * @param netStatus
		 *            平台返回码
		 * @param desc
		 *            描述信息
		 */
		public void payFail(int status, String propid, String extendParams,
				int netStatus, String desc);

		/**
		 * 查询上次错误支付接口
		 * 
		 * @param status
		 *            查询返回码
		 * @param desc
		 *            描述信息
		 * @param mExtParams
		 *            透传参数
		 */
		public void querySuccess(String status, String desc, String mExtParams);

		/**
		 * 重复点击支付接口
		 * 
		 * @param status
		 *            点击返回码
		 * @param msg
		 *            商品Id
		 * @param mExtParams
		 *            透传参数
		 */
		public void PayRepeatClick(int status, String msg, String mExtParams);

		/**
		 * 平台或运营商返回成功接口
		 * 
		 * @param code
		 *            平台或运营商返回状态码
		 * @param status
		 *            商品Id
		 * @param propid
		 *            订单信息
		 */
		public void PayOrderSuccess(int code, String status, String propid);
	}

	/**
	 * sdk调用支付接口
	 * 
	 * @param act
	 *            上下文
	 * @param propId
	 *            商品ID
	 * @param propType
	 *            商品类型
	 * @param extendParams
	 *            透传参数
	 * 
	 * @param listener
	 *            支付回调
	 */
	public static void startNewPay(Activity act, final String propId,
			int propType, final String extendParams, final String chargeCash,
			final String currencyType, final String propName,
			final String propCount, final String propDes,
			final String gameUrl, final String role_lv, final String roleVip_lv,
			final String userId, final String serverId, final String roleId,
			final GooglePayListener listener) {
		mPropId = propId;
		mPropType = propType;
		mExtParams = extendParams;
		mActivity = act;
		mListener = listener;

		if (Brasaria_Entry_Model.getInstance().netInitData != null) {
			String ipRegion = Brasaria_Entry_Model.getInstance().netInitData
					.getIpRegionName();
			//俄罗斯
			if (ipRegion.equals("RU")) {

				Log.i("msg", "startPay isPayExecute == " + isPayExecute);

				if (isPayExecute) {

					if (listener != null) {
						listener.PayRepeatClick(-1, propId, extendParams);
					}

				} else {

					isPayExecute = true;
					// Example: a tap at 0 ms starts a payment, a tap at 1500 ms gets
					// PayRepeatClick(-1, ...), and a tap at 2100 ms starts a new payment. The
					// timer task clears the flag, cancels itself and nulls the field.
					if (mTimer == null) {
						mTimer = new Timer();
						mTimer.schedule(new TimerTask() {

							@Override
							public void run() {
								isPayExecute = false;
								mTimer.cancel();
								mTimer = null;
							}
						}, 2000);
					}

					// The platform callback gives (status, orderId, product). paySuccess and
					// payFail receive the product as propid and the orderId in the extendParams
					// slot; payFail gets netStatus -1 and an empty desc.
					Brasaria_Entry.getInstance(act).Brasaria_Pay(propId, chargeCash,currencyType, propName,  propCount,  propDes,  gameUrl,
							extendParams, new Brasaria_PaymentCallBack() {
								@Override
								public void Brasaria_PaymentSuccess(
										int brasaria_status, String api_orderId,
										String api_product) {
									listener.paySuccess(brasaria_status,
											api_product, api_orderId, "");
								}

								@Override
								public void Brasaria_PaymentFail(
										int brasaria_status, String api_orderId,
										String api_product) {
									listener.payFail(brasaria_status, api_product,
											api_orderId, -1, "");
								}

								@Override
								public void Brasaria_OrderSuccess(
										int brasaria_status, String api_orderId,
										String api_product) {
									listener.PayOrderSuccess(brasaria_status,api_product, api_orderId);
								}

							}, role_lv, roleVip_lv, userId, serverId, roleId);

				}

			
			} else {// 默认
				Brasaria_Google_Pay.startPay(act, propId, propType, extendParams,listener);
			}

		} else {
			// Without network init data the region is unknown, so the Google route is the default.
			Brasaria_Google_Pay.startPay(act, propId, propType, extendParams,listener);
		}

	}

	/**
	 * sdk调用未完成的未验证项
	 */
	public static void startQuery(Activity act, GooglePayListener listener) {
		// Delegates directly, with no region check or repeat-tap blocking.
		Brasaria_Google_Pay.startQuery(act, listener);
	}
}
