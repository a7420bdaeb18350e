/*
 * Validates like the other channel bases, then opens a screen for a result. The subclass's
 * doAction builds the Intent, which gets the action as an "action" extra and is launched with
 * request code 1000; failed checks are only logged.
 */
package com.fintech.h5container.channel;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.fintech.h5container.utils.LogUtil;

public abstract class BaseChannelResult implements ChannelResult {
    @Override
    public void doChannel(Activity activity, String action, String params) {

        String msg = "";

        if (activity == null) {
            msg = "activity is null";
        } else if (TextUtils.isEmpty(action)) {
            msg = "action is empty";
        } else {
            Intent intent = doAction(activity, action, params);
            intent.putExtra("action", action);
            activity.startActivityForResult(intent, 1000);
            return;
        }

        LogUtil.error("message", msg);
    }

    protected abstract Intent doAction(Activity activity, String action, String params);

}
