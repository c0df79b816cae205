/*
 * Holds TW channel helpers: a lookup that turns a server error code into a localized string after
 * syncing the app locale, and two checks that compare the current time string against fixed cutoff
 * constants.
 */
package brasaria.android.channels.TW;

import android.content.Context;

import java.util.ArrayList;
import java.util.Locale;

import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.android.uitls.Brasaria_LocaleUtils;
import brasaria.tools.android.logs.Logs;

public class Brasaria_TW_static {

	private static Context mContext = null;
	
	public static ArrayList<String> CurrentBindInfo = null;
	public static ArrayList<String> CurrentSwitchInfo = null;

	public final static String CloseFBTime = "2024-02-16 23:59:59";

	public final static String ForceBindEmailTime = "2024-01-31 23:59:59";

	public static String GetToast_Ucenter_us(Context context ,int code){
		Logs.i("info", " Brasaria_US_static GetToast_Ucenter_us code = "+code);
		String ErroeMsg = null;
		Locale configLanguage = Brasaria_LocaleUtils.getUserLocale(Brasaria_Entry_Model.mActivity);
		// The locale is refreshed on the activity first so the string lookup below resolves in the
		// user's chosen language.
		if (Brasaria_LocaleUtils.needUpdateLocale(Brasaria_Entry_Model.mActivity, configLanguage)) {
			Brasaria_LocaleUtils.updateEnterLocale(Brasaria_Entry_Model.mActivity);
		}
		// Code 1003 looks up "brasaria_us_ui_string_errorcode_1003". If no such string exists, null
		// is returned.
		int resId = Brasaria_GetResId.GetId(context, "brasaria_us_ui_string_errorcode_" + code, "string");
		if (resId > 0) {
			ErroeMsg = context.getResources().getString(resId);
		}	
		Logs.i("info", " Brasaria_US_static GetToast_Ucenter_us ErroeMsg = "+ErroeMsg);
		return ErroeMsg;
	}

	/**
	 * True only once the current time is strictly after CloseFBTime; at the exact cutoff it is
	 * false. String compareTo orders times correctly only when getTimeDate uses the same
	 * zero-padded layout as the constant.
	 */
	public static boolean CompareCloseFacebookTime(){
		String currentTime  = Brasaria_Statics.getTimeDate();
		boolean  res =  (currentTime.compareTo(CloseFBTime) > 0 ? true : false) ;
		Logs.i("info", "CompareCloseFacebookTime " +" currentTime ="+currentTime +", res ="+ res);
		return res;
	}


	/**
	 * Same string comparison as above, against ForceBindEmailTime.
	 */
	public static boolean CompareForceBindEmailTime(){
		String currentTime  = Brasaria_Statics.getTimeDate();
		boolean  res =  (currentTime.compareTo(ForceBindEmailTime)) > 0 ? true : false;
		Logs.i("info", "CompareForceBindEmailTime " +" currentTime ="+currentTime +", res ="+ res);
		return res;
	}
	

}
