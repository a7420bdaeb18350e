/*
 * Validates the activity and action before handing a fire-and-forget channel request to the
 * subclass's doAction; a failed check is only logged, and nothing is reported back to the caller.
 */
package com.fintech.h5container.channel;

import android.app.Activity;
import android.text.TextUtils;

import com.fintech.h5container.utils.LogUtil;

public abstract class BaseChannelAction implements ChannelAction {
    @Override
    public void doChannel(Activity activity, String action, String params) {

        String msg = "";

        if (activity == null) {
            msg = "activity is null";
        } else if (TextUtils.isEmpty(action)) {
            msg = "action is empty";
        } else {
            doAction(activity, action, params);
            return;
        }

        LogUtil.error("message", msg);
    }

    public abstract void doAction(Activity activity, String action, String params);

}
