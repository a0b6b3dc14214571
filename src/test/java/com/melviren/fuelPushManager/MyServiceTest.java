/*
 * Drives MyService under Robolectric through its countdown. start writes timer values into the
 * "TimeToNotify" preferences and starts a fresh service. tick advances the paused main looper by
 * whole seconds, and stored reads the six values back. The tests check the per-second decrement
 * and its resumption after a restart, the order and content of the six notifications, what the
 * static StopService flag leaves behind, and the self-stop once every timer is past its window.
 */
package com.melviren.fuelPushManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {
	/**
	 * The order matters: start maps arguments to these keys by position, and notification ids 1 to
	 * 6 follow the same order.
	 */
	static final String[] KEYS = {"TimeInMilis", "ReminderCallDuration", "healthTimer",
			"dailyLeaderBoardTimer", "weaklyLeaderBoardTimer", "MonthlyLeaderBoardTimer"};
	final Application app = RuntimeEnvironment.getApplication();
	final SharedPreferences prefs = app.getSharedPreferences("TimeToNotify", Context.MODE_PRIVATE);
	final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/**
	 * Only as many keys are written as arguments given, so start() with none keeps the values a
	 * previous instance stored.
	 */
	MyService start(int... timers) {
		SharedPreferences.Editor e = prefs.edit();
		for (int i = 0; i < timers.length; i++) e.putInt(KEYS[i], timers[i]);
		e.commit();
		return Robolectric.buildService(MyService.class).create().startCommand(0, 1).get();
	}

	void tick(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	int[] stored() {
		int[] v = new int[KEYS.length];
		// The default 12345 makes a missing key fail the comparison instead of reading as 0.
		for (int i = 0; i < KEYS.length; i++) v[i] = prefs.getInt(KEYS[i], 12345);
		return v;
	}

	@Test
	public void countsDownEachSecondAndResumesFromStoredValues() {
		MyService first = start(5000, 5, 6, 7, 8, 9);
		tick(1);
		// TimeInMilis drops by 1000 per second and every other timer by 1, e.g. 5000 becomes 4000
		// and 5 becomes 4.
		assertArrayEquals(new int[] {4000, 4, 5, 6, 7, 8}, stored());
		tick(1);
		assertArrayEquals(new int[] {3000, 3, 4, 5, 6, 7}, stored());
		// The first instance is halted before a second one starts, so the next tick counts down
		// once from the stored 3000, 3, 4, 5, 6, 7.
		first.stopTimer();
		start();
		tick(1);
		assertArrayEquals(new int[] {2000, 2, 3, 4, 5, 6}, stored());
	}

	@Test
	public void postsEachNotificationOnceAsItsTimerRunsOut() {
		start(2000, 0, 1, 3, 4, 5);
		Map<Integer, Notification> posted = new HashMap<>();
		// Each entry is the id expected alone after that tick, with 0 meaning none. The timers 0,
		// 1, 2000, 3, 4, 5 fire on seconds 1, 2, 3, 4, 5, 6, giving ids 2, 3, 1, 4, 5, 6. The two
		// trailing zeros show that nothing is posted twice.
		int[] expectedIdPerTick = {2, 3, 1, 4, 5, 6, 0, 0};
		for (int expected : expectedIdPerTick) {
			tick(1);
			StatusBarNotification[] active = nm.getActiveNotifications();
			assertEquals(expected == 0 ? 0 : 1, active.length);
			if (expected != 0) {
				assertEquals(expected, active[0].getId());
				posted.put(expected, active[0].getNotification());
			}
			// Clearing the tray after every tick means each check sees only that second's posting.
			nm.cancelAll();
		}
		String[][] texts = {
				{"Energy is Full", "Your Energy is now Full!!\nCome back and reclaim your camp."},
				{"Come Back!", "Sir! We need your help.\nEnemy tanks are taking over."},
				{"Your health is full", "Come Back! Enemy tanks are taking over."},
				{"Daily competition has ended", "Click to Claim Your Reward."},
				{"Weekly competition has ended", "Click to Claim Your Rewards"},
				{"Monthly competition has ended", "Click to Claim Your Rewards"}};
		// getIdentifier returns 0 for a missing resource, so the next assert keeps the icon
		// comparison meaningful.
		int icon = app.getResources().getIdentifier("app_icon", "drawable", app.getPackageName());
		assertNotEquals(0, icon);
		for (int id = 1; id <= 6; id++) {
			Notification n = posted.get(id);
			assertEquals(texts[id - 1][0], shadowOf(n).getContentTitle().toString());
			assertEquals(texts[id - 1][1], shadowOf(n).getContentText().toString());
			assertEquals(icon, n.icon);
			assertNotEquals(0, n.flags & Notification.FLAG_AUTO_CANCEL);
			assertEquals("com.unity3d.player.UnityPlayerActivity",
					shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		}
	}

	@Test
	public void stopServiceEndsTimersAndStopsAndALaterStartShowsNone() {
		MyService service = start(5000, 2, 5, 5, 5, 5);
		tick(2);
		MyService.StopService = true;
		tick(1);
		// After the flag, TimeInMilis holds -1000 and every other timer -1, whatever they held
		// before.
		int[] ended = {-1000, -1, -1, -1, -1, -1};
		assertArrayEquals(ended, stored());
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertFalse(MyService.isServiceActive);
		// Ten more seconds leave the values unchanged and post nothing, so no countdown survives
		// the stop.
		tick(10);
		assertArrayEquals(ended, stored());
		assertEquals(0, nm.getActiveNotifications().length);
		// A restart that reads these -1 values posts nothing and stops itself.
		MyService again = start();
		tick(3);
		assertEquals(0, nm.getActiveNotifications().length);
		assertTrue(shadowOf(again).isStoppedBySelf());
	}

	@Test
	public void stopsItselfOnceEveryTimerIsPastItsWindow() {
		MyService service = start(1000, -1, -1, -1, -1, -1);
		tick(2);
		assertFalse(shadowOf(service).isStoppedBySelf());
		assertEquals(1, nm.getActiveNotifications().length);
		tick(1);
		assertTrue(shadowOf(service).isStoppedBySelf());
		tick(5);
		// Over three ticks every timer dropped three steps (1000 to -2000, -1 to -4). None changed
		// after the self-stop.
		assertArrayEquals(new int[] {-2000, -4, -4, -4, -4, -4}, stored());
		// The notification posted on the second tick remains after the service stops itself.
		assertEquals(1, nm.getActiveNotifications().length);
	}
}
