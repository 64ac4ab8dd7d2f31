/*
 * Works out the battery type: it takes the type reported in the battery intent, falls back to
 * BATTERY_TYPE_SMART when the type is unknown, and lets parsed forced-type settings override the
 * result.
 */
package com.symbol.batterymanager;

import android.content.Intent;
import android.util.Log;

public class Utils {
    private static String TAG = "BatteryManager";
    int getBatteryType(Intent batteryIntent) {
        int iBatType;
        // A missing extra yields BATTERY_TYPE_UNKNOWN, which is then treated as SMART.
        iBatType = batteryIntent.getIntExtra(ZebraBattery.BATTERY_TYPE, ZebraBattery.BATTERY_TYPE_UNKNOWN);
        Log.d(TAG,"===> Battery type from intent is: " + iBatType);
        if (iBatType == ZebraBattery.BATTERY_TYPE_UNKNOWN) {
            iBatType = ZebraBattery.BATTERY_TYPE_SMART;
        }
        // A forced battery type from the update XML overrides the reported one
        if (BatteryManagerService.mForcedBatteryTypeParamsDevice != null && !(BatteryManagerService.mForcedBatteryTypeParamsDevice.get(0) == null)) {
            iBatType = BatteryManagerService.mForcedBatteryTypeParamsDevice.get(0).forcedBatteryType;
        }

        // This check runs second, so when both lists hold an entry at index 0, this one wins. A
        // forced entry without its type element returns -1.
        if (BatteryManagerService.mForcedBatteryTypeParams != null && !(BatteryManagerService.mForcedBatteryTypeParams.get(0) == null)) {
            iBatType = BatteryManagerService.mForcedBatteryTypeParams.get(0).forcedBatteryType;
        }


        return iBatType;
    }
}
