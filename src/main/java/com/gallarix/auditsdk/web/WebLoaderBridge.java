/*
 * Single shared holder of one UrlLoader; URL requests go to it, or are dropped when none is set.
 */
package com.gallarix.auditsdk.web;

public enum WebLoaderBridge {
    INSTANCE;

    private UrlLoader loader;

    public void loadUrl(String url) {
        // Read once so the null check and the call use the same loader.
        UrlLoader current = this.loader;
        if (current != null) {
            current.load(url);
        }
    }

    public void setLoader(UrlLoader loader) {
        this.loader = loader;
    }

    public void clearLoader(UrlLoader loader) {
        if (this.loader == loader) {
            this.loader = null;
        }
    }
}
