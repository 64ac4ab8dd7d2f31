/*
 * Shows a live list of battery attributes, each built from an ACTION_BATTERY_CHANGED broadcast.
 * onCreate installs a custom action bar, binds the adapter to mAdvancedInfoParamsList, and closes
 * the screen if BatteryManagerService is not running. The receiver is registered in onResume and
 * unregistered in onPause. On each broadcast the receiver fills mAdvancedInfoMap with rows of the
 * form title, value text and optional postfix, and applies the update-XML parameter lists held in
 * BatteryManagerService's static fields. It then adds the app version, and setListParamsDefault
 * copies the map into the adapter's list and empties the map, so every broadcast rebuilds the list
 * from scratch.
 */
package com.symbol.batterymanager;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**	This Activity class, AdvancedInfoActivity, is used to hold extended fields
 * of battery information. 
 * These values include battery details customized through the Update XML files.
 * The fields shown depend on the battery type.
 */
public class AdvancedInfoActivity extends Activity {
	/**
	 * Log tag shared by every Log.d call here, including those inside the receiver's helper
	 * methods.
	 */
	private static final String TAG              = "BatteryManager";

	private ListView 	 lvAdvancedInfo;
    /**
     * Built in onCreate and used in onResume, which the activity lifecycle always runs after
     * onCreate.
     */
    private IntentFilter mIntentFilter;
    private AdvancedInfoAdapter advancedInfoAdapter;
    /**
     * The adapter holds this same instance, so it is only changed in place with clear and add;
     * assigning a new list would leave the adapter showing the old one.
     */
    private ArrayList<AdvancedInfoModel> mAdvancedInfoParamsList = new ArrayList<AdvancedInfoModel>();
    /**
     * Keys are intent extra names, except the backup level and app version rows, which use their
     * display titles. Values are three-element arrays: title, value text, and a postfix or null.
     * LinkedHashMap keeps insertion order, so rows appear in the order the receiver puts them, and
     * XML "add" rows follow the defaults.
     */
    private Map<String, String[]> mAdvancedInfoMap = new LinkedHashMap<String, String[]>();

    @Override
	protected void onCreate(Bundle savedInstanceState) {
	
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_advanced_info);
	
	    lvAdvancedInfo = (ListView) findViewById(R.id.lv_advanced_info);
	
	    // The built-in title and home parts are turned off so the custom view set below is the
	    // only action bar content.
	    ActionBar mActionBar = getActionBar();
	    mActionBar.setDisplayShowHomeEnabled(false);
	    mActionBar.setDisplayShowTitleEnabled(false);
	    mActionBar.setHomeButtonEnabled(false);
	    mActionBar.setDisplayHomeAsUpEnabled(false);
	    mActionBar.setDisplayShowHomeEnabled(false);
	    mActionBar.setHomeAsUpIndicator(null);
	    // PROGRAMMATICALLY SETTING BACK BUTTON TO ACTIONBAR & LOGO //
		LayoutInflater mInflater = LayoutInflater.from(this);
		View mCustomActionBar = mInflater.inflate(R.layout.custom_actionbar, null);
		// CHANGES FOR TITLE OF APP
		((TextView) mCustomActionBar.findViewById(R.id.action_bar_title)).setText(R.string.app_name);

	    // The back button is made visible here because home-as-up is disabled above; its click
	    // listener below is the only way this bar closes the screen.
	    ImageButton mActionBarBackButton = (ImageButton) mCustomActionBar.findViewById(R.id.action_bar_back_button);
	    mActionBarBackButton.setVisibility(View.VISIBLE);
	
	    ImageView mActionBarBackIcon = (ImageView) mCustomActionBar.findViewById(R.id.action_bar_back_icon);
	    mActionBarBackIcon.setVisibility(View.VISIBLE);
	
	    mActionBar.setCustomView(mCustomActionBar);
	    mActionBar.setDisplayShowCustomEnabled(true);
	    // PROGRAMMATICALLY SETTING BACK BUTTON TO ACTIONBAR & LOGO //
	    // SETTING ACTIONBAR COMPLETE //
	
