// Stand-in for AMap's legacy LocationManagerProxy (com.amap.api.location 1.x): answers from the platform's last known fix.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * requestLocationData posts one callback with the newest last known fix of the network provider
 * (and GPS, when enabled); with no fix, or without the location permission, nothing is delivered.
 */
public class LocationManagerProxy {

    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<AMapLocationListener, Runnable> pending = new HashMap<AMapLocationListener, Runnable>();
    private boolean gpsEnable = true;

    private LocationManagerProxy(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        // Builds a new proxy on every call here; AMap's getInstance returns one shared instance.
        return new LocationManagerProxy(context);
    }

    /**
     * The provider, minTime and minDistance are ignored here and at most one fix is posted, while
     * AMap keeps delivering fixes when minTime is positive.
     */
    public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
        removeUpdates(listener);
        Runnable delivery = new Runnable() {
            @Override
            public void run() {
                pending.remove(listener);
                Location location = lastKnownLocation();
                if (location != null) {
                    listener.onLocationChanged(new AMapLocation(location));
                }
            }
        };
        pending.put(listener, delivery);
        handler.post(delivery);
    }

    public void setGpsEnable(boolean enable) {
        gpsEnable = enable;
    }

    public void removeUpdates(AMapLocationListener listener) {
        Runnable delivery = pending.remove(listener);
        if (delivery != null) {
            handler.removeCallbacks(delivery);
        }
    }

    public void destroy() {
        for (Runnable delivery : pending.values()) {
            handler.removeCallbacks(delivery);
        }
        pending.clear();
    }

    private Location lastKnownLocation() {
        if (locationManager == null) {
            return null;
        }
        Location best = lastKnown(LocationManager.NETWORK_PROVIDER);
        if (gpsEnable) {
            Location gps = lastKnown(LocationManager.GPS_PROVIDER);
            if (gps != null && (best == null || gps.getTime() > best.getTime())) {
                best = gps;
            }
        }
        return best;
    }

    private Location lastKnown(String provider) {
        try {
            return locationManager.getLastKnownLocation(provider);
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
