// Stand-in for the old AMap location SDK's LocationManagerProxy (no registry serves that API):
// it hands on to Android's LocationManager ("lbs" is the network provider) and names each fix's
// city with Android's Geocoder.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocationManagerProxy {

	private final Context context;
	private final LocationManager manager;
	// Each listener's relays: [0] for the requested provider, [1] for GPS.
	private final HashMap<AMapLocationListener, LocationListener[]> relays = new HashMap<AMapLocationListener, LocationListener[]>();
	private long minTime;
	private float minDistance;

	private LocationManagerProxy(Context context) {
		this.context = context;
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void requestLocationData(String provider, long minTime, float minDistance,
			AMapLocationListener listener) {
		removeUpdates(listener);
		this.minTime = minTime;
		this.minDistance = minDistance;
		LocationListener[] pair = { relay(listener), relay(listener) };
		relays.put(listener, pair);
		manager.requestLocationUpdates("lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER
				: provider, minTime, minDistance, pair[0], Looper.getMainLooper());
	}

	public void setGpsEnable(boolean enable) {
		for (LocationListener[] pair : relays.values()) {
			manager.removeUpdates(pair[1]);
			if (enable)
				manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime,
						minDistance, pair[1], Looper.getMainLooper());
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener[] pair = relays.remove(listener);
		if (pair != null) {
			manager.removeUpdates(pair[0]);
			manager.removeUpdates(pair[1]);
		}
	}

	public void destory() {
		for (AMapLocationListener listener : new ArrayList<AMapLocationListener>(relays.keySet()))
			removeUpdates(listener);
	}

	private LocationListener relay(final AMapLocationListener listener) {
		return new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location, city(location)));
			}
		};
	}

	private String city(Location location) {
		try {
			List<Address> adds = new Geocoder(context).getFromLocation(location.getLatitude(),
					location.getLongitude(), 1);
			return adds == null || adds.isEmpty() ? null : adds.get(0).getLocality();
		} catch (IOException e) {
			return null;
		}
	}
}
