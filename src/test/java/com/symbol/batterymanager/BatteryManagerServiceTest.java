/*
 * Runs BatteryManagerService under Robolectric and checks what it leaves behind: registered
 * receivers, the static update XML fields, posted notifications, and the "sharedPreferences" file
 * holding the per-alert flags and the charging counter. Notification ids show which alert was
 * posted: 0 decommission, 1 overheat, 2 unspecified failure. The charging counter runs on real
 * time, so that test sleeps the thread instead of advancing the looper.
 */
package com.symbol.batterymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class BatteryManagerServiceTest {
	private Application app;
	private SharedPreferences prefs;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() {
		Battery.reset();
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private ServiceController<BatteryManagerService> start() {
		// Creates the service and delivers one start command, as the system does after
		// startService.
		return Robolectric.buildService(BatteryManagerService.class, new Intent(app, BatteryManagerService.class)).create().startCommand(0, 1);
	}

	@Test
	public void startDropsUpdateXmlWithoutAFileAndReadsThePersistedFlags() throws Exception {
		BatteryManagerService.mNotificationParams = Battery.section(BatteryHealthActivityTest.notification("Health_Overheat", "Hot"), 1);
		// With no update file present, start sets both of these sections back to null.
		BatteryManagerService.mAdvancedInfoParamsDevice = Battery.section("<AdvancedInfoParams><Param/></AdvancedInfoParams>", 0);
		// A flag already stored as true stops the decommission alert from being posted again.
		prefs.edit().putBoolean("mDecommissionNotiFlag", true).commit();
		// A second start command must not register a second battery receiver; the count below
		// checks for exactly one.
		start().startCommand(0, 2);
		assertEquals(1, shadowOf(app).getRegisteredReceivers().stream()
				.filter(receiver -> receiver.intentFilter.hasAction(Intent.ACTION_BATTERY_CHANGED)).count());
		assertNull(BatteryManagerService.mNotificationParams);
		assertNull(BatteryManagerService.mAdvancedInfoParamsDevice);

		Battery.send(Battery.changed().putExtra("battery_decommission", 1));
		assertEquals(0, notifications.size());
		Battery.send(Battery.changed().putExtra("health", BatteryManager.BATTERY_HEALTH_OVERHEAT));
		// Overheat has no stored flag, so it is posted under id 1 with the default title.
		assertEquals("Battery overheat", title(1));
	}

	@Test
	public void eachHealthAlertIsPostedOnceWithTheUpdateXmlTexts() throws Exception {
		start();
		BatteryManagerService.mNotificationParamsDevice = Battery.section(BatteryHealthActivityTest.notification("Health_Overheat", "System hot"), 1);
		// The general file's upper-case name still matches and wins over the system file's entry.
		BatteryManagerService.mNotificationParams = Battery.section(BatteryHealthActivityTest.notification("HEALTH_OVERHEAT", "Too hot"), 1);

		Battery.send(Battery.changed().putExtra("battery_decommission", 1));
		assertEquals("Battery decommission", title(0));
		assertEquals("The battery has reached the end of its useful life. Please replace it.",
				notifications.getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// Tapping the notification opens the main screen; the saved intent of its PendingIntent
		// names BatteryHealthActivity.
		Intent opens = shadowOf(notifications.getNotification(0).contentIntent).getSavedIntents()[0];
		assertEquals(BatteryHealthActivity.class.getName(), opens.getComponent().getClassName());

		Battery.send(Battery.changed().putExtra("health", BatteryManager.BATTERY_HEALTH_OVERHEAT));
		assertEquals("Too hot", title(1));
		assertEquals("Replace it", notifications.getNotification(1).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Battery.send(Battery.changed().putExtra("health", BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE));
		assertEquals("Battery failure", title(2));
		// Each posted alert sets its own flag in preferences.
		assertTrue(prefs.getBoolean("mDecommissionNotiFlag", false) && prefs.getBoolean("mOverheatNotiFlag", false)
				&& prefs.getBoolean("mUnspecifiedErrorNotiFlag", false));

		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// With the notifications cancelled, the stored flags keep all three alerts from being
		// posted again.
		Battery.send(Battery.changed().putExtra("battery_decommission", 1));
		Battery.send(Battery.changed().putExtra("health", BatteryManager.BATTERY_HEALTH_OVERHEAT));
		Battery.send(Battery.changed().putExtra("health", BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE));
		assertEquals(0, notifications.size());
	}

	@Test
	public void chargingCounterGrowsByFiveEveryFiveSecondsUntilUnpluggedOrStopped() throws Exception {
		ServiceController<BatteryManagerService> service = start();
		Intent plugged = Battery.changed().putExtra("plugged", BatteryManager.BATTERY_PLUGGED_USB);
		Battery.send(plugged);
		// A second plugged broadcast must not start a second counter: one second later the count
		// is 5, not 10.
		Battery.send(plugged);
		Thread.sleep(1000);
		assertEquals(5, BatteryManagerService.mSecondsSinceCharging);
		// The counter adds 5 every 5 s, and each step is also written to preferences.
		Thread.sleep(5000);
		assertEquals(10, BatteryManagerService.mSecondsSinceCharging);
		assertEquals(10, prefs.getInt("mSecondsSinceCharging", -1));

		// Unplugging resets the stored counter at once and stops counting, so 4.5 s later it is
		// still 0.
		Battery.send(Battery.changed());
		assertEquals(0, prefs.getInt("mSecondsSinceCharging", -1));
		Thread.sleep(4500);
		assertEquals(0, BatteryManagerService.mSecondsSinceCharging);

		// Stopped, the service neither counts nor alerts
		Battery.send(plugged);
		Thread.sleep(1000);
		// After destroy the stored counter stays at its last value and no alert is posted.
		service.destroy();
		Thread.sleep(5000);
		assertEquals(5, prefs.getInt("mSecondsSinceCharging", -1));
		Battery.send(Battery.changed().putExtra("battery_decommission", 1));
		assertEquals(0, notifications.size());
	}

	@Test
	public void bootStartsTheServiceAndClearsTheFlagsAndTheCounter() {
		prefs.edit().putBoolean("mDecommissionNotiFlag", true).putBoolean("mOverheatNotiFlag", true)
				.putBoolean("mUnspecifiedErrorNotiFlag", true).putInt("mSecondsSinceCharging", 50).commit();
		// A boot broadcast starts the service and clears the three alert flags and the stored
		// counter, so alerts can be posted again after a restart.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Battery.idle();
		assertEquals(BatteryManagerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertFalse(prefs.getBoolean("mDecommissionNotiFlag", true) || prefs.getBoolean("mOverheatNotiFlag", true)
				|| prefs.getBoolean("mUnspecifiedErrorNotiFlag", true));
		assertEquals(0, prefs.getInt("mSecondsSinceCharging", -1));
	}

	private String title(int id) {
		return notifications.getNotification(id).extras.getCharSequence(Notification.EXTRA_TITLE).toString();
	}
}
