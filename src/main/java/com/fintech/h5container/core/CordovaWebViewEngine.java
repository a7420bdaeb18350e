package com.fintech.h5container.core;

import android.view.KeyEvent;
import android.view.View;

/**
 * The web view behind a {@link CordovaWebView}.
 */
public interface CordovaWebViewEngine {
    void init(CordovaWebView parentWebView, CordovaInterface cordova, Client client, PluginManager pluginManager);

    CordovaWebView getCordovaWebView();

    View getView();

    void loadUrl(String url);

    /** Runs a script in the page, on the main thread. */
    void evaluateJavascript(String script);

    void destroy();

    /** The view of an engine. */
    interface EngineView {
        CordovaWebView getCordovaWebView();
    }

    /** What the engine asks its owner. */
    interface Client {
        /** Returns null to leave the key to the view. */
        Boolean onDispatchKeyEvent(KeyEvent event);
    }
}
