/*
 * Holds one app event (its name and value) together with the device data gathered for it, and
 * launches the background work that handles it. The constructor first runs the device check. If
 * the check passes, it stores the context, key and event, opens the VELBETIX_DATA preferences,
 * starts a thread on the event runnable, and then reads the MAC address and last known location.
 * Each start method swaps in a new VelbetixHttpConnet and a thread class that is handed this
 * object, so those threads work through its shared fields. startEventThread and startInfoThread
 * need a connected active network; startDirectThread does not.
 */
package com.velbetix.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.lang.reflect.Method;

public class VelbetixEvent {
	
    String appId;
    String host;
    String deviceId;
    /**
     * Set once by the constructor. False means the device check rejected this build and no other
     * setup ran.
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
    String eventName = "0";
    String eventValue = "0";
    
    VelbetixHttpConnet httpConnet;
    /**
     * Holds only the most recently started thread, because each start method overwrites it.
     */
    Thread thread = null;
    /**
     * Built during field initialization, before the device check, so it exists even when the
     * constructor returns early.
     */
    Handler handler = new VelbetixEventHandler(this);
    
	/**
	 * The same key names and values are declared in VelbetixInstall.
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
     * Receives this before the constructor body runs, but it only executes once the constructor
     * starts it after a passing check.
     */
    private Runnable runnable = new VelbetixEventRunnable(this);

	/**
	 * If the device check fails, this returns before any field is set. context, httpConnet and
	 * velbetix_settings then stay null, and eventName and eventValue keep their "0" defaults.
	 */
	public VelbetixEvent(Context appContext, String devKey, String eventName, String eventValue) {

		// False when Build.PRODUCT contains "sdk"; see VelbetixUtility.velbetixCheckDevice.
		deviceChecked = VelbetixUtility.velbetixCheckDevice(appContext);
		
		if (deviceChecked == false) {
			return;
		}

		httpConnet = new VelbetixHttpConnet();
		
		this.context = appContext;
		this.appId = devKey;
		this.eventName = eventName;
		this.eventValue = eventValue;
		
		// Mode 0 is Context.MODE_PRIVATE.
		velbetix_settings = appContext.getSharedPreferences(velbetix_data, 0);
		
		Thread threadEvent = new Thread(runnable);
		threadEvent.start();
		
		macAddress = VelbetixUtility.getMacAddress(context);
		VelbetixUtility.getPhoneTime();
		// Null when neither the GPS nor the network provider is enabled, or when neither has a
		// last fix.
		location = VelbetixUtility.getLocation(context);
	}

	/**
	 * With no connected active network this returns without starting anything, and thread keeps
	 * its previous value.
	 */
	void startEventThread() {
		if (VelbetixHttpConnet.checkInternetConnection(context)) {
			httpConnet = new VelbetixHttpConnet();
			thread = new VelbetixEventThread(this);
			thread.start();
		}
	}

	/**
	 * Dereferences context, so calling it on an object whose device check failed throws
	 * NullPointerException.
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
				// The real metrics include system decoration areas, so a display that gives
				// 1080x1794 from getMetrics can give 1080x1920 here.
				windowManager.getDefaultDisplay().getRealMetrics(metrics);
				screenWidth = metrics.widthPixels;
				screenHeight = metrics.heightPixels;
			} else {
				boolean rawSizeRead = false;
				if (Build.VERSION.SDK_INT >= 14) {
					try {
						// The methods are looked up by name because they are hidden. Any failure
						// (missing method, access error, cast) leaves rawSizeRead false and falls
						// through to getWidth and getHeight.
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
			// Of the Build values read above, only manufacturer and model are passed to the
			// thread.
			thread = new VelbetixEventInfoThread(this, manufacturer, model);
			thread.start();
		}
	}

	/**
	 * Starts even without a network, unlike the other two start methods.
	 */
	void startDirectThread() {
		httpConnet = new VelbetixHttpConnet();
		thread = new VelbetixEventDirectThread(this);
		thread.start();
	}
	
	/**
	 * Runs on the calling thread. On the main thread, getAdvertisingIdInfo throws
	 * IllegalStateException, which is printed here and leaves googleAdId unchanged.
	 */
	public void getIdThread() {

		AdvertisingIdClient.Info adInfo = null;
        try {
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (GooglePlayServicesNotAvailableException e) {
        } catch (IOException e) {
        } catch (IllegalStateException e) {
        	e.printStackTrace();
        } catch (GooglePlayServicesRepairableException e) {
			e.printStackTrace();
		} 
        
        
        // After any caught failure adInfo stays null, and googleAdId keeps its earlier value,
        // which is null on first use.
        if (adInfo != null) {
        	googleAdId = adInfo.getId();
        	adInfo.isLimitAdTrackingEnabled();
        }
	}
}
