/*
 * Holds the SDK's shared static state and the helpers that act on it: result callbacks, the
 * session key pair, device-info maps and session UUIDs. The login, switch, payment and logout
 * handlers follow one path: reset IsExecute, stop the loading view, usually send a statistics
 * event through Brasaria_Entry, then forward the result to the game's callback. The storage
 * helpers bit-invert bytes before writing them to app-private files or external storage, and
 * bit-invert them again when reading. getHeader builds request headers from mMapPhoneInfo,
 * Brasaria_Entry_Model state and SharedPreferences, filling missing tracking ids into the map as
 * it goes. Brasaria_Entry_Model.mActivity, mMapPhoneInfo and mCallBackListener must be set before
 * most of these methods run.
 */
package brasaria.android.pay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.DeleteAccount.Brasaria_BasePlay_DeleteAccountRecover;
import brasaria.android.DeleteAccount.Brasaria_BasePlay_DeleteAccountRecoverLoginAuth;
import brasaria.android.DeleteAccount.Brasaria_BasePlay_DeleteAccountRecoverLoginAuthority;
import brasaria.android.account.Brasaria_Account_GetDeviceUniqueId;
import brasaria.android.account.Brasaria_LoginAuth;
import brasaria.android.account.Brasaria_LoginAuthority_Net;
import brasaria.android.account.prompt.Brasaria_Prompt_Entry;
import brasaria.android.callback.Brasaria_AccountBindListener;
import brasaria.android.callback.Brasaria_AuthorityCallBack;
import brasaria.android.callback.Brasaria_CallBackListener;
import brasaria.android.callback.Brasaria_ImplicitLogonCallback;
import brasaria.android.callback.Brasaria_PaymentCallBack;
import brasaria.android.callback.Brasaria_SpreadsCallBack;
import brasaria.android.callback.Brasaria_UserCenterCallback;
import brasaria.android.helpshift.Brasaria_Base_HelpShift;
import brasaria.android.info.GameInfo;
import brasaria.android.statistics.Brasaria_Statistics_Entry;
import brasaria.android.uitls.Brasaria_LocaleUtils;
import brasaria.android.view.Brasaria_Loading;
import org.apache.commons.codec.binary.Base64;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.phoneinfo.DK_GetPhoneInfo;
import brasaria.tools.android.secret.DK_CreateSecret;

/**
 * 静态变量/方法容器
 * 
 */
public class Brasaria_Statics {
	public static String BrasariaSuccess;
	public static String BrasariaFail;
	public static String BrasariaOrder;
	public static String Brasaria_Authority_BindingMode = null;// 绑定後的授权登入方式
	public static String Brasaria_Login_remark = "";// 标记，防错误告警
	public static int GameRoleLoginType = 0;// 进入游戏角色登入方位置

	/**
	 * Relative request paths only; none of these constants carries a scheme or host.
	 */
	public final static String Account_url = "/uMember/userLoginMgr.do";// 统一入口
	public static final String File_ImplicitLogon = "ImplicitLogon";
	public final static String Account_index = "/sdk/index.do";// 游戏切换账户入口，用户注册，登录，修改密码
	public static final String Account_findpwd = "/sdk/forgetPwd.do";
	public static final String Account_Agreement = "/sdk/toProtocol.do";// 显示用户协议地址
	public static final String Account_PaymentRecord = "/sdk/orderList.do";// 充值记录

	/**
	 * GW_VER and VER are fixed, but SDKVER is not final. It starts equal to VER and can be
	 * reassigned, and getHeader sends SDKVER, not VER, in the version header.
	 */
	public static final String GW_VER = "1018";
	public static final String VER = "3.5.0";
	public static String SDKVER = VER;
	public static final String bUrl = "/gameClient/main.do";
	public static final String bUrl_Synok = "/palmBilling/officialSmsPay/callback.do";
	/**
	 * Prefix shared by every key into mMapPhoneInfo. For example, mPhoneInfo_UdId is "p_info_" +
	 * "udid". getHeader looks up these keys, so a value stored under any other name is never sent.
	 */
	public static final String mPhoneInfoBaseSign = "p_info_";
	public static final String mPhoneInfo_UdId = mPhoneInfoBaseSign + "udid";
	public static final String mPhoneInfo_NewUdId = mPhoneInfoBaseSign + "newUdid";
	public static final String mPhoneInfo_IMSI = mPhoneInfoBaseSign + "imsi";
	public static final String mPhoneInfo_IMEI = mPhoneInfoBaseSign + "imei";
	public static final String mPhoneInfo_MAC = mPhoneInfoBaseSign + "mac";
	public static final String mPhoneInfo_NEWMAC = mPhoneInfoBaseSign + "newmac";
	public static final String mPhoneInfo_SimType = mPhoneInfoBaseSign + "simtype";
	public static final String mPhoneInfo_PhoneBrand = mPhoneInfoBaseSign + "brand";
	public static final String mPhoneInfo_PhoneModel = mPhoneInfoBaseSign + "model";
	public static final String mPhoneInfo_FirmwareOS = mPhoneInfoBaseSign + "os";
	public static final String mPhoneInfo_ScreenSize = mPhoneInfoBaseSign + "screensize";
	public static final String mPhoneInfo_DeviceType = mPhoneInfoBaseSign + "devicetype"; // 是否WIFI网络
	public static final String mPhoneInfo_UA = mPhoneInfoBaseSign + "ua";
	public static final String mPhoneInfo_UserAdvID = mPhoneInfoBaseSign + "UserAdvId";
	public static final String mPhoneInfo_PhoneNumber = mPhoneInfoBaseSign + "number";
	public static final String mPhoneInfo_AppsFlyerAFid = mPhoneInfoBaseSign + "appsflyerId";
	public static final String mPhoneInfo_AppInstanceId = mPhoneInfoBaseSign + "appInstanceId";
	public static final String mPhoneInfo_DistinctId = mPhoneInfoBaseSign + "DistinctId";
	public static final String mPhoneInfo_AdjustAdid = mPhoneInfoBaseSign + "AdjustAdid";
	public static final String mPhoneInfo_AndroidVersion = mPhoneInfoBaseSign + "androidversion";
	public static final String mPhoneInfo_AndroidID = mPhoneInfoBaseSign + "AndroidId";

	/**
	 * Key prefix declared next to mMapPayInfo, in the same style as mPhoneInfoBaseSign.
	 */
	public static final String mPayInfoBaseSign = "pay_info_";

	/**
	 * UpdateSecretKey reads Brasaria_PublicKey to derive SecretDK from SecretKey, so the public
	 * key must be assigned before the first update.
	 */
	public static String Brasaria_PublicKey;
	public static String SecretKey;
	public static String SecretDK;
	public static boolean LoginUseBrasaria;
	/**
	 * Every result handler below and both login-check entry points set this back to false. It is
	 * cleared even when a check is rejected because one is already running.
	 */
	public static boolean IsExecute = false;
	public static boolean UseDebug;// 使用打印
	/**
	 * getHeader dereferences this map without a null check and also writes cached tracking ids
	 * into it, so it must be created before the first header is built.
	 */
	public static HashMap<String, String> mMapPhoneInfo;
	public static HashMap<String, String> mMapPayInfo;
	
