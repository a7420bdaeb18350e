package com.fintech.h5container.channel;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

/**
 * A host's channel that starts a screen; that screen's result is the page's answer.
 */
public interface ChannelResult {
    void doChannel(Activity activity, String action, String params);

    JSONObject convertResult(Intent intent);
}
