/*
 * Checks the main battery screen under Robolectric: it is opened from the package's launch intent,
 * fed sticky battery broadcasts through Battery.send, and its texts, visibilities, progress values
 * and fill colors are read back. Helpers wrap the repeated steps: assertStatus sends a status and
 * plug pair, assertDialog sends a battery state, presses the alert button and checks the dialog
 * shown, and fill digs the fill color out of a progress bar's drawable. Tests that set update XML
 * sections rely on setUp's reset to clear them again.
 */
package com.symbol.batterymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.BatteryManager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BatteryHealthActivityTest {
	/**
	 * ARGB fill colors the bars are expected to use, compared with the GradientDrawable default
	 * color that fill() reads.
	 */
	private static final int GREEN = 0xFF2E9E3E, RED = 0xFFD32F2F, BLUE = 0xFF1E6FD9;
	private Application app;
	private Intent launch;
	private BatteryHealthActivity activity;

	@Before
	public void setUp() {
		Battery.reset();
		app = RuntimeEnvironment.getApplication();
		// Using the launch intent also checks that the manifest maps the launcher entry to
		// BatteryHealthActivity.
		launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		activity = Robolectric.buildActivity(BatteryHealthActivity.class, launch).setup().get();
	}

	@Test
	public void launcherOpensWithTitleAndStartsTheService() {
		assertEquals(BatteryHealthActivity.class.getName(), launch.getComponent().getClassName());
		TextView title = activity.getActionBar().getCustomView().findViewById(R.id.action_bar_title);
		assertEquals("Battery Health", title.getText().toString());
		// Opening the screen starts BatteryManagerService, seen as the next started service.
		assertEquals(BatteryManagerService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void chargeShowsOnTheScaleRedAtTwentyOrBelow() {
		ProgressBar scale = activity.findViewById(R.id.batt_scale);
		Battery.send(Battery.changed().putExtra("level", 55));
		assertEquals("55%", text(R.id.tv_batt_charge_value));
		assertEquals(55, scale.getProgress());
		assertEquals(GREEN, fill(scale));

		// 20% already counts as low, so the red boundary is inclusive.
		Battery.send(Battery.changed().putExtra("level", 20));
		assertEquals(RED, fill(scale));

		// With no level extra the label shows "-%" and the bar drops to 0 with the normal green
		// fill.
		Battery.send(Battery.changed());
		assertEquals("-%", text(R.id.tv_batt_charge_value));
		assertEquals(0, scale.getProgress());
		assertEquals(GREEN, fill(scale));
	}

	@Test
	public void wearLevelFollowsTheBatteryType() throws Exception {
		ProgressBar wear = activity.findViewById(R.id.pb_batt_wear_level);
		// No type extra: a smart battery, usage over threshold
		Battery.send(usage(420, 500));
		// Wear is usage over threshold as a percent: 420 / 500 = 84, drawn red, while 150 / 500 =
		// 30 stays blue.
		assertEquals(84, wear.getProgress());
		assertEquals(RED, fill(wear));
		Battery.send(usage(150, 500).putExtra("battery_type", 202));
		assertEquals(30, wear.getProgress());
		assertEquals(BLUE, fill(wear));
		Battery.send(usage(0, 500));
		// Zero usage shows 1 rather than 0; a zero threshold gives 100, and a missing threshold
		// gives 0.
		assertEquals(1, wear.getProgress());
		Battery.send(usage(10, 0));
		assertEquals(100, wear.getProgress());
		Battery.send(Battery.changed().putExtra("battery_usage_numb", 10));
		assertEquals(0, wear.getProgress());

		Battery.send(Battery.changed().putExtra("battery_type", 201).putExtra("health_percentage", 93));
		// For this type wear is 100 minus health_percentage: 93 gives 7, and 100 gives 1 rather
		// than 0.
		assertEquals(7, wear.getProgress());
		assertEquals(BLUE, fill(wear));
		Battery.send(Battery.changed().putExtra("battery_type", 201).putExtra("health_percentage", 100));
		assertEquals(1, wear.getProgress());

		// A forced type from the update XML wins over the reported one
		BatteryManagerService.mForcedBatteryTypeParams = Battery.section("<ForcedBatteryTypeParams><ForcedBatteryTypeParam>"
				+ "<ForcedBatteryType>201</ForcedBatteryType></ForcedBatteryTypeParam></ForcedBatteryTypeParams>", 3);
		Battery.send(usage(150, 500).putExtra("battery_type", 202).putExtra("health_percentage", 15));
		// Forced to 201, the usage extras are ignored and health 15 gives 100 - 15 = 85, drawn
		// red.
		assertEquals(85, wear.getProgress());
		assertEquals(RED, fill(wear));
	}

	@Test
	public void statusNamesThePowerSourceAndTheBoltShowsWhileCharging() {
		int charging = BatteryManager.BATTERY_STATUS_CHARGING;
		assertStatus("Charging (AC)", charging, BatteryManager.BATTERY_PLUGGED_AC);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.charge_yello).getVisibility());
		assertStatus("Charging (USB)", charging, BatteryManager.BATTERY_PLUGGED_USB);
		assertStatus("Charging (wireless)", charging, BatteryManager.BATTERY_PLUGGED_WIRELESS);
		// A plugged value outside AC, USB and wireless still reads Charging, with no source named.
		assertStatus("Charging", charging, 8);
		assertStatus("Discharging", BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
		View bolt = activity.findViewById(R.id.charge_yello);
		assertEquals(View.INVISIBLE, bolt.getVisibility());
		// An error hides the bolt, which shows again once the health is good while still charging
		Intent plugged = Battery.changed().putExtra("status", charging).putExtra("plugged", BatteryManager.BATTERY_PLUGGED_AC);
		// One intent is reused: putExtra replaces health, so the two sends differ in health alone.
		Battery.send(plugged.putExtra("health", BatteryManager.BATTERY_HEALTH_OVERHEAT));
		assertEquals(View.INVISIBLE, bolt.getVisibility());
		Battery.send(plugged.putExtra("health", BatteryManager.BATTERY_HEALTH_GOOD));
		assertEquals(View.VISIBLE, bolt.getVisibility());
		assertStatus("Not charging", BatteryManager.BATTERY_STATUS_NOT_CHARGING, 0);
		// Full hides the bolt even while AC is plugged.
		assertStatus("Full", BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_AC);
		assertEquals(View.INVISIBLE, bolt.getVisibility());
		assertStatus("Unknown", BatteryManager.BATTERY_STATUS_UNKNOWN, 0);
	}

	@Test
	public void timeUntilFullSinceChargingAndUntilEmpty() {
		// time_to_full counts minutes: 95 reads as 1 hour 35 minutes.
		Battery.send(Battery.changed().putExtra("plugged", 1).putExtra("time_to_full", 95));
		assertEquals("Time until full", text(R.id.tv_batt_time_until));
		assertEquals("1 hour 35 minutes", text(R.id.tv_batt_time_until_value));

		BatteryManagerService.mSecondsSinceCharging = 600;
		// Plugged without time_to_full, the row switches to the service's static charging counter:
		// 600 s reads 10 minutes.
		Battery.send(Battery.changed().putExtra("plugged", 1));
		assertEquals("Time since charging", text(R.id.tv_batt_time_until));
		assertEquals("10 minutes", text(R.id.tv_batt_time_until_value));
		BatteryManagerService.mSecondsSinceCharging = 3660;
		// A time tick makes the screen reread the counter without a new battery broadcast: 3660 s
		// reads 1 hour 1 minute.
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		Battery.idle();
		assertEquals("1 hour 1 minute", text(R.id.tv_batt_time_until_value));

		BatteryManagerService.mSecondsSinceCharging = 0;
		Battery.send(Battery.changed().putExtra("plugged", 1));
		// Plugged with neither a time to full nor a counter, the whole row is hidden.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_batt_time_until).getVisibility());

		Battery.send(Battery.changed().putExtra("time_to_empty", 2));
		assertEquals("Time until empty", text(R.id.tv_batt_time_until));
		assertEquals("2 minutes", text(R.id.tv_batt_time_until_value));
		// Unplugged with no time_to_empty, the value is hidden too.
		Battery.send(Battery.changed());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_batt_time_until_value).getVisibility());
	}

	@Test
	public void timeTextKeepsAtMostTwoUnits() {
		// 90061 s is 1 day 1 hour 1 minute 1 second; only the two largest units are kept, and the
		// expected text ends with a space.
		assertEquals("1 day 1 hour ", BatteryHealthActivity.secToTimeTillMinutes(90061));
		// A zero hour count is skipped, so the second unit here is minutes.
		assertEquals("2 days 2 minutes", BatteryHealthActivity.secToTimeTillMinutes(2 * 86400 + 120));
		// Seconds are dropped, so 119 s is 1 minute, and anything under 60 s has its own text.
		assertEquals("1 minute", BatteryHealthActivity.secToTimeTillMinutes(119));
		assertEquals("Less than a minute", BatteryHealthActivity.secToTimeTillMinutes(59));
	}

	@Test
	public void healthShowsAlertsAndErrors() {
		// The decommission extra alone sets the health text and shows the alert button, but not
		// the error image.
		Battery.send(Battery.changed().putExtra("level", 50).putExtra("battery_decommission", 1));
		assertEquals("Decommission", text(R.id.tv_batt_health_value));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ib_decommission_alert).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.battery_error).getVisibility());

		for (int health : new int[] { BatteryManager.BATTERY_HEALTH_OVERHEAT, BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE }) {
			Battery.send(Battery.changed().putExtra("level", 50).putExtra("health", health));
			assertEquals(View.VISIBLE, activity.findViewById(R.id.decommission_alert).getVisibility());
			assertEquals(View.VISIBLE, activity.findViewById(R.id.battery_error).getVisibility());
			// Overheat and unspecified failure empty the charge bar even though level 50 was sent.
			assertEquals(0, ((ProgressBar) activity.findViewById(R.id.batt_scale)).getProgress());
		}
		assertEquals("Unspecified failure", text(R.id.tv_batt_health_value));

		String[] names = { "Good", "Cold", "Dead", "Over voltage", "Unknown" };
		int[] healths = { BatteryManager.BATTERY_HEALTH_GOOD, BatteryManager.BATTERY_HEALTH_COLD,
				BatteryManager.BATTERY_HEALTH_DEAD, BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE, BatteryManager.BATTERY_HEALTH_UNKNOWN };
		for (int i = 0; i < names.length; i++) {
			Battery.send(Battery.changed().putExtra("health", healths[i]));
			assertEquals(names[i], text(R.id.tv_batt_health_value));
			// Ordinary health values keep the alert button hidden.
			assertEquals(View.INVISIBLE, activity.findViewById(R.id.ib_decommission_alert).getVisibility());
		}
	}

	@Test
	public void alertButtonShowsTheAlertFromStringsOrTheUpdateXml() throws Exception {
		assertDialog(Battery.changed().putExtra("battery_decommission", 1), "Battery decommission",
				"The battery has reached the end of its useful life. Please replace it.");
		assertDialog(Battery.changed().putExtra("health", BatteryManager.BATTERY_HEALTH_OVERHEAT), "Battery overheat",
				"The battery is too hot. Unplug the charger and let the device cool down.");
		assertDialog(Battery.changed().putExtra("health", BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE), "Battery failure",
				"The battery has an unspecified failure. Please replace it.");

		// The enterprise file's entry wins over the system file's
		BatteryManagerService.mNotificationParamsDevice = Battery.section(notification("Health_Decommission", "System title"), 1);
		// With only the system file set, its Health_Decommission entry supplies the title, and the
		// message is the helper's fixed text.
		assertDialog(Battery.changed().putExtra("battery_decommission", 1), "System title", "Replace it");
		// The general file's name differs in case yet still replaces the system entry, so names
		// match ignoring case.
		BatteryManagerService.mNotificationParams = Battery.section(notification("health_decommission", "Replace now"), 1);
		assertDialog(Battery.changed().putExtra("battery_decommission", 1), "Replace now", "Replace it");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Pressing OK closes the dialog.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Battery.idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void advancedInfoButtonOpensTheAdvancedInfoScreen() {
		activity.findViewById(R.id.ib_advanced_info).performClick();
		assertEquals(AdvancedInfoActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Builds a one-entry Notifications section whose message is always "Replace it";
	 * BatteryManagerServiceTest uses it too.
	 */
	static String notification(String name, String title) {
		return "<Notifications><NotificationParams><Name>" + name + "</Name><Title>" + title
				+ "</Title><Message>Replace it</Message></NotificationParams></Notifications>";
	}

	private void assertDialog(Intent battery, String title, String message) {
		Battery.send(battery);
		activity.findViewById(R.id.ib_decommission_alert).performClick();
		// Runs the looper after the click so anything the screen posted has run before the latest
		// dialog is read.
		Battery.idle();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(title, dialog.getTitle().toString());
		assertEquals(message, dialog.getMessage().toString());
	}

	private void assertStatus(String expected, int status, int plugged) {
		Battery.send(Battery.changed().putExtra("status", status).putExtra("plugged", plugged));
		assertEquals(expected, text(R.id.tv_batt_status_value));
	}

	private static Intent usage(int number, int threshold) {
		return Battery.changed().putExtra("battery_usage_numb", number).putExtra("battery_usage_decommission_threshold", threshold);
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int fill(ProgressBar bar) {
		// Assumes the progress drawable is a LayerDrawable whose progress layer is a ClipDrawable
		// around a GradientDrawable; any other structure fails with ClassCastException.
		ClipDrawable clip = (ClipDrawable) ((LayerDrawable) bar.getProgressDrawable()).findDrawableByLayerId(android.R.id.progress);
		return ((GradientDrawable) clip.getDrawable()).getColor().getDefaultColor();
	}
}
