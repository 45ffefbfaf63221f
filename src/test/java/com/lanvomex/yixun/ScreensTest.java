/*
 * Exercises MapActivity and FileManage as launched from MainStartActivity. The intent each launch
 * call starts is built into a real activity under Robolectric, and what it shows is checked. rows
 * collects the list adapter's labels into one string for comparison.
 */
package com.lanvomex.yixun;

import static com.lanvomex.yixun.UnityHost.call;
import static com.lanvomex.yixun.UnityHost.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;

import com.autonavi.amap.mapcore.interfaces.IMarker;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	private final MainStartActivity activity = Robolectric.buildActivity(MainStartActivity.class)
			.setup().get();

	@Test
	public void openMapMarksEachPlace() throws Exception {
		// The middle entry "bad" lacks three parts and is skipped, leaving two markers in input
		// order.
		call(activity, "openMap", "116.397,39.908,天安门;bad;121.499,31.239,东方明珠");
		Intent started = shadowOf(activity).getNextStartedActivity();
		MapActivity map = Robolectric.buildActivity(MapActivity.class, started).setup().get();
		// MapActivity sets the MapView as its content view, so it is the first child of the
		// content frame.
		MapView view = (MapView) ((ViewGroup) map.findViewById(android.R.id.content)).getChildAt(0);
		List<Marker> markers = markers(view.getMap());
		assertEquals(2, markers.size());
		assertEquals("天安门", markers.get(0).getTitle());
		// Places are given longitude first, so the first marker's latitude is 39.908.
		assertEquals(39.908, markers.get(0).getPosition().latitude, 1e-6);
		assertEquals(121.499, markers.get(1).getPosition().longitude, 1e-6);
		assertEquals("东方明珠", markers.get(1).getTitle());
	}

	@Test
	public void fileManageOffersFoldersAndTheFileType() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		File folder = new File(root, "music");
		folder.mkdirs();
		new File(folder, "b.mp3").createNewFile();
		// "a.MP3" matches the lower-case type mp3, while "c.wav" is left out.
		new File(root, "a.MP3").createNewFile();
		new File(root, "c.wav").createNewFile();
		call(activity, "openFileManage", "mp3");
		FileManage manage = Robolectric.buildActivity(FileManage.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		ListView list = manage.getListView();
		// Folders come first with a trailing "/", followed by matching files.
		assertEquals("[music/, a.MP3]", rows(list));
		shadowOf(list).performItemClick(0);
		// Inside music, a ".." row leads back up, followed by b.mp3.
		assertEquals("[.., b.mp3]", rows(list));
		shadowOf(list).performItemClick(1);
		// Picking a file sends its absolute path to UploadWork and finishes the screen.
		assertEquals("UploadWork|message|" + new File(folder, "b.mp3").getAbsolutePath(),
				unity().get(1));
		assertTrue(manage.isFinishing());
	}

	private static String rows(ListView list) {
		List<Object> rows = new ArrayList<Object>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			rows.add(list.getAdapter().getItem(i));
		return rows.toString();
	}

	/**
	 * The map's markers, read from the SDK's own overlay list: getMapScreenMarkers needs the
	 * screen size that only the SDK's GL renderer sets, and Robolectric runs no renderer.
	 */
	private static List<Marker> markers(AMap map) throws Exception {
		Object delegate = field(map, AMap.class, "a");
		Object overlays = field(delegate, Class.forName("com.amap.api.mapcore.util.a"), "b");
		List<Marker> markers = new ArrayList<Marker>();
		for (Object item : (List<?>) field(overlays, overlays.getClass(), "f"))
			markers.add(new Marker((IMarker) item));
		return markers;
	}

	private static Object field(Object owner, Class<?> type, String name) throws Exception {
		// getDeclaredField sees only fields declared by that exact class, so the class is passed
		// in. setAccessible allows reading fields that are not public.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
