/*
 * Detects device system traits that affect the status bar icon tone: an Android preview build, or
 * a system version read from the ro.miui.ui.version.name property.
 */
package com.fintech.h5container.utils;

import android.os.Build;

import java.lang.reflect.Method;

/**
 * Which system the device runs, for the status bar's icon tone.
 */
public final class RomUtils {
    private RomUtils() {
    }

    /** A preview release of Android. */
    public static boolean isPreviewMode() {
        // PREVIEW_SDK_INT is 0 on release builds and non-zero on preview builds.
        return Build.VERSION.PREVIEW_SDK_INT != 0;
    }

    public static boolean isMiui() {
        return !miuiVersion().isEmpty();
    }

    public static boolean isMiuiV6() {
        // Each version check is an exact string match, so a value such as "V10" matches none of V6
        // to V9 while isMiui is still true.
        return "V6".equals(miuiVersion());
    }

    public static boolean isMiuiV7() {
        return "V7".equals(miuiVersion());
    }

    public static boolean isMiuiV8() {
        return "V8".equals(miuiVersion());
    }

    public static boolean isMiuiV9() {
        return "V9".equals(miuiVersion());
    }

    private static String miuiVersion() {
        try {
            // SystemProperties is not public API, so it is reached by reflection. get(key,
            // default) returns "" when the property is unset.
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class);
            return (String) get.invoke(null, "ro.miui.ui.version.name", "");
        } catch (Exception e) {
            return "";
        }
    }
}
