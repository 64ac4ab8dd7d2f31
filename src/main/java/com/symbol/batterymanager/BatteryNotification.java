/*
 * Builds and posts one status-bar notification, or cancels one, on behalf of a caller-supplied
 * context. startNotification sets the visible text and icon, adds a tap action that opens
 * BatteryHealthActivity through a task stack, and posts the result under the caller's id. Each
 * call overwrites the fields with new objects, so they hold only the most recent build.
 */
package com.symbol.batterymanager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BatteryNotification 
{
	private static final String TAG = "BatteryNotification";
	
	private Notification.Builder notification;
	private PendingIntent pIntent;
	private TaskStackBuilder stackBuilder;
	private Intent resultIntent;
	private NotificationManager manager; 
	
	protected void startNotification(Context context, String title, String text, String ticker, int smallIcon, int id)
	{
		Log.d(TAG,"Creating notification with text: " + text);
		
		notification = new Notification.Builder(context);
	    notification.setContentTitle(title);
	    
	    notification.setContentText(text);
	    
	    notification.setStyle(new Notification.BigTextStyle().bigText(text).setBigContentTitle(title).setSummaryText(context.getString(R.string.app_name)));
	    
	    notification.setTicker(ticker);
	    notification.setSmallIcon(smallIcon);
	    
	    // If a notification with the same id is reposted while still shown, it updates silently
	    // instead of alerting again.
	    notification.setOnlyAlertOnce(true);
	    
	    stackBuilder = TaskStackBuilder.create(context);
	    
	    //Intent to open BatteryHealthActivity.java
	    resultIntent = new Intent(context, BatteryHealthActivity.class);
	    stackBuilder.addNextIntent(resultIntent);

	    // Request code 0 is used on every call, so all notifications share one pending intent,
	    // updated in place.
	    pIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
	    notification.setContentIntent(pIntent);

	    manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    // The id keys the notification: posting an existing id replaces it, and cancelNotification
	    // needs the same id.
	    manager.notify(id, notification.build());
	}
	
	protected void cancelNotification(Context context, int id)
	{
		NotificationManager nMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nMgr.cancel(id);
	}
}
