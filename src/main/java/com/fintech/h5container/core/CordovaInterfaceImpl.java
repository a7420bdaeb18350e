package com.fintech.h5container.core;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import org.json.JSONException;

/**
 * The hosting screen's side of {@link CordovaInterface}. Each permission request gets a code of its
 * own, so that the answer goes back to the plugin that asked, with the plugin's own request code.
 */
public class CordovaInterfaceImpl implements CordovaInterface {
    private final Activity activity;
    private final SparseArray<Object[]> permissionRequests = new SparseArray<>();
    private int nextRequestCode = 1;

    public CordovaInterfaceImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public synchronized void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {
        int code = nextRequestCode++ & 0xffff;
        permissionRequests.put(code, new Object[]{plugin, requestCode});
        ActivityCompat.requestPermissions(activity, permissions, code);
    }

    /** Hands an Activity's permission result to the plugin that asked. */
    public void onRequestPermissionResult(int code, String[] permissions, int[] grantResults) {
        Object[] request;
        synchronized (this) {
            request = permissionRequests.get(code);
            permissionRequests.remove(code);
        }
        if (request == null) {
            return;
        }
        try {
            ((CordovaPlugin) request[0]).onRequestPermissionResult((Integer) request[1], permissions, grantResults);
        } catch (JSONException e) {
            LOG.e("CordovaInterfaceImpl", "onRequestPermissionResult: " + e);
        }
    }
}
