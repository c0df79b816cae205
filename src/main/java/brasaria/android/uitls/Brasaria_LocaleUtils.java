/*
 * Compares the locale of the context's resources with the default Locale. When they differ, it
 * writes the default into the resources' configuration in place, so later lookups through those
 * resources use it.
 */
package brasaria.android.uitls;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The SDK's language: the device's language, put on the activity's resources whenever they went
 * out of step with it (after a configuration change).
 */
public class Brasaria_LocaleUtils {

	public static Locale getUserLocale(Context context) {
		return Locale.getDefault();
	}

	public static String getUserLocaleString(Context context) {
		Locale l = getUserLocale(context);
		// For example, English in the US gives "en_US"; a locale with no country gives "en_".
		return l.getLanguage() + "_" + l.getCountry();
	}

	public static Locale getCurrentLocale(Context context) {
		// getLocales needs API level 24; the first entry is taken, and the default is used when it
		// is null.
		Locale l = context.getResources().getConfiguration().getLocales().get(0);
		return l == null ? Locale.getDefault() : l;
	}

	public static boolean needUpdateLocale(Context context, Locale locale) {
		// A null locale gives false, so no update follows.
		return locale != null && !locale.equals(getCurrentLocale(context));
	}

	@SuppressWarnings("deprecation")
	public static void updateEnterLocale(Context context) {
		Resources res = context.getResources();
		Configuration config = res.getConfiguration();
		config.setLocale(getUserLocale(context));
		// updateConfiguration is deprecated, hence the suppressed warning.
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	public static void OurplamonConfigurationChangedLocale(Configuration newConfig, Context context) {
		if (needUpdateLocale(context, getUserLocale(context)))
			updateEnterLocale(context);
	}
}
