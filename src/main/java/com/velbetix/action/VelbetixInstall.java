/*
 * Gathers device data for an install report and starts the background work for it, in the same
 * shape as VelbetixEvent but without an event name or value. After a passing device check, the
 * constructor stores the context and key, opens the VELBETIX_DATA preferences, starts a thread on
 * VelbetixInstallRunnable, then reads the MAC address and last known location. Each start method
 * replaces httpConnet and thread with new instances that are given this object, so the threads
 * share its fields. startInstallThread and startInfoThread act only with a connected active
 * network. getIdThread fills googleAdId from Play services and logs each failure type.
 */
package com.velbetix.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.lang.reflect.Method;

public class VelbetixInstall {
    String appId;
    String host;
    String deviceId;
    /**
     * Written only by the constructor. False means every later field set in the constructor was
     * skipped.
     */
    private boolean deviceChecked = false;
    String uuid;
    String imei = "0";
    String googleAdId;
    public SharedPreferences velbetix_settings;
    	   
    int screenWidth = 0;
    int screenHeight = 0;
    Context context;
    Location location;
    String macAddress;
    
    /**
     * Overwritten by each start method, so only the latest thread stays referenced.
     */
    Thread thread = null;
    VelbetixHttpConnet httpConnet;
    /**
     * Created at field initialization, so it exists even when the constructor returns early.
     */
    Handler handler = new VelbetixInstallHandler(this);
    
	/**
	 * These keys match the constants of the same names in VelbetixEvent, so both classes address
	 * the same preference entries.
	 */
	public static final String velbetix_imei = "VELBETIX_IMEI";
	public static final String velbetix_data = "VELBETIX_DATA";
	public static final String velbetix_mac = "VELBETIX_MAC";
	public static final String velbetix_uuid = "VELBETIX_UUID";
	public static final String velbetix_deviceid = "VELBETIX_DEVICEID";
	public static final String velbetix_googleadid = "VELBETIX_GOOGLEADID";
	public static final String velbetix_lat = "VELBETIX_LAT";
	public static final String velbetix_lng = "VELBETIX_LNG";
	public static final String velbetix_cpm = "VELBETIX_CPM";
	public static final String velbetix_cpi = "VELBETIX_CPI";
	public static final String velbetix_cpc = "VELBETIX_CPC";
	public static final String velbetix_host = "VELBETIX_HOST"; 

    /**
     * Holds this from field initialization, but it runs only when the constructor starts it after
     * the device check passes.
     */
    private Runnable runnable = new VelbetixInstallRunnable(this);

	/**
	 * A failed device check returns early and leaves context, httpConnet and velbetix_settings null.
	 * Later calls on this object would then fail.
	 */
	public VelbetixInstall(Context appContext, String devKey) {
	
		// Rejects builds whose Build.PRODUCT contains "sdk".
		deviceChecked = VelbetixUtility.velbetixCheckDevice(appContext);
		
		if (deviceChecked == false) {
			return;
		}
		
		httpConnet = new VelbetixHttpConnet();

		this.context = appContext;
		this.appId = devKey;
		
		// The second argument 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
		velbetix_settings = appContext.getSharedPreferences(velbetix_data, 0);
		
		Thread threadInstall = new Thread(runnable);
		threadInstall.start();
		
		macAddress = VelbetixUtility.getMacAddress(context);
		VelbetixUtility.getPhoneTime();
		// Stays null when both providers are disabled or neither has a cached fix.
		location = VelbetixUtility.getLocation(context);
	}

	/**
	 * Without a connected active network nothing starts, and httpConnet and thread keep their
	 * earlier values.
	 */
	void startInstallThread() {
		if (VelbetixHttpConnet.checkInternetConnection(context)) {
			httpConnet = new VelbetixHttpConnet();
			thread = new VelbetixInstallThread(this);
			thread.start();
		}
	}

