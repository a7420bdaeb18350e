/*
 * The SystemWebView used as the container's page view, with WebViewController operations as thin
 * wrappers over WebView calls. bindChromeListener and bindPageListener each install an
 * engine-backed client subclass. That subclass first runs its superclass handling and then
 * forwards progress, title, load and error events to the given listener, which may be null. The
 * inherited setters record the new client, so binding before the engine's init keeps it from being
 * replaced by defaults. SSL errors are decided by the certificate check.
 */
package com.fintech.h5container.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fintech.h5container.LoanSdk;
import com.fintech.h5container.core.CordovaWebViewEngine;
import com.fintech.h5container.engine.EngineWebChromeClient;
import com.fintech.h5container.engine.SystemWebView;
import com.fintech.h5container.engine.SystemWebViewEngine;
import com.fintech.h5container.intercept.LocalInterceptWebViewClient;
import com.fintech.h5container.listener.PageLoadListener;
import com.fintech.h5container.listener.WebChromeListener;
import com.fintech.h5container.utils.CertUtils;
import com.fintech.h5container.utils.LogUtil;

public class NormalWebView extends SystemWebView implements WebViewController {

    /**
     * Keeps a reference to the anonymous client built in bindChromeListener. setWebChromeClient
     * also stores it in the inherited field.
     */
    private EngineWebChromeClient chromeClient2;

    public NormalWebView(Context context) {
        super(context);
    }

    @Override
    public void applyVisibility(int visibility) {
        // Only the three View visibility constants are applied. Any other int is logged and
        // ignored.
        if (visibility == View.VISIBLE || visibility == View.INVISIBLE || visibility == View.GONE) {
            setVisibility(visibility);
        } else {
            LogUtil.debug("sdh", "wrong illegal state of view visibility");
        }
    }

    @Override
    public void bindChromeListener(final WebChromeListener listener,
                                   CordovaWebViewEngine engine) {
        // engine must be a SystemWebViewEngine, or the cast throws.
        chromeClient2 = new EngineWebChromeClient((SystemWebViewEngine) engine) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // super runs first so the engine client's own progress handling happens before the
                // listener sees the value.
                super.onProgressChanged(view, newProgress);
                if (listener != null) {
                    listener.onProgressChanged(newProgress);
                }
                LogUtil.debug("sdh", "onProgressChanged(NormalWebView.java:116)");
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (listener != null) {
                    listener.onReceivedTitle(title);
                }
                LogUtil.debug("sdh", "onReceivedTitle(NormalWebView.java:125)" + title);

            }
        };
        setWebChromeClient(chromeClient2);
    }

    @Override
    public void bindPageListener(final PageLoadListener listener, CordovaWebViewEngine engine) {
        // Each override calls super first, so the handling in LocalInterceptWebViewClient runs
        // before the listener is told.
        setWebViewClient(new LocalInterceptWebViewClient((SystemWebViewEngine) engine) {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (listener != null) {
                    listener.onPageFinished();
                }
                LogUtil.debug("sdh", "onPageFinished(NormalWebView.java:66)");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (listener != null) {
                    listener.onPageStarted();
                }
                LogUtil.debug("sdh", "onPageStarted(NormalWebView.java:56)");

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // This older callback hands the full failing URL to onReceivedErrorServer.
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (listener != null) {
                    listener.onReceivedErrorServer(failingUrl);
                }
                LogUtil.warn("sdh", "onReceivedError(NormalWebView.java:75)");
            }


            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (listener != null) {
                    listener.onReceivedErrorResource(request.getUrl().getPath());
                }
                if (error != null) {
                    LogUtil.warn("sdh", "onReceivedError(NormalWebView.java:84)" + error.toString());
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                try {
                    // getStatusCode is read only on API 21 and up. Any exception is printed and
                    // swallowed so the warning below still logs.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        if (errorResponse != null) {
                            LogUtil.debug("sdh", "onReceivedHttpError: " + errorResponse.getStatusCode());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LogUtil.warn("sdh", "onReceivedHttpError(NormalWebView.java:93)");
            }


            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Checked whatever the debug switch says: an invalid certificate never loads.
                if (!CertUtils.isCertificateValid(error.getCertificate())) {
                    LogUtil.warn("sdh", "onReceivedSslErrorcancel" + error);
                    handler.cancel();
                } else {
                    // The load continues only when the certificate check passes, even though the
                    // platform reported an SSL error.
                    handler.proceed();
                }
                // The listener is told of every SSL error, whether the load was cancelled or
                // allowed.
                if (listener != null) {
                    listener.onReceivedSslError();
                }
                LogUtil.warn("sdh", "onReceivedSslError(NormalWebView.java:102)");

            }
        });
    }

    @Override
    public void appendUserAgent(String customInfo) {
        // customInfo is concatenated with no separator, and each call appends again. For example,
        // "... Mobile" plus " App/1" gives "... Mobile App/1", so callers must add their own
        // leading space.
        WebSettings webSettings = getSettings();
        String oldAgent = webSettings.getUserAgentString();
        oldAgent += customInfo;
        getSettings().setUserAgentString(oldAgent);
    }

    @Override
    public boolean hasHistory() {
        return canGoBack();
    }

    @Override
    public void goBackPage() {
        goBack();
    }

    @Override
    public void loadPage(String url) {
        loadUrl(url);
    }

    @Override
    public void clearChildViews() {
        removeAllViews();
    }

    @Override
    public void reloadPage() {
        reload();
    }

    /**
     * True when the SDK debug switch is off.
     */
    public boolean isSslCheckEnabled() {
        return !LoanSdk.getInstance().getDebugSwitch();
    }

    @Override
    public String getLoadUrl() {
        return getUrl();
    }

    /**
     * mode is a WebSettings cache constant, such as WebSettings.LOAD_NO_CACHE. It applies to this
     * view's settings only.
     */
    public void setCacheMode(int mode) {
        if (getSettings() != null) {
            getSettings().setCacheMode(mode);
        }
    }
}
