/*
 * Static helpers over LocationManager and Location shared by the handlers. The provider checks
 * return false instead of throwing IllegalArgumentException, and getEnabledProvider picks a
 * provider in network, GPS, passive order. isLocationValid checks latitude, and toLocationInfo
 * converts WGS-84 to GCJ-02 inside a LocationInfo.
 */
package com.gallarix.auditsdk.core.lbs;

import android.location.Location;
import android.location.LocationManager;

import com.gallarix.auditsdk.util.Logger;

public class LocationUtil {

    /**
     * Only latitudes above 0.000001 pass, so null, zero and southern-hemisphere latitudes all
     * fail; the Baidu handler checks longitude instead.
     */
    public static boolean isLocationValid(Location location) {
        // 纬度大于0
        return location != null && location.getLatitude() > 0.000001d;
    }

    // WGS-84 坐标转为 GCJ-02 坐标
    public static LocationInfo toLocationInfo(Location location) {
        // location must be non-null, and the resulting address text is empty.
        Double[] gcj02 = CoordinateConverter.wgs84ToGcj02(location.getLongitude(), location.getLatitude());
        return new LocationInfo(gcj02[0], gcj02[1], "");
    }

    public static boolean isPassiveProviderEnabled(LocationManager manager) {
        Logger.info("LocationUtil", "isPassiveProviderEnabled() called");
        try {
            // Catches any Exception, including SecurityException, unlike the network and GPS
            // checks below.
            return manager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // 优先级：network > gps > passive
    public static String getEnabledProvider(LocationManager manager) {
        try {
            String provider = null;
            // Passive is set first, so it remains only when neither network nor GPS is enabled.
            // For example, network off and GPS on gives gps, and all three off gives null.
            if (isPassiveProviderEnabled(manager)) {
                provider = LocationManager.PASSIVE_PROVIDER;
            }
            if (isNetworkProviderEnabled(manager)) {
                provider = LocationManager.NETWORK_PROVIDER;
            } else if (isGpsProviderEnabled(manager)) {
                provider = LocationManager.GPS_PROVIDER;
            }
            Logger.info("LocationUtil", "getEnabledProvider() called,provider=" + provider);
            return provider;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static boolean isNetworkProviderEnabled(LocationManager manager) {
        Logger.info("LocationUtil", "isNetworkProviderEnabled() called");
        try {
            return manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean isGpsProviderEnabled(LocationManager manager) {
        Logger.info("LocationUtil", "isGpsProviderEnabled() called");
        try {
            return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
    }
}
