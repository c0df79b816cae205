/*
 * Builds JSON requests for the account service's login, registration, binding, password and
 * phone-code operations, sends each one encrypted on a background thread, and turns the decrypted
 * reply into a LoginSuccess or LoginFail callback. Every public operation first stores its
 * loginFlag in mFlag and an eventKey, checks the URL and required inputs, then builds the request
 * and hands it to net_execute. net_execute runs GetData and posts the result to the handler
 * created in the constructor, which calls Response unless setNetStop(true) was set. Response reads
 * mFlag when the reply arrives, so the flag it uses is the one from the latest call on this
 * instance. On success of the login-type flags it also fills the shared user info and starts the
 * heartbeat.
 */
package brasaria.android.account;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.DeleteAccount.Brasaria_BasePlay_DestoryReminderLoginAuthority;
import brasaria.android.opservice.Brasaria_OpService_Entry;
import brasaria.android.pay.Brasaria_Entry;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Handler;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.statistics.Brasaria_Statistics_Entry;
import brasaria.android.view.Brasaria_Account_Closure_Tip;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Tip;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.secret.DK_CreateSecret;

/**
 * 用户中心 登录 相关接口请求
 */
@TargetApi(11)
public class Brasaria_LoginAuthority_Net {

    /**
     * Default interfaceId written by getHead; the operations that build their own request without
     * getHead send other ids, such as 0007 or 0023.
     */
    private static final String interfaceId = "0003";

    /**
     * HTTP helper created in the constructor from the context; GetData uses it for every request
     * sent by this instance.
     */
    public Brasaria_Go_Http go_http;

    /**
     * loginFlag of the most recent operation; passed to LoginFail for local input errors and to
     * Response when the reply is handled.
     */
    private int mFlag;
    /**
     * Name of the most recent operation; it goes into the log event GetData sends when a reply
     * cannot be decrypted, and stays "default" until an operation sets it.
     */
    private String eventKey = "default";
    /**
     * Failure text for the current request: set to an operation-specific resource string before
     * sending, then replaced by the reply's desc in Response.
     */
    private String message;
    /**
     * Account endpoint, read once in the constructor; IsUrl checks it at the start of every
     * operation.
     */
    private String Url;
    private Context mContext;
    /**
     * Receives every result; local validation failures reach it synchronously, server results
     * later through Response.
     */
    private Login_Net_callback mCallback;

    // flag 协议中loginFlag
    public static final int LOGINFLAG_Login = 0;
    /**
     * 0, 9 and 10 are the login-type flags: on success Response reads tokenId, loginType and
     * bindingMode for them, marks the user, and starts the heartbeat.
     */
    public static final int LOGINFLAG_Regist = 9;
    public static final int LOGINFLAG_Regist_Quick = 10;

    public static final int LOGINFLAG_BingEmail = 101;// 绑定邮箱
    public static final int LOGINFLAG_BingAccount = 102;// 绑定已有账号
    /**
     * Response handles 110 exactly like 102, storing the reply's bindingMode in Brasaria_Statics.
     */
    public static final int LOGINFLAG_BingAccount_TW = 110;// 绑定已有账号
    // （玩家游戏内）
    public static final int LOGINFLAG_ValidatedCodes = 103;// 获取绑定手机验证码(玩家游戏内)
    public static final int LOGINFLAG_BingMobile = 104;// 绑定手机
    public static final int LOGINFLAG_RidMobile = 105;// 解绑手机
    public static final int LOGINFLAG_ChangeBing = 106;// 修改绑定手机
    public static final int LOGINFLAG_ChangePWD = 100;// 修改密码
    public static final int LOGINFLAG_FindPwd = 107;// 找回密码 用户名
    public static final int LOGINFLAG_GetUserName = 108;// 获取用户名
    public static final int LOGINFLAG_Verify_PhoneCode = 109;// 验证手机验证码

    // 注册验证码的接口类别
    public static final String Regist_Phone_GETCODE = "mobileReg";
    // 绑定手机验证码的接口类别
    public static final String BindMobile_GETCODE = "BindMobile";
    // 更新绑定手机验证码的接口类别
    public static final String UpdateBindMobile_GETCODE = "UpdateBindMobile";
    // 解除绑定验证码的接口类别
    public static final String UnBindMobile_GETCODE = "UnBindMobile";

    /**
     * When true, replies still arrive but Response is skipped, so the callback never fires for
     * them.
     */
    private boolean Net_stop = false;

