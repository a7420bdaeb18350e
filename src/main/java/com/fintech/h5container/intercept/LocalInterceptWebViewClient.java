/*
 * Serves JavaScript requests marked with local_intercept from the app's assets instead of the
 * network, and leaves every other request to EngineWebViewClient.
 */
package com.fintech.h5container.intercept;

import android.content.Context;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.fintech.h5container.core.LOG;
import com.fintech.h5container.engine.EngineWebViewClient;
import com.fintech.h5container.engine.SystemWebViewEngine;

import java.io.IOException;
import java.io.InputStream;

public class LocalInterceptWebViewClient extends EngineWebViewClient {
    private final String tag =  this.getClass().getSimpleName();

    public LocalInterceptWebViewClient(SystemWebViewEngine parentEngine) {
        super(parentEngine);
    }

    /**
     * 从 assets 中读取本地 js 文件，读取失败时返回 null
     */
    private WebResourceResponse loadLocalAsset(String url, Context context) {
        try {
            InputStream is = context.getResources().getAssets().open(url);
            return new WebResourceResponse("text/javascript", "UTF-8", is);
        } catch (IOException e) {
            LOG.e(tag, e.toString());
            return null;
        }
    }


    /**
     * The asset path is the text after local_intercept plus one separator character, with a
     * leading www swapped for yys_h5container. For example, .../local_intercept/www/js/a.js is
     * tried first as yys_h5container/js/a.js and then as www/js/a.js. If both are missing the
     * result is null, so the WebView loads the URL itself.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        Context context = view.getContext();

        // Both tests must pass; an unmarked .js URL or a marked non-.js URL falls through to
        // super.
        if (url.endsWith(".js") && url.contains("local_intercept")) {
            String oriUrl = url.substring(url.indexOf("local_intercept") + "local_intercept".length() + 1, url.length());
            String assetPath = oriUrl;
            if (oriUrl.startsWith("www")) {
                assetPath = "yys_h5container" + oriUrl.substring(3);
            }
            WebResourceResponse response = loadLocalAsset(assetPath, context);

            //映射后的路径未找到时，按原路径加载
            if (null == response) {
                return loadLocalAsset(oriUrl, context);
            }

            return response;
        }

        return super.shouldInterceptRequest(view, url);
    }

}
