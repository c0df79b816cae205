package brasaria.standin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import brasaria.android.channels.TW.Brasaria_Account_TW_Account;
import brasaria.android.channels.TW.Brasaria_Account_TW_AccountDialog;
import brasaria.android.channels.TW.Brasaria_Account_TW_RegistDialog;
import brasaria.android.channels.TW.Ourplam_Account_TW_LoginDialog;
import brasaria.android.pay.Brasaria_GetResId;
import brasaria.android.pay.Brasaria_Statics;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.ShadowEngine;

/** What every test of the game needs: a fresh server stand-in and SDK state, and the screen's dialogs. */
public final class Game {
	private Game() {
	}

	/**
	 * Starts the server stand-in afresh and forgets what a former test left in the SDK's static
	 * state: the busy flag, an update check never answered, an open chooser, the game's and the
	 * engine's events. The player has granted the storage permission the game asks for first.
	 */
	public static GameServerStandIn reset() throws Exception {
		GameServerStandIn server = GameServerStandIn.start(RuntimeEnvironment.getApplication());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		AppActivity.events.clear();
		ShadowEngine.callbacks.clear();
		Brasaria_Statics.IsExecute = false;
		Brasaria_Statics.Brasaria_IsUpdate = false;
		Brasaria_Statics.Brasaria_IsUpdate_Login = false;
		Brasaria_Account_TW_Account.hideDialog();
		return server;
	}

	/** The player accepted the privacy protocol of the server stand-in's version at an earlier start. */
	@SuppressWarnings("deprecation")
	public static void privacyAccepted() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("Our_Overseas_PromptFlag", "1").putString("Our_Overseas_PromptUpdateVer", "1.0").commit();
	}

	public static View view(Dialog d, String id) {
		return d.findViewById(Brasaria_GetResId.GetId(d.getContext(), id, "id"));
	}

	/** Taps Guest on the chooser once it shows, and waits until the game heard the login succeed. */
	public static void guestLogin() {
		view(shown(Brasaria_Account_TW_AccountDialog.class), "brasaria_taiwan_quicklogin").performClick();
		Wait.until(() -> has("LoginSuccess"));
	}

	/** Opens the account login dialog from the chooser; returns it. */
	private static Dialog loginDialog(Dialog chooser) {
		view(chooser, "brasaria_taiwan_login").performClick();
		return shown(Ourplam_Account_TW_LoginDialog.class);
	}

	/** Opens the account login dialog from the chooser and logs in; returns the dialog. */
	public static Dialog logIn(Dialog chooser, String name, String pwd) {
		Dialog login = loginDialog(chooser);
		((EditText) view(login, "brasaria_login_editText")).setText(name);
		((EditText) view(login, "brasaria_login_pwd_editText")).setText(pwd);
		view(login, "brasaria_login_btn").performClick();
		return login;
	}

	/** Registers from the chooser through the login dialog's register form, without logging in first. */
	public static void register(Dialog chooser, String name, String pwd) {
		view(loginDialog(chooser), "brasaria_login_quick_btn").performClick();
		Dialog regist = shown(Brasaria_Account_TW_RegistDialog.class);
		((EditText) view(regist, "brasaria_regist_editText")).setText(name);
		((EditText) view(regist, "brasaria_regist_pwd_editText")).setText(pwd);
		((EditText) view(regist, "brasaria_regist_pwd_confirm_editText")).setText(pwd);
		((EditText) view(regist, "brasaria_regist_emali_editText")).setText(name + "@mail.example");
		view(regist, "brasaria_regist_btn").performClick();
	}

	/**
	 * The contrast ratio (1 to 21) of the view's text colour against the colour most drawn within
	 * the view, the dialog drawn as on screen over a white one (needs native graphics).
	 */
	public static double contrast(Dialog d, TextView v) {
		View root = d.getWindow().getDecorView();
		Bitmap drawn = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		drawn.eraseColor(Color.WHITE); // the game's light screen under the dialog's translucent panel
		root.draw(new Canvas(drawn));
		int[] at = new int[2];
		v.getLocationInWindow(at);
		Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
		for (int x = at[0]; x < at[0] + v.getWidth(); x++)
			for (int y = at[1]; y < at[1] + v.getHeight(); y++)
				counts.merge(drawn.getPixel(x, y), 1, Integer::sum);
		int behind = counts.entrySet().stream().max(Map.Entry.comparingByValue()).get().getKey();
		double text = Color.luminance(v.getCurrentTextColor()) + 0.05, back = Color.luminance(behind) + 0.05;
		return Math.max(text, back) / Math.min(text, back);
	}

	/** The views of that type in the tree under v, in drawing order. */
	public static <T extends View> List<T> find(View v, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(v))
			found.add(type.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				found.addAll(find(((ViewGroup) v).getChildAt(i), type));
		return found;
	}

	/** The dialog of that type, once it shows (even if another one shows on top right after). */
	public static Dialog shown(Class<?> type) {
		Dialog[] seen = new Dialog[1];
		Wait.until(() -> type.isInstance(seen[0] = ShadowDialog.getLatestDialog()) && seen[0].isShowing());
		return seen[0];
	}

	/** Whether the game heard an answer starting so. */
	public static boolean has(String prefix) {
		synchronized (AppActivity.events) {
			return AppActivity.events.stream().anyMatch(e -> e.startsWith(prefix));
		}
	}

	/** The value of the game's last spreads answer under that key, or null. */
	public static String spread(String key) {
		String head = "Spreads(" + key + ", ";
		synchronized (AppActivity.events) {
			String e = AppActivity.events.stream().filter(x -> x.startsWith(head)).reduce((a, b) -> b).orElse(null);
			return e == null ? null : e.substring(head.length(), e.length() - 1);
		}
	}
}
