/*
 * Acts as the single facade a game calls for SDK init, login, logout, account switch, payment,
 * user center, lifecycle forwarding and channel extensions, and hands most work to
 * Brasaria_Channels_Manage, Brasaria_Account_TW_Account and the statistics entry. State is shared
 * through static fields of Brasaria_Statics and the Brasaria_Entry_Model singleton, whose
 * mActivity every getInstance call overwrites. Brasaria_Init must run first: it builds the user,
 * game and net-init models, starts the network init request, and mInit_Net_callback then decides
 * from the privacy-protocol flags whether the protocol is shown before sensitive device info and
 * third-party channels are set up. Login, switch and protocol requests made before init data
 * arrives are parked by Brasaria_CheckLogin and resumed in initSuccess. Brasaria_Statics.IsExecute
 * serves as one busy flag shared by login, switch and payment requests.
 */
package brasaria.android.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.DeleteAccount.Brasaria_BasePlay_DeleteAccountRemind;
import brasaria.android.account.Brasaria_Account_GetDeviceUniqueId;
import brasaria.android.account.Brasaria_Account_HeartBeat;
import brasaria.android.account.Brasaria_Bind_Game;
import brasaria.android.channels.TW.Brasaria_Account_TW_Account;
import brasaria.android.channels.TW.Brasaria_Account_TW_BingDialog;
import brasaria.android.account.prompt.Brasaria_Prompt_Entry;
import brasaria.android.activitynotice.Brasaria_ActivityNotice;
import brasaria.android.analytics.Brasaria_Analytics_Channels_Manage;
import brasaria.android.c.Brasaria_CrashHandler;
import brasaria.android.callback.Brasaria_AccountBindListener;
import brasaria.android.callback.Brasaria_CallBackListener;
import brasaria.android.callback.Brasaria_DispatcherCallBack;
import brasaria.android.callback.Brasaria_GiftExchangeCallBack;
import brasaria.android.callback.Brasaria_PaymentCallBack;
import brasaria.android.callback.Brasaria_PushCallBack;
import brasaria.android.callback.Brasaria_SpreadsCallBack;
import brasaria.android.channels.Brasaria_Base_Charging;
import brasaria.android.channels.Brasaria_Channels_Manage;
import brasaria.android.configure.Brasaria_Configure;
import brasaria.android.helpshift.Brasaria_Base_HelpShift;
import brasaria.android.info.GameInfo;
import brasaria.android.info.NetInitData;
import brasaria.android.info.Brasaria_UserInfo;
import brasaria.android.logo.Brasaria_LogoScreen_Activity;
import brasaria.android.opservice.Brasaria_OpService_Entry;
import brasaria.android.push.Ourplam_Push_Entry;
import brasaria.android.sdkjni.brasaria_android_SdkJni;
import brasaria.android.statistics.Brasaria_Statistics_Entry;
import brasaria.android.uitls.Brasaria_LocaleUtils;
import brasaria.android.update.UpdateManager;
import brasaria.android.view.Brasaria_Exit;
import brasaria.android.view.Brasaria_Loading;
import brasaria.android.view.Brasaria_Tip;
import brasaria.android.view.Brasaria_TipDialog;
import brasaria.android.view.Brasaria_Toast;
import brasaria.android.view.Brasaria_WebView_Entry;
import brasaria.tools.android.http.Brasaria_Go_Http;
import brasaria.tools.android.logs.Logs;
import brasaria.tools.android.phoneinfo.DK_GetPhoneInfo;
import brasaria.tools.android.phoneinfo.Brasaria_AdvertisingIdClient;

public class Brasaria_Entry
{
	/**
	 * LoginFlag starts at 0, which is LOGINFLAG_BRASARIA, until a login sets it. Brasaria_Login
	 * and Brasaria_Login_SupportPreApi set it from the boolean that
	 * Brasaria_Channels_Manage.Login() returns: true gives LOGINFLAG_OTHER.
	 */
	public static final int LOGINFLAG_BRASARIA = 0;
	public static final int LOGINFLAG_OTHER = 1;
	/**
	 * Decides whether logout, user center and payment go to the Brasaria account flow or to the
	 * channel SDK.
	 */
	public static int LoginFlag;
	/**
	 * Created anew on each Brasaria_Init and null before the first one.
	 */
	public brasaria_android_SdkJni brasaria_jni;
	/**
	 * Called with Success or Fail(0) when the init request ran under the INIT_NET_PAY flag.
	 */
	private Init_NetFromPay_callback mInit_NetFromPay_callback;
	/**
	 * Built by initUpdateManager during Brasaria_Init. initSuccess runs the update check through
	 * it and Brasaria_onDestroy releases it.
	 */
	private UpdateManager mUpdateManager;
	/**
	 * The init request object created by Brasaria_Init. Brasaria_CheckLogin either restarts it
	 * with a new flag or changes the flag of the run in progress.
	 */
	private Brasaria_Init_Net mBrasaria_Init_Net;
	/**
	 * The lazily created singleton returned by getInstance.
	 */
	private static Brasaria_Entry mBrasaria_Entry;
	
	/**
	 * Saved by Brasaria_Login_SupportPreApi before its init check, so initSuccess can replay the
	 * same credential login once a deferred INIT_NET_LOGIN_USERINFO request completes.
	 */
	private String UserName, UserPwd;
	
	/**
	 * Loads the native library when the class is first used. Brasaria_Init calls into it through
	 * brasaria_android_SdkJni.
	 */
	static
	{
		// Exception and UnsatisfiedLinkError are both caught and dropped, so class initialisation
		// goes on even when the library cannot be loaded.
		try 
		{
			System.loadLibrary("brasaria_sdk_a");
			
		} 
		catch (Exception | UnsatisfiedLinkError e) 
		{
		}
	
		
	}
		
	/**
	 * Every call overwrites the shared Brasaria_Entry_Model.mActivity with the given activity,
	 * even when the instance already exists, so all later UI and context work uses the most recent
	 * caller's activity. The instance itself is created once, under the class lock, after a second
	 * null check.
	 */
	public static Brasaria_Entry getInstance(Activity mActivity)
	{
		Brasaria_Entry_Model.mActivity = mActivity;
		if (mBrasaria_Entry == null)
			synchronized (Brasaria_Entry.class) 
			{
				if (mBrasaria_Entry == null)
					mBrasaria_Entry = new Brasaria_Entry();
			}
			
		return mBrasaria_Entry;
		
	}

	
	/**
	 * Sets the global debug switch. Only enabling it shows a long toast with the
	 * brasaria_tip_pay_box string; disabling is silent.
	 */
	public void SetDebug(boolean UseDebug)
	{
		Brasaria_Statics.UseDebug = UseDebug;
		if(UseDebug)
		{
			Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_pay_box"), Toast.LENGTH_LONG);
		
		}
	}
	
	/**
	 * Toggles Logs.isShowLog, which controls the Logs calls used throughout this class. Only
	 * enabling it shows a toast.
	 */
	public void SetLogs(boolean UseLog)
	{
		Logs.isShowLog = UseLog;
		if(UseLog)
		{
			Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_setlog_true"), Toast.LENGTH_LONG);
		
		}
	}
	/**
	 * Only sets a static switch on Brasaria_TipDialog. Nothing is shown here.
	 */
	public void SetTipDialog(boolean isshow)
	{
		Brasaria_TipDialog.show=isshow;
	}
	
	private static final String TAG = "info";
	
