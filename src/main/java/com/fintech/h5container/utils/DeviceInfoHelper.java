package com.fintech.h5container.utils;

import android.content.Context;

/**
 * What the basic-message action tells a page of the device.
 */
public final class DeviceInfoHelper {
    private static final DeviceInfoHelper INSTANCE = new DeviceInfoHelper();

    public static DeviceInfoHelper getInstance(Context context) {
        return INSTANCE;
    }

    public String getSystemName() {
        return "Android";
    }
}
