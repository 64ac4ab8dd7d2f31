package com.symbol.batterymanager;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.BatteryManager;
import android.os.IBinder;
import android.util.Log;

import com.symbol.batterymanager.UpdateXmlParser.BackupBatteryLevelParams;
import com.symbol.batterymanager.UpdateXmlParser.ForcedBatteryTypeParams;
import com.symbol.batterymanager.UpdateXmlParser.NotificationParams;
import com.symbol.batterymanager.UpdateXmlParser.Param;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Started service that watches battery broadcasts. It posts each of three health alerts
 * (decommission, overheat, unspecified failure) once, counts seconds spent plugged in, and loads
 * text overrides from two optional XML files.
 */
public class BatteryManagerService extends Service
{
	private static final String TAG = "BatteryManager";
	/**
	 * These values serve as indexes into mNotiAlreadyGivenFlag and as notification ids.
	 * NUMBER_OF_NOTIFICATIONS must equal their count.
	 */
	private static final int NOTI_DECOMMISSION=0;	
	private static final int NOTI_OVERHEAT=1;	
	private static final int NOTI_UNSPECIFIED_FAILURE=2;	
	private static final int NUMBER_OF_NOTIFICATIONS = 3;
	/**
	 * This in-memory copy of the persisted alert flags is reloaded from shared preferences before
	 * every check, so the stored values are what count.
	 */
	private static boolean[] mNotiAlreadyGivenFlag;
	/**
	 * Persisted under "mSecondsSinceCharging" and advanced in steps of 5.
	 */
	protected static int mSecondsSinceCharging = 0;
	/**
	 * Lists ending in "Device" come from the system file and the others from the enterprise file.
	 * The enterprise notification entries are searched last, so they override the system ones.
	 */
	protected static List<Param> mAdvancedInfoParams = null;
	protected static List<NotificationParams> mNotificationParams = null;
	protected static List<Param> mAdvancedInfoParamsDevice = null;
	protected static List<NotificationParams> mNotificationParamsDevice = null;
	protected static List<BackupBatteryLevelParams> mBackupBatteryLevelParamsDevice = null;
	protected static List<BackupBatteryLevelParams> mBackupBatteryLevelParams = null;
	protected static List<ForcedBatteryTypeParams> mForcedBatteryTypeParamsDevice = null;
	protected static List<ForcedBatteryTypeParams> mForcedBatteryTypeParams = null;
	/**
	 * The static helpers read preferences through this field, so it must be set before they run.
	 */
	private static Service context = null;

	private TimerTask mChargingTask = null;
	private Timer mChargingTimer = null;
	private boolean mChargingRunningFlag = false; 
	private boolean mReceiverRegisteredFlag = false;

	public BatteryManagerService() {
	}

	@Override
	public IBinder onBind(Intent intent) 
	{
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Set the context to this so that stuff can be done in interalStorage for this service
		context = this;

		// Create an IntentFilter so that the BroadcastReceiver can catch
		// Battery information
		IntentFilter mBatteryIntentFilter = new IntentFilter();
		mBatteryIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);

		// Register the BroadcastReceiver with the IntentFilter, on the first start command only;
		// onDestroy unregisters it
		if (!mReceiverRegisteredFlag)
		{
			registerReceiver(mIntentReceiver, mBatteryIntentFilter);
			mReceiverRegisteredFlag = true;
		}

		// The flag array is allocated after registering the receiver. This works because onReceive
		// is dispatched on the main thread and cannot run until this method returns.
		mNotiAlreadyGivenFlag = new boolean[NUMBER_OF_NOTIFICATIONS];
		getNotificationAlreadyCreated();
		// System file first, then the enterprise file. Each fills its own set of lists, so the
		// call order does not decide precedence.
		processUpdateXml(true);
		processUpdateXml(false);

		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

	@Override
	public void onDestroy()
	{
		if (mReceiverRegisteredFlag)
			unregisterReceiver(mIntentReceiver);
		if (mChargingTimer != null)
			mChargingTimer.cancel();
		super.onDestroy();
	}

