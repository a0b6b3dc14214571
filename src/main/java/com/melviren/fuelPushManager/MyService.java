/*
 * Keeps six countdowns stored in the "TimeToNotify" preferences ticking once a second on the
 * service's Handler, and posts a notification as each one passes zero. onCreate queues the first
 * tick. While isServiceActive is false, a tick first loads the counters into fields. Each tick
 * then decrements the counters, writes them back so a restarted service resumes from the saved
 * values, and requeues itself until every counter is past its firing value. When the static
 * StopService flag is true, the next tick clears the counters and stops the service instead.
 * showPush builds each notification around the launch intent of the package named by PackageName.
 */
package com.melviren.fuelPushManager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

public class MyService extends Service{
	/**
	 * False makes the next tick reload every counter from preferences. onCreate and the
	 * StopService branch reset it.
	 */
	public static boolean isServiceActive = false;
	public static boolean StopService = false;
	Runnable mUpdateTime;
	private final Handler mHandler;
	public final String PackageName = "com.gng.worldwar.tankbattle3d";
	public static String EnergyText;
	public static String ReminderText;
	/**
	 * The energy counter is in milliseconds and drops 1000 per tick. The other five drop 1 per
	 * one-second tick.
	 */
	int energyPushTimeLeft;
	int reminderTimeLeft;
	int healthTimeLeft;
	int dailyTimeLeft;
	int weaklyTimeLeft;
	int monthlyTimeLeft;
	public MyService() {
		mHandler = new Handler();

		// Any exception thrown by updateTime stops the service and queues no further tick.
		mUpdateTime = new Runnable() {
			public void run() {
				try {
					updateTime();
				} catch (Exception e) {
					stopSelf();
				}
			}
		};
	}

	@Override
	public void onCreate() {
		super.onCreate();
		isServiceActive = false;
		StopService = false;
		// Removes any queued tick before posting a new one, so only one chain of ticks runs.
		stopTimer();
		Log.e("", " Service Start");
		mHandler.postDelayed(mUpdateTime, 1000);
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {

		// Lets the system recreate the service after killing it, which reruns onCreate and resumes
		// from the stored counters.
		return START_STICKY;
	}
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service only runs when started.
		return null;
	}

