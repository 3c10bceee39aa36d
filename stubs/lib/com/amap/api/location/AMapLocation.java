// Stand-in for AMap's legacy AMapLocation (com.amap.api.location 1.x): a fix with its error state.
package com.amap.api.location;

import android.location.Location;

/** Built from a platform fix, which carries no address: province and city stay null. */
public class AMapLocation extends Location {
    private final AMapLocException exception;

    public AMapLocation(Location location) {
        super(location);
        // Always error code 0 here, whatever the platform fix.
        exception = new AMapLocException(0, "success");
    }

    public AMapLocException getAMapException() {
        return exception;
    }

    public String getProvince() {
        return null;
    }

    public String getCity() {
        return null;
    }
}
