/*
 * Static logging facade over android.util.Log, gated by one shared debug flag. The flag defaults
 * to false, so nothing is logged until setDebug(true) is called. The single-argument methods use
 * the fixed TAG, and the two-argument ones take a caller-supplied tag.
 */
package com.pingan.reai.face.utils;

import android.util.Log;

public class RePaFaceLogger {

    public static final String TAG = "PaFace Detector";
    public static boolean debug;

    /**
     * Throws so the class is only ever used through its static methods.
     */
    public RePaFaceLogger(){
        throw new UnsupportedOperationException();
    }

    public static void setDebug(boolean debug) {
        RePaFaceLogger.debug = debug;
    }

    public static void v(String msg) {
        if(debug){
            Log.v(TAG, msg);
        }
    }

    public static void d(String msg) {
        if(debug) {
            Log.d(TAG, msg);
        }
    }

    public static void i(String msg) {
        if(debug) {
            Log.i(TAG, msg);
        }
    }

    /**
     * Logs at debug level, the same as d.
     */
    public static void log(String msg) {
        if(debug) {
            Log.d(TAG, msg);
        }
    }

    public static void v(String tag, String msg) {
        if(debug){
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if(debug) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if(debug) {
            Log.i(tag, msg);
        }
    }

    public static void log(String tag, String msg) {
        if(debug) {
            Log.d(tag,msg);
        }
    }

    /**
     * Error messages are gated by the debug flag too, so they are also silent while debug is off.
     */
    public static void error(String msg) {
        if(debug) {
            Log.e(TAG, msg);
        }
    }

    public static void error(String tag, String msg) {
        if(debug) {
            Log.e(tag, msg);
        }
    }

}
