/*
 * Plays the game's side against MyService under Robolectric. It writes six timer values into the
 * "TimeToNotify" preferences, starts the service and advances the paused main looper ten seconds.
 * It then prints each posted notification's title, text and the activity its tap opens. Finally it
 * raises the static stop flag, runs one more second and prints what was left in the preferences.
 */
package com.melviren.fuelPushManager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import java.time.Duration;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The start: does the game's part (writes the timers, starts the service, later asks it to stop)
// and prints what the service does. Run with: mvn -q test -Dtest=GameExample
@RunWith(RobolectricTestRunner.class)
public class GameExample {
	@Test
	public void run() {
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = app.getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
		// TimeInMilis is in milliseconds while the rest are whole counts. commit is used rather
		// than apply so the writes finish before the service is created.
		prefs.edit().putInt("TimeInMilis", 3000).putInt("ReminderCallDuration", 5)
				.putInt("healthTimer", 2).putInt("dailyLeaderBoardTimer", 7)
				.putInt("weaklyLeaderBoardTimer", 60).putInt("MonthlyLeaderBoardTimer", 600).commit();
		Robolectric.buildService(MyService.class).create().startCommand(0, 1);
		// By the timing MyServiceTest expects, a count of v posts on second v+1 and 3000 ms on
		// second 4. Ten seconds therefore covers the timers 2 to 7 and 3000, but not 60 or 600.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			System.out.println("Notification: " + shadowOf(n).getContentTitle() + " / " + shadowOf(n).getContentText()
					+ " -> tap opens " + shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		}
		// Setting the flag does nothing until the looper runs again, so one more second is idled
		// before reading.
		MyService.StopService = true;
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
			System.out.println("After StopService: " + e.getKey() + " = " + e.getValue());
		}
	}
}
