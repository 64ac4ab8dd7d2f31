package com.symbol.batterymanager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Extra keys and sentinel values for the battery intents this app reads, plus paramList, which
 * maps constant names to extra keys.
 */
public class ZebraBattery {


    /**
     * Sentinel level value: 0xFF is 255.
     */
    public static final int EXTRA_LEVEL_UNKNOWN = 0xFF;
    /**
     * Battery intent extra: integer field indicating the battery's type.
     */
    public static final String BATTERY_TYPE = "battery_type";
    /**
     * The type codes are 200, 201 and 202. Utils.getBatteryType turns UNKNOWN into SMART, so its
     * callers see 200 only when an update XML forces it.
     */
    public static final int BATTERY_TYPE_UNKNOWN = 200;
    public static final int BATTERY_TYPE_GIFTED = 201;
    public static final int BATTERY_TYPE_SMART = 202;
    /**
     * Battery intent extra: time until the battery is empty.
     */
    public static final String TIME_TO_EMPTY = "time_to_empty";
    /** Time to empty is not available  */
    public static final int TIME_TO_EMPTY_UNKNOWN = 0xffff;
    /**
     * Battery intent extra: time until the battery is full.
     */
    public static final String TIME_TO_FULL = "time_to_full";
    /** Time to full is not available  */
    public static final int TIME_TO_FULL_UNKNOWN = 0xffff;
    /**
     * Battery intent extra: integer field containing the decommission status of the current battery.
     */
    public static final String DECOMMISSION_STATE = "battery_decommission";
    /** Battery status is good */
    public static final int DECOMMISSION_STATE_GOOD = 0;
    /** Battery needs to be decommissioned */
    public static final int DECOMMISSION_STATE_DECOMMISSIONED = 1;
    /** Decommission state not found */
    public static final int DECOMMISSION_STATE_UNKNOWN = 2;
    /**
     * Battery intent extra: base cumulative charge of the battery.
     */
    public static final String BASE_CUMULATIVE_CHARGE = "base_cumulative_charge";
    /**
     * These keys have no description of their own; paramList lists them under the same constant
     * names.
     */
    public static final String USAGE_NUMBER = "battery_usage_numb";
    public static final String USAGE_DECOMMISSION_THRESHOLD = "battery_usage_decommission_threshold";
    /**
     * Battery intent extra: current estimated capacity.
     */
    public static final String PRESENT_CAPACITY = "present_capacity";
    /**
     * Battery intent extra: current health (in percentage).
     */
    public static final String HEALTH_PERCENTAGE = "health_percentage";
    /**
     * Battery intent extra: current percent health threshold.
     */
    public static final String PERCENT_THRESHOLD = "battery_percent_decommission_threshold";
    /**
     * Battery intent extra: present charge of the battery.
     */
    public static final String PRESENT_CHARGE = "present_charge";
    /**
     * Battery intent extra: seconds since first battery use.
     */
    public static final String SECONDS_SINCE_FIRST_USE = "seconds_since_first_use";
    /**
     * Battery intent extra: current total cumulative charge of the battery.
     */
    public static final String TOTAL_CUMULATIVE_CHARGE = "total_cumulative_charge";

    /**
     * None of the power sources are connected.
     */
    public static final int EXTRA_PLUGGED_NONE = 0;

    /**
     * These five keys are repeated as literals in paramList, so changing a value here needs the
     * same change there.
     */
    public static final String MFD = "mfd";
    public static final String BACKUP_VOLTAGE = "bkvoltage";
    public static final String SERIAL_NUMBER = "serialnumber";
    public static final String PART_NUMBER = "partnumber";
    public static final String RATED_CAPACITY = "ratedcapacity";


    /**
     * LinkedHashMap keeps insertion order, so iterating paramList yields entries in the order they
     * are put below. Keys are constant names and values are intent extra keys.
     */
    public static Map<String, String> paramList = new LinkedHashMap<>();

    static {
        // These values match the string values of the android.os.BatteryManager EXTRA_ constants
        // with the same names.
        paramList.put("EXTRA_STATUS","status");
        paramList.put("EXTRA_HEALTH","health");
        paramList.put("EXTRA_PRESENT","present");
        paramList.put("EXTRA_LEVEL","level");
        paramList.put("EXTRA_SCALE","scale");
        paramList.put("EXTRA_ICON_SMALL","icon-small");
        paramList.put("EXTRA_PLUGGED","plugged");
        paramList.put("EXTRA_VOLTAGE","voltage");
        paramList.put("EXTRA_TEMPERATURE","temperature");
        paramList.put("EXTRA_TECHNOLOGY","technology");
        paramList.put("EXTRA_INVALID_CHARGER","invalid_charger");
        // From here on, the values repeat this class's own constants as literals, so they must be
        // kept in step with the declarations above.
        paramList.put("BATTERY_TYPE", "battery_type");
        paramList.put("MFD", "mfd");
        paramList.put("BACKUP_VOLTAGE", "bkvoltage");
        paramList.put("SERIAL_NUMBER", "serialnumber");
        paramList.put("PART_NUMBER", "partnumber");
        paramList.put("RATED_CAPACITY", "ratedcapacity");

        paramList.put("DECOMMISSION_STATE", "battery_decommission");
        paramList.put("BASE_CUMULATIVE_CHARGE", "base_cumulative_charge");
        paramList.put("USAGE_NUMBER", "battery_usage_numb");
        paramList.put("USAGE_DECOMMISSION_THRESHOLD", "battery_usage_decommission_threshold");
        paramList.put("PRESENT_CAPACITY", "present_capacity");
        paramList.put("HEALTH_PERCENTAGE", "health_percentage");
        paramList.put("PERCENT_THRESHOLD", "battery_percent_decommission_threshold");
        paramList.put("PRESENT_CHARGE", "present_charge");
        paramList.put("SECONDS_SINCE_FIRST_USE", "seconds_since_first_use");
        paramList.put("TOTAL_CUMULATIVE_CHARGE", "total_cumulative_charge");
        paramList.put("TIME_TO_EMPTY", "time_to_empty");
        paramList.put("TIME_TO_FULL", "time_to_full");

    }

}
