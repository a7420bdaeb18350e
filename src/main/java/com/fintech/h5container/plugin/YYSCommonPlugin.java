/*
 * Serves general H5-to-native calls: each action's callback is saved in CallbackContainer along
 * with keepArray before dispatch. foreBackground registers a single ForegroundMonitor listener
 * that sends "fore" or "back" to the newest callback as kept-open results. callNuxLog forwards a
 * log line to NuxLogger at error or info level. onDestroy removes the saved callbacks and the
 * foreground listener, which ties their lifetime to this plugin.
 */
package com.fintech.h5container.plugin;

import android.text.TextUtils;

import com.fintech.h5container.api.CallbackContainer;
import com.fintech.h5container.core.CallbackContext;
import com.fintech.h5container.core.CordovaArgs;
import com.fintech.h5container.core.CordovaPlugin;
import com.fintech.h5container.core.PluginResult;
import com.fintech.h5container.lifecycle.ForegroundMonitor;
import com.fintech.h5container.utils.LogUtil;
import com.fintech.h5container.utils.NuxLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5调用原生方法的通用接口
 */
public class YYSCommonPlugin extends CordovaPlugin {

    /**
     * Action names passed with every saved callback and reused in onDestroy to remove saved
     * callbacks.
     */
    private String[] keepArray = { "nativeCallJs" };
    private CallbackContext foreBackCallback;
    private ForegroundMonitor.ForegroundListener callBack;

    /**
     * Keeping the callback lets the same JS callback receive every later fore/back event instead
     * of being closed after the first; a null callback is skipped.
     */
    private void sendKeepSuccessMessage(CallbackContext callbackContext, String result) {
        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, result);
        pluginResult.setKeepCallback(true);
        if (callbackContext != null) {
            callbackContext.sendPluginResult(pluginResult);
        }
    }

    @Override
    public boolean execute(String action, CordovaArgs args,
                           CallbackContext callbackContext) throws JSONException {
        mCallbackContext = callbackContext;

        // Runs for every action, before any branch, with the action name and keepArray.
        CallbackContainer.INSTANCE.saveCallback(action, this.keepArray, callbackContext);
        if ("nativeCallJs".equals(action)) {
            LogUtil.error("YYSCommonPlugin", "execute(YYSCommonPlugin.java:32)" + args.get(0), null);
            // nativeCallJs only logs its argument and returns without replying to the callback.
            return true;
        } else if ("foreBackground".equals(action)) {
            // Each foreBackground call points the listener at the newest callback; the listener
            // object is created once and that same instance is passed to addListener on every
            // call.
            foreBackCallback = callbackContext;
            if (callBack == null) {
                callBack = new ForegroundMonitor.ForegroundListener() {
                    @Override
                    public void onForeground() {
                        sendKeepSuccessMessage(foreBackCallback, "fore");
                    }
                    @Override
                    public void onBackground() {
                        sendKeepSuccessMessage(foreBackCallback, "back");
                    }
                };
            }
            ForegroundMonitor.getInstance().addListener(callBack);
        } else if ("callNuxLog".equals(action)) {
            try {
                JSONObject params = args.getJSONObject(0);
                String logLevel = params.optString("logLevel");
                String tag = params.optString("tag");
                String logText = params.optString("logText");
                // The class is looked up by name, so when it is absent the result is a local error
                // log instead of a crash; level "error" goes to error, and anything else,
                // including a missing level, goes to info.
                Class clsNuxH5 = Class.forName("com.fintech.nuxlog.api.NuxH5");
                if (TextUtils.equals(logLevel, "error")) {
                    NuxLogger.INSTANCE.error(tag, clsNuxH5, logText);
                } else {
                    NuxLogger.INSTANCE.info(tag, clsNuxH5, logText);
                }
            } catch (ClassNotFoundException e) {
                LogUtil.error("nuxLog::print log from h5~", e.toString());
            }
        }

        // Every action, including the ones handled above, also reaches the base execute, and its
        // return value is returned.
        return super.execute(action, args, callbackContext);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.error("YYSCommonPlugin", "onDestroy(YYSCommonPlugin.java:42)" + this.keepArray);
        // Clears the callbacks saved under keepArray's action names before the listener is
        // removed.
        CallbackContainer.INSTANCE.removeCallbackContext(this.keepArray);
        if (callBack != null) {
            ForegroundMonitor.getInstance().removeListener(callBack);
        }
    }

}
