package com.fintech.h5container.core;

import android.view.View;

import java.util.List;

/**
 * The page view of the container with its plugins.
 */
public interface CordovaWebView {
    void init(CordovaInterface cordova, List<PluginEntry> pluginEntries, CordovaPreferences preferences);

    boolean isInitialized();

    View getView();

    CordovaWebViewEngine getEngine();

    void loadUrlIntoView(String url, boolean recreatePlugins);

    /** Sends an answer to the page's callback. */
    void sendPluginResult(PluginResult result, String callbackId);

    /** Ends the plugins and the view. */
    void handleDestroy();
}