	public static HashMap<String,String> mHashMap_Login;
	public static HashMap<String,String> mHashMap_Pgs_Login;
	public static boolean IsExistAdjust;
	public static boolean IsExistAppsflyer;
	public static Brasaria_AuthorityCallBack mBingAccountResult;
	public static Brasaria_AuthorityCallBack mChangeBingMobileResult;
	public static Brasaria_AuthorityCallBack mFindPwdResult;
	public static Brasaria_AuthorityCallBack mChangePwdResult;
	public static Brasaria_AuthorityCallBack mBingMobileResult;
	public static Brasaria_AuthorityCallBack mGetValidatedResult;
	public static Brasaria_AuthorityCallBack mBingEmailResult;
	public static Brasaria_AuthorityCallBack mRidMobileResult;
	public static Brasaria_AccountBindListener mAccountBindListener;
	public static Brasaria_SpreadsCallBack mSpreadsCallBack;
	public static Brasaria_PaymentCallBack mChargingResult;
	/**
	 * The login, switch and logout handlers call this listener without a null check, so it must be
	 * registered before any of them can fire. Only the exit runnable tolerates null.
	 */
	public static Brasaria_CallBackListener mCallBackListener; // 支持账户回调
	public static Brasaria_ImplicitLogonCallback mImplicitLogon;
	public static Brasaria_ImplicitLogonCallback mGetSystemUserName;
	public static Brasaria_UserCenterCallback mUserCenterCallback;
	public static String loginUUID;
	public static String payUUID;
	public static String launchUUID;
	public static boolean IsPayWxPay;
	public static Boolean Brasaria_IsUpdate = false;
	public static Boolean Brasaria_IsUpdate_Login = false;
	/**
	 * Cache for GetHeaderCpuInfo. It starts empty and is filled on the first call, then reused for
	 * the rest of the process.
	 */
	private static String HeaderCpuInfo = "";
	/**
	 * Key names in the default SharedPreferences. getNewUdId/setNewUdId use the first, and
	 * getPromptRefuseUdId/setPromptRefuseUdId use the second.
	 */
	private final static String Our_New_Udid = "Our_Overseas_NewUdid";
	private final static String Our_PromptRefuse_Udid = "Our_Overseas_PromptRefuseUdid";
	public static JSONObject ExtendInfo = null;// 扩展参数
	/**
	 * Appended to the external storage root by SaveDataToSD and GetDataFromSD. A key "k" resolves
	 * to <root>/DCIM/data/o_our/k.
	 */
	public final static String SD_Path = "/DCIM/data/o_our/";

