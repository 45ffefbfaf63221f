/*
 * Tests MainStartActivity's media features under Robolectric: picking and saving photos and
 * videos, camera capture and crop, gallery saving, dialing and viewer intents, bar heights, and
 * web view dialogs across pause and resume. Each test calls an activity method through
 * UnityHost.call and answers the activity it started with a chosen result. It then checks the
 * Unity message, the saved file's size, a dialog or a toast. Saved pictures land in the app's
 * external files folder, and saved reads their size back from there.
 */
package com.lanvomex.yixun;

import static com.lanvomex.yixun.UnityHost.call;
import static com.lanvomex.yixun.UnityHost.unity;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import com.onevcat.uniwebview.UniWebViewDialog;
import com.onevcat.uniwebview.UniWebViewManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = UnityHost.FileImageDecoder.class)
public class MediaTest {

	/**
	 * Backs MediaStore with UnityHost.Media, so gallery inserts and content-URI lookups reach a
	 * provider.
	 */
	private final ContentProvider media = Robolectric.setupContentProvider(UnityHost.Media.class,
			MediaStore.AUTHORITY);
	private final ActivityController<MainStartActivity> controller = Robolectric.buildActivity(
			MainStartActivity.class).setup();
	private final MainStartActivity activity = controller.get();
	/**
	 * The app's external files folder, where saved pictures and the camera's temp.jpg are kept.
	 */
	private final File files = new File(Environment.getExternalStorageDirectory(),
			"Android/data/com.lanvomex.yixun/files");

	/** A real picture file of the given size. */
	private static File picture(File file, int width, int height) throws Exception {
		// Always written as JPEG at quality 90 whatever the name's extension, so only the name of
		// a ".gif" differs.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(
				Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}

	/** The app that the last call started answers it with data. */
	private IntentForResult answer(Intent data) {
		// Takes the next activity started for a result, answers it with RESULT_OK and data, and
		// returns it so callers can check its intent and request code.
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
		return started;
	}

	private BitmapFactory.Options saved(String message) {
		// The saved file's name is the text after the last "|" of the Unity message. Only bounds
		// are decoded, which gives width and height without loading pixels.
		String name = message.substring(message.lastIndexOf('|') + 1);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(new File(files, name).getPath(), options);
		return options;
	}

	@Test
	public void albumPictureIsThumbnailedAndSaved() throws Exception {
		File picked = picture(new File(activity.getCacheDir(), "big.jpg"), 2048, 1000);
		files.getParentFile().mkdirs();
		// A plain file in the folder's place stops the folder being created, and the next
		// assertion shows nothing is sent.
		files.createNewFile(); // no folder for the app's files: nothing is sent
		call(activity, "openPhoto", "album");
		answer(new Intent().setData(Uri.fromFile(picked)));
		assertEquals(1, unity().size());
		files.delete();
		call(activity, "openPhoto", "album");
		answer(new Intent().setData(Uri.fromFile(picked)));
		String message = unity().get(1);
		assertTrue(message, message.startsWith("SelectPhoto|message|"));
		BitmapFactory.Options options = saved(message);
		// 2048x1000 is scaled to width 1024 at the same aspect ratio, so the height is 500.
		assertEquals(1024, options.outWidth);
		assertEquals(500, options.outHeight);
	}

