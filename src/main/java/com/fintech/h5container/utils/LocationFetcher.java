/*
 * Gets one latitude and longitude reading and reports it through LocationCallback, with a
 * 15-second limit. requestLocation first checks location permission and enabled providers, then
 * registers one listener on the network and/or GPS provider and schedules a LocationTask on a
 * Timer for 15000 ms later. The first non-null location cancels the timer and unregisters the
 * listener; the hook handed to the task does the same two steps. Failures are JSON strings with
 * codes -1, -2 or -3, except an exception while building the success result, which is passed on as
 * plain exception text.
 */
package com.fintech.h5container.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import java.util.List;
import java.util.Timer;

import org.json.JSONObject;

public class LocationFetcher {

    public static void requestLocation(final Context context, final LocationCallback callback) {
        // One Timer per request; the early exits and the outer catch cancel it so its background
        // thread does not stay alive.
        Timer timer = new Timer();
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        LocationListener locationListener = null;
        try {
            // Runtime permission checks exist only from Android 6.0 (M); below that, permissions
            // are granted at install time, so the check is skipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Either fine or coarse permission is enough; the request fails with code -2 only
                // when both are missing.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    if (callback != null)
                        callback.onFailure("{\"code\":\"-2\", \"message\":\"请打开GPS权限\"}");
                    timer.cancel();
                    return;
                }
            }

            // 先判断gps定位服务是否打开
            List<String> providers = locationManager.getProviders(true);
            // getProviders(true) lists only enabled providers, so this fails with code -1 when
            // neither network nor GPS is switched on.
            if (!providers.contains(LocationManager.NETWORK_PROVIDER)
                    && !providers.contains(LocationManager.GPS_PROVIDER)) {
                if (callback != null)
                    callback.onFailure("{\"code\":\"-1\", \"message\":\"请打开定位服务\"}");
                timer.cancel();
                return;
            }
            // Each provider variable stays null unless that provider is enabled; when both are
            // set, the same listener is registered on both.
            String provider = null;
            if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                provider = LocationManager.NETWORK_PROVIDER;
            }
            String gpsProvider = null;
            if (providers.contains(LocationManager.GPS_PROVIDER)) {
                gpsProvider = LocationManager.GPS_PROVIDER;
            }
            final LocationTask task = new LocationTask(context, locationManager, gpsProvider, provider, callback);

            final LocationListener updateListener = new LocationListener() {
                @Override
                public void onLocationChanged(final Location location) {

                    // Null locations are ignored and the listener stays registered.
                    if (location != null) {
                        JSONObject resultJson = new JSONObject();
                        try {
                            // Cancelling the timer first keeps the scheduled task from running
                            // after a result; removeUpdates(this) drops the listener's
                            // registrations on both providers at once.
                            timer.cancel();
                            locationManager.removeUpdates(this);
                            LogUtil.info("CustomLocationManger", "onLocationChanged_removeUpdates");
                            resultJson.put("latitude", location.getLatitude());
                            resultJson.put("longitude", location.getLongitude());
                            // callback is used here without the null test the early exits make, so
                            // this path needs a non-null callback; the payload looks like
                            // {"latitude":1.5,"longitude":2.5}.
                            callback.onSuccess(resultJson.toString());
                            LogUtil.info("CustomLocationManger", "onLocationChanged:" + location.toString());
                        } catch (Exception e) {
                            // A failure at this point sends the exception's text rather than a
                            // JSON code.
                            callback.onFailure(e.toString());
                            LogUtil.error("CustomLocationManger", "onLocationChanged(CustomLocationManger.java:104)" + e.toString());
                        }
                    }
                }

                @Override
                public void onProviderDisabled(String provider) {
                    LogUtil.info("CustomLocationManger", "onProviderDisabled:" + provider);
                }

                @Override
                public void onProviderEnabled(String provider) {
                    LogUtil.info("CustomLocationManger", "onProviderEnabled:" + provider);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                    LogUtil.info("CustomLocationManger", "onStatusChanged:" + provider);
                }
            };
            // Kept in the outer variable so the outer catch can remove updates for it if
            // registration throws partway.
            locationListener = updateListener;
            LogUtil.info("CustomLocationManger", "threadName:" + Thread.currentThread().getName() + "," + Looper.myLooper());
            // Updates come on the calling thread's Looper; a worker thread without one gets them
            // on the main thread's.
            Looper looper = Looper.myLooper();
            if (looper == null) {
                looper = Looper.getMainLooper();
            }
            try {
                // This hook removes the listener and ends the timer when LocationTask invokes it.
                task.setPreRunCallback(new LocationTask.PreRunCallback() {
                    @Override
                    public void onPreRun() {
                        locationManager.removeUpdates(updateListener);
                        timer.cancel();
                    }
                });
                // The hook is attached before scheduling, so the task already carries it when the
                // 1000 * 15 = 15000 ms delay elapses.
                timer.schedule(task, 1000 * 15);
            } catch (Exception e) {
                LogUtil.error("CustomLocationManger", "setLocationListener error:", e);
            }
            if (provider != null) {
                // minTime 0 and minDistance 0 ask for updates as often as the provider produces
                // them; the first non-null one ends the request.
                locationManager.requestLocationUpdates(provider, 0, 0, locationListener, looper);
                LogUtil.info("CustomLocationManger", "requestLocationUpdates...NetWork");
            }
            if (gpsProvider != null) {
                locationManager.requestLocationUpdates(gpsProvider, 0, 0, locationListener, looper);
                LogUtil.info("CustomLocationManger", "requestLocationUpdates...GPS");
            }
        } catch (Exception e) {
            // Any exception during setup cancels the timer, removes the listener's updates and
            // reports code -3.
            LogUtil.error("CustomLocationManger", "setLocationListener error:", e);
            timer.cancel();
            if (locationManager != null) {
                locationManager.removeUpdates(locationListener);
            }
            callback.onFailure("{\"code\":\"-3\", \"message\":\"获取经纬度失败\"}");
        }
    }

    /**
     * Results arrive as strings: onSuccess gets the coordinates JSON; onFailure gets a JSON object
     * with code and message, or exception text.
     */
    public interface LocationCallback {
        void onSuccess(String locationResult);

        void onFailure(String failureResult);
    }
}
