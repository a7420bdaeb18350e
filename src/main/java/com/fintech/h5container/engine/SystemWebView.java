/*
 * A WebView tied to its engine. init stores the engine and the Cordova interface, installs
 * engine-backed clients where none were set, and removes a few named JavaScript interfaces. Key
 * events go first to the engine's client, which may decide them, and only a null answer falls
 * through to normal WebView handling. The client setters are overridden so the fields always hold
 * the last client installed, which is what lets init keep clients set earlier.
 */
package com.fintech.h5container.engine;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fintech.h5container.core.CordovaInterface;
import com.fintech.h5container.core.CordovaWebView;
import com.fintech.h5container.core.CordovaWebViewEngine;

/**
 * WebView that installs the engine's clients and hands key events to the engine.
 */
public class SystemWebView extends WebView implements CordovaWebViewEngine.EngineView {

    EngineWebChromeClient chromeClient;
    private EngineWebViewClient webViewClient;

    private SystemWebViewEngine engine;
    private CordovaInterface cordova;

    public SystemWebView(Context context) {
        this(context, null);
    }

    public SystemWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Clients set before init, for example by a subclass, are kept. Only the missing ones get
     * defaults bound to viewEngine.
     */
    void init(SystemWebViewEngine viewEngine, CordovaInterface cdv) {

        cordova = cdv;
        engine = viewEngine;

        if (webViewClient == null) {
            setWebViewClient(new EngineWebViewClient(viewEngine));
        }

        if (chromeClient == null) {
            setWebChromeClient(new EngineWebChromeClient(viewEngine));
        }

        removeJavaBridges();
    }

    public void removeJavaBridges() {
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
        removeJavascriptInterface("searchBoxJavaBridge_");
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Requires init to have run first, because engine is null until then. A null answer means
        // the engine client left the event alone.
        Boolean ret = engine.client.onDispatchKeyEvent(event);
        if (ret != null) {
            return ret;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public CordovaWebView getCordovaWebView() {
        // Returns null before init.
        return engine != null ? engine.getCordovaWebView() : null;
    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // The cast means only EngineWebChromeClient or a subclass may be passed in. Any other
        // client throws ClassCastException before the platform setter is reached.
        this.chromeClient = (EngineWebChromeClient) client;
        super.setWebChromeClient(client);
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        // Same rule as the chrome client: anything other than an EngineWebViewClient fails the
        // cast.
        this.webViewClient = (EngineWebViewClient) client;
        super.setWebViewClient(client);
    }

}