    /**
     * The URL is fixed here, so netInitData must already hold the user URL. The handler is created
     * inside runOnUiThread, so it stays null until that Runnable runs; a reply that finishes
     * before then is dropped by net_execute.
     */
    public Brasaria_LoginAuthority_Net(Context mContext, Login_Net_callback callback) {
        this.mCallback = callback;
        this.mContext = mContext;
        Url = Brasaria_Entry_Model.getInstance().netInitData.getUser_url() + Brasaria_Statics.Account_url;
        go_http = new Brasaria_Go_Http(mContext);
        Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBrasaria_Handler = new Brasaria_Handler();
            }
        });
    }

    /**
     * Takes effect for replies handled after the call, including requests already in flight,
     * because the flag is checked inside the handler callback.
     */
    public void setNetStop(boolean net_stop) {
        this.Net_stop = net_stop;
    }

    /**
     * 组装 消息头通用json
     *
     * @return
     */
    private JSONObject getHead(int loginFlag, String tokenId) {
        // loginFlag is sent as a string (LOGINFLAG_Regist_Quick gives "10"), gameKey is always
        // empty, and the service, channel, locale and device group come from localInitData. A
        // JSONException is only printed, so the header may be partly filled.
        JSONObject req = new JSONObject();
        try {
            req.put("interfaceId", interfaceId);
            req.put("loginFlag", String.valueOf(loginFlag));
            req.put("tokenId", tokenId);
            req.put("gameKey", "");

            req.put("serviceId", Brasaria_Entry_Model.getInstance().localInitData.serviceId);

            req.put("channelId", Brasaria_Entry_Model.getInstance().localInitData.channelId);
            req.put("localeId", Brasaria_Entry_Model.getInstance().localInitData.localeId);
            req.put("deviceGroupId", Brasaria_Entry_Model.getInstance().localInitData.deviceGroupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return req;
    }

    /**
     * Reports code -2 using the mFlag already set, which is why every caller sets mFlag before
     * this check.
     */
    private boolean IsUrl() {
        if (Url != null && Url != "") {
            return true;
        } else {
            mCallback.LoginFail(mFlag, -2, mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_net_usercenterurl_error", "string")));
            return false;
        }
    }

    /**
     * 登录接口
     */
    public void Login(String UserName, String UserPwd) {
        // Logs in with a name and password; the header tokenId is empty.
        mFlag = LOGINFLAG_Login;
        eventKey = "Login";

        if (!IsUrl()) {
            return;
        }

        // A null or empty name or password fails with code 12 and sends nothing.
        if (UserName == null || UserName.length() <= 0 || UserPwd == null || UserPwd.length() <= 0) {
            mCallback.LoginFail(mFlag, 12, mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_dialog_login_up_error", "string")));
            return;
        }

        // Preset before sending; Response replaces it with the reply's desc.
        message = mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_dialog_login_login_fail", "string"));
        JSONObject req = getHead(mFlag, "");

        try {

            JSONObject cjson_userinfo = new JSONObject();
            cjson_userinfo.put("userName", UserName);
            // MAC comes from the shared phone-info map; if the map has no entry, org.json drops
            // the key from userInfo.
            cjson_userinfo.put("mac", Brasaria_Statics.mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_MAC));

            cjson_userinfo.put("userPwd", UserPwd);
            cjson_userinfo.put("mobile", "");
            cjson_userinfo.put("email", "");
            cjson_userinfo.put("remark", Brasaria_Statics.Brasaria_Login_remark);

            cjson_userinfo.put("IDFA", "");
            cjson_userinfo.put("deviceUniqueID", "");

            // Each entry of the shared third-party login map is copied into bindThirdParams; an
            // empty map gives an empty object, and a null value leaves that key out, because put
            // with null removes the key in org.json.
            if (Brasaria_Statics.mHashMap_Pgs_Login != null) {
                JSONObject cjson_thirdparams = new JSONObject();
                String key = "";
                String val = "";
                for (Iterator<String> iter = Brasaria_Statics.mHashMap_Pgs_Login
                        .keySet().iterator(); iter.hasNext(); ) {
                    key = iter.next();
                    val = Brasaria_Statics.mHashMap_Pgs_Login.get(key);
                    cjson_thirdparams.put(key, val);
                }
                req.put("bindThirdParams", cjson_thirdparams);
            }
            req.put("userInfo", cjson_userinfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Returns at once; the result arrives later through the callback.
        net_execute(req.toString());
    }

    /**
     * 注册接口
     */
    public void Regist(String tfcode, String UserName, String UserPwd,
                       String email) {
        // Registers an account; tfcode is sent as the header tokenId.
        mFlag = LOGINFLAG_Regist;
        eventKey = "Regist";

        if (!IsUrl()) {
            return;
        }

        // A null or empty name or password fails with code 22.
        if (UserName == null || UserName.length() <= 0 || UserPwd == null || UserPwd.length() <= 0) {
            mCallback.LoginFail(mFlag, 22, mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_dialog_login_up_error", "string")));
            return;
        }

        message = mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_dialog_regist_error", "string"));
        JSONObject req = getHead(mFlag, tfcode);

        try {
            JSONObject cjson_userinfo = new JSONObject();
            cjson_userinfo.put("userName", UserName);
            cjson_userinfo.put("mac", Brasaria_Statics.mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_MAC));

            cjson_userinfo.put("userPwd", UserPwd);
            cjson_userinfo.put("mobile", "");
            // A null email is left out of userInfo rather than sent as an empty string.
            cjson_userinfo.put("email", email);
            cjson_userinfo.put("IDFA", "");
            cjson_userinfo.put("remark", Brasaria_Statics.Brasaria_Login_remark);

            cjson_userinfo.put("deviceUniqueID", "");

            if (Brasaria_Statics.mHashMap_Pgs_Login != null) {
                JSONObject cjson_thirdparams = new JSONObject();
                String key = "";
                String val = "";
                for (Iterator<String> iter = Brasaria_Statics.mHashMap_Pgs_Login
                        .keySet().iterator(); iter.hasNext(); ) {
                    key = iter.next();
                    val = Brasaria_Statics.mHashMap_Pgs_Login.get(key);
                    cjson_thirdparams.put(key, val);
                }
                req.put("bindThirdParams", cjson_thirdparams);
            }
            req.put("userInfo", cjson_userinfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        net_execute(req.toString());
    }

    /**
     * 快速注册 接口
     */

    public void RegistQuick(final String UserName) {
        // Sets the flag before the device-id lookup, so a lookup failure is reported as code 10
        // under LOGINFLAG_Regist_Quick. eventKey and the URL check come only later, in
        // RegistQuick_1.
        mFlag = LOGINFLAG_Regist_Quick;
        Brasaria_Account_GetDeviceUniqueId getdeviceid = new Brasaria_Account_GetDeviceUniqueId(mContext);

        getdeviceid.GetDeviceUniqueId(new Brasaria_Account_GetDeviceUniqueId.Account_GetDeviceUniqueId_Callback() {

            @Override
            public void GetDeviceUniqueIdFail() {
                // Failure code 10, with the same login-failure text that Login uses.
                mCallback.LoginFail(
                        mFlag,
                        10,
                        mContext.getString(Brasaria_GetResId.GetId(mContext, "brasaria_dialog_login_login_fail", "string")));
            }

            @Override
            public void GetDeviceUniqueId(String DeviceUniqueId) {
                // The id passed in is not forwarded; RegistQuick_1 reads it back with
                // ReadDeviceUniqueId.
                RegistQuick_1(UserName);
            }
        });

    }

    /**
     * Sends the quick registration once a device id is available; the name is not checked and the
     * password is empty.
     */
    private void RegistQuick_1(String UserName) {
        mFlag = LOGINFLAG_Regist_Quick;
        eventKey = "RegistQuick";

        if (!IsUrl()) {
            return;
        }

        message = Brasaria_GetResId.GetString(mContext, "brasaria_net_Regist_fail");
        JSONObject req = getHead(mFlag, "");

        try {

            // Read again from storage at send time; a null result is sent as an empty
            // deviceUniqueID below.
            String DeviceUniqueId = Brasaria_Account_GetDeviceUniqueId.ReadDeviceUniqueId(mContext);
            Logs.i("info", "  DeviceUniqueId  net = " + DeviceUniqueId);
            JSONObject cjson_userinfo = new JSONObject();
            cjson_userinfo.put("userName", UserName);
            cjson_userinfo.put("mac", Brasaria_Statics.mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_MAC));
            cjson_userinfo.put("userPwd", "");
            cjson_userinfo.put("mobile", "");
            cjson_userinfo.put("email", "");
            cjson_userinfo.put("remark", Brasaria_Statics.Brasaria_Login_remark);

            cjson_userinfo.put("IDFA", "");
            cjson_userinfo.put("deviceUniqueID", DeviceUniqueId != null ? DeviceUniqueId : "");

            if (Brasaria_Statics.mHashMap_Pgs_Login != null) {
                JSONObject cjson_thirdparams = new JSONObject();
                String key = "";
                String val = "";
                for (Iterator<String> iter = Brasaria_Statics.mHashMap_Pgs_Login
                        .keySet().iterator(); iter.hasNext(); ) {
                    key = iter.next();
                    val = Brasaria_Statics.mHashMap_Pgs_Login.get(key);
                    cjson_thirdparams.put(key, val);
                }
                req.put("bindThirdParams", cjson_thirdparams);
            }
            req.put("userInfo", cjson_userinfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        net_execute(req.toString());
    }

    /**
     * 获取验证码
     *
     * @param token
     * @param phone
     */
    public void GetValidatedCodes(String token, String phone, String action) {

        // Requests an SMS code without getHead, using interfaceId 0007. Only the phone is checked
        // (code 42); the token may be empty. On success Response reads tokenId only when
        // getInitLoginAndRegistType() is not 0.
        mFlag = LOGINFLAG_ValidatedCodes;
        eventKey = "GetValidatedCodes";

        if (!IsUrl()) {
            return;
        }

        if (phone == null || phone.length() <= 0) {
            mCallback.LoginFail(mFlag, 42, Brasaria_GetResId.GetString(mContext, "brasaria_binging_phonenum_hint"));
            return;
        }

        message = Brasaria_GetResId.GetString(mContext, "brasaria_dialog_binding_sendcodeerror");
        JSONObject req = new JSONObject();

        try {

            req.put("interfaceId", "0007");
            req.put("tokenId", token);

            // action is sent both at top level and inside userInfo; callers pass one of the
            // *_GETCODE constants.
            req.put("action", action);

            JSONObject cjson_userinfo = new JSONObject();
            cjson_userinfo.put("action", action);

            cjson_userinfo.put("mobile", phone);

            cjson_userinfo.put("deviceUniqueID", "");
            cjson_userinfo.put("IDFA", "");
            cjson_userinfo.put("mac", Brasaria_Statics.mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_MAC));
            req.put("userInfo", cjson_userinfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        net_execute(req.toString());
    }

    /**
     * 绑定手机
     *
     * @param name
     * @param phone
     * @param password
     * @param code
     */
    public void BingMobile(String name, String phone, String code, String password) {

        // Binds a phone under interfaceId 0008, sending name as the tokenId; name, phone, code and
        // password are all required (code 42).
        mFlag = LOGINFLAG_BingMobile;
        eventKey = "BingMobile";
        if (!IsUrl()) {
            return;
        }

        if (name == null || name.length() <= 0 || phone == null || phone.length() <= 0 || code == null || code.length() <= 0 || password == null || password.length() <= 0) {
            mCallback.LoginFail(mFlag, 42, Brasaria_GetResId.GetString(mContext, "brasaria_dialog_binding_binderror_1"));
            return;
        }

        message = Brasaria_GetResId.GetString(mContext, "brasaria_dialog_binding_binderror");
        JSONObject req = new JSONObject();
        try {
            req.put("interfaceId", "0008");
            req.put("tokenId", name);

            JSONObject cjson_userinfo = new JSONObject();
            cjson_userinfo.put("mobile", phone);
            cjson_userinfo.put("code", code);
            cjson_userinfo.put("password", password);

            cjson_userinfo.put("deviceUniqueID", "");
            cjson_userinfo.put("IDFA", "");
            cjson_userinfo.put("mac", Brasaria_Statics.mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_MAC));

            req.put("userInfo", cjson_userinfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        net_execute(req.toString());
    }

    /**
     * 绑定邮箱 /
     *
     * @param name
     * @param email
     * @param password
     */
    public void BingEmail(String name, String uid, String email, String password) {

        // Binds an email under interfaceId 0021 with action "0". Name, uid and email are required
        // (code 42); password is not checked, and a null password is left out of userInfo.
        mFlag = LOGINFLAG_BingEmail;
        eventKey = "BingEmail";
        if (!IsUrl()) {
            return;
        }

        if (name == null || name.length() <= 0 || uid == null || uid.length() <= 0 || email == null || email.length() <= 0) {
            mCallback.LoginFail(mFlag, 42, (Brasaria_GetResId.GetString(mContext, "brasaria_tip_paramserror")));
            return;
        }

        message = Brasaria_GetResId.GetString(mContext, "brasaria_tip_paramserror");

        JSONObject req = new JSONObject();
        try {
            req.put("interfaceId", "0021");// 绑定邮箱接口ID
            req.put("tokenId", name);
            req.put("action", "0");// 绑定邮箱方式

            JSONObject cjson_userinfo = new JSONObject();
            cjson_userinfo.put("email", email);
            cjson_userinfo.put("uId", uid);
            cjson_userinfo.put("password", password);

            cjson_userinfo.put("deviceUniqueID", "");
            cjson_userinfo.put("IDFA", "");
            cjson_userinfo.put("mac", Brasaria_Statics.mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_MAC));

            req.put("userInfo", cjson_userinfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        net_execute(req.toString());
    }

    /**
     * 修改密码
     */
    public void ChangePassword(String name, String uid, String password) {

        // Changes the password under interfaceId 0004; name, uid and the new password are
        // required, and a missing one fails with code 32.
        mFlag = LOGINFLAG_ChangePWD;
        eventKey = "ChangePassword";

        if (!IsUrl()) {
            return;
        }

        if (name == null || name.length() <= 0 || uid == null || uid.length() <= 0 || password == null || password.length() <= 0) {
            mCallback.LoginFail(mFlag, 32, (Brasaria_GetResId.GetString(mContext, "brasaria_tip_paramserror")));
            return;
        }

        message = Brasaria_GetResId.GetString(mContext, "brasaria_tip_paramserror");

        JSONObject req = new JSONObject();
        try {
            req.put("interfaceId", "0004");// 修改密码接口ID
            req.put("tokenId", name);

            JSONObject cjson_userinfo = new JSONObject();

            cjson_userinfo.put("newUserPwd", password);
            cjson_userinfo.put("uId", uid);

            cjson_userinfo.put("deviceUniqueID", "");
            cjson_userinfo.put("IDFA", "");
            cjson_userinfo.put("mac", Brasaria_Statics.mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_MAC));

            req.put("userInfo", cjson_userinfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        net_execute(req.toString());
    }

    /**
     * Binds an existing account under interfaceId 0006 (code 42 on missing input); on success
     * Response stores the reply's bindingMode.
     */
    public void BindAccount(String TokenId, String UserName, String UserPwd) {

        mFlag = LOGINFLAG_BingAccount;
        eventKey = "BindAccount";
        if (!IsUrl()) {
            return;
        }

        if ((TokenId == null) || (TokenId.length() <= 0)
                || (UserName == null) || (UserName.length() <= 0)
                || (UserPwd == null) || (UserPwd.length() <= 0)) {

            mCallback.LoginFail(mFlag, 42, (Brasaria_GetResId
                    .GetString(mContext, "brasaria_tip_paramserror")));
            return;
        }

        message = Brasaria_GetResId.GetString(mContext,
                "brasaria_tip_paramserror");
        JSONObject req = new JSONObject();
        try {

            req.put("interfaceId", "0006");
            req.put("tokenId", TokenId);

            JSONObject cjson_userinfo = new JSONObject();

            cjson_userinfo.put("username", UserName);
            cjson_userinfo.put("password", UserPwd);

            cjson_userinfo.put("deviceUniqueID", "");
            cjson_userinfo.put("IDFA", "");
            cjson_userinfo.put("mac",
                    Brasaria_Statics.mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_MAC));

            req.put("userInfo", cjson_userinfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        net_execute(req.toString());
    }

    /**
     * 解绑手机
     *
     * @param name
     * @param password
     * @param code
     */
    public void RidMobile(String name, String password, String code) {

        // Unbinds the phone under interfaceId 0009. Only name and password are checked (code 43);
        // a null code is left out of userInfo.
        mFlag = LOGINFLAG_RidMobile;
        eventKey = "RidMobile";
        if (!IsUrl()) {
            return;
        }

        if (name == null || name.length() <= 0 || password == null || password.length() <= 0) {
            mCallback.LoginFail(mFlag, 43, (Brasaria_GetResId.GetString(mContext, "brasaria_tip_paramserror")));
            return;
        }

        message = Brasaria_GetResId.GetString(mContext, "brasaria_tip_paramserror");

        JSONObject req = new JSONObject();
        try {
            req.put("interfaceId", "0009");
            req.put("tokenId", name);

            JSONObject cjson_userinfo = new JSONObject();
            cjson_userinfo.put("password", password);
            cjson_userinfo.put("code", code);

            cjson_userinfo.put("deviceUniqueID", "");
            cjson_userinfo.put("IDFA", "");
            cjson_userinfo.put("mac", Brasaria_Statics.mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_MAC));

            req.put("userInfo", cjson_userinfo);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        net_execute(req.toString());
    }

    /**
     * 更改手机 /
     */
    public void ChangeBingMobile(String name, String password, String code, String phone) {

        // Changes the bound phone under interfaceId 0010; Brasaria_Statics.IsNull checks the four
        // inputs and fails with code 43. The new number goes in as newMobile.
        mFlag = LOGINFLAG_ChangeBing;
        eventKey = "ChangeBingMobile";
        if (!IsUrl()) {
            return;
        }

        if (Brasaria_Statics.IsNull(name) || Brasaria_Statics.IsNull(password)
                || Brasaria_Statics.IsNull(code) || Brasaria_Statics.IsNull(phone)) {

            mCallback.LoginFail(mFlag, 43, (Brasaria_GetResId.GetString(mContext, "brasaria_tip_paramserror")));
            return;
        }

        message = Brasaria_GetResId.GetString(mContext, "brasaria_tip_paramserror");
        JSONObject req = new JSONObject();
        try {
            req.put("interfaceId", "0010");
            req.put("tokenId", name);

            JSONObject cjson_userinfo = new JSONObject();
            cjson_userinfo.put("newMobile", phone);
            cjson_userinfo.put("code", code);
            cjson_userinfo.put("password", password);

            cjson_userinfo.put("deviceUniqueID", "");
            cjson_userinfo.put("IDFA", "");
            cjson_userinfo.put("mac", Brasaria_Statics.mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_MAC));

            req.put("userInfo", cjson_userinfo);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        net_execute(req.toString());
    }

    /**
     * 验证手机验证码
     */
    public void Verify_PhoneCode(String TokenId, String Mobile, String code,
                                 String action) {

        // Verifies an SMS code under interfaceId 0027, with smsCode and action at top level.
        // Token, mobile and code are required (code 42); action is not checked.
        mFlag = LOGINFLAG_Verify_PhoneCode;
        eventKey = "Verify_PhoneCode";
        if (!IsUrl()) {
            return;
        }

        if ((TokenId == null) || (TokenId.length() <= 0)
                || (Mobile == null) || (Mobile.length() <= 0)
                || (code == null) || (code.length() <= 0)) {

            mCallback.LoginFail(mFlag, 42, (Brasaria_GetResId
                    .GetString(mContext, "brasaria_tip_paramserror")));
            return;
        }

        message = Brasaria_GetResId.GetString(mContext,
                "brasaria_tip_paramserror");
        JSONObject req = new JSONObject();
        try {
            req.put("interfaceId", "0027");
            req.put("tokenId", TokenId);

            req.put("action", action);

            req.put("smsCode", code);
            JSONObject cjson_userinfo = new JSONObject();
            cjson_userinfo.put("mobile", Mobile);

            cjson_userinfo.put("deviceUniqueID", "");
            cjson_userinfo.put("IDFA", "");
            cjson_userinfo.put("mac",
                    Brasaria_Statics.mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_MAC));
            req.put("userInfo", cjson_userinfo);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        net_execute(req.toString());
    }

    /**
     * 找回密码（用户名）
     *
     * @param name
     * @param userName
     */
    public void FindPwd(String name, String userName) {

        // Recovers a password by user name under interfaceId 0011; both inputs are required, and a
        // missing one fails with code 43.
        mFlag = LOGINFLAG_FindPwd;
        eventKey = "FindPwd";
        if (!IsUrl()) {
            return;
        }

        if (Brasaria_Statics.IsNull(name) || Brasaria_Statics.IsNull(userName)) {
            mCallback.LoginFail(mFlag, 43, (Brasaria_GetResId.GetString(mContext, "brasaria_tip_paramserror")));
            return;
        }

        message = Brasaria_GetResId.GetString(mContext, "brasaria_tip_paramserror");
        JSONObject req = new JSONObject();
        try {
            req.put("interfaceId", "0011");// 找回密码接口ID
            req.put("tokenId", name);

            JSONObject cjson_userinfo = new JSONObject();
            cjson_userinfo.put("username", userName);

            cjson_userinfo.put("deviceUniqueID", "");
            cjson_userinfo.put("IDFA", "");
            cjson_userinfo.put("mac", Brasaria_Statics.mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_MAC));

            req.put("userInfo", cjson_userinfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        net_execute(req.toString());
    }

    /**
     * Binds an existing account with an email under interfaceId 0040. All four inputs are required
     * (code 42), and it adds bindThirdParams the same way Login does.
     */
    public void BindAccount_tw(String nTOKeNid, String userName, String userPwd,
                               String email) {
        mFlag = LOGINFLAG_BingAccount_TW;
        eventKey = "BindAccount_tw";
        if (!IsUrl()) {
            return;
        }

        if ((nTOKeNid == null) || (nTOKeNid.length() <= 0)
                || (userName == null) || (userName.length() <= 0)
                || (userPwd == null) || (userPwd.length() <= 0)
                || (email == null) || (email.length() <= 0)) {

            mCallback.LoginFail(mFlag, 42, (Brasaria_GetResId
                    .GetString(mContext, "brasaria_tip_paramserror")));
            return;
        }

        message = Brasaria_GetResId.GetString(mContext,
                "brasaria_tip_paramserror");
        JSONObject req = new JSONObject();
        try {

            req.put("interfaceId", "0040");
            req.put("tokenId", nTOKeNid);

            JSONObject cjson_userinfo = new JSONObject();
            cjson_userinfo.put("username", userName);
            cjson_userinfo.put("password", userPwd);
            cjson_userinfo.put("deviceUniqueID", "");
            cjson_userinfo.put("email", email);
            cjson_userinfo.put("IDFA", "");

            cjson_userinfo.put("mac", Brasaria_Statics.mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_MAC));

            if (Brasaria_Statics.mHashMap_Pgs_Login != null) {
                JSONObject cjson_thirdparams = new JSONObject();
                String key = "";
                String val = "";
                for (Iterator<String> iter = Brasaria_Statics.mHashMap_Pgs_Login.keySet().iterator(); iter.hasNext(); ) {
                    key = iter.next();
                    val = Brasaria_Statics.mHashMap_Pgs_Login.get(key);
                    cjson_thirdparams.put(key, val);
                }
                req.put("bindThirdParams", cjson_thirdparams);
            }
            req.put("userInfo", cjson_userinfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        net_execute(req.toString());
    }

    /**
     * 获取用户名
     **/
    @SuppressLint("NewApi")
    public void GetUserName() {

        // Sends only interfaceId 0023, with no token, header or device fields; no input is
        // checked.
        mFlag = LOGINFLAG_GetUserName;
        eventKey = "GetUserName";
        if (!IsUrl()) {
            return;
        }

        message = Brasaria_GetResId.GetString(mContext,"brasaria_tip_paramserror");
        JSONObject req = new JSONObject();
        try {
            req.put("interfaceId", "0023");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        net_execute(req.toString());
    }

    /**
     * Created on the UI thread by the constructor and shared by all requests of this instance.
     */
    private Brasaria_Handler mBrasaria_Handler;

    /**
     * Only params[0] is used. Each call starts a new thread that blocks in GetData, then sets the
     * handler callback and posts the result. A null result is still posted, and Response turns it
     * into code -3.
     */
    private void net_execute(final String... params) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = GetData(params[0]);
                if (mBrasaria_Handler != null) {
                    // 发送消息
                    Message mMessage = new Message();
                    mMessage.obj = result;
                    mBrasaria_Handler
                            .setHandlerCallback(new Brasaria_Handler.Brasaria_HandlerCallBack() {

                                @Override
                                public void handlerCallBack(String result) {
                                    // Net_stop and mFlag are read when the message is handled, not
                                    // when the request was sent.
                                    if (!Net_stop)
                                        Response(result, mFlag);
                                }
                            });
                    mBrasaria_Handler.sendMessage(mMessage);
                }
            }

        }).start();
    }

    /**
     * Fields rather than locals because the UI-thread Runnable for reset 1200 reads them later; a
     * reply without these keys leaves the values from an earlier reply in place.
     */
    private String isConfigured;
    private String userId;

    /**
     * desc, status and reset are read in that order; if any is missing, the JSONException skips
     * the rest of the try, status and reset stay null, and control falls to the failure branch
     * with code -3.
     */
    private void Response(String result, int flag) {
        String reset = null;
        String isLogin = null;
        String userID = null;
        String loginType = null;
        JSONObject object = null;
        // A null or empty reply fails with code -3 and the no-data message.
        if (result != null && result.length() > 0) {

            try {
                object = new JSONObject(result);
                message = object.getString("desc");
                isLogin = object.getString("status");
                reset = object.getString("reset");
                if (object.has("isConfigured")) {
                    isConfigured = object.getString("isConfigured");
                }
                if (object.has("uid")) {
                    userId = object.getString("uid");
                    // Only a non-empty uid is written to the shared user info.
                    if (!Brasaria_Statics.IsNull(userId)) {
                        Brasaria_Entry_Model.getInstance().userInfo.setUserID(userId);
                    }
                }

                if (object.has("extendInfo")) {
                    // extendInfo is kept globally in Brasaria_Statics for other code to read.
                    Brasaria_Statics.ExtendInfo = object.getJSONObject("extendInfo");
                    Logs.i("info", "Response extendInfo = " + Brasaria_Statics.ExtendInfo.toString());
                }

                // 用户被冻结
                if ("1".equals(isLogin) && "1200".equals(reset)) {
                    // A frozen account (status "1", reset "1200") shows a dialog on the UI thread
                    // and returns, so neither LoginSuccess nor LoginFail is called for this
                    // request.
                    Brasaria_Entry_Model.mActivity.runOnUiThread(
                            new Runnable() {

                                @Override
                                public void run() {


                                    // The closure tip with a customer-service path is shown only
                                    // when isConfigured is "1" and a uid is known. For example,
                                    // isConfigured "0" or an empty uid leads to the exit-game tip
                                    // instead.
                                    if (Brasaria_Statics.IsNull(isConfigured)
                                            || !isConfigured.equals("1")
                                            || Brasaria_Statics.IsNull(userId)) {
                                        new Brasaria_Tip(
                                                mContext, true,
                                                Brasaria_GetResId
                                                        .GetString(
                                                                mContext,
                                                                "brasaria_tip_exitgame"),
                                                "", message,
                                                new Brasaria_Tip.OnTipClickListener() {
                                                    @Override
                                                    public void onClickConfirm() {
                                                        // Confirming the exit tip ends the game; cancelling
                                                        // it does nothing.
                                                        Brasaria_Statics.exitGame();
                                                    }

                                                    @Override
                                                    public void onClickCancel() {
                                                    }
                                                })
                                                .show();
                                    } else {
                                        String backMsg = Brasaria_GetResId
                                                .GetString(mContext,
                                                        "brasaria_account_closure_customer_service_msg");
                                        Brasaria_Account_Closure_Tip tip = new Brasaria_Account_Closure_Tip(mContext, true,
                                                "", backMsg, message,
                                                new Brasaria_Account_Closure_Tip.OnTipClickListener() {
                                                    @Override
                                                    public void onClickConfirm() {
                                                    }

                                                    @Override
                                                    public void onClickCancel() {
                                                        // Cancelling the closure tip stops the loading
                                                        // indicator and opens the service question page.
                                                        Brasaria_Loading.stop_Loading();
                                                        Brasaria_OpService_Entry.getInstance().EnterServiceQuestion();
                                                    }
                                                });
                                        tip.show();
                                    }
                                }
                            });
                    return;
                } else if ("1".equals(isLogin) && "1210".equals(reset)) {

                    // Status "1" with reset "1210" shows the delete-reminder dialog, which
                    // receives mCallback; this method returns without calling the callback itself.
                    Brasaria_Entry_Model.mActivity
                            .runOnUiThread(
                                    new Runnable() {

                                        @Override
                                        public void run() {

                                            Brasaria_BasePlay_DestoryReminderLoginAuthority mBrasaria_BasePlay_DestoryReminderLoginAuthority = new Brasaria_BasePlay_DestoryReminderLoginAuthority(
                                                    mContext, mCallback);
                                            mBrasaria_BasePlay_DestoryReminderLoginAuthority.show();
                                        }
                                    });

                    return;
                }

                else if ("0".equals(isLogin) && "1000".equals(reset)) {
                    // For login-type flags the reads below must all succeed to store bindingMode.
                    // If the reply lacks bindingMode, userID and loginType are already set and
                    // success is still reported below, but the binding mode is not stored.
                    if (Brasaria_LoginAuthority_Net.LOGINFLAG_Login == flag
                            || Brasaria_LoginAuthority_Net.LOGINFLAG_Regist == flag
                            || Brasaria_LoginAuthority_Net.LOGINFLAG_Regist_Quick == flag) {

                        userID = object.getString("tokenId");
                        loginType = object.getString("loginType");
                        String bping = object.getString("bindingMode");
                        Brasaria_Statics.Brasaria_Authority_BindingMode = bping;
                    }
                    //绑定
                    else if (Brasaria_LoginAuthority_Net.LOGINFLAG_BingAccount == flag || Brasaria_LoginAuthority_Net.LOGINFLAG_BingAccount_TW == flag) {
                        String bping = object.getString("bindingMode");
                        Brasaria_Statics.Brasaria_Authority_BindingMode = bping;
                    } else if (Brasaria_LoginAuthority_Net.LOGINFLAG_ValidatedCodes == flag) {
                        // An init type of 0 leaves userID null, so LoginSuccess gets a null token
                        // for the code request.
                        if (Brasaria_Entry_Model.getInstance().netInitData.getInitLoginAndRegistType() != 0) {
                            userID = object.getString("tokenId");
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // 成功下一步
            if ("0".equals(isLogin) && "1000".equals(reset)) {

                if (LOGINFLAG_Regist == flag || LOGINFLAG_Login == flag || LOGINFLAG_Regist_Quick == flag) {

                    Brasaria_Entry_Model.getInstance().userInfo.setIsBrasariaUser(true);// 用户记录

                    // Copies the base user fields from the reply into the shared user info before
                    // the heartbeat starts.
                    Brasaria_Entry_Model.getInstance().userInfo.praseToBaseInfo(object);
                    //开始心跳
                    Brasaria_Entry_Model.getInstance().mBrasaria_Account_HeartBeat.startHeartbeat();

                    // If this returns true, the method stops here, with no statistics sent and no
                    // LoginSuccess call.
                    if (Brasaria_Statics.recoverStateLoginAuthority(result, false, mCallback)) {
                        return;
                    }
                    // loginType "1" or "2" counts as a registration and "10" or "11" as a login;
                    // any other value sends neither event, but success is still reported.
                    if ("1".equals(loginType) || "2".equals(loginType)) {// 注册用户
                        Brasaria_Statistics_Entry.getInstance().sendAccountRegister();
                    } else if ("11".equals(loginType) || "10".equals(loginType)) {
                        Brasaria_Statistics_Entry.getInstance().sendAccountLogin();
                    }
                    mCallback.LoginSuccess(flag, userID, object);

                } else {
                    // Non-login flags get the full reply object; userID is null here except for
                    // the code request when the init type is not 0.
                    mCallback.LoginSuccess(flag, userID, object);
                }
            } else {
                try {
                    // The server's reset becomes the failure code; for example, status "1" with
                    // reset "1005" calls LoginFail(flag, 1005, desc). A null or non-numeric reset
                    // falls to -3.
                    mCallback.LoginFail(flag, Integer.parseInt(reset), message);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    mCallback.LoginFail(
                            flag,
                            -3,
                            Brasaria_GetResId.GetString(mContext,
                                    "brasaria_http_error_nodata"));
                }
            }

        } else {
            mCallback.LoginFail(flag, -3, Brasaria_GetResId.GetString(mContext,
                    "brasaria_http_error_nodata"));
        }
    }

    /**
     * The request JSON is DES-encrypted with SecretKey and sent as the jsonStr parameter together
     * with dk. The reply is decrypted with the same key. If decryption yields an empty string, the
     * raw reply is sent as log event "118" tagged with eventKey. Any exception is printed, and
     * whatever res holds at that point is returned.
     */
    private String GetData(String req) {

        String res = null;
        try {
            Logs.i("info", " GetDataGetDataGetData  new  ");
            // Despite its name, key holds the encrypted request body, not a key.
            String key = DK_CreateSecret.EncryptByDESFromStringKey(req, Brasaria_Statics.SecretKey);

            Logs.i("info", "GetData DecryptByDESFromStringKey  req length = " + (req != null ? req.length() : 0));
            res = go_http.Get_HttpString(Url, "jsonStr=" + key + "&dk=" + Brasaria_Statics.SecretDK, false, true, Brasaria_Statics.getHeader(), 0);

            if (res != null) {

                String reqBack = res;
                res = DK_CreateSecret.DecryptByDESFromStringKey(reqBack, Brasaria_Statics.SecretKey);
                // The raw reply is wrapped under "message" so it can be logged as a string.
                if (Brasaria_Statics.IsNull(res)) {
                    JSONObject mJsonObject = new JSONObject();
                    try {
                        mJsonObject.put("message", reqBack);
                    } catch (JSONException e) {
                    }
                    HashMap<String, Object> logValue = new HashMap<String, Object>();
                    logValue.put("eventKey", eventKey);
                    logValue.put("eventParams", mJsonObject.toString());
                    Logs.i("info logValue =", logValue.toString());
                    Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog("118", "sdk-act", logValue);
                }
            }

            Logs.i("info", "GetData DecryptByDESFromStringKey  res length = " + (res != null ? res.length() : 0));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * AsyncTask form of net_execute: GetData in the background, then Response with the same
     * Net_stop check. A cancelled task passes a null result, which Response reports as code -3.
     */
    private class ExecuteTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            return GetData(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            if (isCancelled()) {
                result = null;
            }
            if (!Net_stop) {
                Response(result, mFlag);
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * LoginSuccess receives the flag, the tokenId read from the reply (which may be null) and the
     * whole reply object. LoginFail receives the flag, a local code such as -2, -3, 12 or 42 or
     * the server's reset, and the message to show.
     */
    public interface Login_Net_callback {
        public void LoginSuccess(int flag, String token, JSONObject res);

        public void LoginFail(int flag, int reset, String desc);
    }

}
