/*
 * Sends SDK log calls to Android's Log only while a global switch is on; null messages are
 * skipped.
 */
package com.gallarix.auditsdk.util;

import android.util.Log;

public class Logger {
    /**
     * Static flag shared by all callers; it is false until setEnabled(true), so logging is off by
     * default.
     */
    private static boolean enabled;

    public static void setEnabled(boolean b) {
        enabled = b;
    }

    public static void debug(String tag, String debug) {
        if (enabled && debug != null) {
            Log.d(tag, debug);
        }
    }

    public static void info(String tag, String info) {
        if (enabled && info != null) {
            Log.i(tag, info);
        }
    }

    public static void warn(String tag, String warning) {
        if (enabled && warning != null) {
            Log.w(tag, warning);
        }
    }

    public static void error(String tag, String error) {
        if (enabled && error != null) {
            Log.e(tag, error);
        }
    }
}
