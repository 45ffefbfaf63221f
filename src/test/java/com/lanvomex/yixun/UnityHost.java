/*
 * Each scripted line is run through call, and settle then lets the main looper and the app's
 * threads work. Due alarms are then fired, started activities are launched by launchStarted with
 * their results handed back, and only what the step added to the Unity log, toasts and
 * notifications is printed. Unity messages are read back from the Android log by unity, so they
 * keep the log's order. Media keeps file paths in memory, with each row id being its list position
 * plus one, and FileImageDecoder lets images be decoded from those files.
 */
package com.lanvomex.yixun;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.os.Looper;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: plays Unity's and Android's part under Robolectric. Launches MainStartActivity,
 * calls its methods as Unity's scripts do, one line of the file -Dcalls a call (the method's
 * name, then its String arguments, tab-separated; '#' starts a comment line), and prints what
 * each call returned, started, sent to Unity and showed as a toast or notification; alarms fire
 * when due. Its helpers serve the tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UnityHost.FileImageDecoder.class)
public class UnityHost {

	@Test
	public void run() throws Exception {
		// Registered before the activity is built, so that any media store call made during setup
		// already reaches Media.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		ActivityController<MainStartActivity> controller = Robolectric.buildActivity(
				MainStartActivity.class).setup();
		MainStartActivity activity = controller.get();
		for (String message : unity())
			System.out.println("start, Unity: " + message);
		// These counters mark how much of each list has already been printed, so each step prints
		// only what it added; messages starts after what setup sent.
		int messages = unity().size(), toasts = 0, notes = 0;
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity
				.getSystemService(Context.ALARM_SERVICE));
		ShadowNotificationManager notifications = shadowOf((NotificationManager) activity
				.getSystemService(Context.NOTIFICATION_SERVICE));
		// With no -Dcalls property, Paths.get receives null and throws before any call runs.
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
			// Only a line whose first character is '#' is skipped; an indented '#' line is taken
			// as a method name and fails in call.
			if (line.trim().isEmpty() || line.startsWith("#"))
				continue;
			// The limit -1 keeps trailing empty fields, so "name\t" calls a one-argument method
			// with "", while a line without a tab calls the no-argument method.
			String[] words = line.split("\t", -1);
			Object result = call(activity, words[0], Arrays.copyOfRange(words, 1, words.length));
			System.out.println(words[0] + " -> " + result);
			settle();
			for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
				if (alarm.getTriggerAtMs() <= System.currentTimeMillis()) {
					alarms.fireAlarm(alarm);
					// Ten settles give about two seconds of real sleep (10 × 5 × 40 ms), so the
					// work the receiver starts on other threads can finish before output is read.
					for (int i = 0; i < 10; i++)
						settle(); // the receiver's request to the push server
				}
			// Only intents without a component come back here; this app's activities are launched
			// and printed inside launchStarted.
			for (IntentForResult started : launchStarted(activity))
				System.out.println("  started: " + started.intent.getAction() + " "
						+ started.intent.getDataString() + " " + started.intent.getType()
						+ " extras " + started.intent.getExtras());
			for (String message : unity().subList(messages, unity().size()))
				System.out.println("  Unity: " + message);
			messages = unity().size();
			// Only the latest toast's text is printed, so if a call shows two toasts, only the
			// second appears.
			if (ShadowToast.shownToastCount() > toasts)
				System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
			toasts = ShadowToast.shownToastCount();
			List<Notification> shown = notifications.getAllNotifications();
			// Math.min keeps subList valid if the list shrinks below the old count, where
			// subList(notes, size) would throw.
			for (Notification note : shown.subList(Math.min(notes, shown.size()), shown.size()))
				System.out.println("  notification: " + shadowOf(note).getContentTitle() + ": "
						+ shadowOf(note).getContentText());
			notes = shown.size();
		}
		// Pausing after the last call lets the messages sent to Unity on pause be printed apart
		// from those of the calls.
		controller.pause();
		for (String message : unity().subList(messages, unity().size()))
			System.out.println("pause, Unity: " + message);
	}

	/** Calls a method by name with String arguments, as Unity's JNI calls do, private ones too. */
	static Object call(Activity activity, String name, String... args) throws Exception {
		// Walking up the superclasses finds inherited and private methods; the first match by name
		// and argument count wins, in getDeclaredMethods order, which is unspecified for overloads
		// of equal arity.
		for (Class<?> type = activity.getClass(); type != null; type = type.getSuperclass()) {
			for (Method method : type.getDeclaredMethods()) {
				if (method.getName().equals(name)
						&& method.getParameterTypes().length == args.length) {
					method.setAccessible(true);
					// Each argument is a String, so invoke throws IllegalArgumentException unless
					// every parameter accepts one; an exception from the method itself arrives
					// wrapped in InvocationTargetException.
					return method.invoke(activity, (Object[]) args);
				}
			}
		}
		throw new NoSuchMethodException(name);
	}

	/**
	 * Launches, as Android does, each activity of this app that was started, and hands its result
	 * back; answers the other started intents.
	 */
	static List<IntentForResult> launchStarted(Activity activity) throws Exception {
		List<IntentForResult> others = new ArrayList<IntentForResult>();
		IntentForResult started;
		// Each call takes the intent off the shadow's queue, so a later launchStarted sees only
		// intents started after this one.
		while ((started = shadowOf(activity).getNextStartedActivityForResult()) != null) {
			if (started.intent.getComponent() == null) {
				others.add(started);
				continue;
			}
			// The intent is passed to the controller, so the launched activity's onCreate sees its
			// extras.
			Activity launched = Robolectric.buildActivity(
					Class.forName(started.intent.getComponent().getClassName())
							.asSubclass(Activity.class), started.intent).setup().get();
			System.out.println("  launched: " + launched.getClass().getSimpleName());
			settle();
			// A result is handed back only if the activity finished during setup or settle;
			// startActivity passes request code -1, so a plain start gets no onActivityResult.
			if (launched.isFinishing() && started.requestCode >= 0)
				shadowOf(activity).receiveResult(started.intent,
						shadowOf(launched).getResultCode(), shadowOf(launched).getResultIntent());
		}
		return others;
	}

	/** Lets the main looper and the app's own threads run for a moment. */
	static void settle() throws InterruptedException {
		// Each round sleeps 40 ms of real time for background threads, then advances the looper
		// clock by 100 ms and runs what is due; five rounds give 200 ms real and 500 ms of clock.
		for (int i = 0; i < 5; i++) {
			Thread.sleep(40);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}

	/** What Unity was told, as "object|method|text". */
	static List<String> unity() {
		// Rebuilt from the whole log on every call, so the counters in run index a list that only
		// grows.
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
			messages.add(item.msg);
		return messages;
	}

	/** Android's media store, which Robolectric lacks: each row is a file, its DATA column. */
	public static class Media extends ContentProvider {
		/**
		 * Row id n is entry n-1; entries are never removed, so ids stay stable for the whole run.
		 */
		private final List<String> paths = new ArrayList<String>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			String path = values.getAsString(MediaStore.MediaColumns.DATA);
			// The directory is created so that a later openFile in write mode can create the file;
			// the file itself is not made here.
			File pictures = Environment.getExternalStoragePublicDirectory("Pictures");
			pictures.mkdirs();
			// Without DATA a name is made from the current count: on an empty list that is
			// Pictures/0.jpg, and size then becomes 1, so the uri ends in /1.
			paths.add(path != null ? path : new File(pictures, paths.size() + ".jpg").getPath());
			return ContentUris.withAppendedId(uri, paths.size());
		}

		@Override
		public Bundle call(String method, String path, Bundle extras) { // MediaStore.scanFile
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, path);
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM,
					insert(MediaStore.Files.getContentUri("external"), values));
			return out;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// An id with no row makes file throw IndexOutOfBoundsException, not
			// FileNotFoundException.
			return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args,
				String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
			// The row for the uri's own id is returned whatever projection, selection or order is
			// asked, so a uri without an id fails in file.
			cursor.addRow(new Object[] { file(uri).getPath() });
			return cursor;
		}

		private File file(Uri uri) {
			// parseId reads the uri's last segment; subtracting 1 turns the 1-based id into the
			// list index.
			return new File(paths.get((int) ContentUris.parseId(uri) - 1));
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			// One changed row is reported but nothing is stored, so values given here never reach
			// later queries.
			return 1;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 1;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	/** Robolectric's ImageDecoder reads no file descriptor: it is handed on as a stream. */
	@Implements(ImageDecoder.class)
	public static class FileImageDecoder extends ShadowImageDecoder {
		@Implementation
		protected static ImageDecoder nCreate(FileDescriptor fd, long length,
				boolean preferAnimation, ImageDecoder.Source source) throws IOException {
			// The descriptor is read through a stream with a 4096-byte buffer via
			// ShadowImageDecoder's stream overload.
			return nCreate(new FileInputStream(fd), new byte[4096], preferAnimation, source);
		}
	}
}
