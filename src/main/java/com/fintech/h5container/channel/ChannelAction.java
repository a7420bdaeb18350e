package com.fintech.h5container.channel;

import android.app.Activity;

/**
 * A host's channel that the page starts and that answers nothing.
 */
public interface ChannelAction {
    void doChannel(Activity activity, String action, String params);
}
