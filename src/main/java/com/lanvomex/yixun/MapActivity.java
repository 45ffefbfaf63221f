/*
 * Shows an AMap map with one titled marker per valid place in the static jwdString and centres the
 * camera on the first valid place. jwdString must be set before the activity is created. The
 * MapView is fed each lifecycle callback the activity receives.
 */
package com.lanvomex.yixun;

import android.app.Activity;
import android.os.Bundle;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;

// 地图界面：jwdString中每个地点为"经度,纬度,名称"，以";"分隔
public class MapActivity extends Activity {

	public static String jwdString;
	private MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mapView = new MapView(this);
		setContentView(mapView);
		mapView.onCreate(savedInstanceState);
		AMap aMap = mapView.getMap();
		boolean first = true;
		// Entries without exactly three comma parts, or with numbers that do not parse, are
		// skipped. An entry such as "bad" adds no marker and does not take the camera.
		for (String place : jwdString.split(";")) {
			String[] parts = place.split(",");
			if (parts.length != 3)
				continue;
			LatLng latLng;
			try {
				// LatLng takes latitude first, so "116.397,39.908,X" becomes latitude 39.908,
				// longitude 116.397.
				latLng = new LatLng(Double.parseDouble(parts[1]),
						Double.parseDouble(parts[0]));
			} catch (NumberFormatException e) {
				continue;
			}
			aMap.addMarker(new MarkerOptions().position(latLng).title(parts[2]));
			if (first)
				aMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
			first = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}
}
