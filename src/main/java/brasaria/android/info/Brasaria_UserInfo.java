/*
 * Keeps the account that is logged in and a history of accounts used on this device. A login
 * answer fills an instance through praseToBaseInfo, toString turns it into JSON for the game, and
 * the static save and getUserInfoList store and read the history as one JSON array string in
 * private SharedPreferences. The stored record uses its own key names ("name", "token", "pwd",
 * ...), which differ from the toString keys. save reads the whole array, rewrites it with the
 * given account first, and writes it back, so calls should not overlap.
 */
package brasaria.android.info;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brasaria.tools.android.logs.Logs;

//用户信息; the accounts used on this device are kept in SharedPreferences, the most recent first
public class Brasaria_UserInfo {
	/**
	 * Preference file and key holding the history, a JSON array of account records, most recent at
	 * index 0.
	 */
	private static final String PREFS = "brasaria_userinfo";
	private static final String KEY_LIST = "users";

	private String UserID;
	private String UserName;
	private String UserPwd;
	private String UserToken;
	private String UserPlatformId;
	private String UserLoginType;
	private String UserPhone;
	private String UserEmail;
	/** 0: an account with name and password, 1: a guest. */
	private int UserType = 0;
	/** 1: log in automatically at the next start. */
	private int UserLoginFlag = 0;
	private boolean IsBrasariaUser;
	private JSONObject UserReturnJson;
	private JSONArray UserBindingInfo;

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getUserPwd() {
		return UserPwd;
	}

	public void setUserPwd(String userPwd) {
		UserPwd = userPwd;
	}

	public String getUserToken() {
		return UserToken;
	}

	public void setUserToken(String userToken) {
		UserToken = userToken;
	}

	public String getUserPlatformId() {
		return UserPlatformId;
	}

	public void setUserPlatformId(String userPlatformId) {
		UserPlatformId = userPlatformId;
	}

	public String getUserLoginType() {
		return UserLoginType;
	}

	public void setUserloginType(String userLoginType) {
		UserLoginType = userLoginType;
	}

	public String getUserPhone() {
		return UserPhone;
	}

	public String getUserEmail() {
		return UserEmail;
	}

	public void setUserEmail(String userEmail) {
		UserEmail = userEmail;
	}

	public int getUserType() {
		return UserType;
	}

	public void setUserType(int userType) {
		UserType = userType;
	}

	public int getUserLoginFlag() {
		return UserLoginFlag;
	}

	public void setUserLoginFlag(int userLoginFlag) {
		UserLoginFlag = userLoginFlag;
	}

	public boolean isIsBrasariaUser() {
		return IsBrasariaUser;
	}

	public void setIsBrasariaUser(boolean isBrasariaUser) {
		IsBrasariaUser = isBrasariaUser;
	}

	public void setUserReturnJson(JSONObject userReturnJson) {
		UserReturnJson = userReturnJson;
	}

	public void setUserBindingInfo(JSONArray userBindingInfo) {
		UserBindingInfo = userBindingInfo;
	}

	/** Forgets the logged-in account. Whether it is an Brasaria account is set by each login. */
	public void cleanUserInfo() {
		// IsBrasariaUser is left as it is; every other field goes back to null or 0.
		UserID = null;
		UserName = null;
		UserPwd = null;
		UserToken = null;
		UserPlatformId = null;
		UserLoginType = null;
		UserPhone = null;
		UserEmail = null;
		UserType = 0;
		UserLoginFlag = 0;
		UserReturnJson = null;
		UserBindingInfo = null;
	}

	/** Takes the account from a login answer: tokenId, userInfo {id, userName, email, mobile}, ... */
	public boolean praseToBaseInfo(JSONObject json) {
		// userInfo, tokenId and userInfo.id must be present, or a JSONException returns false. The
		// other fields keep their current value when their key is missing: an answer without
		// "email" keeps the email already held. returnJson is read from inside userInfo,
		// binddingInfo from the top level.
		try {
			JSONObject user = json.getJSONObject("userInfo");
			UserToken = json.getString("tokenId");
			UserID = user.getString("id");
			UserName = user.optString("userName", UserName);
			UserEmail = user.optString("email", UserEmail);
			UserPhone = user.optString("mobile", UserPhone);
			UserPlatformId = json.optString("userPlatformId", UserPlatformId);
			UserLoginType = json.optString("loginType", UserLoginType);
			if (user.has("returnJson"))
				UserReturnJson = user.getJSONObject("returnJson");
			if (json.has("binddingInfo"))
				UserBindingInfo = json.getJSONArray("binddingInfo");
			return true;
		} catch (JSONException e) {
			Logs.i("info", "Brasaria_UserInfo praseToBaseInfo is error, e == " + e);
			return false;
		}
	}

