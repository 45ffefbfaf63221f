/*
 * Polls a push endpoint each time an alarm broadcast arrives and shows each returned message as a
 * notification. onReceive reads the person id and endpoint from the intent and starts a worker
 * thread. request fetches the body over HTTP, the body is parsed as a JSON array, and showMessages
 * posts the entries. The static id counter and the id-to-context map are shared by every broadcast
 * in the process.
 */
package com.lanvomex.yixun;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Scanner;

// 定时闹钟触发：向推送接口请求该用户的消息，每条消息显示为一个通知
public class MessageBroadcastReceiver extends BroadcastReceiver {

	// 通知id -> 显示该通知的context，取消推送时使用
	public static HashMap<Object, Object> dicIdContextHashMap = new HashMap<Object, Object>();
	/**
	 * Incremented before use, so ids start at 1 and each notification in the process gets a new
	 * one.
	 */
	private static int notificationId = 0;

	@Override
	public void onReceive(final Context context, Intent intent) {
		final String personId = intent.getStringExtra("personId");
		final String pushRequestInterface = intent
				.getStringExtra("pushRequestInterface");
		// 网络请求不能在主线程中进行
		new Thread(new Runnable() {
			public void run() {
				try {
					// A non-200 reply, a timeout or a body that is not a JSON array all end in the
					// catch and are only logged.
					showMessages(context, new JSONArray(request(
							pushRequestInterface, personId)));
				} catch (Exception e) {
					// 请求失败，等待下一次闹钟
					Log.d("push", e.toString());
				}
			}
		}).start();
	}

	private static String request(String pushRequestInterface, String personId)
			throws IOException {
		URL url = new URL(pushRequestInterface
				+ (pushRequestInterface.contains("?") ? "&" : "?")
				+ "personId=" + URLEncoder.encode(personId, "UTF-8"));
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("push request failed: "
						+ connection.getResponseCode());
			InputStream in = connection.getInputStream();
			// The \A delimiter makes the whole stream a single token. An empty body returns "",
			// which then fails JSON parsing in onReceive.
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
			return scanner.hasNext() ? scanner.next() : "";
		} finally {
			// Runs both after a normal return and after the thrown non-200 error.
			connection.disconnect();
		}
	}

	private static void showMessages(Context context, JSONArray messages) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = 0; i < messages.length(); i++) {
			JSONObject message = messages.optJSONObject(i);
			int id = ++notificationId;
			// 点击通知打开游戏
			PendingIntent contentIntent = PendingIntent.getActivity(context, id,
					new Intent(context, MainStartActivity.class), 0);
			Notification notification = new Notification.Builder(context)
					.setSmallIcon(android.R.drawable.ic_dialog_info)
					.setContentTitle(message.optString("title"))
					.setContentText(message.optString("content"))
					.setContentIntent(contentIntent).setAutoCancel(true).build();
			manager.notify(id, notification);
			dicIdContextHashMap.put(id, context);
		}
	}
}
