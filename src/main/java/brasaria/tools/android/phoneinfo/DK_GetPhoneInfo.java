/*
 * Gathers device, network, telephony and hardware facts as strings. One instance is cached per
 * application context and is rebuilt when a call brings a different one. The telephony and
 * connectivity getters catch every exception, so a missing permission gives "" or "0" or false.
 * The static hardware readers parse files under /proc and /sys, through firstLine or a line scan,
 * and give "" when the file cannot be read.
 */
package brasaria.tools.android.phoneinfo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device facts for the request headers and statistics. Every getter answers a string and never
 * throws; values the system withholds come back empty.
 */
@SuppressLint({ "MissingPermission", "HardwareIds" })
public class DK_GetPhoneInfo {
	private static DK_GetPhoneInfo mInstance;
	private final Context mContext;

	private DK_GetPhoneInfo(Context context) {
		// Keeps the application context, so the cached instance holds no activity.
		mContext = context.getApplicationContext();
	}

	public static synchronized DK_GetPhoneInfo getInstance(Context context) {
		// Compares by identity: a different application context object replaces the cached
		// instance.
		if (mInstance == null || mInstance.mContext != context.getApplicationContext())
			mInstance = new DK_GetPhoneInfo(context);
		return mInstance;
	}

	private TelephonyManager telephony() {
		return (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static String notNull(String s) {
		return s == null ? "" : s;
	}

	public String getAndroidVersion() {
		return notNull(Build.VERSION.RELEASE);
	}

	/** "1" on Wi-Fi, "2" on a mobile network, "0" without a connection. */
	@SuppressWarnings("deprecation")
	public String getDeviceType() {
		try {
			NetworkInfo info = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			if (info == null || !info.isConnected())
				return "0";
			// Any connected type other than Wi-Fi, Ethernet for example, also gives "2".
			return info.getType() == ConnectivityManager.TYPE_WIFI ? "1" : "2";
		} catch (Exception e) {
			return "0";
		}
	}

	public String getFirmwareOS() {
		// Not passed through notNull, so a null release gives "Android null".
		return "Android " + Build.VERSION.RELEASE;
	}

	public String getPhoneBrand() {
		return notNull(Build.BRAND);
	}

	public String getPhoneModel() {
		return notNull(Build.MODEL);
	}

	public String getSimType() {
		try {
			return notNull(telephony().getSimOperatorName());
		} catch (Exception e) {
			return "";
		}
	}

	@SuppressWarnings("deprecation")
	public String getPhoneIMEI() {
		try {
			return notNull(telephony().getDeviceId());
		} catch (Exception e) {
			return "";
		}
	}

	public String getPhoneIMSI() {
		try {
			return notNull(telephony().getSubscriberId());
		} catch (Exception e) {
			return "";
		}
	}

	/** The Wi-Fi MAC address, read from the network interfaces. */
	public String getPhoneMAC() {
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				byte[] mac = nif.getHardwareAddress();
				// Skips interfaces that have no hardware address or whose name does not start with
				// wlan; the first one that passes wins.
				if (mac == null || mac.length == 0 || !nif.getName().startsWith("wlan"))
					continue;
				StringBuilder sb = new StringBuilder();
				for (byte b : mac)
					sb.append(sb.length() > 0 ? ":" : "").append(String.format("%02X", b));
				return sb.toString();
			}
		} catch (Exception e) {
		}
		return "";
	}

	public String getNewMac() {
		return getPhoneMAC();
	}

	public String getPhoneNumber() {
		try {
			return notNull(telephony().getLine1Number());
		} catch (Exception e) {
			return "";
		}
	}

	public String getDeviceUdid() {
		String imei = getPhoneIMEI();
		// Falls back to the Android id whenever the IMEI getter gives "", which includes the case
		// where it threw.
		return imei.length() > 0 ? imei : getAndroidId();
	}

	public String getScreenSize() {
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		// Width and height joined by '*', for example 1080*2340.
		return dm.widthPixels + "*" + dm.heightPixels;
	}

	public String getAndroidId() {
		try {
			return notNull(Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
		} catch (Exception e) {
			return "";
		}
	}

	@SuppressWarnings("deprecation")
	public boolean NetworkIsAvailable() {
		try {
			NetworkInfo info = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (Exception e) {
			return false;
		}
	}

	/** Total memory in kB, from /proc/meminfo. */
	public static String getTotalMemory() {
		String line = firstLine("/proc/meminfo");
		// Keeps only the digits of the first line, so "MemTotal:  3841232 kB" gives "3841232"; an
		// unreadable file gives "".
		return line.replaceAll("[^0-9]", "");
	}

	public static int getNumCores() {
		return Runtime.getRuntime().availableProcessors();
	}

	public static String getMaxCpuFreq() {
		// Returns the kernel's figure as written, or "" when cpu0 has no such file.
		return firstLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq").trim();
	}

	public static String getCpuName() {
		try {
			BufferedReader br = new BufferedReader(new FileReader("/proc/cpuinfo"));
			try {
				String line;
				while ((line = br.readLine()) != null)
					if (line.startsWith("Hardware") || line.startsWith("model name"))
						return line.substring(line.indexOf(':') + 1).trim();
			} finally {
				br.close();
			}
		} catch (Exception e) {
		}
		return "";
	}

	private static String firstLine(String path) {
		try {
			BufferedReader br = new BufferedReader(new FileReader(path));
			try {
				String line = br.readLine();
				// An empty file gives "" rather than null, so callers can call trim or replaceAll
				// with no null check.
				return line == null ? "" : line;
			} finally {
				// Closing in finally releases the file even when readLine throws; the outer catch
				// then turns the failure into "".
				br.close();
			}
		} catch (Exception e) {
			return "";
		}
	}
}
