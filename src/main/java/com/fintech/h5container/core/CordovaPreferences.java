package com.fintech.h5container.core;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The preferences of the container's config (names match in any case).
 */
public class CordovaPreferences {
    private final Map<String, String> prefs = new HashMap<>();

    public void set(String name, String value) {
        prefs.put(name.toLowerCase(Locale.ENGLISH), value);
    }

    public boolean contains(String name) {
        return prefs.containsKey(name.toLowerCase(Locale.ENGLISH));
    }

    public String getString(String name, String defaultValue) {
        String value = prefs.get(name.toLowerCase(Locale.ENGLISH));
        return value != null ? value : defaultValue;
    }

    /** Decimal, or hex as 0x..., as colours are written (0xFF000000 fits an int). */
    public int getInteger(String name, int defaultValue) {
        String value = prefs.get(name.toLowerCase(Locale.ENGLISH));
        if (value == null) {
            return defaultValue;
        }
        try {
            return (int) (long) Long.decode(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
