package com.fintech.h5container.listener;

/**
 * Progress and title of a page.
 */
public interface WebChromeListener {
    void onProgressChanged(int progress);

    void onReceivedTitle(String title);
}
