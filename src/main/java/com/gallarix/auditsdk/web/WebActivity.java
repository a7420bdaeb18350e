/*
 * While alive, this activity is the bridge's registered loader, and it loads each URL it gets into
 * its WebView on the UI thread.
 */
package com.gallarix.auditsdk.web;

import android.os.Bundle;
import android.webkit.WebView;

import com.fintech.h5container.activity.ContainerActivity;

public class WebActivity extends ContainerActivity implements UrlLoader {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebLoaderBridge.INSTANCE.setLoader(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unsets only if this instance is still registered, so a newer activity's registration
        // survives.
        WebLoaderBridge.INSTANCE.clearLoader(this);
    }

    @Override
    public void load(String url) {
        final String targetUrl = url;
        // load may be called from any thread, but the WebView must be used on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null or non-WebView result is skipped and the URL is dropped.
                if (getSystemWebView() instanceof WebView) {
                    ((WebView)getSystemWebView()).loadUrl(targetUrl);
                }
            }
        });
    }
}
