/*
 * Drives a platform WebView for the container. init stores the owning view and its key client,
 * turns on scripts and DOM storage, and adds the plugin manager as the page's script object named
 * by PluginManager.JS_NAME. Loading, the view and destroying pass straight to the WebView, and
 * scripts are run on the main thread.
 */
package com.fintech.h5container.engine;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebSettings;

import com.fintech.h5container.core.CordovaInterface;
import com.fintech.h5container.core.CordovaWebView;
import com.fintech.h5container.core.CordovaWebViewEngine;
import com.fintech.h5container.core.PluginManager;

/**
 * The engine over the platform WebView: scripts on, the bridge object added, results run as script.
 */
public class SystemWebViewEngine implements CordovaWebViewEngine {
    protected final SystemWebView webView;
    protected CordovaWebView parentWebView;
    Client client;

    public SystemWebViewEngine(SystemWebView webView) {
        this.webView = webView;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public void init(CordovaWebView parentWebView, CordovaInterface cordova, Client client, PluginManager pluginManager) {
        this.parentWebView = parentWebView;
        this.client = client;
        webView.init(this, cordova);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // The object is visible only to pages loaded after this call, so init has to come before
        // the first loadUrl.
        webView.addJavascriptInterface(pluginManager, PluginManager.JS_NAME);
    }

    @Override
    public CordovaWebView getCordovaWebView() {
        return parentWebView;
    }

    @Override
    public View getView() {
        return webView;
    }

    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public void evaluateJavascript(final String script) {
        // Plugin results may come from any thread, but WebView calls belong on the main thread, so
        // calls from other threads post the script to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            webView.evaluateJavascript(script, null);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(script, null);
                }
            });
        }
    }

    @Override
    public void destroy() {
        webView.destroy();
    }
}
