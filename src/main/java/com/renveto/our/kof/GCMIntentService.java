/*
 * Receives callbacks from the GCM client library and turns them into log lines, status broadcasts,
 * backend registration calls and system notifications. Registration results go to ServerUtilities
 * so the backend learns or forgets this device's registration ID, and unregistering contacts the
 * server only if GCMRegistrar says the device was registered there. Incoming messages are logged
 * and then passed to generateNotification. generateNotification reads title, content, noticeWay
 * and wayDetail from the message extras to decide what the notification shows and what tapping it
 * opens. Errors and deleted-message counts are reported only through logging and displayMessage.
 */
package com.renveto.our.kof;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import org.cocos2dx.lua.AppActivity;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * The string passed to the base class is the sender ID whose messages and registration
	 * callbacks this service handles.
	 */
	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	/**
	 * Method called on device registered
	 **/
	@Override
	protected void onRegistered(Context context, String registrationId) {
		CommonUtilities.push_log("Device registered: regId = " + registrationId);
		CommonUtilities.displayMessage(context,
				getString(R.string.gcm_registered));
		// Sends the new registration ID to the backend so that it can target this device.
		ServerUtilities.register(context, registrationId);
	}

	/**
	 * Method called on device un registred
	 * */
	@Override
	protected void onUnregistered(Context context, String registrationId) {
		CommonUtilities.push_log("Device unregistered");
		CommonUtilities.displayMessage(context,
				getString(R.string.gcm_unregistered));
		// Skips the server call when the backend was never told about this ID, since there is
		// nothing there to remove.
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			ServerUtilities.unregister(context, registrationId);
		} else {
			CommonUtilities.push_log("Ignoring unregister callback");
		}
	}

	/**
	 * Method called on Receiving a new message
	 * */
	@Override
	protected void onMessage(Context context, Intent intent) {
		try {
			String message = intent.getAction();
			CommonUtilities.push_log("Received message = " + message);
            // Extras are logged only for the standard GCM receive action. A null action or null
            // extras throws into the catch below, which returns before any notification is built.
            if (message.equals("com.google.android.c2dm.intent.RECEIVE")) {
                Bundle bundle = intent.getExtras();
                for (String key : bundle.keySet()) {
                	CommonUtilities.push_log("JD-Bundle Content Key=" + key + ", content=" + bundle.getString(key));
                }
            }
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// notifies user
		generateNotification(context, intent);
	}

	/**
	 * Method called on receiving a deleted message
	 * */
	@Override
	protected void onDeletedMessages(Context context, int total) {
		CommonUtilities.push_log("Received deleted messages notification");
		String message = getString(R.string.gcm_deleted, total);
		CommonUtilities.displayMessage(context, message);
	}

	/**
	 * Method called on Error
	 * */
	@Override
	public void onError(Context context, String errorId) {
		CommonUtilities.push_log("Received error: " + errorId);
		CommonUtilities.displayMessage(context, getString(R.string.gcm_error, errorId));
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		// log message
		CommonUtilities.push_log("Received recoverable error: " + errorId);
		CommonUtilities.displayMessage(context, getString(
				R.string.gcm_recoverable_error, errorId));
		// The base class's return value decides whether the library retries registration after
		// this error.
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Issues a notification to inform the user that server has sent a message.
	 */
	@SuppressWarnings("deprecation")
	private static void generateNotification(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        for (String key : bundle.keySet()) {
        	CommonUtilities.push_log(" Content Key=" + key + ", content="
            		 + bundle.getString(key));
        }
        // Each text field falls back when it is missing or empty: the title falls back to the app
        // name, the content to a fixed line, and noticeWay to "1".
        String title = bundle.getString("title");
		if (title == null || title.isEmpty())
			title = context.getString(R.string.app_name);
		
		String strContent = bundle.getString("content");
        if (strContent == null || strContent.isEmpty()) 
        	strContent = "you have a new message~";
        
        String strTicker = "Ticker: you have a new message~";
        String noticeWay = bundle.getString("noticeWay");
        if (noticeWay == null || noticeWay.isEmpty()) { 
        	noticeWay = "1";
        }
        int new_icon = R.drawable.push_icon;
		try{
			NotificationManager newNotificationManagerCompat = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			
			Notification notification ;
			// noticeWay "3" opens wayDetail as a URI in whatever activity handles ACTION_VIEW, and
			// a missing value becomes an empty URI. "4" and every other value, including the
			// default "1", open AppActivity in a new task.
			if (noticeWay.compareTo("3") == 0){
				String strWayDetail = bundle.getString("wayDetail");
		        if (strWayDetail == null || strWayDetail.isEmpty())
		        	strWayDetail = "";
				Intent newintent = new Intent(Intent.ACTION_VIEW, Uri.parse(strWayDetail));
				PendingIntent pintent = PendingIntent.getActivity(context, 0, newintent, 0);
				
				Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
			
				
				notification = new Notification.Builder(context)
		 		.setLargeIcon(bitmap)
				.setSmallIcon(new_icon)
				.setTicker(strTicker)
				.setContentTitle(title)
				.setContentText(strContent)
		 		.setContentIntent(pintent)
		 		.setNumber(0)
				.getNotification();
			}
			else if(noticeWay.compareTo("4") == 0){
				String strWayDetail = bundle.getString("wayDetail");
		        if (strWayDetail != null && strWayDetail.isEmpty()) {
		        	
		        }
		        
		        Intent newintent = new Intent(context,AppActivity.class);//跳到你想跳到的activity
				newintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent pintent = PendingIntent.getActivity(context, 0, newintent, 0);
				
				Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
			
				notification = new Notification.Builder(context)
		 		.setLargeIcon(bitmap)
 				.setSmallIcon(new_icon)
 				.setTicker(strTicker)
 				.setContentTitle(title)
 				.setContentText(strContent)
 		 		.setContentIntent(pintent)
 		 		.setNumber(0)
 				.getNotification();
			}
			else
			{
				Intent newintent = new Intent(context,AppActivity.class);//跳到你想跳到的activity
				newintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent pintent = PendingIntent.getActivity(context, 0, newintent, 0);
				
				Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
			
				notification = new Notification.Builder(context)
		 		.setLargeIcon(bitmap)
 				.setSmallIcon(new_icon)
 				.setTicker(strTicker)
 				.setContentTitle(title)
 				.setContentText(strContent)
 		 		.setContentIntent(pintent)
 		 		.setNumber(0)
 				.getNotification();
			}
			// The defaults are OR-ed onto the built notification, so vibration, lights and the
			// default sound are added for every noticeWay.
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.defaults |= Notification.DEFAULT_LIGHTS;
			notification.defaults |= Notification.DEFAULT_SOUND;
			// The notification ID comes from CommonUtilities. Posting with an ID that is already
			// showing replaces that notification instead of adding a new one.
			newNotificationManagerCompat.notify(CommonUtilities.getInstance().getNum(), notification);
			CommonUtilities.push_log("Received messages notification ----->>>>>= " + strContent);
		}
		catch(Exception e){
			// Any failure while building or posting only prints a stack trace, so the message is
			// dropped and no notification appears.
			e.printStackTrace();
		}
	}
}
