package com.fintech.h5container.api;

/**
 * Tells the host that a container screen closed.
 */
public interface CustomCallback {
    void closeContainerSDK();
}
