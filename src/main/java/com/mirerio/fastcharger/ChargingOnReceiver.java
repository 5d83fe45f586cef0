/*
 * Reacts to power broadcasts: on plug-in, when the "status" preference is true, it asks the system
 * to kill background processes of every other installed app and posts an ongoing notification, and
 * on unplug it cancels that notification. A second pair of custom actions does the same work,
 * gated by a static charging flag and an "init" preference. The manager and preferences fields are
 * set at the start of each onReceive, so the private helpers depend on onReceive having run first.
 */
package com.mirerio.fastcharger;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class ChargingOnReceiver extends BroadcastReceiver{
	private NotificationManager mNotificationManager;
	private final int NOTIFICATION_ID= 1;
	private SharedPreferences prefs;
	/**
	 * Static so the flag outlives this receiver instance, since a new instance may handle each
	 * broadcast.
	 */
	private static boolean isCharging = false;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		prefs = context.getSharedPreferences("fastCharger", Context.MODE_PRIVATE);
		mNotificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		if(intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)){
			if(!prefs.getBoolean("status", false)){
				return;
			}
			isCharging = true;
			killApps(context);
		} else if(intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)){
			if(!prefs.getBoolean("status", false)){
				return;
			}
			isCharging = false;
			cancelNotification();
		} 
		
		// A separate if rather than an else, so a system action falls through here harmlessly
		// because it matches neither custom string.
		if(intent.getAction().equals("com.puzzlemania.fastcharger.ACTION_POWER_CONNECTED")){
			// Skips only when not charging and init is already set; the first custom broadcast,
			// with init false, kills apps and sets init even when not charging.
			if((!isCharging) && (prefs.getBoolean("init", false))){
				return;
			} else {
				prefs.edit().putBoolean("init", true).commit();
				killApps(context);
			}
		} else if(intent.getAction().equals("com.puzzlemania.fastcharger.ACTION_POWER_DISCONNECTED")){
			try{
				cancelNotification();
			} catch (Exception e){
				//Do nothing
			}			
		}
	}

	@SuppressWarnings("deprecation")
	private void killApps(Context context){
		final PackageManager pm = context.getPackageManager();
		
		List<ApplicationInfo> packages = pm.getInstalledApplications(0);
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		
		for (ApplicationInfo packageInfo : packages) {
		    // Leaves this app's own package out so its own process is not killed.
		    if(!packageInfo.packageName.equals(context.getPackageName()))
		        mActivityManager.killBackgroundProcesses(packageInfo.packageName);
		}
		
		showNotification(context);
	}
	
	@SuppressWarnings("deprecation")
	private void showNotification(Context context) {
		  int icon = R.drawable.ic_launcher;
		  CharSequence tickerText = "Fast Charging Mode Activated!";
		  long when = System.currentTimeMillis();

		  Notification notification = new Notification(icon, tickerText, when);

		  CharSequence contentTitle = "Fast Charging Mode Activated!";
		  CharSequence contentText = "";
		  Intent notificationIntent = new Intent(context, MainActivity.class);
		  PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

		  notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

		  // Ongoing and not clearable by the user, so only cancelNotification removes it.
		  notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
		  
		  mNotificationManager.notify(NOTIFICATION_ID, notification);
	}
	
	private void cancelNotification() {
		mNotificationManager.cancel(NOTIFICATION_ID);
	}
}
