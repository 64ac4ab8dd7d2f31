/*
 * Drives the advanced info screen under Robolectric: each test stores a sticky battery broadcast
 * and, if needed, update XML sections in the service's static fields, opens the screen the way the
 * main screen's button does, then reads every list row back as "title=value" and compares the
 * whole list. Order matters: setUp clears the static state, battery and XML are set before open,
 * and open idles the looper so the first fill has run. The expected lists show which rows each
 * battery type adds, that missing extras read "Unknown", and how the two update files combine.
 */
package com.symbol.batterymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdvancedInfoActivityTest {
	private Application app;
	private AdvancedInfoActivity activity;

	@Before
	public void setUp() {
		Battery.reset();
		app = RuntimeEnvironment.getApplication();
	}

	/** The host lists the service as running, and the main screen's button opens the screen. */
	private void open(boolean serviceRunning) {
		// Without a RunningServiceInfo for BatteryManagerService the screen treats the service as
		// absent, the path withoutTheServiceTheScreenSaysSoAndCloses checks.
		if (serviceRunning) {
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName(app, BatteryManagerService.class);
			shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
		}
		BatteryHealthActivity main = Robolectric.buildActivity(BatteryHealthActivity.class).setup().get();
		main.findViewById(R.id.ib_advanced_info).performClick();
		// The screen is opened with the intent the button started rather than a hand-built one, so
		// it gets whatever extras the main screen puts in.
		Intent intent = shadowOf(main).getNextStartedActivity();
		activity = Robolectric.buildActivity(AdvancedInfoActivity.class, intent).setup().get();
		// Lets anything the screen posted on the main looper during setup run before rows are
		// read.
		Battery.idle();
	}

	private List<String> rows() {
		ListView list = activity.findViewById(R.id.lv_advanced_info);
		ListAdapter adapter = list.getAdapter();
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter inflate a fresh row each time, so no row is
			// reused between positions.
			android.view.View row = adapter.getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.tv_advanced_info_title)).getText() + "="
					+ ((TextView) row.findViewById(R.id.tv_advanced_info_value)).getText());
		}
		return rows;
	}

	/**
	 * Carries every common extra; temperature is in tenths of a degree, so 253 reads "25.3 ℃" in
	 * COMMON, and bkvoltage 2500 falls in the 25% band of the default backup thresholds.
	 */
	private static Intent common() {
		return Battery.changed().putExtra("present", true).putExtra("level", 80).putExtra("scale", 100)
				.putExtra("voltage", 3800).putExtra("temperature", 253).putExtra("technology", "Li-ion")
				.putExtra("mfd", "2024-01-15").putExtra("serialnumber", "S123").putExtra("partnumber", "P456")
				.putExtra("bkvoltage", 2500).putExtra("ratedcapacity", 4000).putExtra("battery_decommission", 0)
				.putExtra("base_cumulative_charge", 1000);
	}

	/**
	 * Rows expected from common() in display order; tests copy it before editing, since
	 * Arrays.asList gives a fixed-size list.
	 */
	private static final List<String> COMMON = Arrays.asList("Present=Yes", "Level=80%", "Scale=100",
			"Voltage=3800 mV", "Temperature=25.3 \u2103", "Technology=Li-ion", "Manufacture date=2024-01-15",
			"Serial number=S123", "Part number=P456", "Backup battery voltage=2500 mV", "Backup battery level=25%",
			"Rated capacity=4000 mAh", "Decommission status=Good", "Base cumulative charge=1000 mAh");

	@Test
	public void smartBatteryListsItsFieldsThenTheAppVersion() {
		Battery.send(common().putExtra("battery_type", 202).putExtra("battery_usage_numb", 150)
				.putExtra("battery_usage_decommission_threshold", 500));
		open(true);
		List<String> expected = new ArrayList<>(COMMON);
		// Type 202 appends its usage and threshold rows after the common fields, and the app
		// version row comes last.
		expected.addAll(Arrays.asList("Usage number=150", "Decommission threshold=500", "App version=1.0"));
		assertEquals(expected, rows());
	}

	@Test
	public void otherBatteryListsItsOwnFieldsAndUnknownForMissingOnes() {
		// Only type, decommission and three type-specific extras are sent, so every other field
		// reads "Unknown"; 93784 s is 1 day + 2 h + 3 min + 4 s, shown as "1d 02:03:04".
		Battery.send(Battery.changed().putExtra("battery_type", 201).putExtra("battery_decommission", 1)
				.putExtra("present_capacity", 3500).putExtra("health_percentage", 93)
				.putExtra("seconds_since_first_use", 93784));
		open(true);
		assertEquals(Arrays.asList("Present=No", "Level=Unknown", "Scale=Unknown", "Voltage=Unknown",
				"Temperature=Unknown", "Technology=Unknown", "Manufacture date=Unknown", "Serial number=Unknown",
				"Part number=Unknown", "Backup battery voltage=Unknown", "Backup battery level=Unknown",
				"Rated capacity=Unknown", "Decommission status=Decommissioned", "Base cumulative charge=Unknown",
				"Present capacity=3500 mAh", "Health percentage=93%", "Percentage threshold=Unknown",
				"Present charge=Unknown", "Total cumulative charge=Unknown", "Time since first use=1d 02:03:04",
				"App version=1.0"), rows());
	}

	@Test
	public void updateXmlRetitlesAddsAndRemovesEntries() throws Exception {
		// The system file retitles voltage; an Update naming an extra that has no row changes
		// nothing.
		BatteryManagerService.mAdvancedInfoParamsDevice = Battery.section("<AdvancedInfoParams>"
				+ param("Update", "voltage", "System voltage", null, null)
				+ param("Update", "no_such_extra", "Nothing", null, null) + "</AdvancedInfoParams>", 0);
		// The general file wins for voltage. The expected rows show that Remove drops Scale, Add
		// appends in file order with PostFix after the value, operation names match in any case
		// ("add"), an Add whose extra is absent reads "Unknown", a Float entry adds no row, and an
		// Add for an extra already listed (temperature) adds nothing.
		BatteryManagerService.mAdvancedInfoParams = Battery.section("<AdvancedInfoParams>"
				+ param("Update", "voltage", "Battery voltage", null, null)
				+ param("Remove", "scale", null, null, null)
				+ param("Add", "cycles", "Cycles", "Integer", " times")
				+ param("add", "vendor", "Vendor", "String", null)
				+ param("Add", "maker", "Maker", "String", null)
				+ param("Add", "odd", "Odd", "Float", null)
				+ param("Add", "temperature", "Heat", "Integer", null) + "</AdvancedInfoParams>", 0);
		// A type forced to 200 shows the common fields alone
		BatteryManagerService.mForcedBatteryTypeParams = Battery.section("<ForcedBatteryTypeParams><ForcedBatteryTypeParam>"
				+ "<ForcedBatteryType>200</ForcedBatteryType></ForcedBatteryTypeParam></ForcedBatteryTypeParams>", 3);
		// Type 202 would add usage rows, but the forced type replaces it, so none appear.
		Battery.send(common().putExtra("battery_type", 202).putExtra("cycles", 7).putExtra("vendor", "Acme"));
		open(true);
		List<String> expected = new ArrayList<>(COMMON);
		expected.remove("Scale=100");
		expected.set(expected.indexOf("Voltage=3800 mV"), "Battery voltage=3800 mV");
		expected.addAll(Arrays.asList("Cycles=7 times", "Vendor=Acme", "Maker=Unknown", "App version=1.0"));
		assertEquals(expected, rows());
	}

	@Test
	public void backupLevelUsesValidThresholdsFromTheUpdateXml() throws Exception {
		// With no backup section set the default thresholds apply: 2430 mV is 0%, 2431 is 25%,
		// 2551 is 50%, 2660 is 75% and 2661 is 100%.
		open(true);
		assertEquals("0%", backupLevel(2430));
		assertEquals("25%", backupLevel(2431));
		assertEquals("50%", backupLevel(2551));
		assertEquals("75%", backupLevel(2660));
		assertEquals("100%", backupLevel(2661));

		// The general file's thresholds win over the system file's
		BatteryManagerService.mBackupBatteryLevelParamsDevice = Battery.section(levels(2000, 2100, 2200, 2300), 2);
		BatteryManagerService.mBackupBatteryLevelParams = Battery.section(levels(2100, 2200, 2300, 2400), 2);
		// 2250 mV lies between 2200 and 2300 of the general file, giving 50%; the system file's
		// values would have given 75%.
		assertEquals("50%", backupLevel(2250));

		// Thresholds that do not rise, or a missing one, leave the defaults
		BatteryManagerService.mBackupBatteryLevelParams = Battery.section(levels(2100, 2100, 2300, 2400), 2);
		// Equal 25% and 50% thresholds make the set invalid, so the defaults apply and 2250 mV,
		// under the default 25% step, reads 0%.
		assertEquals("0%", backupLevel(2250));
		BatteryManagerService.mBackupBatteryLevelParams = Battery.section("<BackupBatteryLevelParams><BackupBatteryLevelParam>"
				+ "<LevelFor25>100</LevelFor25></BackupBatteryLevelParam></BackupBatteryLevelParams>", 2);
		// Only LevelFor25 is given, so the set is ignored and 2500 mV reads 25% under the
		// defaults.
		assertEquals("25%", backupLevel(2500));
	}

	private String backupLevel(int millivolts) {
		Battery.send(common().putExtra("bkvoltage", millivolts));
		// The level row sits at the same index as in COMMON, so its position is taken from there
		// and the title prefix is stripped.
		return rows().get(COMMON.indexOf("Backup battery level=25%")).replace("Backup battery level=", "");
	}

	@Test
	public void backButtonClosesTheScreen() {
		open(true);
		assertFalse(activity.isFinishing());
		activity.getActionBar().getCustomView().findViewById(R.id.action_bar_back_button).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutTheServiceTheScreenSaysSoAndCloses() {
		open(false);
		// The screen finishes without listing rows, after a toast whose text comes from the app's
		// strings.
		assertEquals("Service is not yet ready. Please retry later.", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	/**
	 * Builds one AdvancedInfoParams Param element; a null title, type or postfix leaves that
	 * element out, to test entries that lack it.
	 */
	private static String param(String operation, String extra, String title, String type, String postFix) {
		return "<Param><Operation>" + operation + "</Operation><IntentExtraName>" + extra + "</IntentExtraName>"
				+ (title == null ? "" : "<Title>" + title + "</Title>")
				+ (type == null ? "" : "<ValueType>" + type + "</ValueType>")
				+ (postFix == null ? "" : "<PostFix>" + postFix + "</PostFix>") + "</Param>";
	}

	private static String levels(int l25, int l50, int l75, int l100) {
		return "<BackupBatteryLevelParams><BackupBatteryLevelParam><LevelFor25>" + l25 + "</LevelFor25><LevelFor50>" + l50
				+ "</LevelFor50><LevelFor75>" + l75 + "</LevelFor75><LevelFor100>" + l100
				+ "</LevelFor100></BackupBatteryLevelParam></BackupBatteryLevelParams>";
	}
}
