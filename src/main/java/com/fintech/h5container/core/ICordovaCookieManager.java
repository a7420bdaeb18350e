/*
 * Cookie operations by URL: enable, set, read, clear all, flush.
 */
package com.fintech.h5container.core;

public interface ICordovaCookieManager {
    void setCookiesEnabled(boolean accept);

    void setCookie(String url, String value);

    String getCookie(String url);

    void clearCookies();

    void flush();
}
