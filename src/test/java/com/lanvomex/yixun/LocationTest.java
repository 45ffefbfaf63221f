/*
 * Drives MainStartActivity's location handling under Robolectric using simulated network-provider
 * fixes and a shadowed Geocoder that returns a chosen city. Each test calls fix to set the
 * geocoder answer, deliver a location and run the main looper. It then checks what Unity was sent,
 * or what the activity's location methods return through UnityHost.call. The tests cover the city
 * message, position and distance strings before and after a fix, and listener removal on pause.
 */
package com.lanvomex.yixun;

import static com.lanvomex.yixun.UnityHost.call;
import static com.lanvomex.yixun.UnityHost.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationTest.CityGeocoder.class)
public class LocationTest {

	/** Android's geocoding service: Robolectric's own Geocoder answers per instance only. */
	@Implements(Geocoder.class)
	public static class CityGeocoder {
		/**
		 * Static, so every Geocoder instance the activity creates gets the same answer. fix sets
		 * it before the location arrives.
		 */
		static List<Address> addresses;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			return addresses;
		}
	}

	private final ActivityController<MainStartActivity> controller = Robolectric
			.buildActivity(MainStartActivity.class).setup();
	private final MainStartActivity activity = controller.get();

	/**
	 * Uses latitude 39.9, so with the fixed longitude the fix is at 116.4 E, 39.9 N.
	 */
	private void fix(String city) {
		fix(city, 39.9);
	}

	/** Android's network provider reports a fix at latitude N, 116.4 E, which geocodes to city. */
	private void fix(String city, double latitude) {
		Address address = new Address(Locale.CHINA);
		address.setLocality(city);
		// A null city yields an empty list, as when geocoding finds no address.
		CityGeocoder.addresses = city == null ? Collections.<Address>emptyList()
				: Collections.singletonList(address);
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(116.4);
		// Current wall-clock and elapsed-realtime stamps make the fix look fresh to the location
		// manager.
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(location);
		// Idling the main looper delivers the location callback before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void fixSendsCityToUnity() {
		fix(null);
		assertEquals(1, unity().size());
		// The second fix comes a minute later and at latitude 40.0. The message carries the city
		// with its trailing 市 removed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
		fix("北京市", 40.0);
		assertEquals("UI Root|PushMyCityNameFromAndroid|北京", unity().get(1));
	}

	@Test
	public void myPosAfterFixOnly() throws Exception {
		assertNull(call(activity, "getMyPos", ""));
		fix("北京市");
		// The position string is longitude first: "116.4,39.9".
		assertEquals("116.4,39.9", call(activity, "getMyPos", ""));
	}

	@Test
	public void distanceFromFix() throws Exception {
		// Before any fix the distance is "0.0". The argument is read as latitude then longitude.
		assertEquals("0.0", call(activity, "getDistance", "31.2,121.5"));
		fix("北京市");
		float metres = AMapUtils.calculateLineDistance(new LatLng(39.9, 116.4),
				new LatLng(31.2, 121.5));
		assertEquals(String.valueOf(metres), call(activity, "getDistance", "31.2,121.5"));
		assertTrue(metres > 1000000);
		// An argument without a comma-separated pair yields null.
		assertNull(call(activity, "getDistance", "31.2"));
	}

	@Test
	public void cityNameAfterFixOnly() throws Exception {
		assertEquals(false, call(activity, "LocationSuccessGetCityName", new String[0]));
		assertNull(call(activity, "GetCityName", ""));
		fix("上海市");
		assertEquals(true, call(activity, "LocationSuccessGetCityName", new String[0]));
		assertEquals("上海", call(activity, "GetCityName", ""));
	}

	@Test
	public void pauseDropsUpdatesAndResumeRegistersAgain() {
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		controller.pause();
		// Pausing removes every location listener, so the next fix is not delivered. After resume,
		// a fresh fix again produces the city message.
		assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
		fix("北京市");
		assertEquals(2, unity().size());
		controller.resume();
		fix("北京市");
		assertEquals("UI Root|PushMyCityNameFromAndroid|北京", unity().get(3));
	}
}
