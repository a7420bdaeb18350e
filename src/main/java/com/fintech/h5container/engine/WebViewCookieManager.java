/*
 * Adapts the platform CookieManager singleton to the container's cookie interface. The constructor
 * allows file-scheme cookies and, from Lollipop on, third-party cookies for the given WebView.
 * Every other method passes straight through to the process-wide manager, so its effects reach all
 * WebViews.
 */
package com.fintech.h5container.engine;

import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.fintech.h5container.core.ICordovaCookieManager;

class WebViewCookieManager implements ICordovaCookieManager {

    protected final WebView webView;
    private final CookieManager cookieManager;

    public WebViewCookieManager(WebView webView) {
        this.webView = webView;

        cookieManager = CookieManager.getInstance();

        CookieManager.setAcceptFileSchemeCookies(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.setAcceptThirdPartyCookies(webView, true);
        }
    }

    @Override
    public void clearCookies() {
        cookieManager.removeAllCookie();
    }

    @Override
    public void flush() {
        // CookieManager.flush exists only from API 21. Below that level the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        }
    }

    @Override
    public String getCookie(String url) {
        return cookieManager.getCookie(url);
    }

    @Override
    public void setCookie(String url, String value) {
        cookieManager.setCookie(url, value);
    }

    @Override
    public void setCookiesEnabled(boolean accept) {
        cookieManager.setAcceptCookie(accept);
    }
}
