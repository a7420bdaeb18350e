// Stand-in for the Baidu location SDK (a vendor SDK, not served): one fix, as Android's location
// providers give it (WGS-84 coordinates, no address lookup).
package com.baidu.location;

import android.location.Location;

public class BDLocation {
    private final Location location;

    BDLocation(Location location) {
        this.location = location;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public float getRadius() {
        return location.getAccuracy();
    }

    public String getCoorType() {
        return "wgs84";
    }

    public int getLocType() {
        // 61: a GPS fix, 161: a network fix.
        return "gps".equals(location.getProvider()) ? 61 : 161;
    }

    public String getAddrStr() {
        return null;
    }

    public String getLocationDescribe() {
        return null;
    }

    public int describeContents() {
        return 0;
    }
}
