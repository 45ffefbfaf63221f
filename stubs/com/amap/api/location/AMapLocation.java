// Stand-in for the old AMap location SDK's fix: an Android Location with the geocoded city.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	private final String city;

	public AMapLocation(Location location, String city) {
		super(location);
		this.city = city;
	}

	public String getCity() {
		return city;
	}

	public AMapLocException getAMapException() {
		return new AMapLocException();
	}

	/** The fix's error; Android only delivers good fixes, so its code is 0. */
	public static class AMapLocException {
		public int getErrorCode() {
			return 0;
		}
	}
}
