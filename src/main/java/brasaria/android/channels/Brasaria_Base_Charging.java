package brasaria.android.channels;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.HashMap;

import org.json.JSONObject;

import brasaria.android.callback.Brasaria_DispatcherCallBack;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.view.Brasaria_WebView_Entry;

/**
 * A channel that Brasaria_Channels_Manage loads by reflection. The calls every channel answers
 * are abstract; the rest do nothing unless a channel needs them.
 */
public abstract class Brasaria_Base_Charging {

	public interface Charging_CheckBinding_callback {
		/** 0: bind the account first, 3: pay at once, any other code: the payment fails. */
		void callback(int code);
	}

	public abstract void Init();

	public abstract boolean Pay();

	public abstract boolean Login();

	public abstract boolean Exit();

	public abstract void Destroyed();

	public abstract void SwitchAccount();

	public abstract void Goto_UserCenter();

	public abstract void logout();

	public abstract boolean Analysis_ChargrInfo(JSONObject data);

	public abstract String GetEnableInterface();

	public abstract void ShowFloatFrame();

	public abstract void CloseFloatFrame();

	public abstract void onStart();

	public abstract void onResume();

	public abstract void onPause();

	public abstract void onStop();

	public abstract void onRestart();

	public abstract void onConfigurationChanged(Configuration newConfig);

	public abstract String Channel_Spreads(String... data);

	public abstract void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent data);

	public abstract void GoSnsShare(int thirdType, String shareTitle, String shareContent, String shareLocalImgPath, String shareNetUrl);

	public String Channel_Spreads(HashMap<String, Object> spreadMap, Object... args) {
		return "";
	}

	public void onNewIntent(Intent intent) {
	}

	public void Action_Pause() {
	}

	public void sendRoleInfo(int type, String serverID, String roleID, String roleName) {
	}

	public void Channel_ReplaceOrder() {
	}

	public boolean Channel_EnableMusic() {
		return true;
	}

	/** Like Brasaria_Channels_Manage without a channel: the account is bound first. */
	public void Channel_CheckPayBindAccount(Charging_CheckBinding_callback callback) {
		callback.callback(0);
	}

	/** Opens the user agreement page of the user service, unless a channel offers its own. */
	public void OpenUserAgreement() {
		Brasaria_WebView_Entry.getInstance().OpenSpecificWebView(
				Brasaria_Entry_Model.getInstance().netInitData.getUser_url() + Brasaria_Statics.Account_Agreement, "UserAgreement");
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		return false;
	}

	public boolean dispatchTouchEvent(MotionEvent event) {
		return false;
	}

	public void onBackPressed() {
	}

	public void attachBaseContext(Context newBase) {
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	public boolean ChannelsDispatcher(Activity activity, HashMap<String, Object> map, Brasaria_DispatcherCallBack callBack) {
		return false;
	}

	public void onSaveInstanceState(Bundle outState) {
	}
}
