/*
 * Gathers device and network facts into one JSON string, using system services that the
 * constructor stores in static fields. The constructor must run before any other method, and
 * because those fields are static, each new instance replaces the services for every instance.
 * getDeviceDetail calls the private helpers in turn and puts each result under a fixed key, while
 * only the token is kept per instance.
 */
package com.sdk.plugins;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MystiqueDevice {
    private static TelephonyManager telephonyManager;
    private static ConnectivityManager connectivityManager;
    private static WifiManager wifiManager;
    private static ActivityManager activityManager;
    private static ContentResolver contentResolver;
    /**
     * Stays empty until setDeviceToken is called, and is sent as device_token.
     */
    private String token = "";

    public MystiqueDevice(Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        contentResolver = context.getContentResolver();
    }

    /**
     * A JSONException stops filling at the failing key, but the object with the keys put so far is
     * still returned as a string.
     */
    public String getDeviceDetail() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("model", android.os.Build.MODEL);
            obj.put("device_id", getAndroidId(contentResolver));
            obj.put("mac", getMacAddress(wifiManager));
            // With no connectivity service the helper returns null, and org.json's put with a null
            // value drops the network key instead of storing it.
            obj.put("network", getNetworkState(connectivityManager));
            obj.put("os_version", android.os.Build.VERSION.RELEASE); // 系统版本
            obj.put("system_name", "android");      // 系统名称
            obj.put("sdk_version", android.os.Build.VERSION.SDK_INT); // sdk版本
            obj.put("brand", android.os.Build.BRAND);     // 手机品牌
            obj.put("imei", getIMEI(telephonyManager));
            obj.put("phone_num", getLineNumber(telephonyManager));
            obj.put("total_memory", getTotalMemory(activityManager));
            obj.put("device_token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Returns an empty string for devices with no phone radio and whenever getDeviceId throws, for
     * example a SecurityException when the phone state permission is not granted.
     */
    private static String getIMEI(TelephonyManager tm) {
        try {
            if (isTablet()) {
                return "";
            } else {
                return tm.getDeviceId();
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Ignores its argument and returns an empty string, so phone_num is always empty.
     */
    private static String getLineNumber(TelephonyManager tm) {
        return "";
    }

    /**
     * Reads the static telephonyManager rather than a parameter, so it relies on the constructor
     * having run.
     */
    private static boolean isTablet() {
        return telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;
    }

    private static String getAndroidId(ContentResolver contentResolver) {
        return Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);
    }

    private static int get_SimState(TelephonyManager tm) {
        return tm.getSimState();
    }

    private static String getNetworkState(ConnectivityManager connectMgr) {
        if(connectMgr == null) {
            return null;
        }
        NetworkInfo networkInfo = connectMgr.getActiveNetworkInfo();
        // Only a connected network counts, and a connected network of any other type falls through
        // to NO_NET just like no network at all.
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "GPRS";
            }
        }
        return "NO_NET";
    }

    /**
     * Returns total memory in kB from the first line of /proc/meminfo, or 0 when that line cannot
     * be read.
     */
    private static long getTotalMemory(ActivityManager mActivityManager) {
        String memInfoPath = "/proc/meminfo";// 系统内存信息文件
        String firstLine = null;
        long initial_memory = 0;
        BufferedReader localBufferedReader = null;
        try {
            FileReader localFileReader = new FileReader(memInfoPath);
            localBufferedReader = new BufferedReader(localFileReader, 8);
            firstLine = localBufferedReader.readLine();// 读取meminfo第一行，系统总内存大小
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (localBufferedReader != null) {
                try {
                    localBufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (firstLine != null) {
            // Takes the text between the colon and the first k: for the line "MemTotal:  3823456
            // kB" that is "  3823456 ", which trims to 3823456.
            int beginIndex = firstLine.indexOf(':');
            int endIndex = firstLine.indexOf('k');
            initial_memory = Integer.parseInt(firstLine.substring(beginIndex + 1, endIndex).trim());
        }
        return initial_memory;
    }

    /**
     * MAC地址
     */
    public static String getMacAddress(WifiManager wifiManager) {
        WifiInfo wifiinfo = wifiManager.getConnectionInfo();
        if (wifiinfo != null) {
            return wifiinfo.getMacAddress();
        } else {
            return "";
        }
    }

    public String getDeviceID() {
        return getAndroidId(contentResolver);
    }

    public void setDeviceToken(String token) {
        this.token = token;
    }

}