	    mActionBarBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			AdvancedInfoActivity.this.finish();
			}
		});
	
	    // ACTION_BATTERY_CHANGED is sticky, so registering for it delivers the last battery state
	    // at once and fills the list without waiting for a change.
	    mIntentFilter = new IntentFilter();
	    mIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
	
	    Resources res = getResources();
	    // The adapter receives the list reference that setListParamsDefault later refills.
	    advancedInfoAdapter = new AdvancedInfoAdapter(this, mAdvancedInfoParamsList, res);
	    lvAdvancedInfo.setAdapter(advancedInfoAdapter);
	
	
	    // The receiver reads update-XML data from BatteryManagerService's static fields, so the
	    // screen is useless without the service.
	    boolean serviceState = isServiceRunning(BatteryManagerService.class);
	    Log.d(TAG, "serviceState = "+ serviceState);
	
	    // Calling finish inside onCreate makes Android skip onResume and onPause, so the receiver
	    // is neither registered nor unregistered in that case.
	    if(!serviceState) {
		Toast.makeText(this, "Service is not yet ready. Please retry later.",
			       Toast.LENGTH_LONG).show();
		this.finish();
	    }
	}


    /**
     * Compares fully qualified class names against every running service; returns false when there
     * is no match, including when the list is empty.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
		    return true;
			}
		}
		return false;
    }

    /** Method moves Map key-value pairs to List for generating final View and empties the Map */
    private void setListParamsDefault() {
	// Clearing first stops rows from piling up across broadcasts.
	mAdvancedInfoParamsList.clear();
	Iterator<Map.Entry<String, String[]>> it = mAdvancedInfoMap.entrySet().iterator();
	while (it.hasNext()) {
	    Map.Entry<String, String[]> entry = it.next();
	    String[] tempArr = entry.getValue();
	    AdvancedInfoModel temp = new AdvancedInfoModel();
	    temp.setTitle(tempArr[0]);
	    // The postfix is appended only when non-null. A row of title, "42" and " units" therefore
	    // shows "42 units", and a null postfix shows just "42".
	    String valStr = tempArr[1];
	    if(tempArr[2] != null) {
		valStr += tempArr[2];
	    }
	    temp.setValue(valStr);
	    mAdvancedInfoParamsList.add(temp);
	    // Emptying the map means rows dropped by an XML "Remove" entry cannot linger from an
	    // earlier broadcast.
	    it.remove(); // avoids a ConcurrentModificationException
	}
		
	lvAdvancedInfo.invalidate();
	// notifyDataSetChanged is what makes the ListView re-read the refilled list.
	advancedInfoAdapter.notifyDataSetChanged();
	lvAdvancedInfo.refreshDrawableState();
    }

	@Override
	public void onResume() {
	
		super.onResume();
		// Paired with the unregister in onPause so the receiver is only active while the screen is
		// in front.
		registerReceiver(mIntentReceiver,mIntentFilter);
	
	}

	@Override
	public void onPause() {
	
		super.onPause();
		// Unregistering a receiver that is not registered throws IllegalArgumentException. The
		// lifecycle pairing with onResume keeps this call balanced.
		unregisterReceiver(mIntentReceiver);
	
	}


	/** BroadCast receiver filters the required parameters & holds in globally declared map element. It is again modified based on Update xml file.*/
	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
	
	@Override
	public void onReceive(Context context, Intent intent) {
	    String action = intent.getAction();

	    Utils utils = new Utils();
	    String intentExtraName;
	    boolean ret;
	    String strValue;
	    int intValue;
	    float newVal;
	    // Decides which type-specific rows are added further down.
	    int batteryType= utils.getBatteryType(intent);
	    Log.d(TAG, "===> Battery Type: " + batteryType);
	    // When the action is null, the default rows are skipped, but the XML processing and
	    // version row below still run.
	    if(action != null) {
		if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
		    intentExtraName= "present";
		    ret = intent.getBooleanExtra(intentExtraName, false);
		    if(ret) {
			mAdvancedInfoMap.put(intentExtraName, new String[]{getString(R.string.batt_present_status), getString(R.string.batt_present_status_true),null});
		    }else {
			mAdvancedInfoMap.put(intentExtraName, new String[]{getString(R.string.batt_present_status), getString(R.string.batt_present_status_false),null});
		    }
		    intentExtraName= "level";
		    // The same sentinel is both the default and the failure value passed to
		    // mapPutIntExtra, so a missing extra is shown as the unknown text.
		    intValue = intent.getIntExtra(intentExtraName, ZebraBattery.EXTRA_LEVEL_UNKNOWN);
		    mapPutIntExtra(mAdvancedInfoMap, intentExtraName, intValue, ZebraBattery.EXTRA_LEVEL_UNKNOWN, intValue+"%", getString(R.string.batt_value_unknown), getString(R.string.batt_level), null);

		    intentExtraName = "scale";
		    intValue = intent.getIntExtra(intentExtraName, -1);
		    mapPutIntExtra(mAdvancedInfoMap, intentExtraName, intValue, -1, intValue+"", getString(R.string.batt_value_unknown), getString(R.string.batt_scale), null);

		    intentExtraName = "voltage";
		    intValue = intent.getIntExtra(intentExtraName, -1);
		    mapPutIntExtra(mAdvancedInfoMap, intentExtraName, intValue, -1, intValue+" mV", getString(R.string.batt_value_unknown), getString(R.string.batt_voltage), null);

		    intentExtraName = "temperature";
		    intValue = intent.getIntExtra(intentExtraName, -1);
		    // The cast happens before the division, so the fraction survives: 253 becomes 25.3 and
		    // is shown with the Celsius sign.
		    newVal = (float) intValue / 10;
		    mapPutIntExtra(mAdvancedInfoMap, intentExtraName, intValue, -1, Float.toString(newVal)+" \u2103", getString(R.string.batt_value_unknown), getString(R.string.batt_temp), null);
		    
		    intentExtraName = "technology";
		    strValue = intent.getStringExtra(intentExtraName);
		    // Only a null string counts as missing here, so an empty string shows as an empty
		    // value.
		    mapPutStringExtra(mAdvancedInfoMap, intentExtraName, strValue, strValue, getString(R.string.batt_value_unknown), getString(R.string.batt_tech), null);


		    intentExtraName = "mfd";
		    strValue = intent.getStringExtra(intentExtraName);
		    mapPutStringExtra(mAdvancedInfoMap, intentExtraName, strValue, strValue, getString(R.string.batt_value_unknown), getString(R.string.batt_mfd), null);
		    

		    intentExtraName = "serialnumber";
		    strValue = intent.getStringExtra(intentExtraName);
		    mapPutStringExtra(mAdvancedInfoMap, intentExtraName, strValue, strValue, getString(R.string.batt_value_unknown), getString(R.string.batt_serial_number), null);

		    intentExtraName = "partnumber";
		    strValue = intent.getStringExtra(intentExtraName);
		    mapPutStringExtra(mAdvancedInfoMap, intentExtraName, strValue, strValue, getString(R.string.batt_value_unknown), getString(R.string.batt_part_number), null);

		    intentExtraName = "bkvoltage";
		    intValue = intent.getIntExtra(intentExtraName, -1);
		    mapPutIntExtra(mAdvancedInfoMap, intentExtraName, intValue, -1, intValue+" mV", getString(R.string.batt_value_unknown), getString(R.string.batt_backup_voltage), null);
		    // Backup battery level is derived from the backup battery voltage read above
		    intentExtraName = getString(R.string.batt_backup_level);
		    // Uses the bkvoltage value read above, so a missing voltage makes both rows unknown.
		    // The key is the localized title string, so an XML entry must use that text to target
		    // this row. backupVoltageToLevel runs as an argument even when the result is
		    // discarded.
		    mapPutIntExtra(mAdvancedInfoMap, intentExtraName, intValue, -1, backupVoltageToLevel(intValue)+"%", getString(R.string.batt_value_unknown), getString(R.string.batt_backup_level), null);

		    intentExtraName = "ratedcapacity";
		    intValue = intent.getIntExtra(intentExtraName, -1);
		    mapPutIntExtra(mAdvancedInfoMap, intentExtraName, intValue, -1, intValue+" mAh", getString(R.string.batt_value_unknown), getString(R.string.batt_rated_capacity), null);

		    intentExtraName= "battery_decommission";
		    intValue = intent.getIntExtra(intentExtraName, ZebraBattery.DECOMMISSION_STATE_UNKNOWN);
		    // decommissionIntToText already handles the unknown state, but the failure check here
		    // replaces it with the generic unknown text.
		    mapPutIntExtra(mAdvancedInfoMap, intentExtraName, intValue, ZebraBattery.DECOMMISSION_STATE_UNKNOWN, decommissionIntToText(intValue), getString(R.string.batt_value_unknown), getString(R.string.batt_decommission_state), null);

		    intentExtraName= "base_cumulative_charge";		
		    intValue = intent.getIntExtra(intentExtraName, -1);
		    mapPutIntExtra(mAdvancedInfoMap, intentExtraName, intValue, -1, intValue+" mAh", getString(R.string.batt_value_unknown), getString(R.string.batt_base_cumulative_charge), null);

		    // Only smart and gifted batteries get extra rows; any other type adds nothing beyond
		    // the common rows and logs the type.
		    if(batteryType == ZebraBattery.BATTERY_TYPE_SMART)
		    {
			intentExtraName = "battery_usage_numb";
			intValue = intent.getIntExtra(intentExtraName, -1);
			mapPutIntExtra(mAdvancedInfoMap, intentExtraName, intValue, -1, intValue+"", getString(R.string.batt_value_unknown), getString(R.string.batt_usage_number), null);				

		    	intentExtraName = "battery_usage_decommission_threshold";
			intValue = intent.getIntExtra(intentExtraName, -1);
			mapPutIntExtra(mAdvancedInfoMap, intentExtraName, intValue, -1, intValue+"", getString(R.string.batt_value_unknown), getString(R.string.batt_decommission_threshold), null);
		    } else if (batteryType == ZebraBattery.BATTERY_TYPE_GIFTED) {
			intentExtraName= "present_capacity";
			intValue= intent.getIntExtra(intentExtraName, -1);
			mapPutIntExtra(mAdvancedInfoMap, intentExtraName, intValue, -1, intValue+" mAh", getString(R.string.batt_value_unknown), getString(R.string.batt_present_capacity), null);
			
			intentExtraName= "health_percentage";
			intValue= intent.getIntExtra(intentExtraName, -1);
			mapPutIntExtra(mAdvancedInfoMap, intentExtraName, intValue, -1, intValue+"%", getString(R.string.batt_value_unknown), getString(R.string.batt_health_percentage), null);

			intentExtraName = "battery_percent_decommission_threshold";
			intValue= intent.getIntExtra(intentExtraName, -1);
			mapPutIntExtra(mAdvancedInfoMap, intentExtraName, intValue, -1, intValue+"%", getString(R.string.batt_value_unknown), getString(R.string.batt_percentage_threshold), null);

			intentExtraName = "present_charge";
			intValue= intent.getIntExtra(intentExtraName, -1);
			mapPutIntExtra(mAdvancedInfoMap, intentExtraName, intValue, -1, intValue+" mAh", getString(R.string.batt_value_unknown), getString(R.string.batt_present_charge), null);

			intentExtraName = "total_cumulative_charge";
			intValue= intent.getIntExtra(intentExtraName, -1);
			mapPutIntExtra(mAdvancedInfoMap, intentExtraName, intValue, -1, intValue+" mAh", getString(R.string.batt_value_unknown), getString(R.string.batt_total_cumulative_charge), null);

			intentExtraName = "seconds_since_first_use";
			intValue= intent.getIntExtra(intentExtraName, -1);
			// secondsToDays turns a count such as 90061 into "1d 01:01:01".
			mapPutIntExtra(mAdvancedInfoMap, intentExtraName, intValue, -1, secondsToDays(intValue), getString(R.string.batt_value_unknown), getString(R.string.batt_seconds_since_first_use), null);
		    } else {
				Log.d(TAG, "This battery type is not supported: " + "Battery Type:" + intent.getIntExtra("battery_type", ZebraBattery.BATTERY_TYPE_UNKNOWN));
		    }
		    
		}

	    }

	    // The device-specific list runs before the general one. The general list therefore sees
	    // and can retitle or remove rows the device list added.
	    processXMLUpdate(true, intent);
	    processXMLUpdate(false, intent);
    
	    try {
		// getPackageInfo can throw NameNotFoundException; any exception is caught and only the
		// version row is left out.
		PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		// Put after XML processing, and the map is emptied at the end of every broadcast, so an
		// XML "Remove" entry never finds this row.
		mAdvancedInfoMap.put(getString(R.string.batt_app_version), new String[]{ getString(R.string.batt_app_version), pInfo.versionName, null});
	    }catch(Exception e) {
		e.printStackTrace();
	    }

	    setListParamsDefault();
	}

        // Operation names are matched case-insensitively. An entry whose operation is not
        // "Update", "add" or "Remove" is passed over without a log.
        private void processXMLUpdate(boolean deviceSpecificFlag, Intent intent) {
	    List<UpdateXmlParser.Param> paramList = null;
	    // GET ALL PARAMETERS FROM XML BASED ON BATTERY TYPE. IT UPDATES THE LIST
	    if(deviceSpecificFlag) {
		paramList = BatteryManagerService.mAdvancedInfoParamsDevice;
	    }else {
		paramList = BatteryManagerService.mAdvancedInfoParams;
	    }

	    if(paramList != null) {
		int intValue;
		String strValue;
		for(UpdateXmlParser.Param entry: paramList) {
		    if(entry.operation.equalsIgnoreCase("Update")) {
			// "Update" only touches rows already in the map; it changes the title and keeps the
			// value text.
			String[] tempArr = mAdvancedInfoMap.get(entry.intentExtraName);
			if(tempArr == null) {
			    Log.d(TAG,  "Update XML param intent extra name " + entry.intentExtraName + " is not found and can not update");
			    continue;
			}
			tempArr[0] = entry.title;
			// Clearing the postfix leaves only the value text, which already carries units for the
			// default rows.
			tempArr[2] = null;
			// Re-putting an existing key keeps its position in the LinkedHashMap.
			mAdvancedInfoMap.put(entry.intentExtraName, tempArr);
		    }else if(entry.operation.equalsIgnoreCase("add")) {
			// An add is refused when its extra name is among the values of ZebraBattery.paramList.
			if(ZebraBattery.paramList.containsValue(entry.intentExtraName)) {
			    Log.d(TAG, "Update XML param " + entry.intentExtraName + " is for default param. Can not add default param");
			    continue;
			}else {
			    // Check for Valid type provided in Update XML File //
			    if(entry.valueType.equalsIgnoreCase("Integer")) {
				// -1 is the missing marker, so an extra whose real value is -1 is also shown as
				// unknown.
				intValue = intent.getIntExtra(entry.intentExtraName, -1);
				if(intValue == -1) {
				    Log.d(TAG, "Update XML param " + entry.intentExtraName + " did not return any value");
				    mAdvancedInfoMap.put(entry.intentExtraName, new String[]{entry.title, getString(R.string.batt_value_unknown) ,null});	
				    continue;
				}
				// For example, a title "Cycles", value 12 and postfix " times" becomes the row
				// "Cycles" with the value "12 times".
				String[] tempArr = {entry.title ,Integer.toString(intValue),entry.postFix};
				mAdvancedInfoMap.put(entry.intentExtraName, tempArr);
			    }else if(entry.valueType.equalsIgnoreCase("String")){
				strValue = intent.getStringExtra(entry.intentExtraName);
				// Stricter than mapPutStringExtra: here an empty string is treated as missing as
				// well as null.
				if((strValue == null) || (strValue.equalsIgnoreCase(""))) {
				    Log.d(TAG, "Update XML param " + entry.intentExtraName + " did not return any value");
				    mAdvancedInfoMap.put(entry.intentExtraName, new String[]{entry.title, getString(R.string.batt_value_unknown) ,null});
				    continue;
				}
				String[] tempArr = {entry.title, ""+strValue, entry.postFix};
				mAdvancedInfoMap.put(entry.intentExtraName, tempArr);
			    }else {
				// Only "Integer" and "String" value types are read; any other type leaves the map
				// unchanged for that entry.
				Log.d(TAG, "Update XML param value type invalid for title " + entry.title + ". Skipping...");
				continue;
			    }
			    // Check for Valid type provided in Update XML File //
			}
		    }else if(entry.operation.equalsIgnoreCase("Remove")) {
			// Checked first so that a missing key can be logged instead of being silently ignored.
			if( mAdvancedInfoMap.containsKey(entry.intentExtraName)) {
			    mAdvancedInfoMap.remove(entry.intentExtraName);
			}else {
			    Log.d(TAG,  "Update XML param with intent extra name " + entry.title + " not found and can't remove it. Skipping...");
			    continue;
			}
		    }
		}
	    }
	    // GET ALL PARAMETERS FROM XML BASED ON BATTERY TYPE. IT UPDATES THE LIST
        }

	/** Hook method title and value strings based on value type integer - intValue and failureValue */
	public void mapPutIntExtra(Map<String, String[]> targetMap, String mapKey, int intValue, int failureValue, String successText, String failureText, String extraTitle, String extraPostFix) {
	    // Callers build successText before the call, so a string such as "-1 mV" is built and then
	    // discarded on failure. A failure row always gets a null postfix.
	    if (intValue == failureValue) {
		targetMap.put(mapKey, new String[]{extraTitle, failureText, null});
	    }else {
		targetMap.put(mapKey, new String[]{extraTitle, successText, extraPostFix});
	    }
	}

	/** Hook method title and value strings based on value type String - strValue and failureValue */
	public void mapPutStringExtra(Map<String, String[]> targetMap, String mapKey, String strValue, String successText, String failureText, String extraTitle, String extraPostFix) {
	    // Only null counts as failure; successText is used as given.
	    if (strValue == null) {
		targetMap.put(mapKey, new String[]{extraTitle, failureText, null});
	    }else {
		targetMap.put(mapKey, new String[]{extraTitle, successText, extraPostFix});
	    }
	}

	/** Method converts decommission int to text for UI */
	public String decommissionIntToText(int decommissionInt) {
	    // Any value other than the good and decommissioned states, including the unknown state,
	    // maps to the unknown text.
	    return (decommissionInt == ZebraBattery.DECOMMISSION_STATE_GOOD) ? getString(R.string.batt_decommission_state_good) : (decommissionInt == ZebraBattery.DECOMMISSION_STATE_DECOMMISSIONED) ? getString(R.string.batt_decommission_state_decommissioned) : getString(R.string.batt_value_unknown);
	}

    /** Method converts Backup Battery Voltage (mV) to a level percentage */
    public int backupVoltageToLevel(int intValue) {
        // The defaults are millivolt thresholds for the 25, 50, 75 and 100 percent bands.
        int bklevel = 0;
        int defLevelFor25 = 2431, defLevelFor50 = 2551, defLevelFor75 = 2611, defLevelFor100 = 2661;
        // Starts as all zeros. If neither XML source supplies levels, 0 >= 0 fails the order check
        // below and the defaults are used.
        int[] levelForPercentArray = new int[4];
        processXMLBackupBatteryLevel(true, levelForPercentArray);
        // Runs after the device-specific read, so the general levels overwrite the device-specific
        // ones when both exist.
        processXMLBackupBatteryLevel(false, levelForPercentArray);
        // Levels are accepted only when none is -1 and they strictly increase. A set such as 2500,
        // 2500, 2600, 2700 falls back to all four defaults.
        if((levelForPercentArray[0] == -1) || (levelForPercentArray[1] == -1) || (levelForPercentArray[2] == -1) || (levelForPercentArray[3] == -1) 
            || (levelForPercentArray[0] >= levelForPercentArray[1]) || (levelForPercentArray[1] >= levelForPercentArray[2]) || (levelForPercentArray[2] >= levelForPercentArray[3])) {
            Log.d(TAG, "Backup battery levels provided in Update XML file are invalid. Returning to default values"
                +levelForPercentArray[0] + levelForPercentArray[1] + levelForPercentArray[2] + levelForPercentArray[3]);
            levelForPercentArray[0] = defLevelFor25;
            levelForPercentArray[1] = defLevelFor50;
            levelForPercentArray[2] = defLevelFor75;
            levelForPercentArray[3] = defLevelFor100;
        }

        // With the defaults, 2400 gives 0, 2580 gives 50 because it is at least 2551 and below
        // 2611, and 2700 gives 100.
        if(intValue < levelForPercentArray[0]){
            bklevel = 0;  
        } else if(intValue >= levelForPercentArray[0] && intValue < levelForPercentArray[1]) {
            bklevel = 25;
        } else if(intValue >= levelForPercentArray[1] && intValue < levelForPercentArray[2]) { 
            bklevel = 50;
        } else if(intValue >= levelForPercentArray[2] && intValue < levelForPercentArray[3]) {
            bklevel = 75;      
        } else if(intValue >= levelForPercentArray[3]) { 
            bklevel = 100;
        }
        return bklevel;
    }

    /** Method reads backup battery levels from respective XML */
    protected void processXMLBackupBatteryLevel(boolean deviceSpecificFlag, int[] targetArr){
        // Only the first entry of either list is used.
        UpdateXmlParser.BackupBatteryLevelParams levelParams = null;
        if(deviceSpecificFlag){
            if(BatteryManagerService.mBackupBatteryLevelParamsDevice != null) {
                levelParams = BatteryManagerService.mBackupBatteryLevelParamsDevice.get(0);
            }
            if(levelParams != null) {
                Log.d(TAG, "BACKUP BATTERY LEVELS @ INTERNAL:" + levelParams.levelFor25 + levelParams.levelFor50 + levelParams.levelFor75 + levelParams.levelFor100);
            } else {
                Log.d(TAG, "BACKUP BATTERY LEVELS @ INTERNAL: NULL");
            }
        } else {
            if(BatteryManagerService.mBackupBatteryLevelParams != null) {
                levelParams = BatteryManagerService.mBackupBatteryLevelParams.get(0);
            }
            if(levelParams != null) {
                Log.d(TAG, "BACKUP BATTERY LEVELS @ EXTERNAL:" + levelParams.levelFor25 + levelParams.levelFor50 + levelParams.levelFor75 + levelParams.levelFor100);
            } else {
                Log.d(TAG, "BACKUP BATTERY LEVELS @ EXTERNAL: NULL");
            }
        }
        // When no levels are found, the array is left as it was, so values from the earlier call
        // or the initial zeros remain.
        if(levelParams != null) {
            targetArr[0] = levelParams.levelFor25;
            targetArr[1] = levelParams.levelFor50;
            targetArr[2] = levelParams.levelFor75;
            targetArr[3] = levelParams.levelFor100;
        }
    }
    /** Method converts second into day hour minutes */
    protected String secondsToDays(int seconds) {
	// For 90061 this gives s=1, m=1, h=1 and d=1, since 90061 = 86400 + 3600 + 60 + 1.
	int s= seconds%60;
	int m= (seconds/60)%60;
	int h= ((seconds/60)/60)%24;
	int d= (((seconds/60)/60)/24);
	
	// Days are left out when zero, so 3725 gives "01:02:05". Hours, minutes and seconds are always
	// padded to two digits.
	String ds= (d==0) ? "" : (Integer.toString(d)+"d ");
	String hs= (h==0) ? "00:" : (h<=9) ? ("0"+Integer.toString(h)+":") : (Integer.toString(h)+":");
	String ms= (m==0) ? "00:" : (m<=9) ? ("0"+Integer.toString(m)+":") : (Integer.toString(m)+":");
	String ss= (s==0) ? "00" : (s<=9) ? ("0"+Integer.toString(s)) : (Integer.toString(s));

	return ds+hs+ms+ss;
    }

};

}
