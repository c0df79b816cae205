/*
 * Offers static helpers for the install and event classes: a device check based on Build.PRODUCT,
 * manifest meta-data lookup, device identifiers (Android ID, IMEI, a derived UUID, MAC), the last
 * known location, Unix time in seconds, and small string and stream helpers. No method keeps state
 * between calls. Some calls need runtime permissions. getIMEI and getUUID let the resulting
 * SecurityException propagate, while getLocation catches it and returns null.
 */
package com.velbetix.action;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VelbetixUtility {
	
	public static boolean velbetixCheckDevice (Context appContext) {
		boolean deviceFlag = false;
		try {
	        // The pattern matches any PRODUCT containing "sdk", such as "sdk_gphone_x86" or
	        // "google_sdk", and those give false. The underscores are optional, so "sdk" anywhere
	        // in the name counts.
	        if (!Build.PRODUCT.matches(".*_?sdk_?.*"))
	        	deviceFlag = true;
	    } catch (Exception e) {
	    }
		return deviceFlag;
	}
	
	/**
	 * Reads the VELBETIX_ID manifest meta-data, trimmed. Never returns null: a missing bundle, key or
	 * package, or an empty value, all give "". A value of only spaces trims to "".
	 */
	public static String getAppVelbetixID(Context appContext){
        PackageManager pkgManager =appContext.getPackageManager();
        try {
			ApplicationInfo appInfo = pkgManager.getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
			if(appInfo != null){
				Bundle bundle =appInfo.metaData;
				if(bundle != null){
					String value = appInfo.metaData.getString("VELBETIX_ID");
					// A meta-data value stored as a number is not a String, so getString yields
					// null here and the method returns "".
					if(value != null && !value.equals("")){
						value = value.trim();
						return value;
					}
					else {
						return "";
					}
				}
			}
			else{
				return "";
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.v("VelbetixUtitliy", "Add APP_ID to AndroidManifest.xml file.");
			return "";
		}
		// Reached when the application info has no meta-data bundle.
		return "";
		
	}
	
	public static String getDID(Context appContext){
		return Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	public static String getIMEI(Context appContext) {
		final TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
		// Throws SecurityException without phone-state permission; it is not caught here.
		return tm.getDeviceId();
	}
	
	public static String getUUID(Context appContext) {
		final TelephonyManager tm = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
		final String tmDevice, tmSerial, androidId;

		// The "" + prefix turns a null into the text "null", so hashCode is never called on null.
		androidId = "" + Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
		tmDevice = "" + tm.getDeviceId();
		tmSerial = "" + tm.getSimSerialNumber();

		// The high half is the Android ID hash, sign-extended. The low half ORs the device ID
		// hash, shifted into the upper 32 bits, with the serial hash, which is sign-extended
		// first. So a serial hash of -1 sets all 64 bits, giving 0xFFFFFFFFFFFFFFFF whatever
		// tmDevice is.
		UUID deviceUuid = new UUID(androidId.hashCode(), (long)tmDevice.hashCode() << 32 | tmSerial.hashCode());
		return deviceUuid.toString();
	}
	
	public static Location getLocation(Context appContext) {
		Location location = null;
		Log.v("VelbetixUtitliy", "getLocation ");
		try {
			LocationManager locationManager = (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);

	        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
	        		|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {

	            // A GPS fix is preferred and the network fix is the fallback; either can be
	            // arbitrarily old.
	            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
	            if (location == null) {
	            	location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	            }
	        }
		} catch (Exception e) {
	       Log.v("VelbetixUtitliy", "location error = " + e);
	    }
	
		return location;
	}
	
	public static String getPhoneTime() {
		// Integer division truncates, so 12345678 ms gives "12345".
		return (Long.valueOf((long)System.currentTimeMillis()/1000)).toString();
	}
	
	public static String getMacAddress(Context appContext) {
	    String macAddress = null;

	    WifiManager wifi = (WifiManager) appContext.getSystemService(Context.WIFI_SERVICE);
	    WifiInfo info = wifi.getConnectionInfo();

	    // Colons become dashes, so "a1:b2:c3:d4:e5:f6" returns "a1-b2-c3-d4-e5-f6". When WifiInfo
	    // has no MAC the method returns "0".
	    if (info.getMacAddress() != null) {
	        macAddress = info.getMacAddress().replaceAll(":", "-");
	    } else {
	    	getMACAddress("eth0");
	        macAddress = "0";
	    }

	    return macAddress;
	}

	public static String getMACAddress(String interfaceName) {
	    try {
	        List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
	        
	        for (NetworkInterface intf : interfaces) {
	            // With a null name, the first interface in enumeration order is used.
	            if (interfaceName != null) {
	                if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
	            }
	            byte[] mac = intf.getHardwareAddress();
	            // A matching interface with no hardware address, such as loopback, gives "". No
	            // match or any exception gives "0".
	            if (mac==null) return "";
	            StringBuilder buf = new StringBuilder();
	            for (int idx=0; idx<mac.length; idx++)
	                buf.append(String.format("%02X:", mac[idx]));       
	            // Removes the trailing separator, so "AA:BB:" becomes "AA:BB".
	            if (buf.length()>0) buf.deleteCharAt(buf.length()-1);
	            return buf.toString();
	        }
	    } catch (Exception ex) { }
	    return "0"; 
	}
	
	public static String Base64ToString(String text) {
		// Malformed Base64 makes decode throw IllegalArgumentException, which this method does not
		// catch.
		byte[] data = Base64.decode(text, Base64.DEFAULT);
		String base64ToString = null;
		
		try {
			base64ToString = new String(data, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
        return base64ToString;
	}
	
	public static boolean isMobileNO(String mobiles){
		// matches() needs the whole string to fit. "0912345678" matches, and so does
		// "090912345678" because "09" may repeat, but "0912345" fails. A null argument throws
		// NullPointerException.
		Pattern p = Pattern.compile("(09)+[\\d]{8}");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}
	
	/**
	 * Copies in 1024-byte chunks until read returns -1. Both streams are closed when the copy ends,
	 * also when it fails; any exception is logged and swallowed.
	 */
	public static void CopyStream(InputStream is, OutputStream os) {
		
		// Naming existing variables as resources needs Java 9 or later. They close in reverse
		// order, os before is.
		try (is; os) {
			final int buffer_size = 1024;
			byte[] bytes = new byte[buffer_size];
			for(;;) {
				int count = is.read(bytes, 0, buffer_size);
				if (count == -1)
					break;
				os.write(bytes, 0, count);
			}
		} catch (Exception ex) { 
			Log.v("imageloader", "CopyStream ex = " + ex);
		}
	}
}
