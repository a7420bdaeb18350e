/*
 * Gets a location through the platform LocationManager. getLocation returns any cached fix at
 * once, registers a listener on the best enabled provider and blocks up to timeoutMillis for a
 * fix. It then answers with that fix or with a last known location from the passive, network or
 * GPS provider. The listener runs on the main looper, stores a valid fix converted to GCJ-02,
 * removes itself and wakes the waiting thread. Registration problems go to the callback set
 * through setCallback, not to the one passed to getLocation.
 */
package com.gallarix.auditsdk.core.lbs;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.gallarix.auditsdk.util.Logger;

import java.util.Objects;

public class SystemLocationHandler extends BaseLocationHandler {
    private final String helperTag = "LocationHelper";
    private final LocationListener locationListener;
    /**
     * Volatile because unregisterListener writes it from the main-looper listener while the
     * requesting thread reads it.
     */
    private volatile boolean registered;

    public SystemLocationHandler(Context context) {
        super(context);
        registered = false;
        locationListener = new LocationListener() {

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }

            @Override
            public void onLocationChanged(Location location) {
                // A fix that fails the latitude check is ignored, and the listener stays attached.
                if (LocationUtil.isLocationValid(location)) {
                    updateLocation(location);
                    unregisterListener();
                    notifyWaiters();
                }
            }

        };
    }

    /**
     * Avoids a second requestLocationUpdates while the listener is attached. On failure registered
     * stays false, so the next call tries again.
     */
    public void ensureRegistered() {
        if (!registered) {
            registered = requestLocationUpdates();
        }
    }

    @Override
    public void getLocation(LocationCallback callback) {
        Objects.requireNonNull(callback, "LocationCallback is null");
        // 如果有上一次的值就先使用一次
        if (lastLocation != null) {
            // As in the Baidu handler, the callback may be called twice in one request.
            callback.onLocationReceived(lastLocation);
        }
        try {
            ensureRegistered();
        } catch (Exception e) {
            // When registration throws, the callback gets onLocationFailed, and because registered
            // is still false the wait below is skipped.
            e.printStackTrace();
            if (callback != null) {
                callback.onLocationFailed();
            }
        }
        Log.i(helperTag, "hasRegistListener=" + registered);
        // Updates arrive on the main looper, so getLocation must run off the main thread for a fix
        // to arrive before the wait ends.
        if (registered) {
            waitForNotify(timeoutMillis);
            // Without a valid fix by now the updates stop; the next getLocation asks again.
            unregisterListener();
            // Providers are tried in the order passive, network, GPS, and each later one is
            // queried only if the earlier result fails the latitude check.
            Location location = null;
            try {
                if (LocationUtil.isPassiveProviderEnabled(locationManager)) {
                    location = getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                }
                if (!LocationUtil.isLocationValid(location)) {
                    if (LocationUtil.isNetworkProviderEnabled(locationManager)) {
                        location = getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }
                    //上面两种方式查询不到时，才查询GPS的方式
                    if (!LocationUtil.isLocationValid(location) && LocationUtil.isGpsProviderEnabled(locationManager)) {
                        location = getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    }
                }
                // A fix stored by the listener takes precedence over the last-known fallback.
                if (lastLocation != null) {
                    callback.onLocationReceived(lastLocation);
                } else if (LocationUtil.isLocationValid(location)) {
                    callback.onLocationReceived(LocationUtil.toLocationInfo(location));
                } else {
                    callback.onLocationFailed();
                }
            } catch (SecurityException e) {
                // A SecurityException from the provider queries maps to onPermissionDenied, and
                // any other exception maps to onLocationFailed.
                callback.onPermissionDenied();
            } catch (Exception e) {
                callback.onLocationFailed();
            }
        } else {
            // The getLocation callback gets no further call here. requestLocationUpdates has
            // already informed the setCallback callback, if one was set.
            Logger.info(helperTag, "system not regist listener");
        }
    }

    private boolean requestLocationUpdates() {
        try {
            String provider = LocationUtil.getEnabledProvider(locationManager);
            if (!TextUtils.isEmpty(provider)) {
                Logger.info(helperTag, "registListenerAndRequestLocation() called,provider=" + provider);
                try {
                    // Asks for updates at least 500 ms and 1 metre apart, and the Looper argument
                    // delivers them on the main thread.
                    locationManager.requestLocationUpdates(provider, 500L, 1.0F, locationListener, Looper.getMainLooper());
                    return true;
                } catch (IllegalArgumentException ie) {
                    Logger.error(helperTag, ie.getMessage());
                    // The callback field stays null until setCallback is called, hence these
                    // checks.
                    if (callback != null) {
                        callback.onProviderUnavailable();
                    }
                    return false;
                }

            } else {
                //没有可用的定位方式
                if (callback != null) {
                    callback.onProviderUnavailable();
                }
            }
        } catch (SecurityException e) {
            Logger.error(helperTag, e.getMessage());
            //无定位权限
            if (callback != null) {
                callback.onPermissionDenied();
            }

        }
        // Reached when no provider is enabled or when a SecurityException was caught.
        return false;
    }

    private Location getLastKnownLocation(String provider) {
        try {
            return locationManager.getLastKnownLocation(provider);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void updateLocation(Location location) {
        if (location != null) {
            Logger.info(helperTag, "lat=" + location.getLatitude() + ",long=" + location.getLongitude());
            lastLocation = LocationUtil.toLocationInfo(location);
        }
    }

    /**
     * 取消监听并重置标识
     */
    private void unregisterListener() {
        try {
            locationManager.removeUpdates(locationListener);
            // The flag is reset only after removeUpdates succeeds. If removeUpdates throws,
            // registered stays true and ensureRegistered will not register again.
            registered = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
