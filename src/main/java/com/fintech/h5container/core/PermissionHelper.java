package com.fintech.h5container.core;

/**
 * Permission checks and requests of a plugin, through the screen that hosts it.
 */
public final class PermissionHelper {
    private PermissionHelper() {
    }

    public static boolean hasPermission(CordovaPlugin plugin, String permission) {
        return plugin.cordova.hasPermission(permission);
    }

    public static void requestPermissions(CordovaPlugin plugin, int requestCode, String[] permissions) {
        plugin.cordova.requestPermissions(plugin, requestCode, permissions);
    }
}
