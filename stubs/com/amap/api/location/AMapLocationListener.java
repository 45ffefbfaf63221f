// Stand-in for the old AMap location SDK's listener (no registry serves that API): an Android
// LocationListener that also hears AMap's fixes.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
