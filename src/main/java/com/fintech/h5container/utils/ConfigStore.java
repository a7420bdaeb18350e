/*
 * Reads the container's config once, through ConfigXmlParser, and keeps its preferences in one
 * process-wide instance. Values are looked up by key with a fallback.
 */
package com.fintech.h5container.utils;

import android.content.Context;

import com.fintech.h5container.core.ConfigXmlParser;
import com.fintech.h5container.core.CordovaPreferences;

/**
 * The settings of the container's config (its preferences), read once.
 */
public final class ConfigStore {
    private static ConfigStore instance;
    private final CordovaPreferences preferences;

    private ConfigStore(Context context) {
        preferences = new ConfigXmlParser().parse(context).getPreferences();
    }

    /**
     * Synchronized so two threads can't both build the store. Only the first caller's context is
     * used, and only its application context is kept, so the singleton never holds on to an
     * Activity.
     */
    public static synchronized ConfigStore getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigStore(context.getApplicationContext());
        }
        return instance;
    }

    public String getString(Context context, String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public boolean getBoolean(Context context, String key) {
        // A missing key reads as "false". parseBoolean is true only for "true" in any case, so
        // "yes" or "1" give false.
        return Boolean.parseBoolean(preferences.getString(key, "false"));
    }
}
