// Stand-in for AMap's legacy LocationProviderProxy (com.amap.api.location 1.x): provider names.
package com.amap.api.location;

public class LocationProviderProxy {
    public static final String AMapNetwork = "lbs";
}