	// Runs once per second: counts down the stored timers and shows a notification when each one runs out.
	void updateTime() {
		Log.e("", " timer started ");
		// Every key gets the value it holds on the tick its notification fires (-1000 for energy,
		// -1 for the rest), so the next start neither resumes nor shows the old countdowns. No tick
		// is reposted here.
		if(StopService){
			mHandler.removeCallbacks(mUpdateTime);
			Log.e("", " pause service called");
			 SharedPreferences settings = getApplicationContext().getSharedPreferences("TimeToNotify",Context.MODE_PRIVATE);
			 SharedPreferences.Editor prefEditor = settings.edit();
			 prefEditor.putInt("TimeInMilis", -1000);
    		 prefEditor.commit();
			 prefEditor.putInt("ReminderCallDuration", -1);
			 prefEditor.commit();
			 prefEditor.putInt("healthTimer", -1);
			 prefEditor.commit();
			 prefEditor.putInt("dailyLeaderBoardTimer", -1);
			 prefEditor.commit();
			 prefEditor.putInt("weaklyLeaderBoardTimer", -1);
			 prefEditor.commit();
			 prefEditor.putInt("MonthlyLeaderBoardTimer", -1);
			 prefEditor.commit();
			 isServiceActive = false;
			 stopSelf();
		}else{
		if (!isServiceActive) {
			isServiceActive = true;
			SharedPreferences settings = getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
			// Missing keys read as 0. An unset counter therefore drops to -1000 or -1 on the first
			// tick and fires its notification at once.
			int energyPushTime = settings.getInt("TimeInMilis", 0);
			Log.e("", " energyPushTime = " + energyPushTime);
			int timeReminder = settings.getInt("ReminderCallDuration", 0);
			Log.e("", " timeReminder = " + timeReminder);
			energyPushTimeLeft = energyPushTime;
			reminderTimeLeft = timeReminder;
			healthTimeLeft= settings.getInt("healthTimer", 0);
			dailyTimeLeft = settings.getInt("dailyLeaderBoardTimer", 0);
			weaklyTimeLeft = settings.getInt("weaklyLeaderBoardTimer", 0);
			monthlyTimeLeft = settings.getInt("MonthlyLeaderBoardTimer", 0);
		}
		energyPushTimeLeft = energyPushTimeLeft - 1000;
		Log.e("", "" + energyPushTimeLeft);
		SharedPreferences settings = getApplicationContext().getSharedPreferences("TimeToNotify",Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = settings.edit();
		prefEditor.putInt("TimeInMilis", energyPushTimeLeft);
		prefEditor.commit();
		reminderTimeLeft--;
		Log.e("", "" + reminderTimeLeft);
		prefEditor.putInt("ReminderCallDuration", reminderTimeLeft);
		prefEditor.commit();

		healthTimeLeft--;
		Log.e("", "" +healthTimeLeft);
		prefEditor.putInt("healthTimer", healthTimeLeft);
		prefEditor.commit();
		
		dailyTimeLeft--;
		Log.e("", "" +dailyTimeLeft);
		prefEditor.putInt("dailyLeaderBoardTimer", dailyTimeLeft);
		prefEditor.commit();
		
		weaklyTimeLeft--;
		Log.e("", "" +weaklyTimeLeft);
		prefEditor.putInt("weaklyLeaderBoardTimer", weaklyTimeLeft);
		prefEditor.commit();
		
		monthlyTimeLeft--;
		Log.e("", "" +monthlyTimeLeft);
		prefEditor.putInt("MonthlyLeaderBoardTimer", monthlyTimeLeft);
		prefEditor.commit();
			
		// Fires only on the single tick that moves the counter into -1000..-1. A stored 2500
		// becomes 1500, then 500, then -500 (fires), then -1500 (silent).
		if (energyPushTimeLeft < 0 && energyPushTimeLeft >= -1000) {
			showPush("Energy is Full", "Your Energy is now Full!!\nCome back and reclaim your camp.", 1);
		}
		// Each 1-step counter fires on the single tick it reads -1. A stored 3 reads 2, 1, 0, -1,
		// so it fires on the fourth tick.
		if (reminderTimeLeft < 0 && reminderTimeLeft >= -1) {
			showPush("Come Back!","Sir! We need your help.\nEnemy tanks are taking over.", 2);
		}
		if (healthTimeLeft < 0 && healthTimeLeft >= -1) {
			showPush("Your health is full","Come Back! Enemy tanks are taking over.", 3);
		}
		if (dailyTimeLeft < 0 && dailyTimeLeft >= -1) {
			showPush("Daily competition has ended","Click to Claim Your Reward.", 4);
		}
		if (weaklyTimeLeft < 0 && weaklyTimeLeft >= -1) {
			showPush("Weekly competition has ended","Click to Claim Your Rewards", 5);
		}
		if (monthlyTimeLeft < 0 && monthlyTimeLeft >= -1) {
			showPush("Monthly competition has ended","Click to Claim Your Rewards", 6);
		}
		
		// Stops only when all six counters are strictly past their firing values. A counter that
		// fired this tick (-1 or -1000) keeps the chain alive for one more tick.
		if ( monthlyTimeLeft < -1 && weaklyTimeLeft < -1 && dailyTimeLeft < -1 && healthTimeLeft < -1 && reminderTimeLeft < -1 && energyPushTimeLeft < -1000) {
			Log.e("", " Stopping Service ");
			stopSelf();
		} else {
			mHandler.postDelayed(mUpdateTime, 1000);
		}
		}
	}

	void showPush(CharSequence title, CharSequence text, int id) {
		Log.e("showPush", title.toString());
		NotificationManager mNotificationManager;
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		int icon;

		try {
			// Uses the installed target package's app icon. The fallback asks this app's resources
			// for a drawable named app_icon under that package, and getIdentifier yields 0 if none
			// exists.
			icon = getPackageManager().getApplicationInfo(PackageName, 0).icon;
		} catch (PackageManager.NameNotFoundException e) {
			icon = getResources().getIdentifier("app_icon", "drawable", PackageName);

			e.printStackTrace();
		}
		Notification notification = new Notification(icon, title, System.currentTimeMillis());

		// Tapping the notification opens the target package's launcher activity.
		Intent intent = getPackageManager().getLaunchIntentForPackage(PackageName);

		// A distinct request code per id keeps each notification's PendingIntent separate. Reusing
		// the same id in notify replaces an earlier one of that kind. The launch intent already
		// carries FLAG_ACTIVITY_NEW_TASK.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, id, intent, 0);
		notification.setLatestEventInfo(this, title, text, pendingIntent);
		// The notification is removed from the status bar once tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		if(mNotificationManager!=null)
			mNotificationManager.notify(id, notification);
	}

	/**
	 * Cancels any queued tick of mUpdateTime; if none is queued, nothing happens.
	 */
	public void stopTimer() {
		try {
			mHandler.removeCallbacks(mUpdateTime);
		} catch (Exception e) {

		}
	}
}
