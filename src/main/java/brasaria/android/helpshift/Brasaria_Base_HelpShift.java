/*
 * Bridges the SDK to an optional support module that it reaches only through reflection on
 * brasaria.android.helpshift.Brasaria_HelpShift_Entry, so a missing class only produces a log
 * line. installHelpShift reads the app id, domain name, secret key and screen orientation from
 * manifest meta-data, calls the module's initApplication and sets isHelpShift_SDK. Every other
 * public method does nothing unless that flag is true, so installHelpShift must run first.
 * Screen-opening calls hop to the UI thread of the given Activity, and Channel_Spreads routes
 * string commands to them using Brasaria_Entry_Model.mActivity. Each reflective failure is logged
 * and swallowed.
 */
package brasaria.android.helpshift;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.lang.reflect.Method;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.uitls.Brasaria_LocaleUtils;
import brasaria.tools.android.logs.Logs;

/**
 * HelpShift 的初始化
 */
public class Brasaria_Base_HelpShift {

	public final static String TAG = "Brasaria_Base_HelpShift";
	/**
	 * Set true only when installHelpShift reaches initApplication without an exception; each
	 * method below checks it, so until then they are silent no-ops.
	 */
	public static boolean isHelpShift_SDK = false;
	private static String mAppId = null; // Your App ID. Provided by HelpShift.
	private static String mDoMainName = null; // Domain Name
	/**
	 * Kept only to be passed as the first argument of setUserInfo; initApplication never receives
	 * it.
	 */
	private static String mSecretKey = null; // Your secret key.Provided by
												// HelpShift.

	public static void installHelpShift(Application _app) {
		// Any exception, such as an absent meta-data bundle, a missing class or a failure inside
		// initApplication, falls through to the catch and leaves the flag false.
		try {

			ApplicationInfo appInfo = _app.getPackageManager()
					.getApplicationInfo(_app.getPackageName(),
							PackageManager.GET_META_DATA);

			if (appInfo != null) {
				mAppId = appInfo.metaData.getString("helpshift_appid");
				mDoMainName = appInfo.metaData.getString("helpshift_domainname");
				mSecretKey = appInfo.metaData.getString("helpshift_secretkey");
				String screenOrientation = appInfo.metaData
						.getString("brasaria_screenOrientation");
				Log.i("info", "Brasaria_Base_HelpShiftmAppId =" + mAppId
						+ ", mDoMainName=" + mDoMainName);
				// When Brasaria_Statics.IsNull reports the app id, the module is not started and
				// control skips to the final assignment that sets the flag false.
				if (!Brasaria_Statics.IsNull(mAppId)) {
					Class<?> Brasaria_HelpShift_Entry = Class
							.forName("brasaria.android.helpshift.Brasaria_HelpShift_Entry");
					Method initApplication = Brasaria_HelpShift_Entry
							.getDeclaredMethod("initApplication",
									Application.class, String.class,
									String.class, String.class);
					// The target is null because the method is static; the arguments follow the
					// declared order Application, orientation, app id, domain name.
					initApplication.invoke(null, _app, screenOrientation,
							mAppId, mDoMainName);
					isHelpShift_SDK = true;
					// Returning here is what keeps the flag true; every other path ends at the
					// assignment below.
					return;
				}
			}

		} catch (Exception e) {
			Log.e("info", "Brasaria_Base_HelpShift Install e=" + e);
		}
		// Reached after an exception or a rejected app id, so a later install that fails clears a
		// flag set by an earlier one.
		isHelpShift_SDK = false;
	}

	/**
	 * HelpShift init初始化
	 */

	public static void init_HelpShift(Context context) {

		// Unlike the screen-opening methods, this runs on the caller's thread.
		if (isHelpShift_SDK) {
			try {
				Class<?> Brasaria_HelpShift_Entry = Class
						.forName("brasaria.android.helpshift.Brasaria_HelpShift_Entry");
				Method openServiceActivity = Brasaria_HelpShift_Entry
						.getDeclaredMethod("init_HelpShift",
								new Class[] { Context.class });
				openServiceActivity.invoke(null, context);
			} catch (Exception e) {
				Log.e("info",
						"Brasaria_Base_HelpShift init_HelpShift is error, e == "
								+ e);
			}

		}

	}

	/**
	 * 设置HelpShift 用户信息
	 */

	public static void setUserInfoForHelpShift(String userid,
			String username, String roleid, String serverid, String vlevel,
			String roleName) {

		if (isHelpShift_SDK) {
			try {
				Class<?> Brasaria_HelpShift_Entry = Class
						.forName("brasaria.android.helpshift.Brasaria_HelpShift_Entry");
				Method setUserInfoForHelpShift = Brasaria_HelpShift_Entry
						.getDeclaredMethod("setUserInfo", new Class[] {
								String.class, String.class, String.class,
								String.class, String.class, String.class,
								String.class });
				// The stored secret key is prepended, which is why the reflective signature has
				// seven strings while this method takes six.
				setUserInfoForHelpShift.invoke(null, mSecretKey, userid,
						username, roleid, serverid, vlevel, roleName);
			} catch (Exception e) {
				Log.e("info",
						"Brasaria_Base_HelpShift setUserInfoForHelpShift is error, e == "
								+ e);
			}

		}
	}

