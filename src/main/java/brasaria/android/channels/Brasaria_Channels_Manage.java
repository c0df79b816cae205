/*
 * Loads a payment and login channel at runtime by reflection and forwards SDK calls and Activity
 * lifecycle callbacks to it. init() reads the Brasaria_Channels_Info class for a package name,
 * class name and version, builds Brasaria_Statics.SDKVER, then creates the named channel and, when
 * present, an OpenInstall invite object. Both objects are kept in static fields shared by the
 * whole process. Each forwarding method checks for a loaded channel, logs and returns a fixed
 * default when there is none, so calls made before init() or without a channel do nothing.
 * onNewIntent and the String-args Channel_Spreads also pass their input to the OpenInstall object.
 */
package brasaria.android.channels;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.callback.Brasaria_DispatcherCallBack;
import brasaria.android.pay.Brasaria_Charging_Info;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Channels_Manage {

    private static final String TAG = "Brasaria_Channels_Manage";

    /**
     * Created lazily by the first getInstance call and reused after that.
     */
    private static Brasaria_Channels_Manage mCharging = null;

    /**
     * The loaded channel. It is null until init_BaseClass creates it, and init() sets it back to
     * null at the start of every run. Every forwarding method tests it.
     */
    private static Brasaria_Base_Charging mCharging_Base = null;

    /**
     * Set by init_OpenInstallClass, which runs only after a channel was created. It is null when
     * that class is absent. init() does not reset it.
     */
    private static Brasaria_Base_Charging mCharging_OpenInstall = null;

    /**
     * Progress marker for init_BaseClass: 1 before the Info class lookup, 2 once it is found, 3
     * once the channel object exists. init() reads it when a ClassNotFoundException arrives to
     * tell which class was missing.
     */
    private int step = 0;

    private Brasaria_Channels_Manage(){};

    public static Brasaria_Channels_Manage getInstance(){
        if(mCharging == null){
            mCharging = new Brasaria_Channels_Manage();
        }
        return mCharging;
    }

    /**
     * Reports exactly one outcome per run through Brasaria_InitSuccess or Brasaria_InitFail(-1),
     * except when a channel is created. In that case the result is left to that channel's Init.
     */
    public void init(){
        // Clearing first means a run that fails cannot leave an earlier channel in place, and step
        // starts from 0 again.
        mCharging_Base = null;
        step = 0;
        try {
            Logs.i("info", "init_BaseClass  init+++++++++++++++++++++++++++++");
            int result = init_BaseClass();

            // the official (GW) channel needs no channel class
            if(result == 1){
                Brasaria_Statics.mCallBackListener.Brasaria_InitSuccess();
                return;
            }

            // Non-null means init_BaseClass reached step 3. From here the channel's Init, not this
            // method, reports success or failure.
            if(mCharging_Base != null){
                mCharging_Base.Init();
                // The 1/0 result is ignored. A load failure only leaves mCharging_OpenInstall
                // null, and init goes on.
                init_OpenInstallClass();
                if(mCharging_OpenInstall != null) {
                    mCharging_OpenInstall.Init();
                }
            }else {
                // The Info class was found but gave no usable package or class name, for example
                // because its getters could not be reflected or invoked.
                Brasaria_Statics.mCallBackListener.Brasaria_InitFail(-1);
            }
        }  catch (ClassNotFoundException e) {
            Logs.i("info", "init_BaseClass  ClassNotFoundException, e = "+e);
            // Step 1 means the Info class itself is missing, so there is no channel to load. This
            // is treated as an official build and succeeds with the GW version. Step 2 means the
            // channel class that Info named is missing, which is a failure.
            if(step == 1){
                Brasaria_Statics.SDKVER = Brasaria_Statics.VER + "." + Brasaria_Statics.GW_VER;
                Brasaria_Statics.mCallBackListener.Brasaria_InitSuccess();
            }else {
                Brasaria_Statics.mCallBackListener.Brasaria_InitFail(-1);
            }
        } catch (IllegalAccessException e) {
            Logs.i("info", "init_BaseClass  IllegalAccessException, e = "+e);
            Brasaria_Statics.mCallBackListener.Brasaria_InitFail(-1);
        } catch (InstantiationException e) {
            Logs.i("info", "init_BaseClass  InstantiationException, e = "+e);
            Brasaria_Statics.mCallBackListener.Brasaria_InitFail(-1);
        }
    }


    /**
     * Every checked exception is caught here, so a missing OpenInstall class never reaches init().
     * The method returns 1 when the object was created and 0 with the field nulled otherwise.
     */
    private int init_OpenInstallClass() throws IllegalAccessException, InstantiationException, ClassNotFoundException{
        try {
            Class<?> loadClass = Class.forName("brasaria.android.channels.Invite.OpenInstall.Brasaria_Invite_OpenInstall");
            mCharging_OpenInstall = (Brasaria_Base_Charging) loadClass.newInstance();
            return 1;
        }catch (Exception e){
            Logs.i("info", "init_OpenInstallClass e ="+ e);
            mCharging_OpenInstall = null;
            return 0;
        }
    }

    /**
     * Returns 1 only when Info reports the GW package. In every other case it returns 0, whether
     * or not a channel was created, so callers must check mCharging_Base. A ClassNotFoundException
     * from either forName, and any instantiation error, propagates to init() with step showing how
     * far the method got.
     */
    private int init_BaseClass() throws IllegalAccessException, InstantiationException, ClassNotFoundException{
        String packageName = null;
        String className = null;
        step = 1;
        Class<?> class_Info = Class.forName("brasaria.android.channels.Info.Brasaria_Channels_Info");

        try {
            step = 2;
            Method getPackageName = class_Info.getDeclaredMethod("getPackageName");
            Method getClassName = class_Info.getDeclaredMethod("getClassName");
            Method getChannelsVer = class_Info.getDeclaredMethod("getChannelsVer");

            // Each getter is invoked on its own new Info instance, so the Info class needs a
            // public no-argument constructor.
            packageName = (String) getPackageName.invoke(class_Info.newInstance());
            className = (String) getClassName.invoke(class_Info.newInstance());
            // For example, with VER "3.1" and a channel version "7", SDKVER becomes "3.1.7". It is
            // set before the GW check, so GW builds also carry the version reported by Info.
            Brasaria_Statics.SDKVER = Brasaria_Statics.VER + "." + (String) getChannelsVer.invoke(class_Info.newInstance());
            Logs.i("info","init_BaseClass  channels packageName = "+packageName + " ,className = "+className+" , Brasaria_Statics.SDKVER = " + Brasaria_Statics.SDKVER);

           if(packageName != null && "brasaria.android.channels.GW".equals(packageName))
           {
               return 1;
           }
        } catch (SecurityException e) {
            Logs.i("info", "init_BaseClass  SecurityException e = "+e);
        } catch (NoSuchMethodException e) {
            Logs.i("info", "init_BaseClass  NoSuchMethodException e = "+e);
        } catch (IllegalArgumentException e) {
            Logs.i("info", "init_BaseClass  IllegalArgumentException e = "+e);
        } catch (InvocationTargetException e) {
            Logs.i("info", "init_BaseClass  InvocationTargetException e = "+e);
        }
        // If either name is missing, no channel is created and init() reports failure.
        if(Brasaria_Statics.IsNull(packageName) || Brasaria_Statics.IsNull(className))
        {
            return 0;
        }
        // The fully qualified name is package + "." + class, e.g. "a.b" and "Pay" give "a.b.Pay".
        // If that class is missing, the exception leaves step at 2, and init() treats it as a
        // failure.
        Class<?> classId = Class.forName(packageName+"."+className);
        mCharging_Base = (Brasaria_Base_Charging) classId.newInstance();
        // Reached only after the cast and instantiation succeeded.
        step = 3;

        return 0;
    }

    /**
     * Returns false when no channel is loaded. Channel_pay turns that into payment failure 103.
     */
    public boolean  Pay() {
        if(mCharging_Base == null){
            Logs.i("info","Brasaria_Channels_Manage--->Pay() mCharging_Base is NULL!!!");
            return false;
        }
        return mCharging_Base.Pay();
    }

    public boolean Login() {
        if(mCharging_Base == null){
            Logs.i("info","Brasaria_Channels_Manage--->Login() mCharging_Base is NULL!!!");
            return false;
        }
        return mCharging_Base.Login();
    }

    public void Destroyed() {
        if(mCharging_Base == null){
            Logs.i("info","Brasaria_Channels_Manage--->Destroyed() mCharging_Base is NULL!!!");
            return;
        }
        mCharging_Base.Destroyed();
    }

    public void ConfigurationChanged(Configuration newConfig) {
        if(mCharging_Base == null){
            Logs.i("info","Brasaria_Channels_Manage--->ConfigurationChanged(Configuration newConfig) mCharging_Base is NULL!!!");
            return;
        }
        mCharging_Base.onConfigurationChanged(newConfig);
    }

    /**
     * Returns false when no channel is loaded, and so does Login above.
     */
    public boolean Exit() {
        if(mCharging_Base == null){
            Logs.i("info","Brasaria_Channels_Manage--->Exit() mCharging_Base is NULL!!!");
            return false;
        }
        return mCharging_Base.Exit();
    }

    /**
     * The return value tells the caller who handles the switch. "brasaria" means no channel is
     * loaded, so the caller runs its own flow. "channel" means the channel took it.
     */
    public String SwitchAccount() {
        if(mCharging_Base == null){
            Logs.i("info", "Brasaria_Channels_Manage--->SwitchAccount() mCharging_Base is NULL!!!");
            return "brasaria";
        }
        mCharging_Base.SwitchAccount();
        return "channel";
    }
    
    public void Goto_UserCenter() {
        if(mCharging_Base == null){
            Logs.i("info","Brasaria_Channels_Manage--->Goto_UserCenter() mCharging_Base is NULL!!!");
            return;
        }
        mCharging_Base.Goto_UserCenter();
    }

    public boolean Analysis_ChargrInfo(JSONObject mJSONObject){
        if(mCharging_Base == null){
            Logs.i("info", "Brasaria_Channels_Manage--->Analysis_ChargrInfo() mCharging_Base is NULL!!!");
            return false;
        }
        return mCharging_Base.Analysis_ChargrInfo(mJSONObject);
    }

    public void logout(){
        if(mCharging_Base == null){
            Logs.i("info","Brasaria_Channels_Manage--->logout() mCharging_Base is NULL!!!");
            return;
        }
        mCharging_Base.logout();
    }

    public void onStart(){
        if(mCharging_Base == null){
            Logs.i("info","Brasaria_Channels_Manage--->onStart() mCharging_Base is NULL!!!");
            return;
        }
        mCharging_Base.onStart();
    }

    public void onResume(){
        if(mCharging_Base == null){
            Logs.i("info","Brasaria_Channels_Manage--->onResume() mCharging_Base is NULL!!!");
            return;
        }
        mCharging_Base.onResume();
    }

    public void onPause(){
        if(mCharging_Base == null){
            Logs.i("info","Brasaria_Channels_Manage--->onPause() mCharging_Base is NULL!!!");
            return;
        }
        mCharging_Base.onPause();
    }

    public void onStop(){
        if(mCharging_Base == null){
            Logs.i("info","Brasaria_Channels_Manage--->onStop() mCharging_Base is NULL!!!");
            return;
        }
        mCharging_Base.onStop();
    }

    public void onRestart(){
        if(mCharging_Base == null){
            Logs.i("info","Brasaria_Channels_Manage--->onRestart() mCharging_Base is NULL!!!");
            return;
        }
        mCharging_Base.onRestart();
    }

    public void onActivityResultBrasariaPay(int requestCode,int resultCode, Intent data){
        if(mCharging_Base == null) {
            Logs.i("info","Brasaria_Channels_Manage--->onActivityResultBrasariaPay() mCharging_Base is NULL!!!");
            return;
        }
        mCharging_Base.onActivityResultBrasariaPay( requestCode, resultCode,  data);
    }

    public void onNewIntent(Intent intent){
        if(mCharging_Base == null) {
            Logs.i("info","Brasaria_Channels_Manage--->onNewIntent() mCharging_Base is NULL!!!");
            return;
        }
        // OpenInstall receives the intent first, and only when a channel is loaded, because the
        // null check above returns before reaching this.
        if(mCharging_OpenInstall != null){
            mCharging_OpenInstall.onNewIntent(intent);
        }

        mCharging_Base.onNewIntent(intent);
    }

    /**
     * An empty string, not null, is the default when no channel is loaded.
     */
    public String GetEnableInterface(){
        if(mCharging_Base == null) {
            Logs.i("info","Brasaria_Channels_Manage--->GetEnableInterface() mCharging_Base is NULL!!!");
            return "";
        }
        return mCharging_Base.GetEnableInterface();
    }

    public void Action_Pause(){
        if(mCharging_Base == null) {
            Logs.i("info","Brasaria_Channels_Manage--->Action_Pause() mCharging_Base is NULL!!!");
            return;
        }
        mCharging_Base.Action_Pause();
    }

    public void ShowFloatFrame(){
        if(mCharging_Base == null) {
            Logs.i("info","Brasaria_Channels_Manage--->ShowFloatFrame() mCharging_Base is NULL!!!");
            return;
        }
        mCharging_Base.ShowFloatFrame();
    }

    public void CloseFloatFrame(){
        if(mCharging_Base == null) {
            Logs.i("info","Brasaria_Channels_Manage--->CloseFloatFrame() mCharging_Base is NULL!!!");
            return;
        }
        mCharging_Base.CloseFloatFrame();
    }

    public void SendRoleInfo( int m_type, String serverID,
                                                  final String roleID, final String roleName){
        if(mCharging_Base == null) {
            Logs.i("info", "Brasaria_Channels_Manage--->SendRoleInfo() mCharging_Base is NULL!!!");
            return;
        }
        mCharging_Base.sendRoleInfo(m_type, serverID, roleID, roleName);
    }

    public void GoSnsShare(int m_ShareType, String m_ShareImgUrl, String m_ShareTitle, String m_ShareContent, String m_ShareUrl){
        if(mCharging_Base == null) {
            Logs.i("info","Brasaria_Channels_Manage--->GoSnsShare() mCharging_Base is NULL!!!");
            return;
        }
        mCharging_Base.GoSnsShare( m_ShareType,  m_ShareImgUrl,  m_ShareTitle,  m_ShareContent,  m_ShareUrl);
    }

    /**
     * args[0] is read only when OpenInstall is loaded. In that case at least one argument must be
     * passed.
     */
    public String Channel_Spreads(final String ...args){
        if(mCharging_Base == null) {
            Logs.i("info","Brasaria_Channels_Manage--->Channel_Spreads() mCharging_Base is NULL!!!");
            return null;
        }
        // only the share-invite call is also passed to OpenInstall
        if(mCharging_OpenInstall != null && args[0].equals("OpenInstall_sendShareInvite")){
            mCharging_OpenInstall.Channel_Spreads(args);
        }

        // The channel receives the same arguments, including the share-invite call that
        // OpenInstall also handled.
        return mCharging_Base.Channel_Spreads(args);
    }

    /**
     * Unlike the String overload, args[0] is always read once a channel exists, so at least one
     * argument is required.
     */
    public String Channel_Spreads(HashMap<String, Object> spreadMap, final Object ...args){
        if(mCharging_Base == null) {
            Logs.i("info","Brasaria_Channels_Manage--->Channel_Spreads() mCharging_Base is NULL!!!");
            return null;
        }
        if(args[0].equals("appsflyer_Link_url")){
            try {
                // appsflyer_Link_url is called as a static method (null receiver) with the entry
                // Activity and the caller's map. Any failure is logged, and the call still goes on
                // to the channel below.
                Class<?> loadClass = Class.forName("brasaria.android.channels.Analytics.appsFlyer.Brasaria_Analytics_appsflyer");
                Method getDeclaredMethod = loadClass.getDeclaredMethod("appsflyer_Link_url", Context.class, HashMap.class);
                getDeclaredMethod.invoke(null,Brasaria_Entry_Model.mActivity, spreadMap);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("info","Brasaria_Base_Appsfler, appsflyer_Link_url, e == "+e);
            }
        }

        return mCharging_Base.Channel_Spreads(spreadMap, args);
    }

    public void Channel_ReplaceOrder(){
        if(mCharging_Base == null) {
            Logs.i("info","Brasaria_Channels_Manage--->Channel_ReplaceOrder() mCharging_Base is NULL!!!");
            return;
        }
        mCharging_Base.Channel_ReplaceOrder();
    }

    /**
     * Defaults to true, so music stays enabled when no channel is loaded.
     */
    public boolean Channel_EnableMusic(){
        if(mCharging_Base == null) {
            Logs.i("info","Brasaria_Channels_Manage--->Channel_EnableMusic() mCharging_Base is NULL!!!");
            return true;
        }
        return mCharging_Base.Channel_EnableMusic();
    }

    /**
     * When no channel is loaded, the callback is still answered, right away with 0, so a caller
     * waiting on it is not left hanging.
     */
    public void Channel_CheckPayBindAccount(final  Brasaria_Base_Charging.Charging_CheckBinding_callback callback){
        if(mCharging_Base == null) {
            Logs.i("info","Brasaria_Channels_Manage--->Channel_CheckPayBindAccount() mCharging_Base is NULL!!!");
            callback.callback(0);
            return;
        }
        mCharging_Base.Channel_CheckPayBindAccount(callback);
    }

    public void OpenUserAgreement(){
        if(mCharging_Base == null) {
            Logs.i("info","Brasaria_Channels_Manage--->OpenUserAgreement() mCharging_Base is NULL!!!");
            return;
        }
        mCharging_Base.OpenUserAgreement();
    }

    /**
     * Returns false when no channel is loaded. dispatchTouchEvent and ChannelsDispatcher below do
     * the same.
     */
    public boolean dispatchKeyEvent(KeyEvent event){
        if(mCharging_Base == null) {
            Logs.i("info","Brasaria_Channels_Manage--->dispatchKeyEvent mCharging_Base is NULL!!!");
            return false;
        }
        return mCharging_Base.dispatchKeyEvent(event);
    }

    public boolean dispatchTouchEvent(MotionEvent event){
        if(mCharging_Base == null) {
            Logs.i("info","Brasaria_Channels_Manage--->dispatchTouchEvent mCharging_Base is NULL!!!");
            return false;
        }
        return mCharging_Base.dispatchTouchEvent(event);
    }

    public void onBackPressed()
    {
        if(mCharging_Base == null) {
            Logs.i("info","Brasaria_Channels_Manage--->onBackPressed mCharging_Base is NULL!!!");
            return;
        }
        mCharging_Base.onBackPressed();
    }

    public void attachBaseContext(Context newBase){
        if(mCharging_Base == null) {
            Logs.i("info","Brasaria_Channels_Manage--->attachBaseContext mCharging_Base is NULL!!!");
            return;
        }
        mCharging_Base.attachBaseContext(newBase);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        if(mCharging_Base == null) {
            Logs.i("info","Brasaria_Channels_Manage--->onRequestPermissionsResult() mCharging_Base is NULL!!!");
            return;
        }
        mCharging_Base.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public boolean ChannelsDispatcher(Activity activity, HashMap<String, Object> map,Brasaria_DispatcherCallBack dispatcherCallBack){
        if(mCharging_Base == null) {
            Logs.i("info","Brasaria_Channels_Manage--->ChannelsDispatcher() mCharging_Base is NULL!!!");
            return false;
        }
        return mCharging_Base.ChannelsDispatcher( activity, map,dispatcherCallBack);
    }

    public void onSaveInstanceState(Bundle outState){
        if(mCharging_Base == null) {
            Logs.i("info","Brasaria_Channels_Manage--->onSaveInstanceState() mCharging_Base is NULL!!!");
            return;
        }
        mCharging_Base.onSaveInstanceState(outState);
    }

    /**
     * Hands the order the billing server made to the channel (Analysis_ChargrInfo reads
     * google_product_id and productType) and starts the channel's payment. Without a channel the
     * payment fails with 103.
     */
    public void Channel_pay(String serverId, String roleId, String roleName, String serverName, String userId, Brasaria_Charging_Info chargeInfo){
        // The keys are the order fields the channel reads in Analysis_ChargrInfo.
        JSONObject order = new JSONObject();
        try {
            order.put("google_product_id", chargeInfo.getPropId());
            order.put("productType", chargeInfo.get_paytype());
            order.put("orderId", chargeInfo.getOrderId());
            order.put("userId", userId);
            order.put("serverId", serverId);
            order.put("serverName", serverName);
            order.put("roleId", roleId);
            order.put("roleName", roleName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The || short-circuits, so Pay runs only after Analysis_ChargrInfo accepted the order. A
        // false from either step, including the no-channel defaults, reports failure 103.
        if(!Analysis_ChargrInfo(order) || !Pay()){
            Brasaria_Statics.PaymentFail(103);
        }
    }

    public void Channel_pay(String userId, String serverId, Brasaria_Charging_Info chargeInfo){
        // Role and server name are passed as null. JSONObject.put with a null value leaves the key
        // out, so the order has no roleId, roleName or serverName.
        Channel_pay(serverId, null, null, null, userId, chargeInfo);
    }
}
