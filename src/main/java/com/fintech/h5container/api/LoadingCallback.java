package com.fintech.h5container.api;

import android.widget.LinearLayout;

/**
 * The host's hook on a container page's loading.
 */
public interface LoadingCallback {
    /** The page started; loadingView is the container's loading view. */
    void onPageStarted(LinearLayout loadingView);

    void onPageFinish();
}
