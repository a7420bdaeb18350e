/*
 * Callback that WebLoaderBridge forwards URLs to; WebActivity implements it.
 */
package com.gallarix.auditsdk.web;

public interface UrlLoader {
    void load(String url);
}