	@Test
	public void cameraPicturesAreCroppedOrThumbnailed() throws Exception {
		call(activity, "openCamera", "headPhoto");
		// The camera answers with no data. The activity goes on from the temp.jpg output file
		// named in the camera intent.
		IntentForResult camera = answer(null);
		assertEquals(MainStartActivity.PHOTOHRAPH, camera.requestCode);
		assertEquals(Uri.fromFile(new File(files, "temp.jpg")),
				camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		Intent cropped = new Intent().putExtra("data",
				Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
		// For headPhoto, the camera result goes to the system crop action. The 100x100 bitmap it
		// returns in "data" is saved unscaled.
		assertEquals("com.android.camera.action.CROP", answer(cropped).intent.getAction());
		assertEquals(100, saved(unity().get(1)).outWidth);

		// temp.jpg must exist before the call, because with album the camera's answer is followed
		// by reading this file. Its 1500 width is scaled down to 1024.
		picture(new File(files, "temp.jpg"), 1500, 800);
		call(activity, "openCamera", "album");
		answer(null);
		assertEquals(1024, saved(unity().get(2)).outWidth);
	}

	@Test
	public void uploadWorkSavesPictureAndSmallCopy() throws Exception {
		File picked = picture(new File(activity.getCacheDir(), "work.png"), 600, 400);
		call(activity, "openPhoto", "UploadWork");
		answer(new Intent().setData(Uri.fromFile(picked)));
		String message = unity().get(1);
		assertTrue(message, message.startsWith("UploadWork|message|"));
		assertEquals(600, saved(message).outWidth);
		// A second copy, named with a "temp" prefix, is scaled to width 128, while the main copy
		// keeps its 600 width.
		assertEquals(128, saved(message.replace("|message|", "|message|temp")).outWidth);
	}

	@Test
	public void pickedPicturesFormatAndSizeAreChecked() throws Exception {
		call(activity, "openPhoto", "UploadWork");
		answer(new Intent().setData(Uri.fromFile(picture(new File(files, "a.gif"), 10, 10))));
		// The ".gif" name is rejected with a dialog. Then a width of 4001 exceeds the 4000 limit.
		// Neither adds a Unity message, so only the first entry remains.
		assertEquals("只能选择jpg,png,jpeg格式图片", dialogMessage());
		call(activity, "openPhoto", "album");
		answer(new Intent().setData(Uri.fromFile(picture(new File(files, "b.jpg"), 4001, 10))));
		assertEquals("图片分辨率太高，建议选择分辨率不超过4000的图片", dialogMessage());
		assertEquals(1, unity().size());
	}

	private static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void contentUriIsResolvedThroughData() throws Exception {
		File picked = picture(new File(activity.getCacheDir(), "c.jpg"), 300, 200);
		Uri uri = MediaStore.scanFile(activity.getContentResolver(), picked);
		call(activity, "openPhoto", "album");
		answer(new Intent().setData(uri));
		assertEquals(300, saved(unity().get(1)).outWidth);
	}

	@Test
	public void uploadMovieSendsPathOfKnownFormats() throws Exception {
		call(activity, "openPhoto", "UploadMovie");
		// The video picker opens on the external video collection. ".MP4" matches regardless of
		// case, and the path is sent unchanged.
		assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, answer(
				new Intent().setData(Uri.parse("file:///sdcard/DCIM/a.MP4"))).intent.getData());
		assertEquals("UploadWork|message|/sdcard/DCIM/a.MP4", unity().get(1));
		call(activity, "openPhoto", "UploadMovie");
		// ".avi" is not among the accepted formats, so a dialog appears and no message is added.
		answer(new Intent().setData(Uri.parse("file:///sdcard/DCIM/b.avi")));
		assertEquals("只能选择mp4,3gp,mov,ogg格式的视频文件", dialogMessage());
		assertEquals(2, unity().size());
	}

	@Test
	public void savePictureIntoGallery() throws Exception {
		File photo = picture(new File(files, "1.jpg"), 50, 50);
		call(activity, "savebuttonClicked", photo.getPath());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(" 照片已保存到你的相册中 ", ShadowToast.getTextOfLatestToast());
		// The first save inserts row 1, whose first column holds the path of the gallery copy.
		Cursor row = media.query(Uri.parse("content://media/external/images/media/1"), null,
				null, null, null);
		row.moveToFirst();
		assertEquals(50, BitmapFactory.decodeFile(row.getString(0)).getWidth());
		byte[] original = Files.readAllBytes(photo.toPath());
		// A folder named 1.jpg under Pictures blocks the gallery's own copy. The toast still
		// reports success, and the source file is left byte-for-byte unchanged.
		new File(Environment.getExternalStoragePublicDirectory("Pictures"), "1.jpg").mkdirs();
		call(activity, "savebuttonClicked", photo.getPath()); // the gallery's own insert fails
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(" 照片已保存到你的相册中 ", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(original, Files.readAllBytes(photo.toPath()));
		// A missing source file gives the failure toast.
		call(activity, "savebuttonClicked", new File(files, "none.jpg").getPath());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("保存失败 ", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void phoneAndViewersOpenTheirApps() throws Exception {
		call(activity, "Phone", "10086");
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals("tel:10086", dial.getDataString());
		// The dial intent carries only the new-task flag.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, dial.getFlags());
		String[][] viewers = { { "playNativeImg", "image/*" }, { "playNativeMovie", "video/*" },
				{ "playNativeMusic", "audio/*" } };
		for (String[] viewer : viewers) {
			call(activity, viewer[0], "/sdcard/x");
			Intent view = shadowOf(activity).getNextStartedActivity();
			// Each viewer opens the path as a file URI with its own media type.
			assertEquals(Intent.ACTION_VIEW + " file:///sdcard/x " + viewer[1],
					view.getAction() + " " + view.getDataString() + " " + view.getType());
		}
	}

	@Test
	public void barHeightsAreNumbers() throws Exception {
		// The status bar height only needs to parse as an int.
		Integer.parseInt((String) call(activity, "getStatusBarHeight", ""));
		assertEquals("0", call(activity, "getNavigationBarHeight", "")); // no navigation bar
	}

	@Test
	public void webViewDialogsGoBackOnPauseAndForwardOnResume() {
		UniWebViewDialog dialog = new UniWebViewDialog(activity);
		dialog.show();
		UniWebViewManager.Instance().getShowingWebViewDialogs().add(dialog);
		try {
			controller.pause();
			// Pausing hides the dialog's window. Resuming shows it again only after a delay, and
			// it is visible again by 200 ms.
			assertFalse(dialog.getWindow().getDecorView().getVisibility() == View.VISIBLE);
			controller.resume();
			assertFalse(dialog.getWindow().getDecorView().getVisibility() == View.VISIBLE);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			assertEquals(View.VISIBLE, dialog.getWindow().getDecorView().getVisibility());
		} finally {
			// The manager is a shared singleton, so its list is emptied even if an assertion
			// fails.
			UniWebViewManager.Instance().getShowingWebViewDialogs().clear();
		}
	}
}
