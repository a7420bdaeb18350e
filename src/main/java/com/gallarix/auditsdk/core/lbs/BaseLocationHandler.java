/*
 * Shared base of the location handlers: it holds the callback, the last fix, the timeout and the
 * LocationManager. A subclass blocks a request in waitForNotify while its listener thread calls
 * notifyWaiters on the same private lock once a fix arrives. checkPermission combines a provider
 * probe, the runtime permission check and the app-op state.
 */
package com.gallarix.auditsdk.core.lbs;

import android.Manifest.permission;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import com.gallarix.auditsdk.util.Logger;

import java.util.Objects;

public abstract class BaseLocationHandler implements LocationProvider {
    protected LocationCallback callback;
    // 上次定位的位置
    protected LocationInfo lastLocation;
    /**
     * This is the runtime subclass's simple name, for example "SystemLocationHandler", so log
     * lines name the concrete handler.
     */
    protected final String tag = this.getClass().getSimpleName();
    private final Object lock = new Object();
    protected long timeoutMillis = 5000L;
    protected long intervalMillis = 2500L;
    protected final LocationManager locationManager;

    public BaseLocationHandler(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public void setCallback(LocationCallback callback) {
        this.callback = Objects.requireNonNull(callback, "callback is null");
    }

    /**
     * Object.wait needs the monitor, hence the synchronized block. The method returns on notify,
     * after timeoutMillis, or on interrupt; an interrupt's exception is printed and the method
     * returns normally. A timeout of 0 waits until notified.
     */
    protected void waitForNotify(long timeoutMillis) {
        synchronized (lock) {
            try {
                lock.wait(timeoutMillis);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
        }
    }

    protected void notifyWaiters() {
        synchronized (lock) {
            // notifyAll wakes every thread waiting on the lock, not just one.
            lock.notifyAll();
        }
    }

    /**
     * 定位开关是否开启（GPS或网络定位可用）
     */
    @Override
    public boolean isLocationButtonEnabled() {
        boolean enabled = false;
        // True if either the GPS or the network provider is enabled; the passive provider is not
        // considered.
        if (LocationUtil.isGpsProviderEnabled(locationManager) || LocationUtil.isNetworkProviderEnabled(locationManager)) {
            enabled = true;
        }
        Logger.info(tag, "isLocationButtonEnabled=" + enabled);
        return enabled;
    }

    /**
     * 定位权限、定位开关是否开启
     */
    @Override
    public boolean checkPermission(Context context) {
        try {
            // Called only to probe for a SecurityException from the LocationManager; its result is
            // discarded.
            isLocationButtonEnabled();
        } catch (SecurityException se) {
            se.printStackTrace();
            Logger.info(tag, "isPermissionGranted=false,SecurityException ");
            return false;
        }
        // Only fine location is checked, so an app holding only coarse location fails here.
        int result = context.checkPermission(permission.ACCESS_FINE_LOCATION, Process.myPid(), Process.myUid());
        Logger.info(tag, "context.checkPermission,result:" + result);
        if (result != PackageManager.PERMISSION_GRANTED) {
            Logger.info(tag, "isPermissionGranted=false,standard check");
            return false;
        }
        // permission check okay
        // check up if op is allowed
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            AppOpsManager opsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            String op = null;
            // permissionToOp exists only from API 23. On API 19 to 22, op stays null and the
            // method returns true once the runtime check has passed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                op = AppOpsManager.permissionToOp(permission.ACCESS_FINE_LOCATION);
            }
            if (TextUtils.isEmpty(op)) {
                Logger.info(tag, "isPermissionGranted=true,op is empty");
                return true;
            }
            result = opsManager.checkOpNoThrow(op, Process.myUid(), context.getPackageName());
            Logger.info(tag, "opsManager.checkOpNoThrow,result:" + result);
            // MODE_FOREGROUND also passes, so an app allowed location only in the foreground is
            // reported as granted.
            if (result != AppOpsManager.MODE_ALLOWED && result != AppOpsManager.MODE_FOREGROUND) {
                Logger.info(tag, "isPermissionGranted=false,checkOpNoThrow");
                return false;
            }
        }
        Logger.info(tag, "isPermissionGranted=true,final true");
        return true;
    }
}
