/*
 * Validates a channel request and answers the page through its CallbackContext. A null activity or
 * an empty action becomes an error whose JSON is {"message": reason}. Otherwise the subclass's
 * doAction runs with a Callback whose success and fail are forwarded to the context's success and
 * error.
 */
package com.fintech.h5container.channel;

import android.app.Activity;
import android.text.TextUtils;

import com.fintech.h5container.core.CallbackContext;
import com.fintech.h5container.core.LOG;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseChannelCallback implements ChannelCallback {
    @Override
    public void doChannel(Activity activity, final CallbackContext callbackContext, String action, String params) {

        // Without a context there is nowhere to send an error, so this case is only logged.
        if (callbackContext == null) {
            LOG.d("BaseChannelCallback", "callbackContext is null");
            return;
        }

        if (activity == null) {
            JSONObject data = new JSONObject();
            try {
                data.put("message", "activity is null");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callbackContext.error(data);
        } else if (TextUtils.isEmpty(action)) {
            JSONObject data = new JSONObject();
            try {
                data.put("message", "action is empty");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callbackContext.error(data);
        } else {
            // The anonymous Callback captures the final context, so doAction can still report
            // through it after this method has returned.
            doAction(activity, action, params, new Callback() {
                @Override
                public void success(JSONObject data) {
                    callbackContext.success(data);
                }

                @Override
                public void fail(JSONObject data) {
                    callbackContext.error(data);
                }
            });
        }
    }

    public abstract void doAction(Activity activity, String action, String params, Callback callback);

}