	/**
	 * The password and login flag are left out; UserType is written as "userType".
	 */
	private JSONObject toJson() {
		JSONObject o = new JSONObject();
		try {
			o.put("id", UserID);
			o.put("userName", UserName);
			o.put("tokenId", UserToken);
			o.put("userPlatformId", UserPlatformId);
			o.put("loginType", UserLoginType);
			o.put("email", UserEmail);
			o.put("mobile", UserPhone);
			o.put("userType", UserType);
			o.put("returnJson", UserReturnJson);
			o.put("binddingInfo", UserBindingInfo);
		} catch (JSONException e) {
		}
		return o;
	}

	/** The account as JSON, as the game receives it. */
	@Override
	public String toString() {
		return toJson().toString();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static JSONArray readAll(Context context) {
		try {
			// No saved history, or a value that does not parse, gives an empty array, so callers
			// never see an exception.
			return new JSONArray(prefs(context).getString(KEY_LIST, "[]"));
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	/**
	 * Matches by id when the account has a non-empty one, otherwise by the stored "name"; an
	 * account with neither never matches.
	 */
	private static boolean same(JSONObject o, Brasaria_UserInfo u) {
		if (u.UserID != null && u.UserID.length() > 0)
			return u.UserID.equals(o.optString("id"));
		return u.UserName != null && u.UserName.equals(o.optString("name"));
	}

	/** Stores the account, or updates it, as the most recent one. */
	public static void save(Context context, Brasaria_UserInfo u) {
		// The new record goes first, then every old record that is not the same account, so an
		// existing entry moves to the top instead of being duplicated. Example: history [A, B],
		// save B, result [B, A].
		JSONArray all = readAll(context);
		JSONArray out = new JSONArray();
		try {
			JSONObject o = new JSONObject();
			o.put("id", u.UserID);
			o.put("name", u.UserName);
			o.put("pwd", u.UserPwd);
			o.put("token", u.UserToken);
			o.put("platformId", u.UserPlatformId);
			o.put("loginType", u.UserLoginType);
			o.put("email", u.UserEmail);
			o.put("type", u.UserType);
			o.put("loginFlag", u.UserLoginFlag);
			o.put("brasaria", u.IsBrasariaUser);
			out.put(o);
			for (int i = 0; i < all.length(); i++)
				if (!same(all.getJSONObject(i), u))
					out.put(all.getJSONObject(i));
		} catch (JSONException e) {
			// A JSON failure leaves the stored history unchanged.
			return;
		}
		// apply() writes the preferences without waiting for the disk.
		prefs(context).edit().putString(KEY_LIST, out.toString()).apply();
	}

	/**
	 * The saved accounts, the most recent first; never null. withGuests: include guest accounts;
	 * withPwdOnly: only accounts that have a name and a password to fill in.
	 */
	public static List<Brasaria_UserInfo> getUserInfoList(Context context, boolean withGuests, boolean withPwdOnly) {
		// Each record becomes a new instance; a missing string key gives null and a missing number
		// 0. Guests (type 1) are skipped unless withGuests; with withPwdOnly a record without a
		// name or a password is skipped. The checks run after the whole record is read.
		List<Brasaria_UserInfo> list = new ArrayList<Brasaria_UserInfo>();
		JSONArray all = readAll(context);
		for (int i = 0; i < all.length(); i++) {
			JSONObject o = all.optJSONObject(i);
			Brasaria_UserInfo u = new Brasaria_UserInfo();
			u.UserID = o.optString("id", null);
			u.UserName = o.optString("name", null);
			u.UserPwd = o.optString("pwd", null);
			u.UserToken = o.optString("token", null);
			u.UserPlatformId = o.optString("platformId", null);
			u.UserLoginType = o.optString("loginType", null);
			u.UserEmail = o.optString("email", null);
			u.UserType = o.optInt("type");
			u.UserLoginFlag = o.optInt("loginFlag");
			u.IsBrasariaUser = o.optBoolean("brasaria");
			if (u.UserType == 1 && !withGuests)
				continue;
			if (withPwdOnly && (u.UserName == null || u.UserPwd == null))
				continue;
			list.add(u);
		}
		return list;
	}
}
