/*
 * The operations the container screen needs from its web view: visibility, listener binding to an
 * engine, user-agent extension, history navigation, loading and reloading, and clearing child
 * views.
 */
package com.fintech.h5container.webview;

import com.fintech.h5container.core.CordovaWebViewEngine;
import com.fintech.h5container.listener.PageLoadListener;
import com.fintech.h5container.listener.WebChromeListener;

/**
 * What the container screen does with its web view.
 */
public interface WebViewController {
    void applyVisibility(int visibility);

    void bindChromeListener(WebChromeListener listener, CordovaWebViewEngine engine);

    void bindPageListener(PageLoadListener listener, CordovaWebViewEngine engine);

    /**
     * Per its name, this adds to the existing user agent string rather than replacing it.
     */
    void appendUserAgent(String customInfo);

    /**
     * Checked before goBackPage to decide whether the back action stays inside the page history.
     */
    boolean hasHistory();

    void goBackPage();

    void loadPage(String url);

    void clearChildViews();

    void reloadPage();

    String getLoadUrl();
}