	/**
	 * Needs a non-null context, so an object built on a rejected device throws here.
	 */
	void startInfoThread() {
		if (VelbetixHttpConnet.checkInternetConnection(context)) {
			DisplayMetrics metrics = new DisplayMetrics();
			WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			windowManager.getDefaultDisplay().getMetrics(metrics);
			int widthPixels = metrics.widthPixels;
			int heightPixels = metrics.heightPixels;

			// Physical screen size: real metrics on API 17+, hidden raw getters on API 14-16, else the display size
			if (Build.VERSION.SDK_INT >= 17) {
				// On API 17 and above the size includes system bars, for example 1080x1920 where
				// getMetrics reports 1080x1794.
				windowManager.getDefaultDisplay().getRealMetrics(metrics);
				screenWidth = metrics.widthPixels;
				screenHeight = metrics.heightPixels;
			} else {
				boolean rawSizeRead = false;
				if (Build.VERSION.SDK_INT >= 14) {
					try {
						// Reflection reaches the hidden raw getters. Any exception, such as the
						// method being absent, is swallowed and triggers the fallback below.
						Method getRawHeight = Display.class.getMethod("getRawHeight");
						screenWidth = (Integer) Display.class.getMethod("getRawWidth")
								.invoke(windowManager.getDefaultDisplay());
						screenHeight = (Integer) getRawHeight.invoke(windowManager.getDefaultDisplay());
						rawSizeRead = true;
					} catch (Exception ex) {
					}
				}
				if (!rawSizeRead) {
					screenWidth = windowManager.getDefaultDisplay().getWidth();
					screenHeight = windowManager.getDefaultDisplay().getHeight();
				}
			}

			String board = Build.BOARD;
			String brand = Build.BRAND;
			String cpuAbi = Build.CPU_ABI;
			String device = Build.DEVICE;
			String display = Build.DISPLAY;
			String fingerprint = Build.FINGERPRINT;
			String buildHost = Build.HOST;
			String buildId = Build.ID;
			String manufacturer = Build.MANUFACTURER;
			String model = Build.MODEL;
			String product = Build.PRODUCT;
			String tags = Build.TAGS;
			String type = Build.TYPE;
			String user = Build.USER;
			int sdkInt = Build.VERSION.SDK_INT;
			String release = Build.VERSION.RELEASE;
			String sdk = Build.VERSION.SDK;
			((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			httpConnet = new VelbetixHttpConnet();
			// From all the Build values read, the thread receives only manufacturer and model.
			thread = new VelbetixInstallInfoThread(this, manufacturer, model);
			thread.start();
		}
	}

	/**
	 * No connectivity check here, so the thread starts even while offline.
	 */
	void startDirectThread() {
		httpConnet = new VelbetixHttpConnet();
		thread = new VelbetixInstallDirectThread(this);
		thread.start();
	}
	
	/**
	 * Blocks the calling thread. From the main thread, Play services throws IllegalStateException,
	 * which is logged, and googleAdId is left as it was.
	 */
	public void getIdThread() {

		AdvertisingIdClient.Info adInfo = null;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (GooglePlayServicesNotAvailableException e) {
        	Log.v("VelbetixInstall", "gpid GooglePlayServicesNotAvailableException" + e);
        } catch (IOException e) {
        	Log.v("VelbetixInstall", "gpid IOException" + e);
        } catch (IllegalStateException e) {
        	e.printStackTrace();
			Log.v("VelbetixInstall", "gpid IllegalStateException" + e);
        } catch (GooglePlayServicesRepairableException e) {
			e.printStackTrace();
			Log.v("VelbetixInstall", "gpid GooglePlayServicesRepairableException" + e);
		} 
        
        
        // On any logged failure adInfo stays null, so googleAdId keeps its previous value, which
        // is null initially.
        if (adInfo != null) {
        	googleAdId = adInfo.getId();
        	adInfo.isLimitAdTrackingEnabled();
        }
	}
}
