/*
 * Thin wrapper over android.util.Log in which every level is gated by AppConfig.DEBUG, so all
 * calls do nothing in a non-debug build. Each method logs under the tag "LogUtil" when the given
 * tag is null or empty.
 */
package com.fintech.h5container.utils;

import android.text.TextUtils;
import android.util.Log;

import com.fintech.h5container.constant.AppConfig;

/**
 * 日志.
 *
 */
public final class LogUtil  {
	/**
	 * All the per-level flags copy the same constant. Giving one level its own value would switch
	 * that level independently of the others.
	 */
	private static final boolean verboseEnabled = AppConfig.DEBUG;
	private static final boolean debugEnabled = AppConfig.DEBUG;
	private static final boolean infoEnabled = AppConfig.DEBUG;
	private static final boolean warnEnabled = AppConfig.DEBUG;
	private static final boolean errorEnabled = AppConfig.DEBUG;
	public static final boolean enabled = AppConfig.DEBUG;

	/**
	 * Uses the tag "LogUtil" and goes through the same debugEnabled gate.
	 */
	public static void debug(String text) {
		debug("LogUtil", text);
	}

	public static void verbose(String tag, String msg) {
		if (verboseEnabled) {
			// TextUtils.isEmpty is true for both null and "", so info(null, "x") logs "x" under
			// "LogUtil".
			Log.v(TextUtils.isEmpty(tag) ? "LogUtil" : tag,
					msg);
		}
	}

	/**
	 * The Throwable overloads hand tr to Log, which appends its stack trace to the message.
	 */
	public static void verbose(String tag, String msg, Throwable tr) {
		if (verboseEnabled) {
			Log.v(TextUtils.isEmpty(tag) ? "LogUtil" : tag,
					msg, tr);
		}
	}

	public static void debug(String tag, String msg) {
		if (debugEnabled) {
			Log.d(TextUtils.isEmpty(tag) ? "LogUtil" : tag,
					msg);
		}
	}

	public static void debug(String tag, String msg, Throwable tr) {
		if (debugEnabled) {
			Log.d(TextUtils.isEmpty(tag) ? "LogUtil" : tag,
					msg, tr);
		}
	}

	public static void info(String tag, String msg) {
		if (infoEnabled) {
			Log.i(TextUtils.isEmpty(tag) ? "LogUtil" : tag,
					msg);
		}
	}

	public static void info(String tag, String msg, Throwable tr) {
		if (infoEnabled) {
			Log.i(TextUtils.isEmpty(tag) ? "LogUtil" : tag,
					msg, tr);
		}
	}

	public static void warn(String tag, String msg) {
		if (warnEnabled) {
			Log.w(TextUtils.isEmpty(tag) ? "LogUtil" : tag,
					msg);
		}
	}

	public static void warn(String tag, String msg, Throwable tr) {
		if (warnEnabled) {
			Log.w(TextUtils.isEmpty(tag) ? "LogUtil" : tag,
					msg, tr);
		}
	}

	public static void error(String tag, String msg) {
		if (errorEnabled) {
			Log.e(TextUtils.isEmpty(tag) ? "LogUtil" : tag,
					msg);
		}
	}

	public static void error(String tag, String msg, Throwable tr) {
		if (errorEnabled) {
			Log.e(TextUtils.isEmpty(tag) ? "LogUtil" : tag,
					msg, tr);
		}
	}
}
