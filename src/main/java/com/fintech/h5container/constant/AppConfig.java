package com.fintech.h5container.constant;

import uni.UNIE901D82.BuildConfig;

/**
 * Build switches of the container.
 */
public final class AppConfig {
    /** Gates all logging of {@link com.fintech.h5container.utils.LogUtil}. */
    public static final boolean DEBUG = BuildConfig.DEBUG;

    private AppConfig() {
    }
}