	/**
	 * 显示HelpShift客服界面
	 * 
	 * @param activity
	 *            由于显示界面需要activity.startActivity，必须传入Activity类型参数
	 * @param _customId
	 *            传给客服界面的customerId值
	 */
	public static void openServiceActivity(final Activity activity,
			final String _customId) {
		if (isHelpShift_SDK) {
			// The reflective call is posted to the activity's UI thread, so this method returns
			// before the screen opens and errors are only logged from that thread; a null activity
			// throws here, outside any try block.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					try {

						// The language comes from Brasaria_Entry_Model.mActivity, not from the
						// activity passed in.
						String language = Brasaria_LocaleUtils
								.getUserLocale(Brasaria_Entry_Model.mActivity)
								.getLanguage();
						Logs.i("info",
								"Brasaria_Base_HelpShiftopenServiceActivity language ="
										+ language);

						Class<?> Brasaria_HelpShift_Entry = Class
								.forName("brasaria.android.helpshift.Brasaria_HelpShift_Entry");
						Method openServiceActivity = Brasaria_HelpShift_Entry
								.getDeclaredMethod("openServiceActivity",
										new Class[] { Activity.class,
												String.class, String.class });
						// The module receives the custom id, then the language code, for example
						// (activity, "42", "en").
						openServiceActivity.invoke(null, activity, _customId,
								language);
					} catch (Exception e) {
						Log.e("info",
								"Brasaria_Base_HelpShift openServiceActivity is error, e == "
										+ e);
					}

				}
			});
		}
	}

	/**
	 * 显示HelpShift FAQS列表
	 * 
	 */
	public static void openFAQs(final Activity activity) {
		if (isHelpShift_SDK) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					try {
						Class<?> Brasaria_HelpShift_Entry = Class
								.forName("brasaria.android.helpshift.Brasaria_HelpShift_Entry");
						Method openFAQs = Brasaria_HelpShift_Entry
								.getDeclaredMethod("openFAQs",
										new Class[] { Activity.class });
						openFAQs.invoke(null, activity);
					} catch (Exception e) {
						Log.e("info",
								"Brasaria_Base_HelpShift openFAQs is error, e == "
										+ e);
					}

				}
			});
		}

	}

	/**
	 * 打开FAQS 列表中某一项问题的答案，按publishId 指定
	 * 
	 */
	public static void openSingleFAQ(final Activity activity,
			final String questionPublishId) {
		if (isHelpShift_SDK) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					// Same pattern as openFAQs, but the publish id goes through as the second
					// argument of showSingleFAQ.
					try {
						Class<?> Brasaria_HelpShift_Entry = Class
								.forName("brasaria.android.helpshift.Brasaria_HelpShift_Entry");
						Method openFAQs = Brasaria_HelpShift_Entry
								.getDeclaredMethod("showSingleFAQ",
										new Class[] { Activity.class,
												String.class });
						openFAQs.invoke(null, activity, questionPublishId);
					} catch (Exception e) {
						Log.e("info",
								"Brasaria_Base_HelpShift openSingleFAQ is error, e == "
										+ e);
					}

				}
			});
		}
	}

	/**
	 * 打开FAQS 中的某一分类，按publishId 指定
	 * 
	 */
	public static void openFAQSection(final Activity activity,
			final String questionPublishId) {
		if (isHelpShift_SDK) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					try {
						// Calls showFAQSection with the section's publish id on the UI thread.
						Class<?> Brasaria_HelpShift_Entry = Class
								.forName("brasaria.android.helpshift.Brasaria_HelpShift_Entry");
						Method openFAQs = Brasaria_HelpShift_Entry
								.getDeclaredMethod("showFAQSection",
										new Class[] { Activity.class,
												String.class });
						openFAQs.invoke(null, activity, questionPublishId);
					} catch (Exception e) {
						Log.e("info",
								"Brasaria_Base_HelpShift openFAQSection is error, e == "
										+ e);
					}

				}
			});
		}
	}

	/**
	 * Dispatches a string command: data[0] selects the action and later entries are its arguments.
	 * For example, Channel_Spreads("helpShift_openSingleFAQ", "123") opens FAQ 123 on
	 * Brasaria_Entry_Model.mActivity. helpShift_setUserInfo needs seven entries and the others
	 * need one or two. An unrecognised command does nothing, and the result is always an empty
	 * string.
	 */
	public static String Channel_Spreads(String... data) {

		if (data[0].equals("helpShift_openFAQs")) {
			openFAQs(Brasaria_Entry_Model.mActivity);
		} else if (data[0].equals("helpShift_openServiceDialog")) {
			openServiceActivity(Brasaria_Entry_Model.mActivity, data[1]);
		} else if (data[0].equals("helpShift_openSingleFAQ")) {
			openSingleFAQ(Brasaria_Entry_Model.mActivity, data[1]);
		} else if (data[0].equals("helpShift_openFAQSection")) {
			openFAQSection(Brasaria_Entry_Model.mActivity, data[1]);
		} else if (data[0].equals("helpShift_setUserInfo")) {
			// Maps data[1] through data[6] onto userid, username, roleid, serverid, vlevel and
			// roleName in that order.
			setUserInfoForHelpShift(data[1], data[2], data[3], data[4],
					data[5], data[6]);
		}
		return "";
	}

	/**
	 * 登出帐号
	 */

	public static void logout() {

		// Runs on the caller's thread and calls the module's no-argument logout.
		if (isHelpShift_SDK) {
			try {
				Class<?> Brasaria_HelpShift_Entry = Class
						.forName("brasaria.android.helpshift.Brasaria_HelpShift_Entry");
				Method openFAQs = Brasaria_HelpShift_Entry
						.getDeclaredMethod("logout");
				openFAQs.invoke(null);
			} catch (Exception e) {
				Log.e("info", "Brasaria_Base_HelpShift logout is error, e == "
						+ e);
			}
		}
	}

}
