package com.fintech.h5container.engine;

import android.webkit.WebChromeClient;

/**
 * The chrome client of the engine's WebView; the container's clients extend it.
 */
public class EngineWebChromeClient extends WebChromeClient {
    public EngineWebChromeClient(SystemWebViewEngine parentEngine) {
    }
}
