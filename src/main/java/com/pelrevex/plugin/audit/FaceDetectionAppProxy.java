/*
 * Application hook for the plugin whose onCreate does nothing.
 */
package com.pelrevex.plugin.audit;

import android.app.Application;

import io.dcloud.weex.AppHookProxy;

public class FaceDetectionAppProxy implements AppHookProxy {

    String TAG = "TestModule";

    @Override
    public void onCreate(Application application) {

    }
}
