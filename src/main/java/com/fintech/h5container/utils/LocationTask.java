/*
 * TimerTask that reports the last known device location to a LocationFetcher.LocationCallback as
 * JSON. Each run first notifies an optional PreRunCallback, then on API 23+ requires fine or
 * coarse location permission. It then reads cached fixes from the network and GPS providers and
 * reports the first usable one; it never requests fresh updates. Success sends
 * {"latitude":…,"longitude":…}; failures send code -2 for missing permission or -3 for no usable
 * fix or any error.
 */
package com.fintech.h5container.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 获取设备经纬度任务
 *
 */
public class LocationTask extends TimerTask {
    private final Context context;
    private final LocationFetcher.LocationCallback callback;
    private final LocationManager locationManager;
    private final String gpsProvider;
    private final String networkProvider;
    /**
     * May be null. run reads it once into a local, so a concurrent setPreRunCallback cannot change
     * it between the null check and the call.
     */
    private PreRunCallback startListener;

    public LocationTask(
            Context context,
            LocationManager locationManager,
            String gpsProvider,
            String networkProvider,
            LocationFetcher.LocationCallback callback
    ) {
        this.context = context;
        this.callback = callback;
        this.locationManager = locationManager;
        this.gpsProvider = gpsProvider;
        this.networkProvider = networkProvider;
    }

    /**
     * JSONObject.put throws for NaN or infinite doubles; that case is caught and reported as the
     * -3 failure.
     */
    private void sendLocation(Location location, LocationFetcher.LocationCallback callback) {
        if (callback != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("latitude", location.getLatitude());
                jsonObject.put("longitude", location.getLongitude());
                callback.onSuccess(jsonObject.toString());
            } catch (Exception e) {
                callback.onFailure("{\"code\":\"-3\", \"message\":\"获取经纬度失败\"}");
            }
        }
    }

    private void sendError(String error, LocationFetcher.LocationCallback callback) {
        if (callback != null) {
            callback.onFailure(error);
        }
    }

    public void setPreRunCallback(PreRunCallback callback) {
        this.startListener = callback;
    }

    @Override
    public void run() {
        try {
            PreRunCallback listener = startListener;
            if (listener != null) {
                listener.onPreRun();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Fails only when both permissions are denied; either one is enough to continue.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    String errorMsg = "{\"code\":\"-2\", \"message\":\"请打开GPS权限\"}";
                    sendError(errorMsg, callback);
                    return;
                }
            }
            @SuppressLint("MissingPermission")
            Location lastKnowLocation = gpsProvider == null ? null : locationManager.getLastKnownLocation(gpsProvider);
            @SuppressLint("MissingPermission")
            Location lastKnownLocationForNetWork = networkProvider == null ? null : locationManager.getLastKnownLocation(networkProvider);
            // The network fix is preferred. A fix with latitude or longitude exactly 0 counts as
            // unusable, so a point on the equator falls through to the GPS fix and then to the -3
            // error.
            if (lastKnownLocationForNetWork != null && lastKnownLocationForNetWork.getLatitude() != 0
                    && lastKnownLocationForNetWork.getLongitude() != 0) {
                sendLocation(lastKnownLocationForNetWork, callback);
            } else if (lastKnowLocation != null && lastKnowLocation.getLatitude() != 0
                    && lastKnowLocation.getLongitude() != 0) {
                sendLocation(lastKnowLocation, callback);
                LogUtil.info("LocationTimerTask", "lastKnowLocation:" + lastKnowLocation);
            } else {
                String errorMsg = "{\"code\":\"-3\", \"message\":\"获取经纬度失败\"}";
                sendError(errorMsg, callback);
            }
        } catch (Exception e) {
            // Any exception, such as a SecurityException from getLastKnownLocation, sends -3 and
            // also shows a long toast.
            sendError("{\"code\":\"-3\", \"message\":\"获取经纬度失败\"}", callback);
            // The Toast is shown from the main thread, so the timer thread does not wait in a loop.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context.getApplicationContext(), "确认系统定位是否打开并设置为精度定位和网络获取方式", Toast.LENGTH_LONG).show();
                }
            });
            LogUtil.error("LocationTimerTask", e.toString());
        }
    }

    /**
     * Called on the timer thread at the start of each run, before the permission check.
     */
    public interface PreRunCallback {
        void onPreRun();
    }
}
