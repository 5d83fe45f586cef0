/*
 * Robolectric tests drive the charger behaviour through broadcasts and the toggle, then check
 * notifications, the saved flag and which package was killed. The fields open the same preferences
 * file as MainActivity and the shadow notification manager.
 */
package com.mirerio.fastcharger;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class FastChargerTest{
	/**
	 * Prefix of the custom actions MainActivity broadcasts; tests append CONNECTED or
	 * DISCONNECTED.
	 */
	private static final String CUSTOM = "com.puzzlemania.fastcharger.ACTION_POWER_";
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("fastCharger", 0);
	private final ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));

	private void status(boolean on){
		prefs.edit().putBoolean("status", on).commit();
	}

	private void send(String action){
		app.sendBroadcast(new Intent(action));
		// Broadcasts are delivered on the main looper, so idling here runs the receivers before
		// the caller asserts.
		idle();
	}

	private void idle(){
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the last package passed to killBackgroundProcesses as recorded by the shadow, or
	 * null when none was killed.
	 */
	private String killed(){
		return shadowOf(app.getSystemService(ActivityManager.class)).getBackgroundPackage();
	}

	@Test
	public void pluggingInKillsOtherAppsAndNotifiesUntilUnplugged(){
		status(true);
		shadowOf(app.getPackageManager()).addPackage("other.app");
		send(Intent.ACTION_POWER_CONNECTED);
		assertEquals("other.app", killed());
		Notification notification = notifications.getNotification(1);
		assertEquals("Fast Charging Mode Activated!", notification.extras.getString(Notification.EXTRA_TITLE));
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		send(Intent.ACTION_POWER_DISCONNECTED);
		assertEquals(0, notifications.size());
	}

	@Test
	public void powerBroadcastsAreIgnoredWhileStatusIsOff(){
		// Status defaults to off here, so this first connect must produce no notification.
		send(Intent.ACTION_POWER_CONNECTED);
		assertEquals(0, notifications.size());
		status(true);
		send(Intent.ACTION_POWER_CONNECTED);
		// With status turned off, the disconnect is ignored and the notification from the earlier
		// connect stays.
		status(false);
		send(Intent.ACTION_POWER_DISCONNECTED);
		assertEquals(1, notifications.size());
	}

	@Test
	public void customConnectNotifiesOnceWhileNotCharging(){
		// isCharging is static: unplug first.
		status(true);
		send(Intent.ACTION_POWER_DISCONNECTED);
		// After a real unplug, the custom connect notifies but kills no package.
		send(CUSTOM + "CONNECTED");
		assertEquals(1, notifications.size());
		assertNull(killed());
		send(CUSTOM + "DISCONNECTED");
		assertEquals(0, notifications.size());
		// A repeated custom connect produces no new notification.
		send(CUSTOM + "CONNECTED");
		assertEquals(0, notifications.size());
	}

	@Test
	public void toggleSavesStatusAndSwitchesTheNotification(){
		// The toggle is the activity's whole content view, so it is the first child of
		// android.R.id.content.
		View toggle = ((ViewGroup)Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(android.R.id.content)).getChildAt(0);
		toggle.performClick();
		idle();
		assertTrue(prefs.getBoolean("status", false));
		assertEquals(1, notifications.size());
		toggle.performClick();
		idle();
		assertFalse(prefs.getBoolean("status", true));
		assertEquals(0, notifications.size());
	}
}
