/*
 * On boot, starts BatteryManagerService and clears the stored once-only alert flags and the
 * charging seconds counter in the "sharedPreferences" file. This lets each health alert fire again
 * after a restart.
 */
package com.symbol.batterymanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

public class BootCompleteReceiver extends BroadcastReceiver {
	
	private static final String TAG = "BatteryManager";
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Log.d(TAG, "Boot completed received in Battery Manager");
		
		// Invoke the BatteryManagerService Intent.
		Intent BatteryService = new Intent(context, BatteryManagerService.class);
		context.startService(BatteryService);
		
		//Reset the stored notification flags and charging counter at boot
		SharedPreferences sharedPreferences = context.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putBoolean("mDecommissionNotiFlag", false);
		editor.putBoolean("mOverheatNotiFlag", false);
		editor.putBoolean("mUnspecifiedErrorNotiFlag", false);
		editor.putInt("mSecondsSinceCharging", 0);
		// commit writes synchronously, so the reset is stored before onReceive returns.
		editor.commit();
	}
}