	/**
	 * LoginType picks the action. A value of 3 only forwards a role level-up map to the channel
	 * spreads and changes neither the stored game info nor GameRoleLoginType. Any other value
	 * stores server and role fields and calls SendRoleInfo at the end. In between, 1 sends a
	 * role-register log, and 2 sends a role-login log and then runs the bind, inventory query,
	 * helpdesk user info and Firebase id steps.
	 */
	public void Brasaria_SetGameInfo(int LoginType,String gameServerName, String gameServerId,String rolename, String roleid,String rolelv, String roleviplv) {
		Logs.i(TAG, "Brasaria_SetGameInfo"+ ", gameservername == " + gameServerName+ ", gameserverid == " + gameServerId + ", rolename == "+ rolename + ", roleid == " + roleid + ", rolelv == "+ rolelv + ", roleviplv == " + roleviplv);
		
		// The level-up map uses the keys roleVipLv and serverName, while the log maps further down
		// use roleVipLevel. Channel code reading this map depends on these exact keys.
		if(LoginType==3)
		{
			
			HashMap<String, Object> mMapChannel_Spreads = new HashMap<String, Object>();
			mMapChannel_Spreads.put("roleId", roleid);
			mMapChannel_Spreads.put("roleName", rolename);
			mMapChannel_Spreads.put("roleLevel", rolelv);
			mMapChannel_Spreads.put("roleVipLv", roleviplv);
			mMapChannel_Spreads.put("serverId", gameServerId);
			mMapChannel_Spreads.put("serverName", gameServerName);
			// Goes through the HashMap overload of Brasaria_Channel_Spreads, which passes the map
			// and the "Channel_RoleLevelUp" name straight to Brasaria_Channels_Manage.
			getInstance(Brasaria_Entry_Model.mActivity).Brasaria_Channel_Spreads(mMapChannel_Spreads, "Channel_RoleLevelUp");
			
		}
		else
		{
			// Within this class, GameRoleLoginType is reset to 0 by Brasaria_Init and changed only
			// here, so the value 3 never reaches it.
			Brasaria_Statics.GameRoleLoginType = LoginType;
		
			Brasaria_Entry_Model.getInstance().mGameInfo.setGameServerName(gameServerName);
			Brasaria_Entry_Model.getInstance().mGameInfo.setGameServerId(gameServerId);
			Brasaria_Entry_Model.getInstance().mGameInfo.setRoleName(rolename);
			Brasaria_Entry_Model.getInstance().mGameInfo.setRoleId(roleid);
			Brasaria_Entry_Model.getInstance().mGameInfo.setRoleLv(rolelv);
			Brasaria_Entry_Model.getInstance().mGameInfo.setRoleVipLv(roleviplv);
			
			// The register and login logs carry only the role level and VIP level. Ids and names
			// go into mGameInfo just above.
			HashMap<String, Object> mMapGameInfo = new HashMap<String, Object>();
			try {
				mMapGameInfo.put("roleLevel", rolelv);
				mMapGameInfo.put("roleVipLevel", roleviplv);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (LoginType == 1)
			{
				
				getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog("6", "role-register", mMapGameInfo);
				
			}
			else if(LoginType == 2)
			{
				
				getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog("7", "role-login", mMapGameInfo);
				
				// The game info setters above have already run when the bind, inventory query and
				// helpdesk calls in this branch are made.
				new Brasaria_Bind_Game(Brasaria_Entry_Model.mActivity).bindGame();
				// A single string argument resolves to the varargs overload, whose special names
				// do not include "QueryInventoryPurchase", so it reaches
				// Brasaria_Channels_Manage.Channel_Spreads.
				getInstance(Brasaria_Entry_Model.mActivity).Brasaria_Channel_Spreads("QueryInventoryPurchase");
				// User id and name come from the userInfo of the current login. The role and
				// server values are the ones just passed in.
				Brasaria_Base_HelpShift.setUserInfoForHelpShift(Brasaria_Entry_Model.getInstance().userInfo.getUserID(), Brasaria_Entry_Model.getInstance().userInfo.getUserName(), roleid, gameServerId, roleviplv, rolename);
				
				// The Firebase app instance id is sent as an extra role-act log, carried in the
				// detail field, only when it is not empty.
				String appInstanceId= Brasaria_Statics.getFirebaseAppInstanceId();
				Log.i("brasaria_msg", "gameinfo appInstanceId ="+appInstanceId);
				if(!Brasaria_Statics.IsNull(appInstanceId))
				{
					HashMap<String, Object> mMapFirebaseInfo = new HashMap<String, Object>();
					try {
						mMapFirebaseInfo.put("roleLevel", rolelv);
						mMapFirebaseInfo.put("roleVipLevel", roleviplv);
						mMapFirebaseInfo.put("actId", "track_firebase_app_instance_id");
						mMapFirebaseInfo.put("actName", "track_firebase_app_instance_id");
						mMapFirebaseInfo.put("detail", appInstanceId);
					
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog("1003", "role-act", mMapFirebaseInfo);
					
				}
				
			}
			
			// Reached for every LoginType except 3, including 0 and values with no branch above.
			Brasaria_Channels_Manage.getInstance().SendRoleInfo(LoginType, gameServerId, roleid, rolename);
		}
		
	}
	
	/**
	 * Must run before the other entry points, because it creates the userInfo, mGameInfo and
	 * netInitData objects they dereference. A null callback returns before any state changes. The
	 * order matters: models are created, the native signer yields the public key before
	 * UpdateSecretKey is called, phone info is gathered before statistics start and the SdkOpen
	 * log, and the init request starts before protocolSwitch decides whether third-party channels
	 * start now.
	 */
	public void Brasaria_Init(String gid,String defaultGameVersion,String defaultResVersion, Brasaria_CallBackListener CallBackListener) 
	{
		if(CallBackListener == null)
		{
			Logs.e(TAG, "Brasaria_Init  mCallBackListener == null");
			return;
		}
		
		// Runs only on Android 9 (API 28) and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
			Brasaria_Statics.closeAndroidPDialog();
        }
		
		// One UUID per init. loginUUID and payUUID are created later, one per login attempt and
		// one per payment.
		Brasaria_Statics.launchUUID = UUID.randomUUID().toString();
		Log.i("msg","launchUUID == "+Brasaria_Statics.launchUUID);
	
		// The gid is stored statically on GameInfo, not in the mGameInfo instance created below,
		// so it survives a later model reset.
		GameInfo.GameType = gid;
		// Clears the role login type and the busy flag, so a repeated Brasaria_Init does not
		// inherit a request still marked as running.
		Brasaria_Statics.GameRoleLoginType = 0;
		Brasaria_Statics.IsExecute = false;
		Brasaria_Statics.mCallBackListener = CallBackListener;
		// Replaces any earlier user and game info, so a second init drops the previously logged-in
		// user.
		Brasaria_Entry_Model.getInstance().userInfo = new Brasaria_UserInfo();
		Brasaria_Entry_Model.getInstance().mGameInfo = new GameInfo();
		
		Brasaria_Entry_Model.getInstance().mGameInfo.setGameResVersion(defaultResVersion);
		// The installed app's version name replaces defaultGameVersion unless it is empty. For
		// example, " 1.2.0 " is trimmed to "1.2.0" and used, while an empty result keeps the
		// passed default.
		String VersionName = Brasaria_Statics.getAppVersion(Brasaria_Entry_Model.mActivity).trim();
		if(!Brasaria_Statics.IsNull(VersionName))
			defaultGameVersion = VersionName;
		
		Brasaria_Entry_Model.getInstance().mGameInfo.setGameVersion(defaultGameVersion);
		Brasaria_Entry_Model.getInstance().netInitData = new NetInitData();
			
		Brasaria_Entry_Model.getInstance().mBrasaria_Account_HeartBeat = new Brasaria_Account_HeartBeat();

		// RunSign is called before getPublicKey, and the key is stored in Brasaria_Statics before
		// UpdateSecretKey is called.
		brasaria_jni = new brasaria_android_SdkJni();
		brasaria_jni.RunSign(Brasaria_Entry_Model.mActivity.getApplicationContext());
		Brasaria_Statics.Brasaria_PublicKey = brasaria_jni.getPublicKey();
		Brasaria_Statics.UpdateSecretKey();
		
		// A new UdId is generated only when none is present, so later inits reuse the existing
		// one.
		if(Brasaria_Statics.IsNull(Brasaria_Statics.getNewUdId()))
			Brasaria_Statics.setNewUdId();
		
		// Only the non-sensitive fields are collected here. IMEI, IMSI, MAC, phone number, Android
		// id and the rest are added by setSensitivePhoneInfo only once the prompt flag allows it.
		// The UA entry is filled with the phone model value.
		Brasaria_Statics.mMapPhoneInfo = new HashMap<>();
		Brasaria_Statics.mMapPhoneInfo.put(Brasaria_Statics.mPhoneInfo_AndroidVersion,DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).getAndroidVersion());
		Brasaria_Statics.mMapPhoneInfo.put(Brasaria_Statics.mPhoneInfo_DeviceType, DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).getDeviceType());
		Brasaria_Statics.mMapPhoneInfo.put(Brasaria_Statics.mPhoneInfo_FirmwareOS, DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).getFirmwareOS());
		Brasaria_Statics.mMapPhoneInfo.put(Brasaria_Statics.mPhoneInfo_PhoneBrand, DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).getPhoneBrand());
		Brasaria_Statics.mMapPhoneInfo.put(Brasaria_Statics.mPhoneInfo_PhoneModel, DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).getPhoneModel());
		Brasaria_Statics.mMapPhoneInfo.put(Brasaria_Statics.mPhoneInfo_SimType, DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).getSimType());
		Brasaria_Statics.mMapPhoneInfo.put(Brasaria_Statics.mPhoneInfo_UA, DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).getPhoneModel());
		Brasaria_Statics.mMapPhoneInfo.put(Brasaria_Statics.mPhoneInfo_NewUdId, Brasaria_Statics.getNewUdId());

		Logs.i(TAG, "init CheckPromptFlag ="+ Brasaria_Statics.CheckPromptFlag());
		// With CheckPromptFlag "0", sensitive info is read right away. Otherwise it waits until a
		// protocol callback in mInit_Net_callback, or the no-url branch there, calls
		// setSensitivePhoneInfo.
		if (Brasaria_Statics.CheckPromptFlag().equals("0")) {
			setSensitivePhoneInfo();
		}
		
		Brasaria_Entry_Model.getInstance().parseLocalData();
		Brasaria_Configure.getInstance().parseConfigureFiles();
		Brasaria_CrashHandler.getInstance().init(Brasaria_Entry_Model.mActivity);	
		
		initUpdateManager();
		
		Brasaria_Statistics_Entry.getInstance().initStatisticsLog(Brasaria_Entry_Model.mActivity);	
		
		// Logs an SdkOpen event under event id "118", the same id every sdk-act log in this class
		// uses.
		HashMap<String, Object> mMapGameInfo = new HashMap<String, Object>();
		mMapGameInfo.put("eventKey","SdkOpen");
		mMapGameInfo.put("eventParams","");
		Logs.i(TAG,"sdk-act logValue ="+mMapGameInfo.toString());
		getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog("118", "sdk-act", mMapGameInfo);
		
		// The request starts with INIT_NET_INIT. Its result goes to mInit_Net_callback carrying
		// the request's current flag, which Brasaria_CheckLogin may have changed with setflag in
		// the meantime.
		mBrasaria_Init_Net = new Brasaria_Init_Net(mInit_Net_callback);
		mBrasaria_Init_Net.start(Brasaria_Init_Net.INIT_NET_INIT);
		
		// With protocolSwitch empty or "0", no protocol is needed: channels start now and "4" is
		// reported. With the switch on, channels start now only when the stored prompt flag is
		// "1", which is reported as "1". Otherwise nothing starts here and the init callback
		// decides later.
		String protocolSwitch = Brasaria_Statics.get_cfg_value("protocolSwitch");
		if(Brasaria_Statics.IsNull(protocolSwitch) || protocolSwitch.equals("0"))
		{
			initThirdChannel();
			Brasaria_Analytics_Channels_Manage.getInstance().Channel_Spreads("firebase_SetConsent", "1");	
			if(Brasaria_Statics.mSpreadsCallBack != null)
				Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("OpenPrivacyProtocol", "4");	
		}
		else
		{
			// Only the exact string "1" counts as already accepted in this branch.
			String promptFlag = Brasaria_Prompt_Entry.getInstance().ReadPromptlFlag();
			
			if(promptFlag.equals("1"))
			{
				initThirdChannel();
				
				Logs.i(TAG, "init Channel_Spreads firebase_SetConsent");
				Brasaria_Analytics_Channels_Manage.getInstance().Channel_Spreads("firebase_SetConsent", "1");	
				if(Brasaria_Statics.mSpreadsCallBack != null)
					Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("OpenPrivacyProtocol", "1");	
			}
			
		}
		
		
	}
	
	/**
	 * Starts analytics, push, the Adjust and AppsFlyer checks, the channel manager and the
	 * helpdesk, in that order. It is called from Brasaria_Init and from the protocol callbacks, so
	 * depending on the stored flags it can run more than once in a session.
	 */
	public void initThirdChannel()
	{
		Brasaria_Analytics_Channels_Manage.getInstance().init();
		Ourplam_Push_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_Init();
		Brasaria_Statics.CheckAdjust();
		Brasaria_Statics.CheckAppsflyer();
		Brasaria_Channels_Manage.getInstance().init();
		Brasaria_Base_HelpShift.init_HelpShift(Brasaria_Entry_Model.mActivity);
	}
	
	
	
	
	/**
	 * Adds the consent-gated device fields to the shared mMapPhoneInfo. Thinking analytics is
	 * initialised first so its distinct id can be read as the last field. It is called from
	 * Brasaria_Init when CheckPromptFlag is "0" and from the protocol callbacks once consent is
	 * given or no protocol url exists.
	 */
	private void setSensitivePhoneInfo() {
		Brasaria_Statics.thinkinganalytics_init(Brasaria_Entry_Model.mActivity);
		Brasaria_Statics.mMapPhoneInfo.put(Brasaria_Statics.mPhoneInfo_IMEI,DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).getPhoneIMEI());
		Brasaria_Statics.mMapPhoneInfo.put(Brasaria_Statics.mPhoneInfo_IMSI,DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).getPhoneIMSI());
		Brasaria_Statics.mMapPhoneInfo.put(Brasaria_Statics.mPhoneInfo_MAC,DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).getPhoneMAC());
		Brasaria_Statics.mMapPhoneInfo.put(Brasaria_Statics.mPhoneInfo_PhoneNumber,DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).getPhoneNumber());
		Brasaria_Statics.mMapPhoneInfo.put(Brasaria_Statics.mPhoneInfo_UdId, DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).getDeviceUdid());
		Brasaria_Statics.mMapPhoneInfo.put(Brasaria_Statics.mPhoneInfo_ScreenSize, DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).getScreenSize());
		Brasaria_Statics.mMapPhoneInfo.put(Brasaria_Statics.mPhoneInfo_AndroidID, DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).getAndroidId());
		Brasaria_Statics.mMapPhoneInfo.put(Brasaria_Statics.mPhoneInfo_NEWMAC, DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity).getNewMac());
		Brasaria_Statics.mMapPhoneInfo.put(Brasaria_Statics.mPhoneInfo_DistinctId, Brasaria_Statics.thinkinganalytics_getDistinctId());
		
		// The advertising id lookup blocks, so it runs off the calling thread
		new Thread(new Runnable() 
		{
			
			@Override
			public void run() 
			{
				try 
				{
					// The advertising id lands in the shared map only after this thread finishes,
					// and never if the lookup throws. initSuccess therefore polls for that key
					// instead of reading it once.
					final String id = Brasaria_AdvertisingIdClient.getAdvertisingIdInfo(Brasaria_Entry_Model.mActivity).getId();
					Logs.i(TAG,"advertisingId" + id);
					
					Brasaria_Statics.mMapPhoneInfo.put(Brasaria_Statics.mPhoneInfo_UserAdvID, id);
					
					
				} 
				catch (Exception e)
				{
					
					e.printStackTrace();
				}				
			}
		}).start();
		
	}
	
	
	
	

	/**
	 * The update manager's only callback is exit, which is forwarded to the game's
	 * Brasaria_ExitGame when a listener is set.
	 */
	private void initUpdateManager()
	{
		mUpdateManager = new UpdateManager(Brasaria_Entry_Model.mActivity, new UpdateManager.UpdateCallback() 
		{
			
			@Override
			public void exit()
			{
				if(Brasaria_Statics.mCallBackListener != null)
				{
					Brasaria_Statics.mCallBackListener.Brasaria_ExitGame();	
				}
			}
		});
		
	}
	
	
	/**
	 * Runs after the init response, and the protocol step where one applies, has been handled. It
	 * checks for updates, sends init statistics from a background thread, replays pending channel
	 * orders and requests the device unique id. Finally it resumes whichever request flag the init
	 * run carried.
	 */
	private void initSuccess(final int flag)
	{
		// The update check url is the server-sent user url with Brasaria_Statics.Account_url
		// appended.
		mUpdateManager.checkUpdate(Brasaria_Entry_Model.getInstance().netInitData.getUser_url() + Brasaria_Statics.Account_url);
		Logs.i(TAG, "start netInitStatistics  flag = " + flag);
		// When Checkhuawei() is true, the advertising-id wait is skipped and the statistics go out
		// after a fixed one-second sleep.
		if(!Brasaria_Statics.Checkhuawei())
		{
	
			// Waits up to ten seconds for the advertising id before sending the init statistics
			new Thread(new Runnable() 
			{	
				@Override
				public void run() 
				{
					try 
					{
						// Checks once per second after each sleep. For example, if the id arrives
						// 3.5 s after the thread starts, the check after the fourth sleep (i = 3)
						// finds it, sends and breaks. The fallback below then sees a non-empty id
						// and does not send again.
						for(int i=0;i<10;i++)
						{
							Thread.sleep(1000);
							if(!Brasaria_Statics.IsNull(Brasaria_Statics.mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_UserAdvID)))
							{
								Logs.i(TAG,"test adid i ="+i +",adid ="+Brasaria_Statics.mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_UserAdvID));
								Brasaria_Statistics_Entry.getInstance().SendInitStatistics(Brasaria_Entry_Model.getInstance().netInitData.getStatistics_url());	
								break;
								
							}
						}
						
						if(Brasaria_Statics.IsNull(Brasaria_Statics.mMapPhoneInfo.get(Brasaria_Statics.mPhoneInfo_UserAdvID)))
						{
							Brasaria_Statistics_Entry.getInstance().SendInitStatistics(Brasaria_Entry_Model.getInstance().netInitData.getStatistics_url());	
						}
					
						
					} 
					catch (Exception e) 
					{
						
						// Any exception, including an interrupt during a sleep, still sends the
						// init statistics once from here.
						Logs.e(TAG,"test advid e ="+e);
						Brasaria_Statistics_Entry.getInstance().SendInitStatistics(Brasaria_Entry_Model.getInstance().netInitData.getStatistics_url());	
					}
					
					
				}
			}).start();
		}
		else
		{
			// Even when the one-second sleep is interrupted, the catch still sends the statistics,
			// so this branch sends once either way.
			new Thread(new Runnable() 
			{
				@Override
				public void run() 
				{
					try 
					{
						Thread.sleep(1000);
						Brasaria_Statistics_Entry.getInstance().SendInitStatistics(Brasaria_Entry_Model.getInstance().netInitData.getStatistics_url());
					} 
					catch (Exception e) 
					{
						
						Brasaria_Statistics_Entry.getInstance().SendInitStatistics(Brasaria_Entry_Model.getInstance().netInitData.getStatistics_url());	
					}
				}
			}).start();
		}
		
		// Runs on the calling thread right after the statistics thread is started, without waiting
		// for it.
		Brasaria_Channels_Manage.getInstance().Channel_ReplaceOrder();
		new Brasaria_Account_GetDeviceUniqueId(Brasaria_Entry_Model.mActivity).GetDeviceUniqueId();
		// INIT_NET_PAY is tested on its own, and the login, credential-login, switch and privacy
		// flags are tested in one chain after it. A flag matching none of them resumes nothing
		// beyond the steps above.
		if (flag == Brasaria_Init_Net.INIT_NET_PAY)
		{
			Brasaria_Loading.stop_Loading();
			// Every resumed branch clears IsExecute before calling back in, because Brasaria_Login,
			// Brasaria_Login_SupportPreApi and Brasaria_SwitchAccount all go through
			// Brasaria_CheckLogin again and would be refused while the flag is still set.
			Brasaria_Statics. IsExecute = false;
			mInit_NetFromPay_callback.Success();
			
		}
		
		if (flag == Brasaria_Init_Net.INIT_NET_LOGIN)
		{
			Brasaria_Loading.stop_Loading();
			Brasaria_Statics. IsExecute = false;
			// Brasaria_Login goes through Brasaria_CheckLogin again, which lets it proceed only if
			// the user url is filled in by now.
			Brasaria_Login();
			
		}
		else if(flag == Brasaria_Init_Net.INIT_NET_LOGIN_USERINFO)
		{
			Brasaria_Loading.stop_Loading();
			Brasaria_Statics. IsExecute = false;
			// Replays the credential login with the name and password saved when it was first
			// requested.
			Brasaria_Login_SupportPreApi(UserName,UserPwd);
		}
		else if(flag == Brasaria_Init_Net.INIT_NET_SwittchLogin)
		{
			Brasaria_Loading.stop_Loading();
			Brasaria_Statics. IsExecute = false;
			Brasaria_SwitchAccount();
		}	
		else if(flag == Brasaria_Init_Net.INIT_NET_PrivacyProtocol)
		{
			// The protocol itself is asked for by the init callback; only the wait ends here.
			Brasaria_Loading.stop_Loading();
			Brasaria_Statics. IsExecute = false;
		}
	}
	/**
	 * Receives the init request's result. On success, a getPromptFlag of "0" goes straight to
	 * initSuccess. Any other value first shows the privacy protocol on the UI thread, and
	 * initSuccess then runs from its callback whether the user accepts or declines.
	 */
	private Brasaria_Init_Net.Init_Net_callback mInit_Net_callback = new Brasaria_Init_Net.Init_Net_callback() 
	{
		
		@Override
		public void InitSuccess(final int flag)
		{
			if(getPromptFlag().equals("0"))
			{
				initSuccess(flag);
			} 
			else 
			{
				Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						// Without a server protocol url, consent is treated as given: sensitive
						// info, channels and initSuccess run, and "1" is reported.
						if (Brasaria_Entry_Model.getInstance().netInitData != null && !Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().netInitData.getProtocolUrl()))
						{
							String url = Brasaria_Entry_Model.getInstance().netInitData.getProtocolUrl();
							Logs.i(TAG, "init success url = " + url);
							// Opened with mode "0" and the server url here. InitFail opens it with
							// mode "1" and the protocolUrl from local configuration instead.
							Brasaria_Prompt_Entry.getInstance().openPrivacyProtocol(url, "0", new Brasaria_Prompt_Entry.Prompt_Open_callback() 
							{
								@Override
								public void OpenSuccess(int result)
								{
									// Consent-gated setup runs before initSuccess, so the resumed
									// login or pay request starts after the channel manager's init
									// call.
									setSensitivePhoneInfo();	
									initThirdChannel();
									initSuccess(flag);
									
									Brasaria_Analytics_Channels_Manage.getInstance().Channel_Spreads("firebase_SetConsent", "1");	
									// A result of 0 is reported as "0". Any other accepted result
									// is reported as "3".
									if(result == 0)
									{
										if (Brasaria_Statics.mSpreadsCallBack != null)
											Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("OpenPrivacyProtocol", "0");
									}
									else
									{
										if (Brasaria_Statics.mSpreadsCallBack != null)
											Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("OpenPrivacyProtocol", "3");
									}
									
								}

								@Override
								public void OpenFail(int result)
								{
									// Declining still completes init but skips sensitive info and
									// third-party channels, and "2" is reported.
									initSuccess(flag);
									if (Brasaria_Statics.mSpreadsCallBack != null)
										Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("OpenPrivacyProtocol", "2");
								}
							});
						} 
						else
						{
							setSensitivePhoneInfo();	
							initThirdChannel();
							initSuccess(flag);
							Brasaria_Analytics_Channels_Manage.getInstance().Channel_Spreads("firebase_SetConsent", "1");	
							if (Brasaria_Statics.mSpreadsCallBack != null)
								Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("OpenPrivacyProtocol", "1");
						}
					}
				});
			}
		}
		
		// Releases whichever request was waiting: the busy flag is cleared where a request held
		// it, loading is hidden, and the requester is told of the failure in its own way. A plain
		// init failure, with a flag matching none of these, may still show the protocol from local
		// configuration, so consent can be collected without the server response.
		@Override
		public void InitFail(int flag)
		{
			Logs.e(TAG, "start netInitData  response == null  flag = " + flag);
			if (flag ==  Brasaria_Init_Net.INIT_NET_LOGIN || flag == Brasaria_Init_Net.INIT_NET_LOGIN_USERINFO)
			{
				Brasaria_Statics. IsExecute = false;
				Brasaria_Loading.stop_Loading();
				Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity,Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_net_login_fail"), Toast.LENGTH_SHORT);
				Brasaria_Statics.LoginFail(0, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_LoginFail_Init_Fail"));
			}
			else if(flag == Brasaria_Init_Net.INIT_NET_PAY)
			{
				Brasaria_Statics. IsExecute = false;
				Brasaria_Loading.stop_Loading();
				Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_gw_chargfail"), Toast.LENGTH_SHORT);
				mInit_NetFromPay_callback.Fail(0);
			}
			else if(flag == Brasaria_Init_Net.INIT_NET_SwittchLogin)
			{
				Brasaria_Statics. IsExecute = false;
				Brasaria_Loading.stop_Loading();
				Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_net_login_fail"), Toast.LENGTH_SHORT);
				// mCallBackListener is set by Brasaria_Init, which returns early when it is null,
				// so here it holds the game's listener.
				Brasaria_Statics.mCallBackListener.Brasaria_SwitchingAccount(false, null, null);
				
			}
			else if(flag == Brasaria_Init_Net.INIT_NET_PrivacyProtocol)
			{
				Brasaria_Statics. IsExecute = false;
				Brasaria_Loading.stop_Loading();
			}
			else 
			{
				Brasaria_Loading.stop_Loading();
				
				// Shown only when getPromptFlag is not "0" and the stored prompt flag is exactly
				// "0". In every other case a failed plain init shows nothing.
				if(!getPromptFlag().equals("0") && Brasaria_Prompt_Entry.getInstance().ReadPromptlFlag().equals("0"))
				{
					Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() 
					{
						@Override
						public void run() 
						{
							String url = Brasaria_Statics.get_cfg_value("protocolUrl");
							Logs.i(TAG, "init fail url = " + url);
							Brasaria_Prompt_Entry.getInstance().openPrivacyProtocol(url, "1", new Brasaria_Prompt_Entry.Prompt_Open_callback() 
							{
								@Override
								public void OpenSuccess(int result)
								{
									
									// initSuccess is not called here because init failed. Only the
									// consent-gated setup and the report run.
									setSensitivePhoneInfo();	
									initThirdChannel();
									Brasaria_Analytics_Channels_Manage.getInstance().Channel_Spreads("firebase_SetConsent", "1");	
									if (Brasaria_Statics.mSpreadsCallBack != null)
										Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("OpenPrivacyProtocol", "0");
									
								}

								@Override
								public void OpenFail(int result)
								{

									if (Brasaria_Statics.mSpreadsCallBack != null)
										Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("OpenPrivacyProtocol", "2");
								}
							});
						}
					});
				
				}
				
			}
		}
	};
	
	
	/**
	 * Logs in with a given name and password on the UI thread. The credentials are stored before
	 * the init check, so a login deferred until init completes can be replayed by initSuccess with
	 * the same values.
	 */
	public void Brasaria_Login_SupportPreApi(final String name, final String pwd)
	{
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() 
		{

			@Override
			public void run()
			{
				UserName = name;
				UserPwd = pwd;
				
				if(!Brasaria_CheckLogin(Brasaria_Init_Net.INIT_NET_LOGIN_USERINFO))
					return;
				
				// A true return from the channel manager's Login() means the channel takes the
				// login, and LoginFlag becomes LOGINFLAG_OTHER. Otherwise the Brasaria account
				// login runs with the given credentials.
				if(Brasaria_Channels_Manage.getInstance().Login())
				{
					LoginFlag=LOGINFLAG_OTHER;
				}
				else
				{
					LoginFlag=LOGINFLAG_BRASARIA;
					Brasaria_Account_TW_Account.Login(Brasaria_Entry_Model.mActivity, name, pwd);
				}
				
			}
		});
		
		
	}
	
	// Returns false while another request runs or the init request has not delivered the user url yet
	private boolean Brasaria_CheckLogin(int INIT_NET_LOGIN_TYPE)
	{
		
		if (Brasaria_Statics.IsExecute)
		{
			Logs.i(TAG, "Brasaria_Login IsExecute == true");
			return false;
		}
		// The flag is set before the url check. On the false return below it stays set until
		// initSuccess or InitFail clears it for the deferred request.
		Brasaria_Statics.IsExecute = true;
		if(Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().netInitData.getUser_url()))
		{
			Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_loading"), false);
			
			// While the Brasaria_Init request is still running, only its flag is switched to this
			// request type, so its result resumes this request. A second request in the meantime
			// is refused above because IsExecute is already set.
			if (!mBrasaria_Init_Net.getStart_Stype())
				mBrasaria_Init_Net.start(INIT_NET_LOGIN_TYPE);
			else
				mBrasaria_Init_Net.setflag(INIT_NET_LOGIN_TYPE);
				
			
				return false;
		}
		return true;
		
	}
	
	/**
	 * Flow: update guard, then on the UI thread the busy and init check, an optional exit-game
	 * tip, a BaseLoginStart log with a fresh loginUUID, and finally either the channel login or
	 * the Brasaria account login.
	 */
	public void Brasaria_Login()
	{
		
		// During an update the login is only recorded in Brasaria_IsUpdate_Login, and nothing else
		// happens here.
		if(Brasaria_Statics.Brasaria_IsUpdate)
		{
			Logs.i(TAG, "Brasaria_Login Brasaria_IsUpdate == true");
			Brasaria_Statics.Brasaria_IsUpdate_Login=true;
			return;
			
		}
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable()
		{
			
			@Override
			public void run() 
			{
				if(!Brasaria_CheckLogin(Brasaria_Init_Net.INIT_NET_LOGIN))
					return;
				
				// When the init data asks for it, a tip is shown instead of logging in. Confirming
				// exits the game and cancelling does nothing.
				if(Brasaria_Entry_Model.getInstance().netInitData.getTipExitGame())
				{
					new Brasaria_Tip(Brasaria_Entry_Model.mActivity, true, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_exitgame"), null,
							Brasaria_Entry_Model.getInstance().netInitData.getTipExitGameText(), new Brasaria_Tip.OnTipClickListener() 
							{
					
								@Override
								public void onClickConfirm()
								{
									Brasaria_Statics.exitGame();
								}
								
								@Override
								public void onClickCancel() 
								{
								}
							}).show();
					return;
				}
				
				// A new loginUUID for each login attempt. Every pay log in Brasaria_Pay_FormSdk
				// also carries it next to the payUUID.
				Brasaria_Statics.loginUUID = UUID.randomUUID().toString();
				Log.i("msg","loginUUID == "+Brasaria_Statics.loginUUID);
				try 
			    { 
					JSONObject msgObj=new JSONObject();
					msgObj.put("message", "base sdk login start");	
					msgObj.put("loginUUID", Brasaria_Statics.loginUUID);
					
					HashMap<String, Object> mMapLog = new HashMap<String, Object>();
					mMapLog.put("eventKey","BaseLoginStart");
					mMapLog.put("eventParams",msgObj.toString());
					
					getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog("118", "sdk-act", mMapLog);
					
			    }
				catch (Exception e1) 
				{
					e1.printStackTrace();
				}
				
				if (Brasaria_Channels_Manage.getInstance().Login())
				{
					LoginFlag = LOGINFLAG_OTHER;
					
				}
				else
				{
					// Only the Brasaria account path clears the busy flag here. A channel login
					// leaves it as set by Brasaria_CheckLogin.
					Brasaria_Statics. IsExecute = false;
					LoginFlag = LOGINFLAG_BRASARIA;
					Brasaria_Account_TW_Account.Login();
					
				}
			}
		});
		
		
	}
	
	/**
	 * Routes by the LoginFlag of the most recent login. With no login yet, LoginFlag is 0 and the
	 * Brasaria account logout runs.
	 */
	public void Brasaria_Logout()
	{
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable()
		{
			
			@Override
			public void run() 
			{
				if (LoginFlag == LOGINFLAG_BRASARIA)
				{
					Brasaria_Account_TW_Account.logout();
				}
				else
				{
					Brasaria_Channels_Manage.getInstance().logout();
				}
				
				
			}
		});
		
		
	}
	
	/**
	 * Stores the two levels on mGameInfo and delegates to the nine-argument Brasaria_Pay, which
	 * performs the bind check and starts the order.
	 */
	public void Brasaria_Pay(String pbid, String cash, String currency,String pronane, String procount, String prodes, String Gameurl,String ExtendParams, Brasaria_PaymentCallBack mChargingResult ,String roleLv, String roleVipLv)
	{
			
		Brasaria_Entry_Model.getInstance().mGameInfo.setRoleLv(roleLv);
		Brasaria_Entry_Model.getInstance().mGameInfo.setRoleVipLv(roleVipLv);
			
		Brasaria_Pay( pbid,  cash,  currency,  pronane,  procount,  prodes,Gameurl,ExtendParams,mChargingResult);		
			
	}
	
	/**
	 * Lets the caller supply the user, server and role ids that Brasaria_Pay_FormSdk checks before
	 * it requests an order.
	 */
	public void Brasaria_Pay(String pbid, String cash, String currency,String pronane, String procount, String prodes, String Gameurl,String ExtendParams, Brasaria_PaymentCallBack mChargingResult ,String roleLv, String roleVipLv , String useid, String serverid, String roleid)
	{
		
		// Passed ids only fill values that are still empty, so ids set by login or
		// Brasaria_SetGameInfo are never overwritten. Levels are always overwritten.
		if(Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().userInfo.getUserID()))
			Brasaria_Entry_Model.getInstance().userInfo.setUserID(useid);

		if(Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId()))
			Brasaria_Entry_Model.getInstance().mGameInfo.setRoleId(roleid);
		if(Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().mGameInfo.getGameServerId()))
			Brasaria_Entry_Model.getInstance().mGameInfo.setGameServerId(serverid);
		
		Brasaria_Entry_Model.getInstance().mGameInfo.setRoleLv(roleLv);
		Brasaria_Entry_Model.getInstance().mGameInfo.setRoleVipLv(roleVipLv);
		Brasaria_Pay( pbid,  cash,  currency,  pronane,  procount,  prodes,Gameurl,ExtendParams,mChargingResult);		
		
	}
	
	/**
	 * Entry for every payment. It stores the callback globally, then either pays directly on the
	 * UI thread or, when check_UserBind is true, asks the channel whether a bind is needed.
	 * Channel code 0 shows the bind dialog, 3 pays without binding, and any other code fails the
	 * payment with 103.
	 */
	public void Brasaria_Pay(final String pbid, final String cash, final String currency,final String pronane, final String procount, final String prodes, final String Gameurl,final String ExtendParams, final Brasaria_PaymentCallBack mChargingResult ) 
	{
	

		if(mChargingResult == null)
		{
			Logs.e(TAG, "  Brasaria_Pay callBack = null");
			Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_callbackerror"), Toast.LENGTH_SHORT);
			Brasaria_Statics. IsExecute = false;
			return;
		}
		
		
		Brasaria_Statics.mChargingResult = mChargingResult;
		
		
		// A false check_UserBind means no bind step is needed, so the order request starts at
		// once.
		if(! Brasaria_Account_TW_Account.check_UserBind())
		{
			
			Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					Brasaria_Pay_FormSdk( pbid,  cash,  currency,  pronane,  procount,  prodes,Gameurl,null,null,ExtendParams,mChargingResult);
			
				}
			});
		}
		else
		{
			// Accounts that must be bound before paying are asked to bind first
			Brasaria_Channels_Manage.getInstance().Channel_CheckPayBindAccount(new Brasaria_Base_Charging.Charging_CheckBinding_callback() 
			{
				
				@Override
				public void callback(int code) 
				{
					if (code == 0)
					{
						
						// Bind dialog code 3 means success: the payment proceeds and the bind
						// listener hears of it. Code 1 is reported as a cancel and any other code
						// as a bind failure, and both of those fail the payment with 103.
						Brasaria_Account_TW_Account.BingAccount_Show(new Brasaria_Account_TW_BingDialog.Binding_callback() {
							
							@Override
							public void callback(int code) 
							{
								if (code == 3)
								{
									Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable()
									{
										@Override
										public void run()
										{
											Brasaria_Pay_FormSdk( pbid,  cash,  currency,  pronane,  procount,  prodes,Gameurl,null,null,ExtendParams,mChargingResult);
										}
									});
									
									
									if (Brasaria_Statics.mAccountBindListener != null) 
									{
										Brasaria_Statics.mAccountBindListener.Brasaria_AccountBindSuccess(Brasaria_Entry_Model.getInstance().userInfo.getUserToken(),Brasaria_Entry_Model.getInstance().userInfo.toString());
									}
								}
								else 
								{
									if(code == 1)
									{
										if (Brasaria_Statics.mAccountBindListener != null) 
										{
											Brasaria_Statics.mAccountBindListener.Brasaria_AccountBindCancel();
										}
									}
									else
									{
										if (Brasaria_Statics.mAccountBindListener != null) 
										{
											Brasaria_Statics.mAccountBindListener.Brasaria_AccountBindFail(0);
										}
									}
								
								
									// Uses the global mChargingResult, which holds this call's
									// callback unless another payment has replaced it since.
									Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(103, "", pbid);
								}
							}
						});
									
					}
					else if(code == 3)
					{
						Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable()
						{

							@Override
							public void run()
							{
								Brasaria_Pay_FormSdk( pbid,  cash,  currency,  pronane,  procount,  prodes,Gameurl,null,null,ExtendParams,mChargingResult);
							}
						});
						
					}
					else
					{
						Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(103, "", pbid);
						
					}
				}
			});
		}
	}

	/**
	 * Takes the busy flag, logs PayStart, and fails with code 100 on an empty pbid, an empty user
	 * id, or a missing role or server id when GameType is "1". It then requests charge info; on
	 * success it fills mOrderData and mChargeInfo and hands them to the channel pay on the UI
	 * thread. Every call in this class passes null for extra1 and extra2.
	 */
	private void Brasaria_Pay_FormSdk(final String pbid,final String cash, String currency, String pronane, String procount, final String prodes, String Gameurl, String extra1,String extra2,final String ExtendParams, final Brasaria_PaymentCallBack mChargingResult)
	{
		// A second payment while a request is busy is dropped without calling its callback.
		if (Brasaria_Statics.IsExecute)
		{
			Logs.e(TAG, "Brasaria_Pay IsExecute == true");
			return;
		}
		Brasaria_Statics. IsExecute = true;
		
		if(mChargingResult == null)
		{
			Logs.e(TAG, "  Brasaria_Pay callBack = null");
			Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_callbackerror"), Toast.LENGTH_SHORT);
			Brasaria_Statics. IsExecute = false;
			return;
		}
		
		Brasaria_Statics.payUUID = UUID.randomUUID().toString();
		Log.i("msg","payUUID == "+Brasaria_Statics.payUUID);

		try 
	    { 
			
			JSONObject msgObj=new JSONObject();
			msgObj.put("propId", pbid);	
			msgObj.put("chargeCash", cash);
			msgObj.put("currencyType", currency);
			msgObj.put("propName", pronane);	
			msgObj.put("propCount", procount);
			msgObj.put("propDes", prodes);
			msgObj.put("Gameurl", Gameurl);
			msgObj.put("ExtendParams", ExtendParams);
			msgObj.put("loginUUID", Brasaria_Statics.loginUUID);	
			msgObj.put("payUUID", Brasaria_Statics.payUUID);	
			
			HashMap<String, Object> mMapLog = new HashMap<String, Object>();
			mMapLog.put("eventKey","PayStart");
			mMapLog.put("eventParams",msgObj.toString());
			
			getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog("118", "sdk-act", mMapLog);
			
			
	    }
		catch (Exception e1) 
		{
			
		}
		
		
		
		Brasaria_Statics.mChargingResult = mChargingResult;
		// Cleared so a failed request leaves no charge info from the previous order behind.
		Brasaria_Entry_Model.getInstance().mChargeInfo = null;
		// The empty-pbid failure passes "" as the last callback argument, while the later checks
		// pass pbid.
		if(Brasaria_Statics.IsNull(pbid))
		{
			
			try 
		    { 
				JSONObject msgObj=new JSONObject();
				msgObj.put("message", "propId is null");	
				msgObj.put("propId", pbid);	
				msgObj.put("chargeCash", cash);
				msgObj.put("currencyType", currency);
				msgObj.put("propName", pronane);	
				msgObj.put("propCount", procount);
				msgObj.put("propDes", prodes);
				msgObj.put("Gameurl", Gameurl);
				msgObj.put("ExtendParams", ExtendParams);
				msgObj.put("loginUUID", Brasaria_Statics.loginUUID);	
				msgObj.put("payUUID", Brasaria_Statics.payUUID);	
				
				HashMap<String, Object> mMapLog = new HashMap<String, Object>();
				mMapLog.put("eventKey","PayFail");
				mMapLog.put("eventParams",msgObj.toString());
				
				getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog("118", "sdk-act", mMapLog);
				
		    }
			catch (Exception e1) 
			{
				e1.printStackTrace();
			}
			
			
			Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_pbiderror"), Toast.LENGTH_SHORT);
			Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(100, "", "");
			Brasaria_Statics. IsExecute = false;
			return;
		}
		
		if(Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().userInfo.getUserID()))
		{
			
			try 
		    { 
				JSONObject msgObj=new JSONObject();
				msgObj.put("message", "brasaria sdk userid is null");	
				msgObj.put("propId", pbid);	
				msgObj.put("chargeCash", cash);
				msgObj.put("currencyType", currency);
				msgObj.put("propName", pronane);	
				msgObj.put("propCount", procount);
				msgObj.put("propDes", prodes);
				msgObj.put("Gameurl", Gameurl);
				msgObj.put("ExtendParams", ExtendParams);
				msgObj.put("loginUUID", Brasaria_Statics.loginUUID);	
				msgObj.put("payUUID", Brasaria_Statics.payUUID);	
				
				HashMap<String, Object> mMapLog = new HashMap<String, Object>();
				mMapLog.put("eventKey","PayFail");
				mMapLog.put("eventParams",msgObj.toString());
				
				getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog("118", "sdk-act", mMapLog);
				
		    }
			catch (Exception e1) 
			{
			}
			
			
			
			Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_useriderror"), Toast.LENGTH_SHORT);
			Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(100, "", pbid);
			Brasaria_Statics. IsExecute = false;
			return;
		}
		// Role id and server id are required only when GameType is "1". GameType is the gid passed
		// to Brasaria_Init.
		if("1".equals(GameInfo.GameType)&&(Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId()) ||Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().mGameInfo.getGameServerId())))
		{
			try 
		    { 
				JSONObject msgObj=new JSONObject();
				msgObj.put("message", "roleid or serverid is null");	
				msgObj.put("propId", pbid);	
				msgObj.put("chargeCash", cash);
				msgObj.put("currencyType", currency);
				msgObj.put("propName", pronane);	
				msgObj.put("propCount", procount);
				msgObj.put("propDes", prodes);
				msgObj.put("Gameurl", Gameurl);
				msgObj.put("ExtendParams", ExtendParams);
				msgObj.put("loginUUID", Brasaria_Statics.loginUUID);	
				msgObj.put("payUUID", Brasaria_Statics.payUUID);	
				
				HashMap<String, Object> mMapLog = new HashMap<String, Object>();
				mMapLog.put("eventKey","PayFail");
				mMapLog.put("eventParams",msgObj.toString());
				
				getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog("118", "sdk-act", mMapLog);
				
		    }
			catch (Exception e1) 
			{
			}
			
			
			
			Brasaria_Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_setgameinfoerror"), Toast.LENGTH_SHORT);
			Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(100, "", pbid);
			Brasaria_Statics. IsExecute = false;
			return;
		}		
		

		// The role and VIP levels passed last are read from mGameInfo at this moment, so the Pay
		// overloads that set them have already done so.
		new Brasaria_Charge_GetChargeInfo(Brasaria_Entry_Model.mActivity).start_getChargeInfo_new(pbid, pronane, procount, cash, currency, ExtendParams, Gameurl, extra1, extra2, new Brasaria_Charge_GetChargeInfo.GetChargeInfo_Listener() 
		{
			@Override
			public void start() 
			{
				// Loading is shown with true here, while login and gift exchange pass false.
				Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_loading"), true);
				
			}

			@Override
			public void GetChargeInfo_Res(int staticsID,int resultCode, JSONObject responseObj)
			{
				Brasaria_Loading.stop_Loading();
				Logs.i(TAG, "Brasaria_Pay GetChargeInfo_Res   resultCode   "+resultCode);
				
				// Only resultCode 21000 together with staticsID 0 counts as success. Anything else
				// logs the response under verifyapi, clears the busy flag and fails with
				// resultCode itself.
				if (resultCode == 21000 && staticsID ==0)
				{
					HashMap<String, Object> mMapPayAdjust = new HashMap<String, Object>();
					try 
					{
						mMapPayAdjust.put("PropId", responseObj.getString("propType"));
						
						// The price is cash with the server's currency text removed. For example,
						// cash "4.99USD" with currencyType "USD" gives 4.99. If parsing throws,
						// the catch swallows it and the propStart log goes out with only the keys
						// added before the failure.
						String currency = ""+responseObj.getString("currencyType")+"";
						String priceStr= cash.replace(currency, "");
						Double price=Double.parseDouble(priceStr);
						mMapPayAdjust.put("PropPrice", price);
						mMapPayAdjust.put("PropNum", prodes);
						mMapPayAdjust.put("currencyType", currency);
						mMapPayAdjust.put("PayMode", Brasaria_Statics.get_cfg_value("channelId"));
					
					} 
					catch (Exception e)
					{
					}
					getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog("3", "propStart", mMapPayAdjust);
					
					// The busy flag is released as soon as the order is accepted, before the
					// channel pay runs.
					Brasaria_Statics. IsExecute = false;
					if(responseObj.has("currencyType"))
						Brasaria_Entry_Model.getInstance().mOrderData.setCurrencyType(""+responseObj.optString("currencyType")+"")	;
					if(responseObj.has("isView"))
						Brasaria_Entry_Model.getInstance().mOrderData.setBillingIsView(responseObj.optString("isView"));
					if(responseObj.has("propCount"))
						Brasaria_Entry_Model.getInstance().mOrderData.setBillingCount((int)responseObj.optDouble("propCount"));
					if(responseObj.has("propType"))
						Brasaria_Entry_Model.getInstance().mOrderData.setBillingIdentifier(responseObj.optString("propType"));
					if(responseObj.has("propName"))
						Brasaria_Entry_Model.getInstance().mOrderData.setBillingOrderProductName(responseObj.optString("propName"));
					if(responseObj.has("userid"))
						Brasaria_Entry_Model.getInstance().mOrderData.setBillinguserid(responseObj.optString("userid"));
					if(responseObj.has("continuOrderSwitch"))
						Brasaria_Entry_Model.getInstance().mOrderData.setContinuOrderSwitch(responseObj.optString("continuOrderSwitch"));
					if(responseObj.has("propRatio"))
						Brasaria_Entry_Model.getInstance().mOrderData.setBillingRatio((int)responseObj.optDouble("propRatio"));
					if(responseObj.has("oid"))
						Brasaria_Entry_Model.getInstance().mOrderData.setOrderNo(responseObj.optString("oid"));
		
					// The selected local pay configuration's cost is the key matched against each
					// configura's opcode below. Its cost and localid are also copied into
					// mChargeInfo.
					Brasaria_Charging_Info mConfiguraObj = Brasaria_Entry_Model.getInstance().getSelectPayConfigure();
					

					if( responseObj.has("configuras") && null != responseObj.optJSONArray("configuras"))
					{
						JSONArray jsonArray = responseObj.optJSONArray("configuras");
						// Every matching entry is applied in turn, so with duplicates the last
						// match sets the prices. An entry without opcode is compared as an empty
						// string, and an entry without rmbcash leaves the RMB price untouched.
						for (int i = 0; i < jsonArray.length(); i++)
						{
							JSONObject mObject = (JSONObject) jsonArray.opt(i);
							
							if (mConfiguraObj.get_cost().equals(mObject.optString("opcode")))
							{
								if(mObject.has("rmbcash"))
									Brasaria_Entry_Model.getInstance().mOrderData.setBillingRmbPrice((float) mObject.optDouble("rmbcash"));
								
								Brasaria_Entry_Model.getInstance().mOrderData.setBillingPrice((float) mObject.optDouble("opcash"));
								
							}
						}
					}
					
						
					// mChargeInfo was set to null before the request, so a fresh object is
					// normally created for each order.
					if (Brasaria_Entry_Model.getInstance().mChargeInfo == null)
						Brasaria_Entry_Model.getInstance().mChargeInfo = new Brasaria_Charging_Info();
					
					Brasaria_Entry_Model.getInstance().mChargeInfo.set_cost(mConfiguraObj.get_cost());
					Brasaria_Entry_Model.getInstance().mChargeInfo.set_localid(mConfiguraObj.get_localid());
					Brasaria_Entry_Model.getInstance().mChargeInfo.set_pbid(responseObj.optString("propType"));	
					Brasaria_Entry_Model.getInstance().mChargeInfo.set_gwcashtype(responseObj.optString("gwcashtype"));
					Brasaria_Entry_Model.getInstance().mChargeInfo.set_paytype(responseObj.optString("paytype"));
					Brasaria_Entry_Model.getInstance().mChargeInfo.set_gatewaybillno(responseObj.optString("orderid"));
					Brasaria_Entry_Model.getInstance().mChargeInfo.set_chaid(responseObj.optString("chaid"));
					Brasaria_Entry_Model.getInstance().mChargeInfo.set_channelnumber(responseObj.optString("channelnumber"));
					Brasaria_Entry_Model.getInstance().mChargeInfo.set_extend(responseObj.optString("extendinfo"));
					// localidCount holds the caller's ExtendParams string, not a server value.
					Brasaria_Entry_Model.getInstance().mChargeInfo.set_localidCount(ExtendParams);
					Brasaria_Entry_Model.getInstance().mChargeInfo.set_oid(responseObj.optString("oid"));
					
					// GetGmchargeSwitch refreshes IsGmchargeSwitch before it is read. With "1", a
					// gm pay start is posted to the UI thread ahead of the channel pay posted
					// below, and both run in posting order.
					Brasaria_Statics.GetGmchargeSwitch();
					if(Brasaria_Statics.IsGmchargeSwitch.equals("1"))
					{
						Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() 
						{
	
							@Override
							public void run() 
							{
								Brasaria_Statics.payStart_gm(Brasaria_Entry.getInstance(Brasaria_Entry_Model.mActivity).getChannelId(),Brasaria_Entry_Model.getInstance().mChargeInfo);	
							}
						});
						
					}
					
					
					Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable()
					{
	
						@Override
						public void run()
						{
							// A LOGINFLAG_OTHER login passes server id, role id, role name, server
							// name and user id to the channel pay. The Brasaria account path
							// passes only the user id and server id.
							if(LoginFlag == LOGINFLAG_OTHER)
								Brasaria_Channels_Manage.getInstance().Channel_pay(Brasaria_Entry_Model.getInstance().mGameInfo.getGameServerId(), Brasaria_Entry_Model.getInstance().mGameInfo.getRoleId(), Brasaria_Entry_Model.getInstance().mGameInfo.getRoleName(), Brasaria_Entry_Model.getInstance().mGameInfo.getGameServerName(), Brasaria_Entry_Model.getInstance().userInfo.getUserID(), Brasaria_Entry_Model.getInstance().mChargeInfo);
							else
								Brasaria_Channels_Manage.getInstance().Channel_pay(Brasaria_Entry_Model.getInstance().userInfo.getUserID(), Brasaria_Entry_Model.getInstance().mGameInfo.getGameServerId(), Brasaria_Entry_Model.getInstance().mChargeInfo);
	
						}
					});
					
					
					
					
				}
				else
				{
					
					try 
				    { 
						JSONObject msgObj=new JSONObject();
						
						msgObj.put("message", responseObj.toString());
						msgObj.put("verifyapi", staticsID);
						
						
						HashMap<String, Object> mMapLog = new HashMap<String, Object>();
						mMapLog.put("eventKey","verifyapi");
						mMapLog.put("eventParams",msgObj.toString());
						
						getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog("118", "sdk-act", mMapLog);
						
				    }
					catch (Exception e1) 
					{
					}
					
					
					Brasaria_Statics. IsExecute = false;
					Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(resultCode, "", pbid);
					return;
				}
				
			}
		} ,Brasaria_Entry_Model.getInstance().mGameInfo.getRoleLv(),Brasaria_Entry_Model.getInstance().mGameInfo.getRoleVipLv());
		
}
	
	/**
	 * Brasaria_CheckLogin is used here only to wait for init data. Once past it, the busy flag is
	 * released at once, so a switch never blocks later requests.
	 */
	public void Brasaria_SwitchAccount()
	{
		
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable()
		{
			
			@Override
			public void run() 
			{
				if(!Brasaria_CheckLogin(Brasaria_Init_Net.INIT_NET_SwittchLogin))
					return;
				Brasaria_Statics. IsExecute = false;
				// The channel's SwitchAccount runs in every case, and its returned type can add
				// Brasaria's own switch. This dereferences the return value, so the channel
				// manager is expected to return a non-null string.
				String SwitchType = Brasaria_Channels_Manage.getInstance().SwitchAccount();
				
				// Brasaria's own switch also runs when LoginUseBrasaria is set, whatever type the
				// channel returned.
				if(SwitchType.equals("brasaria") || Brasaria_Statics.LoginUseBrasaria)
				{
					
					Brasaria_Account_TW_Account.SwitchAccount();
				}
				
			}
		});
		
		
	}
	
	
	/**
	 * For a Brasaria login, check_UserTYPE decides between opening the user center and showing the
	 * bind dialog first. Bind code 3 opens the center, and every other code is reported as a bind
	 * failure, with no separate cancel as in payment. Channel logins open the channel's own
	 * center.
	 */
	public void Brasaria_GoCenter()
	{
		
		
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run()
			{
				if(LoginFlag == LOGINFLAG_BRASARIA)
				{
					if(Brasaria_Account_TW_Account.check_UserTYPE())
					{
						Brasaria_Account_TW_Account.UserCenter();
					}
					else
					{
						Brasaria_Account_TW_Account.BingAccount_Show(new Brasaria_Account_TW_BingDialog.Binding_callback() 
						{	
							@Override
							public void callback(int code) 
							{
								if (3 == code)
								{
									Brasaria_Account_TW_Account.UserCenter();
									if (Brasaria_Statics.mAccountBindListener != null)
									{
										Brasaria_Statics.mAccountBindListener.Brasaria_AccountBindSuccess(Brasaria_Entry_Model.getInstance().userInfo.getUserToken(),Brasaria_Entry_Model.getInstance().userInfo.toString());
									}
								}
								else
								{
									if (Brasaria_Statics.mAccountBindListener != null)
									{
										Brasaria_Statics.mAccountBindListener.Brasaria_AccountBindFail(0);
									}
								}
								
							}
						});
					}
					
				} 
				else
				{
					Brasaria_Channels_Manage.getInstance().Goto_UserCenter();
				}
			}
		});
		
	}
	
	/**
	 * Every event log in this class goes through here to the statistics entry, with its event id,
	 * name and payload map.
	 */
	public void Brasaria_SendGameInfoLog(String eventid, String eventname, HashMap<String, ?> map)
	{
		Brasaria_Statistics_Entry.getInstance().sendGameInfoLog(eventid, eventname, map);
		
	}
	
	/**
	 * This and Brasaria_CleanSpecAttr only delegate to the statistics entry's setSpecialAttributes
	 * and cleanSpecialAttributes.
	 */
	public void Brasaria_SetSpecAttr(HashMap<String, String> map)
	{
		Brasaria_Statistics_Entry.getInstance().setSpecialAttributes(map);
		
	}
	
	public void Brasaria_CleanSpecAttr()
	{
		Brasaria_Statistics_Entry.getInstance().cleanSpecialAttributes();
	}
	
	/**
	 * Showing and closing the float frame are handled entirely by the channel manager.
	 */
	public void Brasaria_OpenFrame()
	{
		Brasaria_Channels_Manage.getInstance().ShowFloatFrame();
	}
	public void Brasaria_CloseFrame()
	{
		Brasaria_Channels_Manage.getInstance().CloseFloatFrame();
	}

	
	
	/**
	 * The lifecycle forwarders below pass each callback to the channel manager and the analytics
	 * manager, and most of them also to the push entry. The host activity calls them from its
	 * matching lifecycle methods.
	 */
	public void Brasaria_onRestart()
	{
		Logs.i(TAG, "Brasaria_Entry, Brasaria_onRestart");
		Brasaria_Channels_Manage.getInstance().onRestart();
		Brasaria_Analytics_Channels_Manage.getInstance().onRestart();
		Ourplam_Push_Entry.getInstance(Brasaria_Entry_Model.mActivity).onRestart();
	}
	public void Brasaria_onResume()
	{
		Logs.i(TAG, "Brasaria_Entry, Brasaria_onResume");
		
		// IsPayWxPay marks a payment that left the app. On return, that pay class's closeDialog
		// runs on a fresh instance via reflection, the order is reported successful and the flag
		// is cleared. Any reflection failure is only printed, and the success report still runs.
		if(Brasaria_Statics.IsPayWxPay)
		{
			try 
			{
				Class<?> clazz = Class.forName("brasaria.android.pay.gw.chargtype.Brasaria_GW_Pay_WXpay");
				Method method = clazz.getDeclaredMethod("closeDialog");
				Object object=clazz.newInstance();
				method.invoke(object);
				
				
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				
				e.printStackTrace();
			} catch (SecurityException e) {
				
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			
			Brasaria_Statics.PaymentOrderSuccess();
			Brasaria_Statics.IsPayWxPay=false;
		}
		
		Brasaria_Channels_Manage.getInstance().onResume();
		Brasaria_Analytics_Channels_Manage.getInstance().onResume();
		Ourplam_Push_Entry.getInstance(Brasaria_Entry_Model.mActivity).onResume();
		
		// Reapplies the SDK's locale on every resume, after the other forwarders have run.
		Brasaria_LocaleUtils.updateEnterLocale(Brasaria_Entry_Model.mActivity);
	}
	public void Brasaria_onStart()
	{
		Logs.i(TAG, "Brasaria_Entry, Brasaria_onStart");
		Brasaria_Channels_Manage.getInstance().onStart();
		Brasaria_Analytics_Channels_Manage.getInstance().onStart();
		Ourplam_Push_Entry.getInstance(Brasaria_Entry_Model.mActivity).onStart();
	}
	public void Brasaria_onStop()
	{
		Logs.i(TAG, "Brasaria_Entry, Brasaria_onStop");
		Brasaria_Channels_Manage.getInstance().onStop();
		Brasaria_Analytics_Channels_Manage.getInstance().onStop();
		Ourplam_Push_Entry.getInstance(Brasaria_Entry_Model.mActivity).onStop();
	}
	public void Brasaria_onPause()
	{
		Logs.i(TAG, "Brasaria_Entry, Brasaria_onPause");
		Brasaria_Channels_Manage.getInstance().onPause();
		Brasaria_Analytics_Channels_Manage.getInstance().onPause();
		Ourplam_Push_Entry.getInstance(Brasaria_Entry_Model.mActivity).onPause();
	}
	
	/**
	 * The result is passed to the op service, then the channel manager, the analytics manager and
	 * push, in that order.
	 */
	public void Brasaria_onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Logs.i(TAG, "Brasaria_Entry, Brasaria_onActivityResult");
		Brasaria_OpService_Entry.getInstance().serviceActivityResult(requestCode, resultCode, data);
		Brasaria_Channels_Manage.getInstance().onActivityResultBrasariaPay(requestCode, resultCode, data);
		Brasaria_Analytics_Channels_Manage.getInstance().onActivityResultBrasariaPay(requestCode, resultCode, data);
		Ourplam_Push_Entry.getInstance(Brasaria_Entry_Model.mActivity).onActivityResultBrasaria(requestCode, resultCode, data);
	}
	/**
	 * Only the channel and analytics managers receive new intents; the push entry does not.
	 */
	public void Brasaria_onNewIntent(Intent intent)
	{
		Logs.i(TAG, "Brasaria_Entry, Brasaria_onNewIntent");
		Brasaria_Channels_Manage.getInstance().onNewIntent(intent);
		Brasaria_Analytics_Channels_Manage.getInstance().onNewIntent(intent);
	}
	public void Brasaria_onDestroy()
	{
		Logs.i(TAG, "Brasaria_Entry, Brasaria_Destroyed");
		// mUpdateManager exists only after Brasaria_Init has run.
		if (mUpdateManager != null)
			mUpdateManager.onDestroy();
		Brasaria_Analytics_Channels_Manage.getInstance().Destroyed();
		Brasaria_Channels_Manage.getInstance().Destroyed();
		Brasaria_Statistics_Entry.getInstance().destroyStatistics();
		// The heartbeat exists only after Brasaria_Init, so it is stopped only then.
		if (Brasaria_Entry_Model.getInstance().mBrasaria_Account_HeartBeat != null)
			Brasaria_Entry_Model.getInstance().mBrasaria_Account_HeartBeat.stopHeartbeat();
		
	}
	/**
	 * Channel and analytics see the change before the locale helper reapplies the locale for the
	 * new configuration.
	 */
	public void Brasaria_onConfigurationChanged(Configuration newConfig)
	{
		Logs.i(TAG, "Brasaria_Entry, Brasaria_onConfigurationChanged");
		Brasaria_Channels_Manage.getInstance().ConfigurationChanged(newConfig);
		Brasaria_Analytics_Channels_Manage.getInstance().ConfigurationChanged(newConfig);
		
		Brasaria_LocaleUtils.OurplamonConfigurationChangedLocale(newConfig, Brasaria_Entry_Model.mActivity);
	}
	/**
	 * On the UI thread it closes the logo activity and saves custom logs, then lets the channel
	 * handle exit when Exit() returns true. Otherwise it shows the exit dialog, or calls the
	 * game's Brasaria_ExitGame directly when EnabledAlert is false.
	 */
	public void Brasaria_ExitGame(final boolean EnabledAlert)
	{
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable()
		{
			
			@Override
			public void run()
			{
				Brasaria_LogoScreen_Activity.closeLogoActivity();
				Brasaria_Statistics_Entry.getInstance().saveCustomLogToDb();
				if (Brasaria_Channels_Manage.getInstance().Exit())
				{
					
				}
				else
				{
					if(EnabledAlert)
					{
						new Brasaria_Exit(Brasaria_Entry_Model.mActivity, 0).show();
					}
					else
					{
						Brasaria_Statics.mCallBackListener.Brasaria_ExitGame();
					}
				}
			}
		});
		
		
	}
	/**
	 * The channel's value takes precedence. When it is empty, a default from
	 * GetEnableInterface(true, true, false) is returned.
	 */
	public String Brasaria_GetEnableInterface()
	{
		
		String OpEnableInterface = Brasaria_Channels_Manage.getInstance().GetEnableInterface();
		if(Brasaria_Statics.IsNull(OpEnableInterface))
		{
			OpEnableInterface = Brasaria_Statics.GetEnableInterface(true, true, false);
		}
		return OpEnableInterface;
	}
	
	public String Brasaria_Channel_Spreads(String... mValue)
	{
		// Dispatches by the first argument, so mValue must hold at least one element. A few names
		// are handled locally and every other name goes to the channel manager.
		if (mValue[0].equals("getAdjustAdid"))
		{
			return Brasaria_Statics.getAdjustAdid();
		}
		else if (mValue[0].equals("getAppsFlyerID"))
		{
			return Brasaria_Statics.getAppsFLyerId();
		}
		
		else if ("setHttpTimeOut".equals(mValue[0]))
		{
			// mValue[1] must be a decimal integer, or NumberFormatException reaches the caller.
			// For example, "30" sets TimeOutForGame to 30 and returns "ok", "0" is accepted, and
			// "-1" returns "fail" with the timeout unchanged.
			String strTime = mValue[1];
			int timeout = Integer.parseInt(strTime);
			if (timeout < 0)
			{
				return "fail";
			}
			Brasaria_Go_Http.TimeOutForGame = timeout;
			return "ok";
		}
		else if (mValue[0].equals("CloseAccountWithUserInfo"))
		{
			Log.i("msg","CloseAccountWithUserInfo");
			
			// Returns "ok" whether or not a user is logged in. The not-logged-in outcome is
			// delivered through the spreads callback instead.
			showDeleteAccountRemind();
			
			return "ok";
		}
				
		return Brasaria_Channels_Manage.getInstance().Channel_Spreads(mValue); 
		
          
	}
	
	/**
	 * A non-null user token counts as logged in, and the reminder opens on the UI thread.
	 * Otherwise, if a spreads callback is set, it receives JSON with success "0", a desc message
	 * and code 999.
	 */
	private void showDeleteAccountRemind() {
		if(Brasaria_Entry_Model.getInstance().userInfo.getUserToken() !=null)
		{
			Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable()
			{
	
				@Override
				public void run()
				{
					new Brasaria_BasePlay_DeleteAccountRemind(Brasaria_Entry_Model.mActivity).show();
				}
			});
			
		}
		else
		{
			Logs.i("msg","用户未登录");
			try
			{
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("success", "0");
				jsonObj.put("desc", "用户未登录");
				jsonObj.put("code", 999);

				if (Brasaria_Statics.mSpreadsCallBack != null)
					Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("CloseAccountWithUserInfo", jsonObj.toString());
			}
			catch (JSONException e)
			{

			}
		}
		
		
		
	}

	/**
	 * The map overload passes straight through, and none of the special names handled by the
	 * varargs overload are checked here.
	 */
	public String Brasaria_Channel_Spreads(HashMap<String, Object> mapChannel_Spreads,Object... mValue)
	{
		
		return Brasaria_Channels_Manage.getInstance().Channel_Spreads(mapChannel_Spreads, mValue);
	}
	
	
	/**
	 * Holds one global callback: setting it again replaces the previous one, and null makes every
	 * spreads notification in this class be skipped.
	 */
	public void Brasaria_SetSpreadsCallBack(Brasaria_SpreadsCallBack mSpreadsCallBack)
	{
		Brasaria_Statics.mSpreadsCallBack = mSpreadsCallBack;
	}
	
	
	/**
	 * Both buttons fail the current payment with -5 through the global callback, and the open
	 * button then starts the wireless settings screen. Back, menu and search are consumed and the
	 * dialog cannot be cancelled, so one of the two buttons must be pressed.
	 */
	private void OpennetworkTip(final String pbid)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(Brasaria_Entry_Model.mActivity);
        builder.setTitle("");
        builder.setMessage(Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_opennetwork"));
        builder.setPositiveButton(Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_dialog_open"), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(-5, "", pbid);
                Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Brasaria_Entry_Model.mActivity.startActivityForResult(intent, 0);
            }
        });
        builder.setNegativeButton(Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_dialog_cancel"), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Brasaria_Statics.mChargingResult.Brasaria_PaymentFail(-5, "", pbid);
            }
        });
        builder.setOnKeyListener(new DialogInterface.OnKeyListener()
        {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_MENU) || (keyCode == KeyEvent.KEYCODE_SEARCH))
                {
                    return true;
                }
                return false;
            }
        });
        builder.setCancelable(false);

        builder.show();

	
	}
	
	/**
	 * Returns null before Brasaria_Init has created userInfo.
	 */
	public String getLoginType()
	{
		if(Brasaria_Entry_Model.getInstance().userInfo != null)
			return Brasaria_Entry_Model.getInstance().userInfo.getUserLoginType();
		
		return null;
	}
	
	/**
	 * Both activity-notice calls go to the Brasaria_ActivityNotice bound to the stored activity.
	 */
	public void Brasaria_ActivityNoticeisNotice(Brasaria_ActivityNotice.ActivityNoticeListener listener)
	{
		Brasaria_ActivityNotice.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_isNotice(listener);
		
	}
	public void Brasaria_OpenActivityNoticeWebView()
	{
		Brasaria_ActivityNotice.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_OpenNoticeWebView();
	}
	
	/**
	 * This and the getters below each read one key through get_cfg_value at call time, with no
	 * caching here.
	 */
	public String getServiceId()
	{
		return Brasaria_Statics.get_cfg_value("serviceId");
		
	}

	
	public String getChannelId()
	{
		return Brasaria_Statics.get_cfg_value("channelId");
		
	}
	
	public String getChannelName()
	{
		return Brasaria_Statics.get_cfg_value("channelName");
		
	}
	
	public String getDeviceGroupId()
	{
		return Brasaria_Statics.get_cfg_value("deviceGroupId");
		
	}
	
	public String getLocaleId()
	{
		return Brasaria_Statics.get_cfg_value("localeId");
		
	}
	
	public String getOpId()
	{
		return Brasaria_Statics.get_cfg_value("opid");
		
	}
	
	public String getProtocolSwitch()
	{
		return Brasaria_Statics.get_cfg_value("protocolSwitch");
	}
	
	// "1" when the privacy protocol still has to be shown, "0" otherwise
	public String getPromptFlag()
	{
		String flag = "0";
		// With protocolSwitch "1", a stored prompt flag other than "0" and a stored update version
		// equal to the server's protocolVer, the result is "0". A stored flag of "0", or versions
		// such as "2" against "3", give "1". Before init data exists netProtocolVer is "", so a
		// stored version of "" matches.
		String ProtocolSwitchflag = Brasaria_Statics.get_cfg_value("protocolSwitch");
		if (!Brasaria_Statics.IsNull(ProtocolSwitchflag) && !ProtocolSwitchflag.equals("0"))
		{
			
			if(!"0".equals(Brasaria_Prompt_Entry.getInstance().ReadPromptlFlag()))
			{
				String netProtocolVer = "";
				if(Brasaria_Entry_Model.getInstance().netInitData != null && Brasaria_Entry_Model.getInstance().netInitData.getProtocolVer() != null)
				{
					netProtocolVer = Brasaria_Entry_Model.getInstance().netInitData.getProtocolVer();
				}

				String UpdateVer = Brasaria_Prompt_Entry.getInstance().ReadPromptUpdateVer();
				if(UpdateVer.equals(netProtocolVer))
					return flag;
			}
				
			flag = "1";
		}
		return flag;
		
	}
	
	public String getPromptUrl()
	{
		return Brasaria_Statics.get_cfg_value("prompturl");
		
	}
	
	/**
	 * Checks the network (failure -5) and packageId (failure 111) before any request. On 21000
	 * with staticsID 0, the server's packageId and the caller's extendInfo go to success, and a
	 * response without packageId fails with 113. Any other result fails with resultCode. mListener
	 * may be null.
	 */
	public void Brasaria_GiftExchange(String packageId, String purchaseToken, final String extendInfo, final Brasaria_GiftExchangeCallBack mListener)
	{
		DK_GetPhoneInfo mDk_GetPhoneInfo = DK_GetPhoneInfo.getInstance(Brasaria_Entry_Model.mActivity);
		if(!mDk_GetPhoneInfo.NetworkIsAvailable())
		{
			// Uses the platform Toast here, not Brasaria_Toast as the other tips do.
			Toast.makeText(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_opennetwork_ex"),Toast.LENGTH_SHORT).show();
			if(mListener != null)
				mListener.Brasaria_Fail(-5);
			
			return;
		}
		
		if(Brasaria_Statics.IsNull(packageId))
		{
			if(mListener != null)
				mListener.Brasaria_Fail(111);
			return;
		}
		
		
		new Brasaria_Charge_GetChargeInfo(Brasaria_Entry_Model.mActivity).start_GiftExchange(new Brasaria_Charge_GetChargeInfo.GetChargeInfo_Listener() 
		{
			@Override
			public void start() 
			{
				Brasaria_Loading.show_Loading(Brasaria_Entry_Model.mActivity, Brasaria_GetResId.GetString(Brasaria_Entry_Model.mActivity, "brasaria_tip_loading"), false);
			
			}

			@Override
			public void GetChargeInfo_Res(int staticsID, int resultCode,JSONObject responseObj) 
			{
				Brasaria_Loading.stop_Loading();
				
				if(resultCode == 21000 && staticsID ==0 )
				{
					try 
					{
						String proid = responseObj.getString("packageId");
						if(mListener != null)
							mListener.Brasaria_Success(proid, extendInfo);
						
					} 
					catch (JSONException e) 
					{
						e.printStackTrace();
						if(mListener != null)
							mListener.Brasaria_Fail(113);
					}
					
				}
				else
				{
					if(mListener != null)
						mListener.Brasaria_Fail(resultCode);
					
				}
			}
		}, packageId, purchaseToken, extendInfo);

	}
	
	

	/**
	 * When the analytics manager has a Charging_Base, the event goes to it with an empty first
	 * argument. Otherwise it is sent as an event id "115" log whose params are JSON under
	 * eventParas, not eventParams, with an empty advertiserTo.
	 */
	public void Brasaria_SendAnalyticsInfoLog(String eventKey, HashMap<String, Object> mapAnalyticsInfo)
	{
		Logs.i(TAG, " Brasaria_SendAnalyticsInfoLog start");
		if(Brasaria_Analytics_Channels_Manage.getInstance().getCharging_Base() != null)
		{
			Logs.i(TAG, " Brasaria_SendAnalyticsInfoLog Charging_Base != null");
			Brasaria_Analytics_Channels_Manage.getInstance().Brasaria_SendAnalyticsInfoLog("",eventKey, mapAnalyticsInfo);
		}
		else 
		{
			HashMap<String, Object> mMapGameInfo = new HashMap<String, Object>();
			mMapGameInfo.put("eventKey",eventKey);
			mMapGameInfo.put("eventParas",HashMapToJson(mapAnalyticsInfo));
			mMapGameInfo.put("advertiserTo","");
			
			Brasaria_SendGameInfoLog("115", "sdk-three-party-access", mMapGameInfo);
			Logs.i(TAG, " Brasaria_SendAnalyticsInfoLog Charging_Base == null  发送115 日志");
		}
	}
	
	/**
	 * Returns null for an empty map, and also for a null map because the NullPointerException is
	 * caught. A value that org.json rejects is skipped and the other keys are kept.
	 */
	private JSONObject HashMapToJson(HashMap<String, Object> paramHashMap)
	{
		try 
		{
			if(!paramHashMap.isEmpty())
			{
				JSONObject jsonObject = new JSONObject();   
				for(String key:paramHashMap.keySet()) 
				{
					Object o = paramHashMap.get(key);
					
					try 
					{
						jsonObject.put(key, o); 
					} 
					catch (JSONException e) 
					{
						e.printStackTrace(); 
					}
				}  
				return jsonObject;
			}	
			
		} 
		catch (Exception e)
		{
		
		}
		
		
		return null;
	}
	
	
	
public void OpenUserAgreement()
{
	Brasaria_Channels_Manage.getInstance().OpenUserAgreement();
}

	
	/**
	 * Callback for requests that ran under the INIT_NET_PAY flag: initSuccess calls Success and
	 * InitFail calls Fail(0).
	 */
	public interface Init_NetFromPay_callback 
	{
		public void Success();
		
		public void Fail(int flag);
	}
	
	
/**
 * Opening the payment record is left entirely to the account class.
 */
public void Brasaria_PaymentRecord()
{
	Brasaria_Account_TW_Account.Open_PaymentRecord();
	
}

	/**
	 * Permission results and saved state are forwarded only to the channel manager.
	 */
	public void Brasaria_onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		
		Brasaria_Channels_Manage.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
		
	}
	
	public void onSaveInstanceState(Bundle outState)
	{
		Brasaria_Channels_Manage.getInstance().onSaveInstanceState(outState);
	}
	
	/**
	 * Passes its own activity argument rather than the stored mActivity and returns the channel
	 * manager's result unchanged.
	 */
	public boolean Brasaria_channelsDispatcher(Activity mActivity, HashMap<String, Object> mapValues, Brasaria_DispatcherCallBack mDispatcherCallBack)
	{
		return Brasaria_Channels_Manage.getInstance().ChannelsDispatcher(mActivity, mapValues, mDispatcherCallBack);
	}
	
	
	
	/**
	 * The push token request and push spreads map are handled by the push entry bound to the
	 * stored activity.
	 */
	public void Brasaria_GetPushToken(Brasaria_PushCallBack pushCallBack)
	{
		Ourplam_Push_Entry.getInstance(Brasaria_Entry_Model.mActivity).Brasaria_GetPushToken(pushCallBack);
		
	}
	
	public void Brasaria_PushChannel_Spreads(HashMap<String, Object> mPushMap)
	{
		Ourplam_Push_Entry.getInstance(Brasaria_Entry_Model.mActivity).Channel_Spreads(mPushMap);
		
	}
	
	/**
	 * Read by the payment and user-center bind flows, which skip their notifications when it is
	 * null.
	 */
	public void SetBrasaria_AccountBindListener(Brasaria_AccountBindListener accountBindListener)
	{
		Brasaria_Statics.mAccountBindListener = accountBindListener;
	}
	
	
	/**
	 * Both overloads delegate to the web view entry, the second one also passing a tag.
	 */
	public void Brasaria_OpenSpecificWebView(String url)
	{
		Brasaria_WebView_Entry.getInstance().OpenSpecificWebView(url);
	}
	
	public void Brasaria_OpenSpecificWebView(String url, String tag)
	{
		Brasaria_WebView_Entry.getInstance().OpenSpecificWebView(url,tag);
	}
	
	/**
	 * Logs policy_request first, so the log is sent even when the request is refused as busy.
	 * Unlike login and switch, the init check runs on the calling thread and only the dialog is
	 * posted to the UI thread. With no protocol url "1" is reported; otherwise the protocol opens
	 * in mode "0" and accepting reports "0" and declining "2", without running consent-gated
	 * setup.
	 */
	public void Brasaria_OpenPrivacyProtocol()
	{
		
		HashMap<String, Object> mMapGameInfo = new HashMap<String, Object>();
		mMapGameInfo.put("eventKey","policy_request");
		mMapGameInfo.put("eventParams","");
		Logs.i(TAG,"sdk-act logValue ="+mMapGameInfo.toString());
		getInstance(Brasaria_Entry_Model.mActivity).Brasaria_SendGameInfoLog("118", "sdk-act", mMapGameInfo);
		
		// Used only to wait for init data. The busy flag is released right after, so showing the
		// protocol never blocks other requests.
		if(!Brasaria_CheckLogin(Brasaria_Init_Net.INIT_NET_PrivacyProtocol))
			return ;
		Brasaria_Statics.IsExecute = false;
		Brasaria_Entry_Model.mActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				String url = Brasaria_Entry_Model.getInstance().netInitData.getProtocolUrl();
				if(Brasaria_Statics.IsNull(url))
				{
					if (Brasaria_Statics.mSpreadsCallBack != null)
						Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("OpenPrivacyProtocol", "1");
					return ;
					
				}
				
				Brasaria_Prompt_Entry.getInstance().openPrivacyProtocol(url,"0",new Brasaria_Prompt_Entry.Prompt_Open_callback() 
				{
					@Override
					public void OpenSuccess(int result)
					{
						if (Brasaria_Statics.mSpreadsCallBack != null)
							Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("OpenPrivacyProtocol", "0");
						
					}
				
					@Override
					public void OpenFail(int result)
					{
						if (Brasaria_Statics.mSpreadsCallBack != null)
							Brasaria_Statics.mSpreadsCallBack.Brasaria_Spreads("OpenPrivacyProtocol", "2");
						
					}
				});
				
			}
		});
		
	}
	
	/**
	 * Key and touch events go to the channel manager, and its boolean is returned unchanged to the
	 * host.
	 */
	public boolean Brasaria_dispatchKeyEvent(KeyEvent event)
	{
		return Brasaria_Channels_Manage.getInstance().dispatchKeyEvent(event);
	}
	public boolean Brasaria_dispatchTouchEvent(MotionEvent ev)
	{
		return Brasaria_Channels_Manage.getInstance().dispatchTouchEvent(ev);
	}

	public void Brasaria_onBackPressed()
	{
		Brasaria_Channels_Manage.getInstance().onBackPressed();
	}
	
	/**
	 * Base context attachment and back presses are forwarded only to the channel manager.
	 */
	public void Brasaria_attchBassContext(Context newBase)
	{
		Brasaria_Channels_Manage.getInstance().attachBaseContext(newBase);
	}
	
	
}
