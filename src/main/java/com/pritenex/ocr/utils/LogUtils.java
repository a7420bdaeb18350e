/*
 * Thin wrappers that send debug and error messages to Android's log under one shared tag.
 */
package com.pritenex.ocr.utils;

import android.util.Log;

public class LogUtils {
  private static final String TAG = "OcftFaceDetectDemo";

  public static void d(String message) {
    Log.d(TAG, message);
  }

  public static void e(String message) {
    Log.e(TAG, message);
  }
}
