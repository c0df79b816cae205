package brasaria.standin;

import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

/** The player accepted the privacy protocol of the server stand-in's version at an earlier start. */
public final class Privacy {
	private Privacy() {
	}

	@SuppressWarnings("deprecation")
	public static void accepted() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("Our_Overseas_PromptFlag", "1").putString("Our_Overseas_PromptUpdateVer", "1.0").commit();
	}
}
