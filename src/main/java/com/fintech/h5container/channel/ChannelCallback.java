package com.fintech.h5container.channel;

import android.app.Activity;

import com.fintech.h5container.core.CallbackContext;

/**
 * A host's channel that answers the page through its callback.
 */
public interface ChannelCallback {
    void doChannel(Activity activity, CallbackContext callbackContext, String action, String params);
}