	/**
	 * A value of 0 or more replaces the counter. A negative value adds 5 to the stored value; for
	 * example, stored 10 with val -1 gives 15. Returns false if anything throws, such as before
	 * context is set. This runs on the Timer thread, and the reset to 0 on the main thread.
	 */
	protected static synchronized boolean updateSecondsSinceCharging(int val)
	{
		boolean success=false;

		try
		{
			SharedPreferences sharedPreferences = context.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);

			//Read the value from sharedpreference. It will be 0 if we started charging. If something went wrong
			//it will 0 before so it will have a valid value.
			mSecondsSinceCharging = sharedPreferences.getInt("mSecondsSinceCharging", 0);

			//Set to the given value, or increase by 5 seconds if it is negative.
			if (val>=0)
				mSecondsSinceCharging= val;
			else
				mSecondsSinceCharging += 5;

			Editor editor = sharedPreferences.edit();
			editor.putInt("mSecondsSinceCharging", mSecondsSinceCharging);
			// commit writes synchronously, so the next read on any thread sees the new value.
			editor.commit();
			success=true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return success;
	}

	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// Get the action. It will be Intent.ACTION_BATTERY_CHANGED then use this for switching to appropriate API call
			String action = intent.getAction();

			boolean bCharging = false;

			if (action == null) 
			{
				Log.d(TAG, "===> Intent action received as null. Something went wrong. Returning...");
			}
			else if (action.equals(Intent.ACTION_BATTERY_CHANGED)) 
			{
				//We can set alert flag for Decommission, Overheat and Unspecified error only once.
				//Right now, we don't support monitoring any conditions which may become untrue.
				getNotificationAlreadyCreated();

				//Check if decommission has occurred.
				int decommission;
				// The default of 2 means a missing extra is never read as decommissioned. Only 1
				// triggers the alert.
				decommission = intent.getIntExtra("battery_decommission", ZebraBattery.DECOMMISSION_STATE_UNKNOWN);
				//decommission =1 is battery decommissioned. if it hasnt come here yet then setnotificationalreadycreated 
				//to true and post notification.
				if (decommission == ZebraBattery.DECOMMISSION_STATE_DECOMMISSIONED && !mNotiAlreadyGivenFlag[NOTI_DECOMMISSION])
				{
					BatteryNotification noti = new BatteryNotification();

					String notiTitle = getString(R.string.batt_alert_decommission_title);
					String notiMsg = getString(R.string.batt_alert_decommission_msg);
					// Defaults come from string resources. The last entry whose name matches
					// case-insensitively wins, and the enterprise list is checked after the device
					// list.
					if (mNotificationParamsDevice != null) {
						for(NotificationParams entry: mNotificationParamsDevice) {
							if(entry.name.equalsIgnoreCase("Health_Decommission"))
							{
								notiTitle = entry.title;
								notiMsg = entry.msg;
							}
						}
					}
					if (mNotificationParams != null) {
						for(NotificationParams entry: mNotificationParams) {
							if(entry.name.equalsIgnoreCase("Health_Decommission"))
							{
								notiTitle = entry.title;
								notiMsg = entry.msg;
							}
						}
					}
					// The title doubles as ticker text. The id is the NOTI_ constant, so a repost
					// replaces the earlier notification.
					noti.startNotification(BatteryManagerService.this, 
							notiTitle, notiMsg, 
							notiTitle, R.drawable.ic_notification_decomission,
							NOTI_DECOMMISSION);

					//setNotificationAlreadyCreated
					setNotificationAlreadyCreated(NOTI_DECOMMISSION);
				}
				else
				{
					//Check if Overheat has occurred.
					int health;
					health = intent.getIntExtra("health", BatteryManager.BATTERY_HEALTH_UNKNOWN);
					//Compare this health with the BatteryManager constants to find out if overheat has occurred.
					if (health == BatteryManager.BATTERY_HEALTH_OVERHEAT && !mNotiAlreadyGivenFlag[NOTI_OVERHEAT])
					{
						BatteryNotification noti = new BatteryNotification();

						String notiTitle = getString(R.string.batt_alert_overheat_title);
						String notiMsg = getString(R.string.batt_alert_overheat_msg);
						if (mNotificationParamsDevice != null) {
							for(NotificationParams entry: mNotificationParamsDevice) {
								if(entry.name.equalsIgnoreCase("Health_Overheat"))
								{
									notiTitle = entry.title;
									notiMsg = entry.msg;
								}
							}
						}
						if (mNotificationParams != null) {
							for(NotificationParams entry: mNotificationParams) {
								if(entry.name.equalsIgnoreCase("Health_Overheat"))
								{
									notiTitle = entry.title;
									notiMsg = entry.msg;
								}
							}
						}
						noti.startNotification(BatteryManagerService.this, 
								notiTitle, notiMsg, 
								notiTitle, R.drawable.ic_notification_charge_error, 
								NOTI_OVERHEAT);

						//setNotificationAlreadyCreated
						setNotificationAlreadyCreated(NOTI_OVERHEAT);
					} 
					else
					{
						//Check if Battery has unspecified failure.
						//if it hasnt come here yet then set notificationalreadycreated to true and post notification.
						health = intent.getIntExtra("health", BatteryManager.BATTERY_HEALTH_UNKNOWN);
						//Compare this health with the BatteryManager constants to find out if unspecified failure has occurred.
						if (health == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE && !mNotiAlreadyGivenFlag[NOTI_UNSPECIFIED_FAILURE])
						{
							BatteryNotification noti = new BatteryNotification();

							String notiTitle = getString(R.string.batt_alert_unspecified_error_title);
							String notiMsg = getString(R.string.batt_alert_unspecified_error_msg);
							if (mNotificationParamsDevice != null) {
								for(NotificationParams entry: mNotificationParamsDevice) {
									if(entry.name.equalsIgnoreCase("Health_Unspecified_Failure"))
									{
										notiTitle = entry.title;
										notiMsg = entry.msg;
									}
								}
							}
							if (mNotificationParams != null) {
								for(NotificationParams entry: mNotificationParams) {
									if(entry.name.equalsIgnoreCase("Health_Unspecified_Failure"))
									{
										notiTitle = entry.title;
										notiMsg = entry.msg;
									}
								}
							}
							noti.startNotification(BatteryManagerService.this, 
									notiTitle, notiMsg, 
									notiTitle, R.drawable.ic_notification_unspecified,
									NOTI_UNSPECIFIED_FAILURE);

							//set Notification Already Created Flag
							setNotificationAlreadyCreated(NOTI_UNSPECIFIED_FAILURE);	
						}
					}
				}

				// check if battery is charging, if it is not charging then set mSecondsSinceCharging to 0
				int plugged = intent.getIntExtra("plugged", ZebraBattery.EXTRA_PLUGGED_NONE);
				// Any nonzero plugged value counts as charging.
				if(plugged != ZebraBattery.EXTRA_PLUGGED_NONE)
				{
					bCharging = true;
					// Battery broadcasts repeat while plugged in, and this flag keeps each one
					// from starting another timer.
					if (mChargingRunningFlag == false)
					{
						mChargingTimer = null;
						mChargingTask = null;

						mChargingTimer = new Timer();
						mChargingTask = new TimerTask() {
							public void run() {
								// Under the reset's lock: a tick still running when the charger is
								// unplugged finds its task cleared and adds nothing.
								synchronized (BatteryManagerService.class) {
									if (mChargingTask == this)
										updateSecondsSinceCharging(-1);
								}
							}
						};
						// The first run is immediate, then one every 5 s. Plugged for 12 s, the
						// task runs at 0, 5 and 10 s and the counter reaches 15.
						mChargingTimer.scheduleAtFixedRate(mChargingTask, 0, 5000);
						mChargingRunningFlag = true;
					}
				}
				else if (plugged == ZebraBattery.EXTRA_PLUGGED_NONE)
					bCharging = false;

				// Every unplugged broadcast cancels the timer and writes 0 to the counter.
				if ((bCharging == false)) 
				{
					if (mChargingTimer != null) 
					{
						try 
						{
							mChargingTimer.cancel();
						} 
						catch (Exception e) 
						{
							e.printStackTrace();
						}

						mChargingTimer = null;
						mChargingTask = null;
					}

					mChargingRunningFlag = false;
					updateSecondsSinceCharging(0);
				}
			}
		}
	};

	/**
	 * Missing keys read as false. Needs context and mNotiAlreadyGivenFlag to be set first.
	 */
	private static void getNotificationAlreadyCreated() 
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
		mNotiAlreadyGivenFlag[NOTI_DECOMMISSION] = sharedPreferences.getBoolean("mDecommissionNotiFlag", false);
		mNotiAlreadyGivenFlag[NOTI_OVERHEAT] = sharedPreferences.getBoolean("mOverheatNotiFlag", false);
		mNotiAlreadyGivenFlag[NOTI_UNSPECIFIED_FAILURE] = sharedPreferences.getBoolean("mUnspecifiedErrorNotiFlag", false);
	}

	/**
	 * An unknown type commits with no change.
	 */
	private static void setNotificationAlreadyCreated(int notiType)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();

		if (notiType == NOTI_DECOMMISSION)
			editor.putBoolean("mDecommissionNotiFlag", true);
		else if (notiType == NOTI_OVERHEAT)
			editor.putBoolean("mOverheatNotiFlag", true);
		else if (notiType == NOTI_UNSPECIFIED_FAILURE)
			editor.putBoolean("mUnspecifiedErrorNotiFlag", true);

		editor.commit();
	}

	/**
	 * For one source file, a missing file or a failed parse clears that source's four lists, so
	 * defaults apply.
	 */
	private void processUpdateXml(boolean deviceSpecificFlag)
	{
		boolean fileFlag = false;
		FileInputStream updateFile = null;
		UpdateXmlParser updateXmlParser = UpdateXmlParser.getInstance();
		List<Object> mProcessedUpdateList=null;
		String path;

		if (deviceSpecificFlag)
			path="/system/etc/batterymanager/batterymanager-update.xml";
		else
			path="/enterprise/device/settings/batterymanager/batterymanager-update.xml";

		try
		{
			updateFile = new FileInputStream(path);
			fileFlag = true;
		}
		catch(FileNotFoundException e)
		{
			Log.d(TAG, "Update XML doesn't exist or unable to read it. Returning to default behaviour");
		}

		if (!fileFlag)
		{
			if (deviceSpecificFlag)
			{
				mAdvancedInfoParamsDevice = null;
				mNotificationParamsDevice = null;
				mBackupBatteryLevelParamsDevice = null;
				mForcedBatteryTypeParamsDevice = null;
			}
			else
			{
				mAdvancedInfoParams = null;
				mNotificationParams = null;
				mBackupBatteryLevelParams = null;
				mForcedBatteryTypeParams = null;
			}
		}
		else
		{
			boolean parseSuccessFlag = false;

			try
			{
				mProcessedUpdateList = updateXmlParser.parse(updateFile);
				if (mProcessedUpdateList != null)
					parseSuccessFlag = true;
			}
			catch (Exception e)
			{
				Log.d(TAG, "Parsing XML file has generated following exception. Returning to default behaviour");
				e.printStackTrace();
			}

			if (!parseSuccessFlag)
			{
				if (deviceSpecificFlag)
				{
					mAdvancedInfoParamsDevice = null;
					mNotificationParamsDevice = null;
					mBackupBatteryLevelParamsDevice = null;
					mForcedBatteryTypeParamsDevice = null;
				}
				else
				{
					mAdvancedInfoParams = null;
					mNotificationParams = null;
					mBackupBatteryLevelParams = null;
					mForcedBatteryTypeParams = null;
				}
			}
			else
			{
				// The parse result must have at least four slots: advanced info, notifications,
				// backup battery level and forced battery type. A null slot leaves that list's
				// previous value.
				if (mProcessedUpdateList.get(0) != null)
				{
					if (deviceSpecificFlag)
						mAdvancedInfoParamsDevice = (List<Param>)mProcessedUpdateList.get(0);
					else
						mAdvancedInfoParams = (List<Param>)mProcessedUpdateList.get(0);
				}
				if (mProcessedUpdateList.get(1) != null)
				{
					if (deviceSpecificFlag)
						mNotificationParamsDevice = (List<NotificationParams>)mProcessedUpdateList.get(1);
					else
						mNotificationParams = (List<NotificationParams>)mProcessedUpdateList.get(1);
				}
				if (mProcessedUpdateList.get(2) != null)
				{
					if (deviceSpecificFlag)
						mBackupBatteryLevelParamsDevice = (List<BackupBatteryLevelParams>)mProcessedUpdateList.get(2);
					else
						mBackupBatteryLevelParams = (List<BackupBatteryLevelParams>)mProcessedUpdateList.get(2);
				}
				if (mProcessedUpdateList.get(3) != null)
				{
					if (deviceSpecificFlag)
						mForcedBatteryTypeParamsDevice = (List<ForcedBatteryTypeParams>)mProcessedUpdateList.get(3);
					else
						mForcedBatteryTypeParams = (List<ForcedBatteryTypeParams>)mProcessedUpdateList.get(3);
				}
			}
		}
	}
}
