/*
 * Keeps one process-wide map from an activity request code to the plugin that launched that
 * screen, so the result can be routed back to it. Callers add a plugin before starting the screen,
 * look it up when the result arrives, then remove it.
 */
package com.fintech.h5container.utils;

import android.util.SparseArray;

import com.fintech.h5container.core.CordovaPlugin;

/**
 * The plugin that started a screen, by the screen's request code, so its result reaches it.
 */
public final class CordovaPluginHelper {
    private static final CordovaPluginHelper INSTANCE = new CordovaPluginHelper();
    /**
     * Keyed by int request code. Adding a second plugin under a code already in use replaces the
     * first.
     */
    private final SparseArray<CordovaPlugin> plugins = new SparseArray<>();

    public static CordovaPluginHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Every access is synchronized because SparseArray itself is not thread-safe.
     */
    public synchronized void addPlugin(int requestCode, CordovaPlugin plugin) {
        plugins.put(requestCode, plugin);
    }

    /**
     * Returns null when no plugin is registered for the code.
     */
    public synchronized CordovaPlugin getPlugin(int requestCode) {
        return plugins.get(requestCode);
    }

    public synchronized void removePlugin(int requestCode) {
        plugins.remove(requestCode);
    }

    public synchronized void clear() {
        plugins.clear();
    }
}
