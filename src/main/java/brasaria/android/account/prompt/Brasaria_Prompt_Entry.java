/*
 * Singleton that shows at most one privacy-protocol dialog at a time and stores, in default shared
 * preferences, an acceptance flag and the protocol version last saved. checkPrivacyProtocolFlag
 * decides a prompt is needed when init data carries a protocol URL and either the flag is "0" or
 * the saved version differs from the server's. openPrivacyProtocol ignores calls while a dialog is
 * held, and closeBrasariaPromptDialog dismisses and releases it. The confirm dialog calls that
 * close method before reporting OpenFail(1).
 */
package brasaria.android.account.prompt;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

public class Brasaria_Prompt_Entry {
	private static Brasaria_Prompt_Entry mBrasaria_Prompt_Entry;

	/**
	 * Preference keys for the acceptance flag and the last saved protocol version.
	 */
	private static final String Our_Prompt_Flag = "Our_Overseas_PromptFlag";
	private static final String Our_PromptUpdate_Ver = "Our_Overseas_PromptUpdateVer";

	private Brasaria_Prompt_Entry() {

	}

	public static Brasaria_Prompt_Entry getInstance() {
		if (mBrasaria_Prompt_Entry == null) {
			mBrasaria_Prompt_Entry = new Brasaria_Prompt_Entry();
			// The held dialog reference is cleared only when the singleton is first created.
			mBrasaria_Prompt_Open = null;
		}
		return mBrasaria_Prompt_Entry;
	}

	private static Brasaria_Prompt_Open mBrasaria_Prompt_Open;

	public void openPrivacyProtocol(){

	}
	/**
	 * A new dialog is created and shown only when none is held; later calls are ignored until
	 * closeBrasariaPromptDialog clears it.
	 */
	public void openPrivacyProtocol(String url, String openFlag, Prompt_Open_callback callback){

		if(mBrasaria_Prompt_Open == null){

			mBrasaria_Prompt_Open = new Brasaria_Prompt_Open(Brasaria_Entry_Model.mActivity, url, openFlag, callback);
			mBrasaria_Prompt_Open.show();

		}

	}

	

	/**
	 * Expects a dialog to be held, since it dismisses the stored reference directly before
	 * clearing it.
	 */
	public void closeBrasariaPromptDialog() {

		mBrasaria_Prompt_Open.dismiss();
		mBrasaria_Prompt_Open = null;
	}

	/**
	 * Example: saved flag "1", nothing saved for the version (read as "1.0"), server version "2.0"
	 * gives true. A flag of "0" gives true whatever the versions. Without init data or a protocol
	 * URL, the result is always false.
	 */
	private boolean checkPrivacyProtocolFlag() {

		Log.i("brasaria_msg", "PrivacyProtocol flag = " + ReadPromptlFlag() + ", ver= " + ReadPromptUpdateVer());

		
		if (Brasaria_Entry_Model.getInstance().netInitData!=null
				&& !Brasaria_Statics.IsNull(Brasaria_Entry_Model.getInstance().netInitData.getProtocolUrl())) {

			Logs.i("info", "Brasaria_Prompt_Entry ProtocolUrl =" + Brasaria_Entry_Model.getInstance().netInitData.getProtocolUrl());

			String temVer = "";
			
			if(Brasaria_Entry_Model.getInstance().netInitData.getProtocolVer() != null){
				temVer = Brasaria_Entry_Model.getInstance().netInitData.getProtocolVer();
			}

			if ("0".equals(ReadPromptlFlag())) {
				return true;
			}
			
			if (!ReadPromptUpdateVer().equals(temVer)) {
				return true;
			}

		}

		return false;

	}

	

	/**
	 * Returns "0" when the flag was never saved or is empty.
	 */
	public String ReadPromptlFlag() {

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Brasaria_Entry_Model.mActivity);

		String flag = preferences.getString(Our_Prompt_Flag, "0");

		if (Brasaria_Statics.IsNull(flag)) {
			flag = "0";
		}

		return flag;
	}

	public void SavePromptlFlag(String flag) {

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Brasaria_Entry_Model.mActivity);

		SharedPreferences.Editor editor = pref.edit();

		editor.putString(Our_Prompt_Flag, flag);

		editor.commit();
	}

	/**
	 * Returns "1.0" when no version was saved or it is empty.
	 */
	public String ReadPromptUpdateVer() {

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Brasaria_Entry_Model.mActivity);

		String ver = preferences.getString(Our_PromptUpdate_Ver, "");

		if (Brasaria_Statics.IsNull(ver)) {
			ver = "1.0";
		}

		return ver;
	}

	/**
	 * Takes the version from init data, or from the "protocolVersionCode" config value when init
	 * data is absent. If init data exists but has no version, or the value is empty, nothing is
	 * written.
	 */
	public void SavePromptUpdateVer() {

		String temVer = "";
		
		if (Brasaria_Entry_Model.getInstance().netInitData!=null) {
		
			if(Brasaria_Entry_Model.getInstance().netInitData.getProtocolVer() != null){
				temVer = Brasaria_Entry_Model.getInstance().netInitData.getProtocolVer();
			}	
		}else{
			temVer = Brasaria_Statics.get_cfg_value("protocolVersionCode");
		}

		if (!Brasaria_Statics.IsNull(temVer)) {

			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(Brasaria_Entry_Model.mActivity);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString(Our_PromptUpdate_Ver, temVer);
			editor.commit();
		}

	}

	/**
	 * OpenFail(1) is sent by the confirm dialog when the user quits.
	 */
	public interface Prompt_Open_callback {
		public void OpenSuccess(int code);

		public void OpenFail(int code);
	}
}
