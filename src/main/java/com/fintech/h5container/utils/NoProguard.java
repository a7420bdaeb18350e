package com.fintech.h5container.utils;

/**
 * Marker: classes that implement it keep their names when the app is shrunk.
 */
public interface NoProguard {
}
