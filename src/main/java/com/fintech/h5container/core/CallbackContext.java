/*
 * Every success and error overload wraps its message in a PluginResult with status OK or ERROR and
 * sends it through sendPluginResult. That method keeps the finished flag, which stops further
 * answers for this callback id once a result that does not keep the callback has gone.
 */
package com.fintech.h5container.core;

import org.json.JSONObject;

/**
 * Answers one call of a page, by its callback id. Once an answer that does not keep the callback
 * has gone, later answers are dropped.
 */
public class CallbackContext {
    private static final String TAG = "CallbackContext";

    private final String callbackId;
    private final CordovaWebView webView;
    private boolean finished;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public void sendPluginResult(PluginResult pluginResult) {
        // The check and the setting of finished share one lock, so two threads cannot both get a
        // final answer through.
        synchronized (this) {
            if (finished) {
                LOG.e(TAG, "Attempted to send a second callback for ID: " + callbackId);
                return;
            }
            // A result with keepCallback true leaves the context open. For example, two such
            // progress results and then success() all reach the page, and a fourth answer is only
            // logged.
            finished = !pluginResult.getKeepCallback();
        }
        // The send happens outside the lock, so the web view's work never holds this context's
        // monitor.
        webView.sendPluginResult(pluginResult, callbackId);
    }

    public void sendPluginResult(PluginResult pluginResult, boolean keepCallback) {
        // This overwrites the keep flag on the caller's own PluginResult object before sending it.
        pluginResult.setKeepCallback(keepCallback);
        sendPluginResult(pluginResult);
    }

    public void success(JSONObject message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void success(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void success(boolean message) {
        sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
    }

    public void error(JSONObject message) {
        sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
    }

    public void error(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
    }
}
