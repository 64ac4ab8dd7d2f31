/*
 * Shows the battery's charge, charging status, wear level, time estimate and health on one screen,
 * refreshing it from ACTION_BATTERY_CHANGED broadcasts. onCreate binds the views, builds two
 * intent filters and starts BatteryManagerService. onResume and onPause register and unregister
 * the two receivers, so the screen updates only while it is in the foreground. The battery
 * receiver reads intent extras plus static fields of BatteryManagerService (seconds since charging
 * and two notification parameter lists), while the minute-tick receiver refreshes only the
 * elapsed-since-charging text. secToTimeTillMinutes looks up strings through the static context
 * set in onCreate, so it relies on onCreate having run first.
 */
package com.symbol.batterymanager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class BatteryHealthActivity extends Activity {
	private TextView mBatteryChargeValue, mBatteryTimeUntil,
			mBatteryTimeUntilValue, mBatteryStatusValue, mBatteryHealthValue;
	/**
	 * True while the looping bolt fade started by crossfade is running; it is read and reset only
	 * by the battery receiver.
	 */
	private boolean mChargeAnimRunningFlag = false;
	private ImageButton mIbAdvancedInfo, mIbDecommAlert;
	private ImageView mIvChargeYello, mIvDecommAlert, mIvBatteryError;
	private ProgressBar mBatteryScale, mBatteryWearLevel;
	private static final String TAG = "BatteryManager";
	/**
	 * Set in onCreate and read by the static secToTimeTillMinutes and the advanced-info click
	 * handler; it stays null until an instance has been created.
	 */
	public static Activity context = null;
	private IntentFilter mBatteryIntentFilter;
	private IntentFilter mUpdateTime;
	/**
	 * Battery type from the last broadcast; it selects which wear-level calculation applies.
	 */
	private int mIntBatteryType;
	/**
	 * One dialog helper reused by all three alert button handlers.
	 */
	private AlertDialog mVdDecommission;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_battery_health);
		context = this;

		ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayShowHomeEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setHomeButtonEnabled(false);
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowHomeEnabled(false);

		mActionBar.setHomeAsUpIndicator(null);

		View mCustomActionBar=LayoutInflater.from(this).inflate(R.layout.custom_actionbar, null);
		TextView mActionBarTitle=(TextView) mCustomActionBar.findViewById(R.id.action_bar_title);
		mActionBarTitle.setText(R.string.app_name);
		mActionBar.setCustomView(mCustomActionBar);
		mActionBar.setDisplayShowCustomEnabled(true);

		// The first filter drives the full screen refresh; the second only refreshes the
		// elapsed-time text once a minute.
		mBatteryIntentFilter = new IntentFilter();
		mBatteryIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		mUpdateTime = new IntentFilter();
		mUpdateTime.addAction(Intent.ACTION_TIME_TICK);
		mVdDecommission = new AlertDialog();
		mBatteryChargeValue = (TextView) findViewById(R.id.tv_batt_charge_value);
		mBatteryTimeUntil = (TextView) findViewById(R.id.tv_batt_time_until);
		mBatteryTimeUntilValue = (TextView) findViewById(R.id.tv_batt_time_until_value);
		mBatteryStatusValue = (TextView) findViewById(R.id.tv_batt_status_value);
		mBatteryHealthValue = (TextView) findViewById(R.id.tv_batt_health_value);
		mIbAdvancedInfo = (ImageButton) findViewById(R.id.ib_advanced_info);
		mIvChargeYello = (ImageView) findViewById(R.id.charge_yello);
		mIvDecommAlert = (ImageView) findViewById(R.id.decommission_alert);
		mIbDecommAlert = (ImageButton) findViewById(R.id.ib_decommission_alert);
		mIvBatteryError = (ImageView) findViewById(R.id.battery_error);
		mBatteryScale = (ProgressBar) findViewById(R.id.batt_scale);
		mBatteryWearLevel = (ProgressBar) findViewById(R.id.pb_batt_wear_level);

		// The time row, bolt and error icon start hidden and become visible only when a
		// broadcast's state calls for them.
		mBatteryTimeUntil.setVisibility(View.INVISIBLE);
		mBatteryTimeUntilValue.setVisibility(View.INVISIBLE);
		mIvChargeYello.setVisibility(View.INVISIBLE);
		mIvBatteryError.setVisibility(View.INVISIBLE);

		mIbAdvancedInfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Intent in_advanced = new Intent(context,
						AdvancedInfoActivity.class);
				startActivity(in_advanced);
			}
		});

		// Starts BatteryManagerService; its static fields are what the receivers read for seconds
		// since charging and alert texts.
		Intent BatteryService = new Intent(context, BatteryManagerService.class);
		context.startService(BatteryService);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating a menu, so the options menu has no items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each registration here is paired with an unregistration in onPause; Android throws if a
		// receiver that is not registered is unregistered, so the two methods must stay in step.
		registerReceiver(mIntentReceiver, mBatteryIntentFilter);
		registerReceiver(mUpdateTimeReceiver, mUpdateTime);
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(mIntentReceiver);
		unregisterReceiver(mUpdateTimeReceiver);
	}

	/**
	 * Rebuilds every part of the screen from one battery broadcast. The order is: charge level,
	 * then wear level by battery type, then status and bolt, then the time row, then health. The
	 * health step runs last, so an overheat or failure state can hide the bolt and zero the charge
	 * scale set earlier.
	 */
	private BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			// Cleared at the start of every broadcast so that only the branches below can show
			// these views again for the current state.
			mBatteryTimeUntil.setVisibility(View.INVISIBLE);
			mBatteryTimeUntilValue.setVisibility(View.INVISIBLE);
			mIvBatteryError.setVisibility(View.INVISIBLE);
			Utils mUtils = new Utils();
			mIntBatteryType = mUtils.getBatteryType(intent);
			Log.d(TAG, "===> Battery Type: " + mIntBatteryType);
			if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {

				int level = intent.getIntExtra("level", ZebraBattery.EXTRA_LEVEL_UNKNOWN);
				// The drawable is reset to green on every broadcast; without this, the scale would
				// stay red after the level rises back above 20.
				mBatteryScale.setProgressDrawable(context.getResources()
						.getDrawable(R.drawable.vertical_green_progress_bar));

				if (level == ZebraBattery.EXTRA_LEVEL_UNKNOWN) {
					mBatteryChargeValue.setText("-%");
					mBatteryScale.setProgress(0);
				} else {
					// For example, a level of 15 shows "15%" with the red drawable, and a level of
					// 21 stays green.
					mBatteryChargeValue.setText(level + "%");
					mBatteryScale.setProgress(level);
					// Low battery level
					if(level<=20)
						mBatteryScale.setProgressDrawable(context.getResources()
								.getDrawable(R.drawable.vertical_red_progress_bar));
				}

				if(mIntBatteryType==ZebraBattery.BATTERY_TYPE_SMART){
					// -1 marks an extra the broadcast did not carry; if either extra is missing,
					// the bar shows 0.
					int UsageNumber = -1, UsageThreshold = -1;
					UsageNumber = intent.getIntExtra("battery_usage_numb", -1);
					UsageThreshold = intent.getIntExtra(
							"battery_usage_decommission_threshold", -1);
					Log.d(TAG, "===> Battery usage number: " + UsageNumber
							+ " Threshold: " + UsageThreshold);
					if (UsageNumber == -1 || UsageThreshold == -1) {
						mBatteryWearLevel.setProgress(0);
					} else {

						// A threshold of 0 is treated as fully worn and also avoids a division by
						// zero below.
						if (UsageThreshold == 0) {
							mBatteryWearLevel.setProgress(100);
						} else if (UsageNumber == 0) {
							mBatteryWearLevel.setProgress(1);
						} else {
							// Wear is the usage count as a percentage of the threshold. For
							// example, 150 of 500 gives 30 and a blue bar, and 450 of 500 gives 90
							// and a red bar. Results below 1 are raised to 1.
							int progressVal = (int) (((float) UsageNumber / UsageThreshold) * 100);
							if (progressVal < 1)
								progressVal = 1;
							if (progressVal >= 80)
								mBatteryWearLevel.setProgressDrawable(context
										.getResources().getDrawable(
												R.drawable.redprogressbar));
							else
								mBatteryWearLevel.setProgressDrawable(context
										.getResources().getDrawable(
												R.drawable.blueprogressbar));
							mBatteryWearLevel.setProgress(progressVal);
						}
					}					
				}else if(mIntBatteryType==ZebraBattery.BATTERY_TYPE_GIFTED){
					
					// This battery type reports remaining health instead, so wear is its
					// complement.
					int nHealthPer = intent.getIntExtra("health_percentage", -1);
					Log.d(TAG, "===> Battery health: " + nHealthPer);
					if(nHealthPer == -1)
						mBatteryWearLevel.setProgress(0);
					else
					{						
						// For example, health 85 gives wear 15 with a blue bar, health 15 gives 85
						// with a red bar, and health 100 gives 0, which is raised to 1.
						int wearLevel = 100 - nHealthPer;
						if(wearLevel<1)
							wearLevel=1;
						if(wearLevel>=80)
							mBatteryWearLevel.setProgressDrawable(context
									.getResources().getDrawable(
											R.drawable.redprogressbar));
						else
							mBatteryWearLevel.setProgressDrawable(context
									.getResources().getDrawable(
											R.drawable.blueprogressbar));
						mBatteryWearLevel.setProgress(wearLevel);
					}						
					
				}else{
					
					// Other battery types have no wear data, so the bar is emptied.
					mBatteryWearLevel.setProgress(0);
				}

				// Getting battery status
				String status_msg = "";
				// Becomes 1 only in the charging branch; every other status leaves it 0, which
				// stops the bolt further down.
				int plugState = 0;
				int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
						BatteryManager.BATTERY_STATUS_UNKNOWN);

				// The default here is the same constant that the time-row branch compares against,
				// so a missing extra is treated as unplugged.
				int plugType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED,
						ZebraBattery.EXTRA_PLUGGED_NONE);

				// The flag keeps the looping fade from being started again on every charging
				// broadcast. It is cleared only when a broadcast reports a non-charging status. The bolt
				// is shown on every charging broadcast, as an error below hides it while the fade runs.
				if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
					mIvChargeYello.setVisibility(View.VISIBLE);
					if (!mChargeAnimRunningFlag) {
						crossfade(mIvChargeYello, 1000);
						mChargeAnimRunningFlag = true;
					}
					plugState = 1;
					getString(R.string.battery_info_status_charging);

					// The charging message names the power source; an unrecognized plug type falls
					// back to the generic charging text.
					if (plugType == BatteryManager.BATTERY_PLUGGED_AC) {
						status_msg = getString(R.string.battery_info_status_charging_ac);

					} else if (plugType == BatteryManager.BATTERY_PLUGGED_USB) {
						status_msg = getString(R.string.battery_info_status_charging_usb);

					} else if (plugType == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
						status_msg = getString(R.string.battery_info_status_charging_wireless);

					} else {

						status_msg = getString(R.string.battery_info_status_charging);
					}

				} else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING) {

					status_msg = getString(R.string.battery_info_status_discharging);
				} else if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
					mIvChargeYello.clearAnimation();
					status_msg = getString(R.string.battery_info_status_not_charging);
				} else if (status == BatteryManager.BATTERY_STATUS_FULL) {
					status_msg = getString(R.string.battery_info_status_full);
				} else {

					status_msg = getString(R.string.battery_info_status_unknown);
				}

				// To stop the yello thunder animation
				if (plugState == 0) {
					// Cancelling the animator and clearing the flag together lets the next
					// charging broadcast start a fresh fade.
					mIvChargeYello.animate().cancel();
					mChargeAnimRunningFlag = false;
					mIvChargeYello.setVisibility(View.INVISIBLE);
				}

				mBatteryStatusValue.setText(status_msg);

				// Get and set Time until status
				if (plugType != ZebraBattery.EXTRA_PLUGGED_NONE) {
					// While plugged in, time_to_full is treated as minutes and converted to
					// seconds for formatting.
					int time_to_full = intent.getIntExtra("time_to_full",
							ZebraBattery.TIME_TO_FULL_UNKNOWN);
					if (time_to_full == ZebraBattery.TIME_TO_FULL_UNKNOWN || time_to_full == 0) {						

						// If no time-to-full estimate is available, the row shows the elapsed time
						// since charging from the service instead, or stays hidden while that
						// value is 0.
						if (BatteryManagerService.mSecondsSinceCharging != 0) {
							mBatteryTimeUntil.setVisibility(View.VISIBLE);
							mBatteryTimeUntil
									.setText(R.string.str_tv_batt_time_since_charging);
							mBatteryTimeUntilValue.setVisibility(View.VISIBLE);
							// The label set here is also the marker that mUpdateTimeReceiver
							// checks before it refreshes this value every minute.
							mBatteryTimeUntilValue
									.setText(secToTimeTillMinutes(BatteryManagerService.mSecondsSinceCharging));

						} else {
							mBatteryTimeUntil.setVisibility(View.INVISIBLE);
							mBatteryTimeUntilValue
									.setVisibility(View.INVISIBLE);
						}

					}else
					{
						Log.d(TAG, "===> Time to full: " + time_to_full);
						mBatteryTimeUntil.setVisibility(View.VISIBLE);
						mBatteryTimeUntil
								.setText(R.string.str_tv_batt_time_until_full);
						mBatteryTimeUntilValue.setVisibility(View.VISIBLE);
						mBatteryTimeUntilValue
								.setText(secToTimeTillMinutes(time_to_full * 60));
					}					

				} else {

					// When unplugged, time_to_empty is also in minutes; an unknown value hides the
					// row.
					int time_to_empty = intent.getIntExtra("time_to_empty",
							ZebraBattery.TIME_TO_EMPTY_UNKNOWN);
					if (time_to_empty != ZebraBattery.TIME_TO_EMPTY_UNKNOWN) {
						mBatteryTimeUntil.setVisibility(View.VISIBLE);
						mBatteryTimeUntil
								.setText(R.string.str_tv_batt_time_until_empty);
						mBatteryTimeUntilValue.setVisibility(View.VISIBLE);
						mBatteryTimeUntilValue
								.setText(secToTimeTillMinutes(time_to_empty * 60));

					} else {
						mBatteryTimeUntil.setVisibility(View.INVISIBLE);
						mBatteryTimeUntilValue.setVisibility(View.INVISIBLE);
					}
				}
				// Get and set Battery Health
				int decommission = intent.getIntExtra("battery_decommission",
						ZebraBattery.DECOMMISSION_STATE_UNKNOWN);
				// A decommissioned state takes precedence over the health extra and shows the
				// alert icon and button.
				if (decommission == ZebraBattery.DECOMMISSION_STATE_DECOMMISSIONED) {
					mBatteryHealthValue
							.setText(getString(R.string.battery_info_health_decommission));
					mIvDecommAlert.setVisibility(View.VISIBLE);
					mIbDecommAlert.setVisibility(View.VISIBLE);
					// The listener is replaced on every broadcast, so the shared alert button
					// always opens the dialog for the current state.
					mIbDecommAlert.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String notiTitle = getString(R.string.batt_alert_decommission_title);
							String notiMsg = getString(R.string.batt_alert_decommission_msg);
							// The default texts come from string resources. A matching name in the
							// device list replaces them, and a match in mNotificationParams is
							// applied afterwards and therefore wins. Within one list, the last
							// matching entry wins.
							if(BatteryManagerService.mNotificationParamsDevice !=null)
							{
								for(UpdateXmlParser.NotificationParams notiPar : BatteryManagerService.mNotificationParamsDevice)
								{
									if(notiPar.name.equalsIgnoreCase("Health_Decommission"))
									{
										notiTitle = notiPar.title;
										notiMsg = notiPar.msg;
									}
								}
							}
							if(BatteryManagerService.mNotificationParams !=null)
							{
								for(UpdateXmlParser.NotificationParams notiPar : BatteryManagerService.mNotificationParams)
								{
									if(notiPar.name.equalsIgnoreCase("Health_Decommission"))
									{
										notiTitle = notiPar.title;
										notiMsg = notiPar.msg;
									}
								}
							}
							mVdDecommission.showDialog(BatteryHealthActivity.this, notiTitle,notiMsg, null);
						}
					});				
				} else {
					

					int health = intent.getIntExtra(
							BatteryManager.EXTRA_HEALTH,
							BatteryManager.BATTERY_HEALTH_UNKNOWN);
					// Overheat and unspecified failure also hide the bolt, empty the charge scale
					// and show the error icon, overriding what the earlier steps set.
					if(health ==BatteryManager .BATTERY_HEALTH_OVERHEAT)
					{
						mBatteryHealthValue
						.setText(getString(R.string.battery_info_health_overheat));
						mIvDecommAlert.setVisibility(View.VISIBLE);
						mIbDecommAlert.setVisibility(View.VISIBLE);		
						mIvChargeYello.setVisibility(View.INVISIBLE);
						mBatteryScale.setProgress(0);	
						mIvBatteryError.setVisibility(View.VISIBLE);
						mIbDecommAlert.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								String notiTitle = getString(R.string.batt_alert_overheat_title);
								String notiMsg = getString(R.string.batt_alert_overheat_msg);
								if(BatteryManagerService.mNotificationParamsDevice !=null)
								{
									for(UpdateXmlParser.NotificationParams notiPar : BatteryManagerService.mNotificationParamsDevice)
									{
										if(notiPar.name.equalsIgnoreCase("Health_Overheat"))
										{
											notiTitle = notiPar.title;
											notiMsg = notiPar.msg;
										}
									}
								}
								if(BatteryManagerService.mNotificationParams !=null)
								{
									for(UpdateXmlParser.NotificationParams notiPar : BatteryManagerService.mNotificationParams)
									{
										if(notiPar.name.equalsIgnoreCase("Health_Overheat"))
										{
											notiTitle = notiPar.title;
											notiMsg = notiPar.msg;
										}
									}
								}
								mVdDecommission.showDialog(BatteryHealthActivity.this, notiTitle,notiMsg, null);
							}
						});			
					}else {
						health= intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
						if(health == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE)
						{
							mBatteryHealthValue
							.setText(getString(R.string.battery_info_health_unspecified_failure));
							mIvDecommAlert.setVisibility(View.VISIBLE);
							mIbDecommAlert.setVisibility(View.VISIBLE);		
							mIvChargeYello.setVisibility(View.INVISIBLE);
							mBatteryScale.setProgress(0);	
							mIvBatteryError.setVisibility(View.VISIBLE);
							mIbDecommAlert.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									String notiTitle = getString(R.string.batt_alert_unspecified_error_title);
									String notiMsg = getString(R.string.batt_alert_unspecified_error_msg);
									if(BatteryManagerService.mNotificationParamsDevice !=null)
									{
										for(UpdateXmlParser.NotificationParams notiPar : BatteryManagerService.mNotificationParamsDevice)
										{
											if(notiPar.name.equalsIgnoreCase("Health_Unspecified_Failure"))
											{
												notiTitle = notiPar.title;
												notiMsg = notiPar.msg;
											}
										}
									}
									if(BatteryManagerService.mNotificationParams !=null)
									{
										for(UpdateXmlParser.NotificationParams notiPar : BatteryManagerService.mNotificationParams)
										{
											if(notiPar.name.equalsIgnoreCase("Health_Unspecified_Failure"))
											{
												notiTitle = notiPar.title;
												notiMsg = notiPar.msg;
											}
										}
									}
									mVdDecommission.showDialog(BatteryHealthActivity.this, notiTitle,notiMsg, null);
								}
							});
						}else
						{
							// Any other health state hides the alert icon and button, which an
							// earlier broadcast may have made visible.
							mIvDecommAlert.setVisibility(View.INVISIBLE);
							mIbDecommAlert.setVisibility(View.INVISIBLE);
							
							health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH,BatteryManager.BATTERY_HEALTH_UNKNOWN);
					
							String health_msg =  context.getResources()
							.getString(R.string.battery_info_health_unknown);
							// Each known health constant maps to its own string; anything else
							// shows the unknown text.
							if (health == BatteryManager.BATTERY_HEALTH_GOOD) {
								health_msg =  getString(R.string.battery_info_health_good);
							}else if(health == BatteryManager.BATTERY_HEALTH_COLD) {
								health_msg =  getString(R.string.battery_info_health_cold);
							}
							else if(health == BatteryManager.BATTERY_HEALTH_DEAD) {
								health_msg =  getString(R.string.battery_info_health_dead);
							}
							else if(health == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
								health_msg =  getString(R.string.battery_info_health_over_voltage);
							}
							else if(health == BatteryManager.BATTERY_HEALTH_OVERHEAT)
							{									
								health_msg =  getString(R.string.battery_info_health_overheat);
							}
							else
							{
								health_msg =  getString(R.string.battery_info_health_unknown);
							}
							
							
							mBatteryHealthValue.setText(health_msg);
						}							
					}					
					
				}
			}
		}
	};

	/**
	 * Runs on each minute tick and updates only the value, and only while the label reads the
	 * since-charging text. This keeps the elapsed time moving between battery broadcasts without
	 * overwriting a time-to-full or time-to-empty estimate.
	 */
	private BroadcastReceiver mUpdateTimeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mBatteryTimeUntil != null) {
				if (mBatteryTimeUntil
						.getText()
						.toString()
						.equalsIgnoreCase(
								getString(R.string.str_tv_batt_time_since_charging))) {
					mBatteryTimeUntilValue
							.setText(BatteryHealthActivity
									.secToTimeTillMinutes(BatteryManagerService.mSecondsSinceCharging));
				}
			}
		}
	};

	/**
	 * Formats a count of seconds as at most two parts out of days, hours and minutes; any leftover
	 * seconds are dropped. For example, 93784 seconds gives 1563 minutes, then 26 hours and 3
	 * minutes, then 1 day and 2 hours. The result is the one-day text followed by "2 " and the
	 * hours text, and the minutes are left out because two parts are already present.
	 */
	protected static String secToTimeTillMinutes(int value) {
		String timeStr = "";

		int minutes = 0, hours = 0, days = 0;
		String timeExpStr = "";

		// Integer division truncates, so 0 to 59 seconds all yield zero minutes.
		minutes = value / 60;

		hours = minutes / 60;
		minutes = minutes % 60;

		days = hours / 24;
		hours = hours % 24;

		// A value of exactly 1 uses the singular string resource, and larger values use a number
		// followed by the plural resource.
		if (days == 0)
			timeExpStr = "";
		else if (days == 1)               {
			timeExpStr = context.getString(R.string.str_one_day);
		} else {
			timeExpStr = Integer.toString(days)
					+ " "
					+ context.getString(R.string.str_days);
		}

		String hourExpStr = "";

		if (hours == 0)
			hourExpStr = "";
		else if (hours == 1) {
			hourExpStr = context.getString(R.string.str_one_hour);
		} else {
			hourExpStr = Integer.toString(hours)
					+ " "
					+ context.getString(R.string.str_hours);
		}
		String minExpStr = "";

		if (minutes == 0)
			minExpStr = "";
		else if (minutes == 1) {

			minExpStr = context.getString(R.string.str_one_minute);
		} else {
			minExpStr = Integer.toString(minutes)
					+ " "
					+ context.getString(R.string.str_minutes);
		}

		// at most 2 entries: days & hours, days & minutes or hours & minutes
		int count = 0;
		// Each non-empty part is followed by a space, so a result that ends on days or hours keeps
		// a trailing space.
		if (!timeExpStr.equalsIgnoreCase("")) {
			timeStr += timeExpStr + " ";
			count++;
		}

		if (!hourExpStr.equalsIgnoreCase("")) {
			timeStr += hourExpStr + " ";
			count++;
		}

		if (!minExpStr.equalsIgnoreCase("") && count < 2) {
			timeStr += minExpStr;
			count++;
		}

		// When every part is zero, for example for 45 seconds, the less-than-a-minute text is
		// returned instead of an empty string.
		if (timeStr.equalsIgnoreCase("")) {
			timeStr = context
					.getString(R.string.str_less_than_a_minute);
		}

		return timeStr;
	}

	/**
	 * Fades the view from transparent to opaque and back, then calls itself again, so the loop
	 * continues until its animator is cancelled. The first pass uses the given duration, and every
	 * later pass uses 1000 ms.
	 */
	private void crossfade(final View view, final int duration) {

		// Start fully transparent.
		view.setAlpha(0f);

		// Fade in, then fade out, then start over.
		view.animate().alpha(1f).setDuration(duration)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(final Animator animation) {
						// The fade-out is chained from the end of the fade-in, so the two halves
						// run one after the other rather than at the same time.
						view.animate().alpha(0f).setDuration(duration)
								.setListener(new AnimatorListenerAdapter() {
									@Override
									public void onAnimationEnd(Animator animation) {
										crossfade(view, 1000);

									}
								});
					}
				});
	}
}
