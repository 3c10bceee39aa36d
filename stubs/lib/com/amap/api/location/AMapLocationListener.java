// Stand-in for AMap's legacy AMapLocationListener (com.amap.api.location 1.x): receives AMapLocation fixes.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
    void onLocationChanged(AMapLocation location);
}
