package com.renveto.our.kof;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/** Push helpers: the log, the message broadcast GoogleSDK listens to, notification ids, the device id. */
public final class CommonUtilities {
	static final String DISPLAY_MESSAGE_ACTION = "com.google.android.gcm.demo.app.DISPLAY_MESSAGE";
	static final String EXTRA_MESSAGE = "message";
	private static final String TAG = "GCM";
	private static final CommonUtilities instance = new CommonUtilities();

	private int num;
	private String deviceId = "";

	public static CommonUtilities getInstance() {
		return instance;
	}

	public static void push_log(String msg) {
		Log.i(TAG, msg);
	}

	/** Tells the app's screen (GoogleSDK's receiver) about a push event. */
	public static void displayMessage(Context context, String message) {
		context.sendBroadcast(new Intent(DISPLAY_MESSAGE_ACTION).putExtra(EXTRA_MESSAGE, message));
	}

	/** A new id for each notification, so pushes do not replace each other. */
	public synchronized int getNum() {
		return ++num;
	}

	public void setDevice_Id(String deviceId) {
		this.deviceId = deviceId;
	}

	String getDevice_Id() {
		return deviceId;
	}
}
