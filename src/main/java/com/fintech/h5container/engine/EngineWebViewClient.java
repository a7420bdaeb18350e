package com.fintech.h5container.engine;

import android.webkit.WebViewClient;

/**
 * The page client of the engine's WebView; the container's clients extend it.
 */
public class EngineWebViewClient extends WebViewClient {
    public EngineWebViewClient(SystemWebViewEngine parentEngine) {
    }
}
