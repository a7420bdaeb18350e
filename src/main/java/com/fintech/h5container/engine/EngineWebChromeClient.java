package com.fintech.h5container.engine;

import android.webkit.WebChromeClient;

/**
 * The chrome client of the engine's WebView; the container's clients extend it.
 */
public class EngineWebChromeClient extends WebChromeClient {
    protected final SystemWebViewEngine parentEngine;

    public EngineWebChromeClient(SystemWebViewEngine parentEngine) {
        this.parentEngine = parentEngine;
    }
}
