package com.fintech.h5container.core;

import android.app.Activity;

/**
 * What a plugin gets from the screen that hosts it.
 */
public interface CordovaInterface {
    Activity getActivity();

    boolean hasPermission(String permission);

    /** Asks for the permissions; the answer reaches plugin.onRequestPermissionResult with requestCode. */
    void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions);
}
