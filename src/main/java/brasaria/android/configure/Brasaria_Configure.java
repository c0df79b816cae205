/*
 * Holds shared configure state behind a singleton that is created on first use.
 * parseConfigureFiles works out the storage paths and the update URL, then hands them to
 * Brasaria_Configure_AssetsManager on a background thread. That manager's listener reloads
 * function.json when config status arrives. getFunctionInfoData parses the file into mFunctionInfo
 * and the Facebook open-id data, and the Facebook query methods load it on demand while that data
 * is still null. The static paths are only set by parseConfigureFiles, so it must run before any
 * file read.
 */
package brasaria.android.configure;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Method;
import java.nio.charset.Charset;

import org.json.JSONObject;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Configure {

	private static final String File_Name_FunctionConfigure = "function.json";
	private static final String File_Name_AssetsConfigure = "brasaria_configure";

	public Brasaria_Configure_FunctionInfo mFunctionInfo;

	private Brasaria_Configure_FacebookOpenId_Data mFacebookOpenIdData;

	/**
	 * These stay null until parseConfigureFiles assigns them.
	 */
	private static String ConfigureStoragePath;
	private static String ConfigureUpdateUrl;
	private static String ConfigureTempStoragePath;

	private static Brasaria_Configure mBrasaria_Configure;

	/**
	 * Created on the first call; later calls return the same instance.
	 */
	public static Brasaria_Configure getInstance() {
		if (mBrasaria_Configure == null) {
			mBrasaria_Configure = new Brasaria_Configure();
		}
		return mBrasaria_Configure;
	}

	public void parseConfigureFiles() {

		ConfigureStoragePath = Brasaria_Entry_Model.mActivity.getFilesDir()
				.getAbsolutePath() + "/" + File_Name_AssetsConfigure;
		ConfigureTempStoragePath = Brasaria_Entry_Model.mActivity.getFilesDir()
				.getAbsolutePath() + "/tempstorage";
		ConfigureUpdateUrl = getConfigureInitUrl();

		// Only the manager's construction runs on the worker thread; results come back through
		// mConfigureAssetsManagerListener.
		new Thread(new Runnable() {
			@Override
			public void run() {
				new Brasaria_Configure_AssetsManager(
						Brasaria_Entry_Model.mActivity, ConfigureUpdateUrl,
						ConfigureStoragePath, ConfigureTempStoragePath,
						File_Name_AssetsConfigure,
						mConfigureAssetsManagerListener);
			}
		}).start();
	}

	/**
	 * True only when the current time string sorts strictly after the configured close time. This
	 * is String order, so it follows time order only if both strings share one fixed-width format.
	 * Returns false when no data is loaded.
	 */
	public boolean compareFacebookCloseTime() {
		String currentTime = Brasaria_Statics.getTimeDate();
		// While the file is absent or lacks facebook_open_id, the data stays null and every call
		// reads the file again.
		if (mFacebookOpenIdData == null) {
			getFunctionInfoData();
		}
		boolean res = false;
		if (mFacebookOpenIdData != null) {
			if (currentTime.compareTo(mFacebookOpenIdData.getCloseTime()) > 0) {
				res = true;
			}
		}
		Logs.i("info", "compareFacebookCloseTime  " + "currentTime ="
				+ currentTime + ", res =" + res);
		return res;
	}

	public boolean isShowFacebookBind() {
		if (mFacebookOpenIdData == null) {
			getFunctionInfoData();
		}
		boolean res = false;
		if (mFacebookOpenIdData != null) {
			// The value must equal "1" exactly; any other value, or null, gives false.
			if ("1".equals(mFacebookOpenIdData.getBindShow())) {
				res = true;
			}
		}
		Logs.i("info", "isShowFacebookBind res =" + res);
		return res;
	}

	public boolean isShow() {
		if (mFacebookOpenIdData == null) {
			getFunctionInfoData();
		}
		boolean res = false;
		if (mFacebookOpenIdData != null) {
			if ("1".equals(mFacebookOpenIdData.getNotifyBindOther())) {
				res = true;
			}
		}
		Logs.i("info", "isShow res =" + res);
		return res;
	}

	public int notifyIntervalDays() {
		if (mFacebookOpenIdData == null) {
			getFunctionInfoData();
		}
		if (mFacebookOpenIdData != null) {
			Logs.i("info", "notifyIntervalDays  isShow res ="
					+ mFacebookOpenIdData.getNotifyIntervalDays());
			return mFacebookOpenIdData.getNotifyIntervalDays();
		}
		// Fallback interval used when no Facebook data could be loaded.
		return 7;
	}

	/**
	 * Combines serviceId, channelId, deviceGroupId and localeId from localInitData with the +
	 * operator, in that order.
	 */
	public String getPCode() {
		return Brasaria_Entry_Model.getInstance().localInitData.serviceId
				+ Brasaria_Entry_Model.getInstance().localInitData.channelId
				+ Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId
				+ Brasaria_Entry_Model.getInstance().localInitData.localeId;
	}

	/**
	 * Found by reflection, so this class needs no compile-time link to the channel info class. Any
	 * failure, such as a missing class or method, is swallowed and "" is returned.
	 */
	public String getChannelVersion() {
		String version = "";
		try {
			Class<?> channelInfoClazz = Class
					.forName("brasaria.android.channels.Info.Brasaria_Channels_Info");

			Object channelInfoObj = channelInfoClazz.newInstance();

			Method getChannelVerMethod = channelInfoClazz
					.getDeclaredMethod("getChannelsVer");

			version = (String) getChannelVerMethod.invoke(channelInfoObj);
		} catch (Exception e) {

		}
		return version;
	}

	/**
	 * A fresh FunctionInfo is made for each non-empty read, so keys missing from the file fall
	 * back to "". mFacebookOpenIdData keeps its earlier value unless facebook_open_id is present.
	 * Parse errors are only logged, leaving whatever was set before the failure.
	 */
	public void getFunctionInfoData() {
		File file = new File(ConfigureStoragePath + "/"
				+ File_Name_FunctionConfigure);
		FileInputStream is;
		if (file.exists() && file.isFile()) {
			try {
				is = new FileInputStream(file);
				byte[] data = Brasaria_FileUtils.read(is);
				if (data != null && data.length > 0) {
					mFunctionInfo = new Brasaria_Configure_FunctionInfo();
					JSONObject jsonData = new JSONObject(new String(data,
							Charset.forName("UTF-8")));
					// Only this section also builds the open-id data that the Facebook query
					// methods read.
					if (jsonData.has("facebook_open_id")) {
						JSONObject facbookObj = jsonData
								.getJSONObject("facebook_open_id");
						mFacebookOpenIdData = new Brasaria_Configure_FacebookOpenId_Data(
								facbookObj);
						if (facbookObj.has("function_show")) {
							mFunctionInfo.setFacebookShow(facbookObj
									.getString("function_show"));
						}
						Logs.i("info", "getFacebookOpenIdData data ="
								+ jsonData.toString());
					}

					if (jsonData.has("vk_open_id")) {
						JSONObject facbookObj = jsonData
								.getJSONObject("vk_open_id");
						if (facbookObj.has("function_show")) {
							mFunctionInfo.setVKShow(facbookObj
									.getString("function_show"));
						}
					}

					if (jsonData.has("twitter_open_id")) {
						JSONObject facbookObj = jsonData
								.getJSONObject("twitter_open_id");
						if (facbookObj.has("function_show")) {
							mFunctionInfo.setTwitterShow(facbookObj
									.getString("function_show"));
						}
					}

					if (jsonData.has("google_open_id")) {
						JSONObject facbookObj = jsonData
								.getJSONObject("google_open_id");
						if (facbookObj.has("function_show")) {
							mFunctionInfo.setGoogleShow(facbookObj
									.getString("function_show"));
						}
					}

					if (jsonData.has("sdkPrivacy_Deny_btn")) {
						JSONObject facbookObj = jsonData
								.getJSONObject("sdkPrivacy_Deny_btn");
						if (facbookObj.has("function_show")) {
							mFunctionInfo.setSdkPrivacyDenyBtnShow(facbookObj
									.getString("function_show"));
						}
					}
				}
			} catch (Exception e) {
				Logs.i("info", "loadMainConfig" + " e =" + e);
			}
		}
	}

	private Brasaria_Configure_AssetsManager.AssetsManagerListener mConfigureAssetsManagerListener = new Brasaria_Configure_AssetsManager.AssetsManagerListener() {

		// Reloads the file whatever the success flag says.
		@Override
		public void onGetConfigStatus(boolean success) {
			getFunctionInfoData();
		}

		@Override
		public void onDataUpdateStatus(String fileName, boolean statusSuccess) {

		}

		@Override
		public void onErrorDataReady(String code) {

		}
	};

	private String getConfigureInitUrl() {
		String resUrl = "";
		String preUrl = "";
		String url = Brasaria_Entry_Model.getInstance().localInitData.initUrl[0];
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		if (url.toLowerCase().startsWith("http://")) {
			preUrl = "http://";
			url = url.substring(preUrl.length());
			// indexOf gives -1 when no slash follows the host, so the whole remainder is kept as
			// the host.
			int currentPos = url.indexOf("/");
			resUrl = preUrl
					+ url.substring(
							0,
							currentPos > 0 ? currentPos : url.length())
					+ "/uservice/sdk/lowVersionData";
		} else if (url.toLowerCase().startsWith("https://")) {
			preUrl = "https://";
			url = url.substring(preUrl.length());
			int currentPos = url.indexOf("/");
			resUrl = preUrl
					+ url.substring(
							0,
							currentPos > 0 ? currentPos : url.length())
					+ "/uservice/sdk/lowVersionData";
		}
		Logs.i("info", "getConfigureInitUrl" + " resUrl =" + resUrl);
		return resUrl;
	}
}