	/**
	 * matches() needs the whole string to be ASCII digits. "123" gives true, "12a" and "" give
	 * false, and a null argument makes pattern.matcher throw NullPointerException.
	 */
	public static boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]+");
		Matcher isNum = pattern.matcher(str);
		if (isNum.matches()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 验证是否全是字母
	 * @param numberStr
	 * @return
	 */
	public static boolean isEnglish(String numberStr) {
		// The anchored pattern accepts only one or more ASCII letters. "abc" passes, while "ab1",
		// "" and accented letters fail; null throws.
		String regExp = "^[a-zA-Z]+$";
		Pattern p1 = Pattern.compile(regExp);
		Matcher m = p1.matcher(numberStr);
		if (m.matches()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 验证邮箱
	 * @param numberStr
	 * @return
	 */
	public static boolean isEmail(String numberStr) {
	    String check ="[\\w]+[\\w\\.\\_\\-]+@([\\w]+\\.){1,2}+[A-Za-z]+[A-Za-z]+";
	    // Checked first because String.matches cannot run on null; an empty string is also
	    // rejected here.
	    if (IsNull(numberStr)) return false;
	    if (numberStr.matches(check)){
	        return true;
	    } else {
	        return false;
	    }
	}
	
	/*
	* 是否包含空格
	*/
	public static boolean isSpaces(String str) {
		// Looks only for the ASCII space character, so a tab or newline returns false; null
		// throws.
		if(str.indexOf(" ")>-1){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * Any failure, such as the package not being found, yields "" rather than null, so callers can
	 * concatenate the result directly.
	 */
	public static String getAppVersion(Context context) {
        try {
            /** 获取当前应用APP版本号 */
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }
	
	/**
	 * 转换BASE64字符串
	 * 
	 * @param _String
	 * @return Base64编码后的字符串
	 */
	public static String base64encode(String _String) {
		// The string's bytes (platform default charset) are Base64-encoded and then URL-encoded,
		// so '+', '/' and '=' survive in a header or query. For example, "ab" becomes "YWI=" and
		// then "YWI%3D". Null input returns null, as does any encoding failure.
		if (_String == null)
			return null;
		try {
			return URLEncoder.encode(
					new String(Base64.encodeBase64(_String.getBytes())),
					"UTF-8");
		} catch (Exception err) {
			Logs.i("info", _String + " base64encode is err, e == " + err);
			return null;
		}
	}

	/**
	 * 密钥字符
	 */
	private static final char[] KeyItem = { 'a', 'c', 'e', 'g', 'i', 'k', 'm',
			'o', 'q', 's', 'u', 'w', 'y', '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', '*', '#', '^', '&', '$', '@'
	};
	/**
	 * The 26 lowercase ASCII letters used by CreateRandomString. KeyItem above is a separate
	 * 29-symbol alphabet used only by CreateSecretKey.
	 */
	private static final char[] KeyItem_Letters = { 'a', 'b', 'c', 'd', 'e', 'f', 'g',
			'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't',
			'u', 'v', 'w', 'x', 'y', 'z' };

	/**
	 * Whitespace is not treated as empty: " " returns false.
	 */
	public static boolean IsNull(String _String) {
		if (_String == null || "".equals(_String))
			return true;
		return false;
	}

	/**
	 * 验证账户名是否为字母、数字和下划线组成
	 * 
	 * @param _String
	 *            需要验证的字符串
	 * @return false 包含字母、数字和下划线以外的字符，true 字母+数字+下划线
	 */
	public static boolean isAccount(String _String) {
		// Letters, digits and underscore only, at least one character, so "" fails; a null
		// argument throws.
		if (_String.matches("[A-Za-z0-9_]+"))
			return true;
		return false;
	}

	/**
	 * Same as isAccount except that underscore is not allowed: "ab_1" passes isAccount but fails
	 * here.
	 */
	public static boolean isPassWord(String _String) {
		if (_String.matches("[A-Za-z0-9]+"))
			return true;
		return false;
	}

	/**
	 * Reads the current configuration of the shared activity. Only an explicit portrait
	 * orientation returns false; landscape and any other value, such as undefined, return true.
	 */
	public static boolean IsLANDSCAPE() {
		Configuration configuration = Brasaria_Entry_Model.mActivity.getResources()
				.getConfiguration();
		if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Logs.i("info", "IsLANDSCAPE is true");
			return true;
		} else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Logs.i("info", "IsLANDSCAPE is false");
			return false;
		}
		Logs.i("info", "IsLANDSCAPE is true");
		return true;
	}

	/**
	 * <P>
	 * 生成新密钥
	 * </P>
	 * 
	 * @return
	 */
	public static String CreateSecretKey() {
		// Draws 8 characters from the 29-symbol KeyItem table with SecureRandom, giving 29^8 ≈
		// 5.0e11 possible keys.
		SecureRandom _Random = new SecureRandom();
		StringBuffer _Secret = new StringBuffer();
		for (int i = 0; i < 8; i++) {
			_Secret.append(KeyItem[_Random.nextInt(KeyItem.length)]);
		}
		return _Secret.toString();
	}

	/**
	 * A fresh java.util.Random is built for every character. KeySize 0 or any negative value skips
	 * the loop and returns "".
	 */
	public static String CreateRandomString(int KeySize) {
		StringBuffer _Secret = new StringBuffer();
		for (int i = 0; i < KeySize; i++) {
			_Secret.append(KeyItem_Letters[new Random().nextInt(KeyItem_Letters.length)]);
		}
		return _Secret.toString();
	}

	/**
	 * 更新密钥
	 */
	public static void UpdateSecretKey() {
		// SecretKey is regenerated first, and SecretDK is then computed from that new value and
		// Brasaria_PublicKey, so the two always stay a matching pair; swapping the order would
		// pair the new key with the old encrypted form.
		SecretKey = CreateSecretKey();
		SecretDK = DK_CreateSecret.EncryptByDESFromStringKey(SecretKey,
				Brasaria_PublicKey);
	}

	@SuppressLint("SimpleDateFormat")
	public static String getTimeDate() {
		// Uses the device's default time zone and a 24-hour clock, always producing a 19-character
		// string.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		return simpleDateFormat.format(new Date());
	}

	public static int getOrientation() {
		// Returns the orientation the activity requested, one of the ActivityInfo
		// SCREEN_ORIENTATION constants, not the orientation it is currently in.
		return Brasaria_Entry_Model.mActivity.getRequestedOrientation();
	}

	/**
	 * The only result path in this class that checks for a missing listener; exitGame does nothing
	 * visible if none is registered.
	 */
	private static Runnable exit = new Runnable() {
		@Override
		public void run() {
			if (mCallBackListener != null) {
				mCallBackListener.Brasaria_ExitGame();
			}
		}
	};

	public static void exitGame() {
		// new Handler() binds to the calling thread's Looper, so this must be called from a thread
		// that has one, normally the main thread. The exit callback then runs about 10 ms later on
		// that thread.
		new Handler().postDelayed(exit, 10);
	}

	/**
	 * Non-null exactly while a login check is in flight. loginCheck and switchloginCheck refuse to
	 * start a second check, and both completion callbacks clear it.
	 */
	private static Brasaria_LoginAuth mLoginAuth;
	/**
	 * Reads mLoginAuth when the background thread runs, so the field must be assigned before the
	 * thread starts, as both check methods do.
	 */
	private static Runnable check = new Runnable() {
		@Override
		public void run() {
			mLoginAuth.start();
		}
	};

	/**
	 * Shows a loading view, builds the auth task, then starts it on a new thread. Completion is
	 * routed to LoginSuccess or LoginFail, which stop the loading view and notify the game. A call
	 * made while another check is pending returns silently with no callback.
	 */
	public static void loginCheck(String _Account) {
		IsExecute = false;
		if (mLoginAuth != null)
			return;
		Brasaria_Loading.show_Loading(
				Brasaria_Entry_Model.mActivity,
				Brasaria_GetResId.GetString(
						Brasaria_Entry_Model.mActivity,
						"brasaria_net_logincheck_loading"), false);
		mLoginAuth = new Brasaria_LoginAuth(Brasaria_Entry_Model.mActivity,
				_Account, new Brasaria_LoginAuth.OnCompleteListener() {
					@Override
					public void onComplete_Success(String tokenId,
							String userInfo) {
						mLoginAuth = null;
						LoginSuccess(tokenId, userInfo);
					}

					@Override
					public void onComplete_Fail(int ErrorCode,
							String ErrorMsg) {
						mLoginAuth = null;
						LoginFail(ErrorCode, ErrorMsg);
					}
				});
		new Thread(check).start();
	}

	/**
	 * Same start-up as loginCheck, but results go straight to Brasaria_SwitchingAccount. This path
	 * does not run the recoverState check or clean mGameInfo as SwitchingLoginSuccess does, and
	 * its failure path reports nulls where SwitchingLoginFail reports empty strings.
	 */
	public static void switchloginCheck(String _Account) {
		IsExecute = false;
		if (mLoginAuth != null)
			return;
		Brasaria_Loading.show_Loading(
				Brasaria_Entry_Model.mActivity,
				Brasaria_GetResId.GetString(
						Brasaria_Entry_Model.mActivity,
						"brasaria_net_logincheck_loading"), false);
		mLoginAuth = new Brasaria_LoginAuth(Brasaria_Entry_Model.mActivity,
				_Account, new Brasaria_LoginAuth.OnCompleteListener() {
					@Override
					public void onComplete_Success(String tokenId,
							String userInfo) {
						mLoginAuth = null;
						Brasaria_Loading.stop_Loading();
						JSONObject _JsonInfo = null;
						try {
							// If userInfo is not valid JSON, _JsonInfo stays null and the raw
							// string is forwarded unchanged. If the platform id is null,
							// org.json's put removes the key instead of storing null.
							_JsonInfo = new JSONObject(userInfo);
							_JsonInfo.put("userPlatformId",Brasaria_Entry_Model.getInstance().userInfo.getUserPlatformId());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// The help-desk session is logged out before the game hears about the new
						// account.
						Brasaria_Base_HelpShift.logout();
						mCallBackListener.Brasaria_SwitchingAccount(true, tokenId, _JsonInfo == null ? userInfo : _JsonInfo.toString());
					}

					@Override
					public void onComplete_Fail(int ErrorCode,
							String ErrorMsg) {
						mLoginAuth = null;
						Brasaria_Loading.stop_Loading();
						mCallBackListener.Brasaria_SwitchingAccount(false, null,null);
					}
				});
		new Thread(check).start();
	}

	/**
	 * Behaves exactly like the two-argument overload below; both log the same event and forward
	 * only the numeric code.
	 */
	@Deprecated
	public static void LoginFail(int ErrorCode) {
		IsExecute = false;
		Brasaria_Loading.stop_Loading();

		try {
			JSONObject _JsonInfo = new JSONObject();
			_JsonInfo.put("message", "base sdk login fail");
			_JsonInfo.put("code", ""+ErrorCode);
			_JsonInfo.put("loginUUID", loginUUID);
			HashMap<String, Object> _HashMap = new HashMap<String, Object>();
			_HashMap.put("eventKey", "BaseLoginFail");
			_HashMap.put("eventParams", _JsonInfo.toString());
			Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity)
			.Brasaria_SendGameInfoLog("118", "sdk-act", _HashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mCallBackListener.Brasaria_LoginFail(ErrorCode);
	}
	
	/**
	 * 登录失败
	 */
	public static void LoginFail(int ErrorCode, String ErrorMsg) {
		IsExecute = false;
		Brasaria_Loading.stop_Loading();
		
		try {
			JSONObject _JsonInfo = new JSONObject();
			_JsonInfo.put("message", "base sdk login fail");
			_JsonInfo.put("code", ""+ErrorCode);
			_JsonInfo.put("loginUUID", loginUUID);
			HashMap<String, Object> _HashMap = new HashMap<String, Object>();
			_HashMap.put("eventKey", "BaseLoginFail");
			_HashMap.put("eventParams", _JsonInfo.toString());
			Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity)
				.Brasaria_SendGameInfoLog("118", "sdk-act", _HashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mCallBackListener.Brasaria_LoginFail(ErrorCode);
	}

	/**
	 * 登录成功
	 * 
	 * @param tokenId
	 * @param userInfo
	 */
	public static void LoginSuccess(String tokenId, String userInfo) {
		IsExecute = false;
		Brasaria_Loading.stop_Loading();
		
		JSONObject _JsonInfo = null;
		try {
			_JsonInfo = new JSONObject(userInfo);
			_JsonInfo.put("userPlatformId",Brasaria_Entry_Model.getInstance().userInfo.getUserPlatformId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (Brasaria_Entry_Model.getInstance().mGameInfo != null)
			Brasaria_Entry_Model.getInstance().mGameInfo.clean();
		try {
			JSONObject _LogInfo = new JSONObject();
			_LogInfo.put("message",
					"base sdk login success");
			_LogInfo.put("tokenId", tokenId);
			_LogInfo.put("loginUUID", loginUUID);
			HashMap<String, Object> _HashMap = new HashMap<String, Object>();
			_HashMap.put("eventKey", "BaseLoginSuccess");
			_HashMap.put("eventParams", _LogInfo.toString());
			Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity)
			.Brasaria_SendGameInfoLog("118", "sdk-act", _HashMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mCallBackListener.Brasaria_LoginSuccess(tokenId, _JsonInfo == null ? userInfo : _JsonInfo.toString());
	}

	/**
	 * 切换账户回调登录成功
	 * 
	 */
	public static void SwitchingLoginSuccess(String tokenId, String userInfo) {
		IsExecute = false;
		Brasaria_Loading.stop_Loading();
		/* 检测是否需要恢复*/
		if (recoverState(userInfo, true)) {
			return;
		} else {
			JSONObject _JsonInfo = null;
			try {
				_JsonInfo = new JSONObject(userInfo);
				_JsonInfo.put("userPlatformId",Brasaria_Entry_Model.getInstance().userInfo.getUserPlatformId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (Brasaria_Entry_Model.getInstance().mGameInfo != null)
				Brasaria_Entry_Model.getInstance().mGameInfo.clean();
			Brasaria_Base_HelpShift.logout();// 切号清理helpshift
			mCallBackListener.Brasaria_SwitchingAccount(true, tokenId,
					_JsonInfo == null ? userInfo : _JsonInfo.toString());
		}
	}
	
	/**
	 * 检测是否需要恢复
	 * 
	 * @param userInfo
	 * @return
	 */
	public static boolean recoverState(final String userInfo,
			final boolean isSwitching) {
		Logs.i("info", "userInfo:" + userInfo);
		try {
			String delActString;
			JSONObject _JsonInfo = new JSONObject(userInfo);
			if (_JsonInfo.has("data")) {
				// getString coerces a nested object to its JSON text, so "data" works whether the
				// server sends it as an object or as an escaped string; the same holds for
				// delActInfo below.
				String dataString = _JsonInfo.getString("data");
				final JSONObject dataJson = new JSONObject(dataString);
				if (dataJson.has("delActInfo")) {
					delActString = dataJson.getString("delActInfo");
					final JSONObject delActJson = new JSONObject(delActString);
					// The comparison is on the string form, so a numeric 1 coerces to "1" and also
					// matches, while "true" does not.
					if (delActJson.has("isApplyForDelete")&& delActJson.getString("isApplyForDelete").equals("1")) {
						// The dialog is posted to the UI thread because this method can run on the
						// login worker thread. The return value is decided at once, before the
						// dialog appears.
						Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								new Brasaria_BasePlay_DeleteAccountRecover(
										Brasaria_Entry_Model.mActivity,
										delActJson).show();
							}
						});
						return true;
					}
				}
			}else {
				if (_JsonInfo.has("delActInfo")) {
					delActString = _JsonInfo.getString("delActInfo");
					final JSONObject delActJson = new JSONObject(delActString);
					if (delActJson.has("isApplyForDelete")){
						Logs.i("info", "isApplyForDelete:" + delActJson.getString("isApplyForDelete"));
						if (delActJson.getString("isApplyForDelete").equals("1")) {
							Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									new Brasaria_BasePlay_DeleteAccountRecover(Brasaria_Entry_Model.mActivity,
											delActJson).show();
								}
							});
							return true;
						}
					}
				}
			}
			
		} catch (JSONException e) {
			Logs.i("info", e.toString());
		}
		return false;
	}
	
	/**
	 * Same detection as recoverState, but the dialog also receives mOnCompleteListener, letting it
	 * report back into the Brasaria_LoginAuth completion flow.
	 */
	public static boolean recoverStateLoginAuth(final String userInfo,final boolean isSwitching, final Brasaria_LoginAuth.OnCompleteListener mOnCompleteListener) {
		Logs.i("info", "userInfo:" + userInfo);
		try {
			String delActString;
			JSONObject _JsonInfo = new JSONObject(userInfo);
			if (_JsonInfo.has("data")) {
				String dataString = _JsonInfo.getString("data");
				final JSONObject dataJson = new JSONObject(dataString);
				if (dataJson.has("delActInfo")) {
					delActString = dataJson.getString("delActInfo");
					final JSONObject delActJson = new JSONObject(delActString);
					if (delActJson.has("isApplyForDelete")&& delActJson.getString("isApplyForDelete").equals("1")) {
						Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								new Brasaria_BasePlay_DeleteAccountRecoverLoginAuth(
										Brasaria_Entry_Model.mActivity,
										delActJson,mOnCompleteListener).show();
							}
						});
						return true;
					}
				}
			}else {
				if (_JsonInfo.has("delActInfo")) {
					delActString = _JsonInfo.getString("delActInfo");
					final JSONObject delActJson = new JSONObject(delActString);
					if (delActJson.has("isApplyForDelete")){
						Logs.i("info", "isApplyForDelete:" + delActJson.getString("isApplyForDelete"));
						if (delActJson.getString("isApplyForDelete").equals("1")) {
							Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									new Brasaria_BasePlay_DeleteAccountRecoverLoginAuth(Brasaria_Entry_Model.mActivity,
											delActJson,mOnCompleteListener).show();
								}
							});
							return true;
						}
					}
				}
			}
			
		} catch (JSONException e) {
			Logs.i("info", e.toString());
		}
		return false;
	}
	
	/**
	 * Same detection again, handing the Brasaria_LoginAuthority_Net callback to the dialog
	 * instead.
	 */
	public static boolean recoverStateLoginAuthority(final String userInfo,final boolean isSwitching, final Brasaria_LoginAuthority_Net.Login_Net_callback mCallback) {
		Logs.i("info", "userInfo:" + userInfo);
		try {
			String delActString;
			JSONObject _JsonInfo = new JSONObject(userInfo);
			if (_JsonInfo.has("data")) {
				String dataString = _JsonInfo.getString("data");
				final JSONObject dataJson = new JSONObject(dataString);
				if (dataJson.has("delActInfo")) {
					delActString = dataJson.getString("delActInfo");
					final JSONObject delActJson = new JSONObject(delActString);
					if (delActJson.has("isApplyForDelete")&& delActJson.getString("isApplyForDelete").equals("1")) {
						Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								new Brasaria_BasePlay_DeleteAccountRecoverLoginAuthority(
										Brasaria_Entry_Model.mActivity,
										delActJson,mCallback).show();
							}
						});
						return true;
					}
				}
			}else {
				if (_JsonInfo.has("delActInfo")) {
					delActString = _JsonInfo.getString("delActInfo");
					final JSONObject delActJson = new JSONObject(delActString);
					if (delActJson.has("isApplyForDelete")){
						Logs.i("info", "isApplyForDelete:" + delActJson.getString("isApplyForDelete"));
						if (delActJson.getString("isApplyForDelete").equals("1")) {
							Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									new Brasaria_BasePlay_DeleteAccountRecoverLoginAuthority(Brasaria_Entry_Model.mActivity,
											delActJson,mCallback).show();
								}
							});
							return true;
						}
					}
				}
			}
			
		} catch (JSONException e) {
			Logs.i("info", e.toString());
		}
		return false;
	}

	/**
	 * 切换账户登录失败 处理流程
	 * 
	 */
	public static void SwitchingLoginFail(int ErrorCode, String ErrorMsg) {
		IsExecute = false;
		Brasaria_Loading.stop_Loading();
		mCallBackListener.Brasaria_SwitchingAccount(false, "", "");
	}

	/**
	 * All three keys are always written, so length() is 3 and the result is non-null unless a
	 * JSONException occurs. For (true, false, true) the JSON holds UserCenter "Enabled",
	 * SwitchAccount "Disabled" and Logout "Enabled".
	 */
	public static String GetEnableInterface(boolean UserCenter,
			boolean SwitchAccount, boolean Logout) {
		JSONObject _JSONObject = new JSONObject();
		String result = null;
		try {
			if (UserCenter)
				_JSONObject.put("UserCenter", "Enabled");
			else
				_JSONObject.put("UserCenter", "Disabled");

			if (SwitchAccount)
				_JSONObject.put("SwitchAccount", "Enabled");
			else
				_JSONObject.put("SwitchAccount", "Disabled");

			if (Logout)
				_JSONObject.put("Logout", "Enabled");
			else
				_JSONObject.put("Logout", "Disabled");

			if (_JSONObject.length() > 0)
				result = _JSONObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 充值成功
	 * 
	 */
	public static void PaymentSuccess() {
		IsExecute = false;
		Brasaria_Loading.stop_Loading();

		if (mChargingResult != null) {
			if (Brasaria_Entry_Model.getInstance().mChargeInfo != null) {

				try {
					JSONObject _JsonInfo = new JSONObject();
					_JsonInfo.put("message", "sdk pay success");
					_JsonInfo.put("orderId",
							Brasaria_Entry_Model.getInstance().mChargeInfo
									.getOrderId());
					_JsonInfo.put("propId",
							Brasaria_Entry_Model.getInstance().mChargeInfo
									.getPropId());
					_JsonInfo.put("loginUUID", loginUUID);
					_JsonInfo.put("payUUID", payUUID);
					HashMap<String, Object> _HashMap = new HashMap<String, Object>();
					_HashMap.put("eventKey", "PaySuccess");
					_HashMap.put("eventParams", _JsonInfo.toString());
					Brasaria_Entry
							.getInstance(Brasaria_Entry_Model.mActivity)
							.Brasaria_SendGameInfoLog("118", "sdk-act", _HashMap);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mChargingResult
						.Brasaria_PaymentSuccess(
								101,
								Brasaria_Entry_Model.getInstance().mChargeInfo
										.getOrderId(),
								Brasaria_Entry_Model.getInstance().mChargeInfo
										.getPropId());
			} else {

				try {
					JSONObject _JsonInfo = new JSONObject();
					_JsonInfo
							.put("message",
									"sdk pay success, but mChargeInfo is null");
					_JsonInfo.put("loginUUID", loginUUID);
					_JsonInfo.put("payUUID", payUUID);

					HashMap<String, Object> _HashMap = new HashMap<String, Object>();
					_HashMap.put("eventKey", "PaySuccess");
					_HashMap.put("eventParams", _JsonInfo.toString());
					Brasaria_Entry
							.getInstance(Brasaria_Entry_Model.mActivity)
							.Brasaria_SendGameInfoLog("118", "sdk-act", _HashMap);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mChargingResult.Brasaria_PaymentSuccess(101,
						null, null);
			}
		} else {

			try {
				JSONObject _JsonInfo = new JSONObject();
				_JsonInfo
						.put("message",
								"sdk pay success, but mChargingResult is null, so can not callback game");
				_JsonInfo.put("loginUUID", loginUUID);
				_JsonInfo.put("payUUID", payUUID);

				HashMap<String, Object> _HashMap = new HashMap<String, Object>();
				_HashMap.put("eventKey", "PaySuccess");
				_HashMap.put("eventParams", _JsonInfo.toString());
				Brasaria_Entry
						.getInstance(Brasaria_Entry_Model.mActivity)
						.Brasaria_SendGameInfoLog("118", "sdk-act", _HashMap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	/**
	 * 充值订单成功，等待支付结果
	 * 
	 */
	public static void PaymentOrderSuccess() {
		IsExecute = false;
		Brasaria_Loading.stop_Loading();
		
		if (mChargingResult != null) 
		{
			if (Brasaria_Entry_Model.getInstance().mChargeInfo != null) 
			{			
				try 
				{
					JSONObject _JsonInfo = new JSONObject();
					_JsonInfo.put("message", "sdk pay order success");
					_JsonInfo.put("orderId", Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId());
					_JsonInfo.put("propId", Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
					_JsonInfo.put("loginUUID", loginUUID);
					_JsonInfo.put("payUUID", payUUID);
					HashMap<String, Object> _HashMap = new HashMap<String, Object>();
					_HashMap.put("eventKey", "PayOrderSuccess");
					_HashMap.put("eventParams", _JsonInfo.toString());
					Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog("118", "sdk-act", _HashMap);
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				
				mChargingResult.Brasaria_OrderSuccess(104, Brasaria_Entry_Model.getInstance().mChargeInfo.getOrderId(),Brasaria_Entry_Model.getInstance().mChargeInfo.getPropId());
			} 
			else 
			{

				try 
				{
					JSONObject _JsonInfo = new JSONObject();
					_JsonInfo.put("message","sdk pay order success, but mChargeInfo is null");
					_JsonInfo.put("loginUUID", loginUUID);
					_JsonInfo.put("payUUID", payUUID);

					HashMap<String, Object> _HashMap = new HashMap<String, Object>();
					_HashMap.put("eventKey", "PayOrderSuccess");
					_HashMap.put("eventParams", _JsonInfo.toString());
					Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog("118", "sdk-act", _HashMap);
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				mChargingResult.Brasaria_OrderSuccess(104, null, null);
			}
		} 
		else 
		{
			
			try 
			{
				JSONObject _JsonInfo = new JSONObject();
				_JsonInfo.put("message", "sdk pay order success, but mChargingResult is null, so can not callback game");
				_JsonInfo.put("loginUUID", loginUUID);
				_JsonInfo.put("payUUID", payUUID);

				HashMap<String, Object> _HashMap = new HashMap<String, Object>();
				_HashMap.put("eventKey", "PayOrderSuccess");
				_HashMap.put("eventParams", _JsonInfo.toString());
				Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog("118", "sdk-act", _HashMap);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	/**
	 * 充值失败
	 * 
	 * @param _ErrorCode
	 */
	public static void PaymentFail(int _ErrorCode) {
		IsExecute = false;
		Brasaria_Loading.stop_Loading();

		if (mChargingResult != null) {
			if (Brasaria_Entry_Model.getInstance().mChargeInfo != null)
				mChargingResult
						.Brasaria_PaymentFail(
								_ErrorCode,
								Brasaria_Entry_Model.getInstance().mChargeInfo
										.getOrderId(),
								Brasaria_Entry_Model.getInstance().mChargeInfo
										.getPropId());
			else
				mChargingResult.Brasaria_PaymentFail(_ErrorCode, null, null);
		}
	}

	/**
	 * User and game info are cleared before the game is told, so any state the game queries inside
	 * the callback already reflects the logged-out session.
	 */
	public static void LogoutSuccess() {
		IsExecute = false;
		Brasaria_Loading.stop_Loading();

		//清理数据
		if (Brasaria_Entry_Model.getInstance().userInfo != null) 
			Brasaria_Entry_Model.getInstance().userInfo.cleanUserInfo();
		if (Brasaria_Entry_Model.getInstance().mGameInfo != null) 
			Brasaria_Entry_Model.getInstance().mGameInfo.clean();
		Brasaria_Base_HelpShift.logout();// 登出清理helpshift
		mCallBackListener.Brasaria_LogoutSuccess();
	}

	/**
	 * Unlike LogoutSuccess, this neither resets IsExecute nor stops the loading view.
	 */
	public static void LogoutFail(int ErrorCode) {
		mCallBackListener.Brasaria_LogoutFail(ErrorCode);
	}

	/**
	 * 向手机内部存储空间 写入数据
	 * 
	 * @param _Key
	 * @param _Data
	 */
	public static void SaveDataToPhone(String _Key, String _Data) {
		if (IsNull(_Data))
			return;
		SaveDataToPhone(Brasaria_Entry_Model.mActivity, _Data.getBytes(), _Key);
	}

	/**
	 * 向手机内部存储空间 写入数据
	 * 
	 * @param context
	 * @param _Data
	 * @param _K
	 * @return
	 */
	public static boolean SaveDataToPhone(Context context, byte[] _Data, String _K) {
		try {
			byte[] _Encoded = GetBytes(_Data);
			FileOutputStream _Fos = context.openFileOutput(_K, Context.MODE_PRIVATE);
			try (DataOutputStream _Out = new DataOutputStream(_Fos)) {
				_Out.write(_Encoded);
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				Logs.i("info", "SaveDataToPhone is err , e == " + e);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Logs.i("info", "SaveDataToPhone is err , e == " + e);
		}
		return false;
	}

	/**
	 * 从手机内存读取数据
	 * 
	 * @param context
	 * @param _Key
	 * @return
	 */
	public static byte[] GetDataFromPhone(Context context, String _Key) {
		byte[] _Data = null;
		try {
			ByteArrayOutputStream _Baos = new ByteArrayOutputStream();
			FileInputStream _Fin = context.openFileInput(_Key);
			try (DataInputStream _In = new DataInputStream(_Fin)) {
				int _tem = 0;
				while ((_tem = _In.read()) != -1)
					_Baos.write(_tem);

				if (_Baos.size() > 0)
					_Data = GetBytes(_Baos.toByteArray());
				_Baos.close();
				return _Data;
			} catch (IOException e) {
				e.printStackTrace();
				Logs.i("info", "GetDataFromPhone is err , e == " + e);
			}
		} catch (FileNotFoundException e) {
			Logs.i("info", "GetDataFromPhone is err , e == " + e);
		}
		return _Data;
	}

	/**
	 * 写入SD卡中
	 * 
	 * @param _Data
	 * @return
	 */
	public static boolean SaveDataToSD(byte[] _Data, String _Key) {
		String _Path = GetSDCardPath();
		if (_Path != null) {
			try {
				byte[] _Encoded = GetBytes(_Data);
				_Path += SD_Path;
				File _Dir = new File(_Path);
				File _File = new File(_Path + _Key);

				if (!_Dir.exists()) {
					Logs.i("info", "create DataFilePath");
					_Dir.mkdirs();
				}

				if (!_File.exists()) {
					Logs.i("info", "create DataFilePath/" + _Key);
					_File.createNewFile();
				}

				try (FileOutputStream _Fos = new FileOutputStream(_File)) {
					_Fos.write(_Encoded);
				}
				return true;
			} catch (Exception e) {
				Logs.i("info", "SaveDataToSD is err,e == " + e);
			}
		}
		return false;
	}

	/**
	 * 读取SD卡中文件
	 * 
	 * @param _Key
	 * @return
	 */
	public static byte[] GetDataFromSD(String _Key) {
		String _Path = GetSDCardPath();
		if (_Path != null) {
			try {
				byte[] _Data = null;
				ByteArrayOutputStream _Baos = new ByteArrayOutputStream();
				_Path += SD_Path;
				File _File = new File(_Path + _Key);
				try (FileInputStream _Fin = new FileInputStream(_File)) {
					int _tem = 0;
					while ((_tem = _Fin.read()) != -1)
						_Baos.write(_tem);
				}
				if (_Baos.size() > 0)
					_Data = GetBytes(_Baos.toByteArray());
				_Baos.close();
				return _Data;
			} catch (Exception e) {
				Logs.i("info", "GetDataFromSD is err,e == " + e);
			}
		}
		return null;
	}

	/**
	 * 获取SD卡根目录
	 * 
	 * @return
	 */
	public static String GetSDCardPath() {
		boolean exist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (exist) {
			File path = Environment.getExternalStorageDirectory();
			return path.toString();
		}
		return null;
	}

	/**
	 * 重置返回数据
	 * 
	 * @param _Data
	 * @return
	 */
	public static byte[] GetBytes(byte[] _Data) {
		if (_Data == null || _Data.length <= 0)
			return null;
		byte[] inverted = new byte[_Data.length];
		for (int i = 0; i < _Data.length; i++) {
			inverted[i] = (byte) ~_Data[i];
		}
		return inverted;
	}

	/**
	 * 获取网络错误对应描述
	 * 
	 * @param _context
	 * @param _Id
	 * @return
	 */
	public static String GetToast_Ucenter(Context _context, int _Id) {
		int resId = Brasaria_GetResId.GetId(_context, "brasaria_ucenter_" + _Id,
				"string");
		if (resId > 0)
			return _context.getResources().getString(resId);
		else
			return Brasaria_GetResId.GetString(_context, "brasaria_tip_unknownerror");
	}
	
	/**
	 * 出版个性化版本，登录，充值登算内部接口(oUa)
	 */
	@SuppressWarnings("deprecation")
	public static HashMap<String, String> getHeader() {
		
		
		// The network type stays 0 when there is no active network, because getType on a null info
		// throws and the exception is swallowed. Since TYPE_MOBILE is also 0, networkSubType
		// cannot tell "no network" from mobile data.
		final ConnectivityManager _ConnectivityManager = (ConnectivityManager) Brasaria_Entry_Model.mActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo _info = _ConnectivityManager.getActiveNetworkInfo();
		int _networkType = 0;
		try {
			_networkType = _info.getType();
		} catch (Exception e) {
		}
		// Seven pipe-separated fields, always starting with a literal "0". Every empty value
		// becomes "0", so the field count never changes; for example, a missing OS gives
		// "0|model|0|...". The phone number is Base64- and URL-encoded before insertion.
		String oUa=("0|"+getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_PhoneModel)) + "|"
				+ getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_FirmwareOS)) + "|"
				+ getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_ScreenSize)) + "|"
				+ getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_UdId)) + "|"
				+ getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_SimType)) + "|"
				+ getHeaderValue(base64encode(Brasaria_Statics.mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_PhoneNumber)))+ "|" //用户号码
				+ getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_PhoneBrand)));//phonebrand	

		HashMap<String, String> header = new HashMap<String, String>();
		header.put("oUa", oUa);
		// SDK version, game version and resource version joined with "|". mGameInfo must be
		// non-null here, because it is dereferenced without a check.
		header.put("version", getHeaderValue(Brasaria_Statics.SDKVER) + "|"
				+ getHeaderValue(Brasaria_Entry_Model.getInstance().mGameInfo.getGameVersion()) + "|"
				+ getHeaderValue(Brasaria_Entry_Model.getInstance().mGameInfo.getGameResVersion()));

		header.put("oService", getHeaderValue(Brasaria_Entry_Model.getInstance().localInitData.serviceId));
		header.put("oChannel", getHeaderValue(Brasaria_Entry_Model.getInstance().localInitData.channelId));
		// The MAC value is followed by two fixed "0" fields.
		header.put("device", getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_MAC)) + "|0|0");
		header.put("oUser", getHeaderValue(base64encode(Brasaria_Entry_Model.getInstance().userInfo.getUserID())));
		header.put("oToken", getHeaderValue(base64encode(Brasaria_Entry_Model.getInstance().userInfo.getUserToken())));
		header.put("oRole", getHeaderValue(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId()));
		header.put("oServer", getHeaderValue(Brasaria_Entry_Model.getInstance().mGameInfo.getGameServerId()));
		header.put("actionId", "0");
		header.put("gameType", getHeaderValue(GameInfo.GameType));
		header.put("deviceGroupId", getHeaderValue(Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId));
		header.put("localeId", getHeaderValue(Brasaria_Entry_Model.getInstance().localInitData.localeId));
		header.put("deviceIM", getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_IMEI)));// 设备特征信息
		header.put("newMac",getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_NEWMAC)));
		// These two use getNotNull rather than getHeaderValue, so a missing advertising id is sent
		// as "" instead of "0".
		header.put("advertising_id",getNotNull(Brasaria_Statics.mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_UserAdvID)));
		header.put("advertisingId",getNotNull(Brasaria_Statics.mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_UserAdvID)));
		header.put("deviceUniqueID",getHeaderValue(Brasaria_Account_GetDeviceUniqueId.ReadDeviceUniqueId()));
		header.put("workNetType",getHeaderValue(DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).getDeviceType()));
		header.put("networkSubType",String.valueOf(_networkType));// 网络状态
		header.put("userPhone",getHeaderValue(base64encode(Brasaria_Entry_Model.getInstance().userInfo.getUserPhone())));
		header.put("userEmail",getHeaderValue(base64encode(Brasaria_Entry_Model.getInstance().userInfo.getUserEmail())));
		header.put("deviceIDFV", "0");// 可写固定值 0
		header.put("cpuInfo", GetHeaderCpuInfo());// CPU 信息
		header.put("deviceAndroidId",getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_AndroidID)));
		header.put("olanguage",getHeaderValue(Brasaria_LocaleUtils.getUserLocaleString(Brasaria_Entry_Model.mActivity)));//olanguage
		header.put("olocalcode",getHeaderValue(Brasaria_LocaleUtils.getCurrentLocale(Brasaria_Entry_Model.mActivity).toString()));//olocalcode

		// The id is fetched from SharedPreferences only while the cached map value is empty. An
		// empty preference stores "" in the map, so the lookup is retried on the next header build
		// until a real value appears.
		if(IsExistAdjust){
			if(android.text.TextUtils.isEmpty(Brasaria_Statics.mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_AdjustAdid))){
				Brasaria_Statics.mMapPhoneInfo.put(mPhoneInfo_AdjustAdid,getAdjustAdid());	
			}
			header.put("adjust_adid",getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_AdjustAdid)));
			header.put("adjustAdid",getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_AdjustAdid)));
		}
		
		// Same lazy fill as above, guarded by the flag that CheckAppsflyer sets.
		if(IsExistAppsflyer){
			if(android.text.TextUtils.isEmpty(Brasaria_Statics.mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_AppsFlyerAFid))){
				Brasaria_Statics.mMapPhoneInfo.put(mPhoneInfo_AppsFlyerAFid,getAppsFLyerId());	
			}
			header.put("appsflyerId",getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_AppsFlyerAFid)));
		}
		// Unlike the two blocks above, this lookup has no presence flag and is attempted on every
		// build while the cached value is empty.
		if(android.text.TextUtils.isEmpty(Brasaria_Statics.mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_AppInstanceId))){
			Brasaria_Statics.mMapPhoneInfo.put(mPhoneInfo_AppInstanceId,getFirebaseAppInstanceId());	
		}
		header.put("appInstanceId",getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_AppInstanceId)));
		header.put("newVerDelAccount",getHeaderValue("1"));
		header.put("caidOld",getHeaderValue(Brasaria_Statics.mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_NewUdId)));
		return header;
	}

	/**
	 * Null and "" both become "0", keeping positional pipe-joined fields aligned.
	 */
	public static String getHeaderValue(String value) {
		return !android.text.TextUtils.isEmpty(value) ? value : "0";
	}
	
	/**
	 * 获取adjust的adid
	 * 
	 * @return
	 */
	public static String getAdjustAdid() {

			Logs.i("info", " getAdjustAdid start ");
			if (Brasaria_Entry_Model.mActivity != null) {
				SharedPreferences prefs =Brasaria_Entry_Model.mActivity.getSharedPreferences("adjust_adid",Context.MODE_PRIVATE);
				String adid_prefsString = prefs.getString("adid", "");
				Logs.i("info", " getAdjustAdid adjustAdid = " + adid_prefsString);
				return adid_prefsString;
			}
		return null;
	}

	/**
	 * 获取firebase的appInstanceId
	 * 
	 * @return
	 */
	public static String getFirebaseAppInstanceId() {
		// Returns null without an activity and "" when "appInstanceId" has not been stored.
		Logs.i("info", " getFirebaseAppInstanceId start ");
		if (Brasaria_Entry_Model.mActivity != null) {
			SharedPreferences prefs =Brasaria_Entry_Model.mActivity.getSharedPreferences("firebase_appid",Context.MODE_PRIVATE);
			return prefs.getString("appInstanceId", "");
		}
		return null;
	}
	
	/**
	 * 获取AppsFLyerId
	 * 
	 * @return
	 */
	public static String getAppsFLyerId() {

		// Returns null without an activity and "" when "appsFlyerUID" has not been stored.
		Logs.i("info", " getAppsFLyerId start ");
		if (Brasaria_Entry_Model.mActivity != null) {
			SharedPreferences prefs =Brasaria_Entry_Model.mActivity.getSharedPreferences("appsFlyerUID",Context.MODE_PRIVATE);
			String adid_prefsString = prefs.getString("appsFlyerUID", "");
			Logs.i("info", " getAppsFLyerId appsFlyerUID = " + adid_prefsString);
			return adid_prefsString;
		}
		return null;
	}
	
	
	
	/**
	 * 获取全局唯一的UUID
	 * 
	 * @return
	 */
	public static String getNewUdId() {

		// Returns "" until setNewUdId has run at least once on this install.
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(Brasaria_Entry_Model.mActivity);
		String UDID_ = mSharedPreferences.getString(Brasaria_Statics.Our_New_Udid, "");

		if (IsNull(UDID_))
			return "";
		else
			return UDID_;
	}

	/**
	 * 设置全局唯一的UUID
	 */
	public static void setNewUdId() {
		// Every call stores a brand-new random UUID, replacing the previous one. commit writes
		// synchronously, so getNewUdId sees the new value right after this returns.
		String UDID_ = UUID.randomUUID().toString();
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(
				Brasaria_Entry_Model.mActivity);
		SharedPreferences.Editor _Editor = mSharedPreferences.edit();
		_Editor.putString(Our_New_Udid, UDID_);
		_Editor.commit();
	}

	/**
	 * 取PromptRefuseUdId
	 * 
	 * @return
	 */
	public static String getPromptRefuseUdId() {
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(Brasaria_Entry_Model.mActivity);
		String UDID_ = mSharedPreferences.getString(Brasaria_Statics.Our_PromptRefuse_Udid, "");

		if (IsNull(UDID_))
			return "";
		else
			return UDID_;
	}

	/**
	 *设置 PromptRefuseUdId
	 */
	public static void setPromptRefuseUdId() {
		
		// Copies the current value of getNewUdId. If setNewUdId has not run yet, "" is stored, so
		// the order of these calls matters.
		String UDID_ =Brasaria_Statics.getNewUdId();
		SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(
				Brasaria_Entry_Model.mActivity);
		SharedPreferences.Editor _Editor = mSharedPreferences.edit();
		_Editor.putString(Our_PromptRefuse_Udid, UDID_);
		_Editor.commit();
	}
	
	/**
	 * Class.forName both loads and initializes the named class. The resulting flag decides whether
	 * getHeader adds the adjust_adid headers, so this should run before the first header is built.
	 */
	public static void CheckAdjust() {
		// 获取adjust类型
		Logs.i("info", " getAdjustAdid Adjust_Application_Name = "+ "brasaria.android.channels.adjust.Brasaria_Adjust_GlobalApplication");
		try {
			Class.forName("brasaria.android.channels.adjust.Brasaria_Adjust_GlobalApplication");
			IsExistAdjust = true;
		} catch (ClassNotFoundException e) {
			IsExistAdjust = false;
		}
		
		Logs.i("info", " getAdjustAdid IsExistAdjust = "+IsExistAdjust);
	}
	
	/**
	 * Sets the flag that getHeader checks before adding the appsflyerId header.
	 */
	public static void CheckAppsflyer() {
		// 获取AppsFlyer类型
		Logs.i("info", " getAppsflyer Appsflyer_Application_Name = "+"brasaria.android.channels.appsFlyer.Brasaria_AppsFlyer_GlobalApplication");
		try {
			Class.forName("brasaria.android.channels.appsFlyer.Brasaria_AppsFlyer_GlobalApplication");
			IsExistAppsflyer = true;
		} catch (ClassNotFoundException e) {
			IsExistAppsflyer =false;
		}
		
		Logs.i("info", " getAppsflyer IsExistAppsflyer = "+IsExistAppsflyer);
	}
	
	/**
	 * Only reports whether the class is present on the classpath; unlike the two checks above, the
	 * result is not stored.
	 */
	public static boolean Checkhuawei() {
		// 判断是否存在华为渠道支付类
		try {
			Class.forName("brasaria.android.channels.HuaWeiGame.Brasaria_HuaWeiGame_Charging");
			
			return true;
		} catch (ClassNotFoundException e) {
			
			return false;
		}
	}
	
	/**
	 * 截取指定字符串中两个字符中间的字符串
	 * 
	 * @param content
	 *            原字符串
	 * @param start
	 *            开头字符串
	 * @param end
	 *            结尾字符串
	 * @return
	 */
	public static String getContent(String content, String start, String end) {
		// For content "a[b]c" with start "[" and end "]", begin is 2 and the result is "b". The
		// end marker is searched from the start of the string, so if it occurs before start,
		// substring throws and null is returned. A null end returns everything after start.
		if (content.indexOf(start) < 0)
			return null;
		int begin = content.indexOf(start) + start.length();
		String newString = null;
		try {
			if (end != null) {
				newString = content.substring(begin, content.indexOf(end));
			} else {
				newString = content.substring(begin);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return newString;
	}

	/**
	 * A missing asset makes open throw IOException, which is logged as an error and results in
	 * false.
	 */
	public static boolean FileIsExist_Assets(String _name) {
		try {
			InputStream _InputStream = null;
			_InputStream = Brasaria_Entry_Model.mActivity.getAssets().open(
					_name);
			if (_InputStream != null) {
				_InputStream.close();
				return true;
			}
		} catch (IOException e) {
			e.printStackTrace();
			Logs.e("info", "FileIsExist_Assets is error, e == " + e);
		}
		return false;
	}

	/**
	 * Reads in 64-byte chunks and decodes the text as UTF-8. Returns null for a missing asset, an
	 * empty asset or a read error.
	 */
	public static String getFile_Assets(String _name) {
		try {
			ByteArrayOutputStream _ByteArrayOutputStream = new ByteArrayOutputStream();
			InputStream _InputStream = null;
			_InputStream = Brasaria_Entry_Model.mActivity.getAssets().open(
					_name);
			if (_InputStream == null) {
				return null;
			}
			byte[] _Buffer = new byte[64];
			int _val = -1;
			while ((_val = _InputStream.read(_Buffer)) > -1) {
				_ByteArrayOutputStream.write(_Buffer, 0, _val);
			}
			_InputStream.close();
			if (_ByteArrayOutputStream.size() > 0) {
				return new String(_ByteArrayOutputStream.toByteArray(), "UTF-8");
			}
		} catch (IOException e) {
			e.printStackTrace();
			Logs.e("info", "getFile_Assets is error, e == " + e);
		}
		return null;
	}

	/**
	 * Reads and parses the brasaria.cfg asset on every call, with no caching.
	 * Properties.load(InputStream) treats each byte as an ISO-8859-1 character, so re-encoding the
	 * value as ISO-8859-1 recovers the original bytes, which are then decoded as UTF-8. This
	 * restores non-Latin text. A missing file or key returns null.
	 */
	public static String get_cfg_value(String _key) {
		String _temp = getFile_Assets("brasaria.cfg");
		if (_temp == null)
			return null;
		Properties _Properties = new Properties();
		String value = null;
		try {
			_Properties.load(new ByteArrayInputStream(_temp.getBytes()));
			value = _Properties.getProperty(_key);
			if (value == null)
				return null;
			value = new String(value.getBytes("ISO-8859-1"), "UTF-8");// 转换为“UTF-8”
		} catch (Exception e) {
			Logs.e("info", "get_cfg_value is error, e == " + e);
		}
		return value;
	}

	/**
	 * Checks for a file named "su" in five system directories and returns true on the first match.
	 * Exceptions for one path are logged and the loop moves on to the next.
	 */
	public static boolean isRoot() {
		String binPath = "/system/bin/";
		String xBinPath = "/system/xbin/";
		String sBinPath = "/system/sbin/";
		String sBinPath_ = "/sbin/";
		String sBinPath_vendor = "/vendor/bin/";
		String[] ROOT_SU = { binPath, xBinPath, sBinPath, sBinPath_, sBinPath_vendor };

		for (int i = 0; i < ROOT_SU.length; i++) {
			try {
				File su = new File(ROOT_SU[i] + "su");
				if (su != null) {
					if (su.exists()) {
						Logs.i("info", ROOT_SU[i] + "su, is root");
						return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logs.e("info", ROOT_SU[i] + "su");
			}
		}
		return false;
	}

	/**
	 * 获取CPU特征信息(用于oUa,points接口)
	 * 
	 * @return
	 */
	public static String GetHeaderCpuInfo() {
		if (IsNull(HeaderCpuInfo))
			HeaderCpuInfo = DK_GetPhoneInfo.getTotalMemory()
					+ "|" + DK_GetPhoneInfo.getNumCores()
					+ "|" + DK_GetPhoneInfo.getMaxCpuFreq()
					+ "|" + DK_GetPhoneInfo.getCpuName();// cpuinfo
		return HeaderCpuInfo;
	}

	/**
	 * Sends a diagnostic event with log type "116" and tag "sdk-check" directly through
	 * Brasaria_Statistics_Entry, not through Brasaria_Entry as the login and payment events do.
	 */
	public static void sendDebugLogOnline(String key, String detail, String paras) {
		Logs.i("checksdk", "checkKey == " + key + ", checkDetail == " + detail + ", checkParasison == " + paras);
		HashMap<String, Object> _HashMap = new HashMap<String, Object>();
		_HashMap.put("checkKey", key);
		_HashMap.put("checkDetail", detail);
		_HashMap.put("checkParas", paras);
		Brasaria_Statistics_Entry.getInstance().sendGameInfoLog("116", "sdk-check", _HashMap);
	}
	
	
	/**
	 * Both steps use reflection on framework classes and ignore any failure. The first only makes
	 * a PackageParser$Package constructor accessible. The second gets the current ActivityThread
	 * and sets its mHiddenApiWarningShown field to true.
	 */
	public static void closeAndroidPDialog(){

		try {
			Class aClass = Class.forName("android.content.pm.PackageParser$Package");
			Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
			declaredConstructor.setAccessible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			Class cls = Class.forName("android.app.ActivityThread");
			Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
			declaredMethod.setAccessible(true);
			Object activityThread = declaredMethod.invoke(null);
			Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
			mHiddenApiWarningShown.setAccessible(true);
			mHiddenApiWarningShown.setBoolean(activityThread, true);
		} catch (Exception e) {
		}
	
	}
	
	/**
	 * Writes directly into the shared static on Brasaria_Go_Http, so the value applies to every
	 * request made after this call.
	 */
	public static void setHttpTimeOut(int TimeOutForGame) {
		Brasaria_Go_Http.TimeOutForGame = TimeOutForGame;
	}

	/**
	 * Calls the static init(Context) of the named class by reflection, so this compiles and runs
	 * whether or not that class is packaged. A missing class or method is only logged.
	 */
	public static void thinkinganalytics_init(Context _context) {
		try {
			Logs.i("msg", "thinkinganalytics_init");
			Class<?> cls = Class.forName("brasaria.tools.android.thinkinganalytics.Brasaria_ThinkingAnalytics_Entry");
			Method mMethod_init_f = cls.getDeclaredMethod("init", Context.class);
			mMethod_init_f.invoke(null, _context);
		} catch (Exception e) {
			Logs.e("msg", "thinkinganalytics_init is error, e == " + e);
		}
	}

	/**
	 * Invokes the static getDistinctId by reflection. Any failure returns "", while a null from
	 * the method itself is passed through.
	 */
	public static String thinkinganalytics_getDistinctId() {
		try {
			Logs.i("msg", "thinkinganalytics_getDistinctId");
			Class<?> cls = Class.forName("brasaria.tools.android.thinkinganalytics.Brasaria_ThinkingAnalytics_Entry");
			Method mMethod_getDistinctId_f = cls.getDeclaredMethod("getDistinctId");
			return (String) mMethod_getDistinctId_f.invoke(null);
		} catch (Exception e) {
			Logs.e("msg", "thinkinganalytics_getDistinctId is error, e == " + e);
		}
		return "";
	}

	/**
	 * Returns "1" only when protocolSwitch is set, is not "0", and ReadPromptlFlag returns "0". A
	 * missing or "0" switch gives "0", and a switch of "1" with prompt flag "1" also gives "0".
	 */
	public static String CheckPromptFlag() {
		String protocolSwitchString = get_cfg_value("protocolSwitch");// 0无弹窗
		String flag = "0";
		if (IsNull(protocolSwitchString))
			flag = "0";
		else if (protocolSwitchString.equals("0"))
			flag = "0";
		else if ("0".equals(Brasaria_Prompt_Entry.getInstance().ReadPromptlFlag())) {
			flag = "1";
		}
		return flag;
	}

	/**
	 * Always returns null; the context is not read.
	 */
	public static String getChannel(Context context) {
		return null;

	}
	
	/**
	 * Turns null into "" and leaves every other value, including "", unchanged.
	 */
	public static String getNotNull(String str) {
		if (str == null) {
			str = "";
		}
		return str;
	}

	/** "1" when the game's config turns on the GM charge report; read by GetGmchargeSwitch. */
	public static String IsGmchargeSwitch = "0";

	/**
	 * Re-reads the config on every call and caches the result in IsGmchargeSwitch. A missing or
	 * empty value becomes "0", and any other text is kept as written.
	 */
	public static String GetGmchargeSwitch() {
		String v = get_cfg_value("gmchargeSwitch");
		IsGmchargeSwitch = IsNull(v) ? "0" : v;
		return IsGmchargeSwitch;
	}

	/** Reports the start of a GM charge for the order to statistics; the payment itself still goes through the channel. */
	public static void payStart_gm(String channelId, Brasaria_Charging_Info chargeInfo) {
		// Only JSONException is caught, so the chargeInfo argument must be non-null. The event
		// goes to Brasaria_Statistics_Entry with log type "118", the same type the pay events
		// above use.
		try {
			JSONObject msg = new JSONObject();
			msg.put("channelId", channelId);
			msg.put("orderId", chargeInfo.getOrderId());
			msg.put("propId", chargeInfo.getPropId());
			msg.put("payUUID", payUUID);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("eventKey", "GmPayStart");
			map.put("eventParams", msg.toString());
			Brasaria_Statistics_Entry.getInstance().sendGameInfoLog("118", "sdk-act", map);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
