package com.fintech.h5container.listener;

/**
 * A page's loading, as the container's web view reports it.
 */
public interface PageLoadListener {
    void onPageStarted();

    void onPageFinished();

    /** A resource failed; the argument is its path. */
    void onReceivedErrorResource(String error);

    /** The page failed; the argument is its url. */
    void onReceivedErrorServer(String error);

    void onReceivedSslError();
}
