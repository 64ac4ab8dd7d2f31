/*
 * Test helpers shared by the Robolectric tests: battery intents sent as the system sends them,
 * update XML run through UpdateXmlParser, and a reset of the service's static fields. Tests call
 * reset in setUp, then send and idle so receivers have run before assertions.
 */
package com.symbol.batterymanager;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

/** Battery broadcasts and update XML documents for the tests. */
final class Battery {

	/**
	 * Carries no extras, so each test adds only the fields it checks and the rest take the
	 * screens' missing-value paths.
	 */
	static Intent changed() {
		return new Intent(Intent.ACTION_BATTERY_CHANGED);
	}

	/** Sends the sticky battery broadcast, as the system does, and runs what it starts. */
	static void send(Intent intent) {
		// Being sticky, the intent also reaches receivers registered later, so a screen opened
		// after send still gets this battery state.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(intent);
		idle();
	}

	/** Runs the main looper through one frame: a frame still due would hold back the messages behind it. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	static List parse(String body) throws Exception {
		// Wraps the body in the BatteryManagerUpdate root the parser requires; parse returns null
		// when the parser rejects the version.
		String xml = "<?xml version=\"1.0\"?><BatteryManagerUpdate>" + body + "</BatteryManagerUpdate>";
		return UpdateXmlParser.getInstance().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	/** One section of a parsed document: 0 advanced info, 1 notifications, 2 backup levels, 3 forced type. */
	@SuppressWarnings("unchecked")
	static <T> List<T> section(String body, int slot) throws Exception {
		return (List<T>) parse(body).get(slot);
	}

	/**
	 * The service's static state outlives a test: start each one without update XML entries. The
	 * charging bolt's fade never ends, so frames run only when the clock moves.
	 */
	static void reset() {
		ShadowChoreographer.setPaused(true);
		BatteryManagerService.mAdvancedInfoParams = null;
		BatteryManagerService.mAdvancedInfoParamsDevice = null;
		BatteryManagerService.mNotificationParams = null;
		BatteryManagerService.mNotificationParamsDevice = null;
		BatteryManagerService.mBackupBatteryLevelParams = null;
		BatteryManagerService.mBackupBatteryLevelParamsDevice = null;
		BatteryManagerService.mForcedBatteryTypeParams = null;
		BatteryManagerService.mForcedBatteryTypeParamsDevice = null;
		BatteryManagerService.mSecondsSinceCharging = 0;
	}
}
