/*
 * Tests the push path. OnNotificationStart schedules a repeating alarm, the alarm's broadcast
 * makes MessageBroadcastReceiver fetch messages from a local PushServer, and the cancel calls
 * clear notifications or the alarm. The argument holds person id, endpoint and interval in
 * seconds, separated by semicolons. Static receiver state and the HTTP server are reset after each
 * test.
 */
package com.lanvomex.yixun;

import static com.lanvomex.yixun.UnityHost.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import push.PushServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final MainStartActivity activity = Robolectric.buildActivity(MainStartActivity.class)
			.setup().get();
	private final ShadowAlarmManager alarms = shadowOf(
			(AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
	private final NotificationManager notifications = (NotificationManager) activity
			.getSystemService(Context.NOTIFICATION_SERVICE);
	private HttpServer server;

	@After
	public void tearDown() {
		// The id-to-context map is static and would otherwise carry entries into the next test.
		MessageBroadcastReceiver.dicIdContextHashMap.clear();
		if (server != null)
			server.stop(0);
	}

	@Test
	public void startSchedulesAlarmAtInterval() throws Exception {
		// Without the third, interval field no alarm is set. With 30, the repeat interval is 30000
		// ms. Port 1 is never contacted because the alarm is not fired.
		call(activity, "OnNotificationStart", "7;127.0.0.1:1/push");
		assertNull(alarms.peekNextScheduledAlarm());
		call(activity, "OnNotificationStart", "7;127.0.0.1:1/push;30");
		assertEquals(30000, alarms.peekNextScheduledAlarm().getIntervalMs());
	}

	/** Queues two messages for person 7, starts polling and lets the first alarm fire. */
	private void pollTwoMessages() throws Exception {
		// Port 0 lets the system pick a free port, which is read back to build the URL.
		server = PushServer.start(0);
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/push";
		post(url + "?personId=7", "{\"title\":\"作业\",\"content\":\"请交作业\"}");
		post(url + "?personId=7", "{\"title\":\"通知\",\"content\":\"明天放假\"}");
		call(activity, "OnNotificationStart", "7;" + url + ";30");
		// Firing the alarm delivers the broadcast. The receiver works on its own thread, so the
		// loop waits up to 100 rounds of 50 ms, idling the main looper, until two notifications
		// exist.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		for (int i = 0; i < 100 && shadowOf(notifications).size() < 2; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void post(String url, String message) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		OutputStream out = connection.getOutputStream();
		out.write(message.getBytes("UTF-8"));
		out.close();
		// Reading the response code sends the request. 200 means the message was queued for that
		// person.
		assertEquals(200, connection.getResponseCode());
	}

	@Test
	public void alarmShowsServerMessages() throws Exception {
		pollTwoMessages();
		List<Notification> shown = shadowOf(notifications).getAllNotifications();
		assertEquals(2, shown.size());
		assertEquals("作业", shadowOf(shown.get(0)).getContentTitle());
		assertEquals("请交作业", shadowOf(shown.get(0)).getContentText());
		// One map entry is kept per notification shown.
		assertEquals(2, MessageBroadcastReceiver.dicIdContextHashMap.size());
	}

	@Test
	public void cancelAllPushMessageRemovesNotifications() throws Exception {
		pollTwoMessages();
		call(activity, "cancelAllPushMessage");
		assertEquals(0, shadowOf(notifications).size());
		assertTrue(MessageBroadcastReceiver.dicIdContextHashMap.isEmpty());
	}

	@Test
	public void cancelAlarmStopsPolling() throws Exception {
		call(activity, "OnNotificationStart", "7;127.0.0.1:1/push;30");
		call(activity, "cancelAlarm");
		assertNull(alarms.peekNextScheduledAlarm());
	}
}
