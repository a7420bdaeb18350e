/*
 * Reads app and device facts: a dp-to-pixel conversion, the app name and package, the OS release,
 * the H5 version, time and cert-verification flag from ConfigStore, and the installed version
 * code. Every method is static and the class keeps no state; several of them return fixed fallback
 * values when a value is missing or a lookup throws.
 */
package com.fintech.h5container.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import com.fintech.h5container.R;

public class AppInfoUtils {

    /**
     * Converts density independent pixels to actual screen pixels.
     *
     * @param dp The value in dp.
     * @return The converted value [px].
     */
    @SuppressWarnings({"WeakerAccess", "unused"})
    public static int dpToPx(final Context context, final float dp) {
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Adding 0.5 before the cast rounds to the nearest pixel instead of truncating; 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * metrics.density + 0.5f);
    }

    public static String getAppName(Context context) {
        String appName = context.getResources().getString(R.string.app_name);
        return null == appName ? "loan" : appName;
    }

    public static String getPackageNameOrDefault(Context context) {
        String packageName = context.getPackageName();
        return null == packageName ? "com.fintech.h5container" : packageName;
    }

    public static String getOsVersion(Context context) {
        try {
            return Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getH5Version(Context context) {
        try {
            // Passes "101" as ConfigStore's default for H5CONTAINER_VERSION; "1.0.0" is returned
            // only if the lookup throws.
            return ConfigStore.getInstance(context).getString(context, "H5CONTAINER_VERSION", "101");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "1.0.0";
    }

    public static boolean isVerifyCertEnabled(Context context) {
        // There is no try here, so an exception from ConfigStore reaches the caller.
        return ConfigStore.getInstance(context).getBoolean(context, "VERIFY_CERT");
    }

    public static String getH5Time(Context context) {
        try {
            // Passes the literal text "NULL" as ConfigStore's default, while an exception yields a
            // real null reference.
            return ConfigStore.getInstance(context).getString(context,"H5CONTAINER_TIME", "NULL");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int getVersionCode(Context context) {
        int versioncode = 0;
        try {
            PackageInfo packageInfo
                    = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Looks up this app's own package; if that lookup fails, 0 is returned.
            versioncode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }

        return versioncode;
    }
}
