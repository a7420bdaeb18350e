package com.fintech.h5container.core;

import android.webkit.JavascriptInterface;

import org.json.JSONException;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds a page's call's plugin by service name, creates it on first use from its class name, and
 * runs the action on the main thread. The page reaches it as the script object {@link #JS_NAME}:
 * {@code YYSBridge.exec(service, action, callbackId, argsJson)}.
 */
public class PluginManager {
    public static final String JS_NAME = "YYSBridge";
    private static final String TAG = "PluginManager";

    private final CordovaWebView webView;
    private final CordovaInterface cordova;
    private final Map<String, PluginEntry> entries = new LinkedHashMap<>();
    private final Map<String, CordovaPlugin> plugins = new HashMap<>();

    public PluginManager(CordovaWebView webView, CordovaInterface cordova, List<PluginEntry> pluginEntries) {
        this.webView = webView;
        this.cordova = cordova;
        if (pluginEntries != null) {
            // A later entry of the same service replaces an earlier one.
            for (PluginEntry entry : pluginEntries) {
                entries.put(entry.service, entry);
            }
        }
    }

    /** The plugin of a service, or null when none is registered or its class can't be made. */
    public synchronized CordovaPlugin getPlugin(String service) {
        CordovaPlugin plugin = plugins.get(service);
        PluginEntry entry = entries.get(service);
        if (plugin == null && entry != null) {
            try {
                plugin = (CordovaPlugin) Class.forName(entry.pluginClass).getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                LOG.e(TAG, "can't create plugin " + entry.pluginClass + ": " + e);
                return null;
            }
            plugin.cordova = cordova;
            plugin.webView = webView;
            plugins.put(service, plugin);
        }
        return plugin;
    }

    @JavascriptInterface
    public void exec(final String service, final String action, final String callbackId, final String rawArgs) {
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                execNow(service, action, callbackId, rawArgs);
            }
        });
    }

    private void execNow(String service, String action, String callbackId, String rawArgs) {
        CallbackContext callbackContext = new CallbackContext(callbackId, webView);
        CordovaPlugin plugin = getPlugin(service);
        if (plugin == null) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION));
            return;
        }
        try {
            if (!plugin.execute(action, rawArgs == null ? "[]" : rawArgs, callbackContext)) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
            }
        } catch (JSONException e) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION, e.getMessage()));
        } catch (RuntimeException e) {
            LOG.e(TAG, service + "." + action + " failed: " + e);
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.toString()));
        }
    }

    public synchronized void onDestroy() {
        for (CordovaPlugin plugin : plugins.values()) {
            plugin.onDestroy();
        }
        plugins.clear();
    }
}
