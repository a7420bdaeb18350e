package com.gallarix.auditsdk.core.lbs;

/**
 * Which location provider the SDK uses: the platform's, or the Baidu location SDK.
 */
public enum LocProviderType {
    SYSTEM,
    BAIDU;

    public static boolean isBaiduProvider(LocProviderType type) {
        return type == BAIDU;
    }
}
