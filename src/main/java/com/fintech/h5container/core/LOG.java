package com.fintech.h5container.core;

import com.fintech.h5container.utils.LogUtil;

/**
 * Log calls of the core, through {@link LogUtil}.
 */
public final class LOG {
    private LOG() {
    }

    public static void d(String tag, String msg) {
        LogUtil.debug(tag, msg);
    }

    public static void e(String tag, String msg) {
        LogUtil.error(tag, msg);
    }
}
