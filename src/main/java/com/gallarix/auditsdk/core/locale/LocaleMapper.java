/*
 * Maps seven supported language tags to Locale constants and falls back to the device's default
 * locale for any other tag.
 */
package com.gallarix.auditsdk.core.locale;

import android.os.Build;
import android.os.LocaleList;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LocaleMapper {
    /**
     * Keys are matched exactly and case-sensitively, so "zh-cn" gets the default locale.
     */
    private static Map<String, Locale> localeMap = new HashMap<String, Locale>(7) {{
        put("en-HK", Locale.ENGLISH);
        put("zh-CN", Locale.SIMPLIFIED_CHINESE);
        put("zh-HK", Locale.TRADITIONAL_CHINESE);
        put("fr", Locale.FRANCE);
        put("de", Locale.GERMANY);
        put("it", Locale.ITALY);
        put("ja", Locale.JAPAN);
    }};

    public static boolean isSupportedLanguage(String language) {
        if (language == null || language.isEmpty()) {
            return false;
        }
        return localeMap.containsKey(language);
    }

    public static Locale toLocaleOrDefault(String language) {
        if (!isSupportedLanguage(language)) {
            // Null, empty and unknown tags all end up here.
            return getDefaultLocale();
        }
        return localeMap.get(language);
    }

    public static Locale getDefaultLocale() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 this is the first entry of the default LocaleList, which
            // LocaleHelper.wrapContextWithLanguage may have replaced.
            return LocaleList.getDefault().get(0);
        } else {
            return Locale.getDefault();
        }
    }
}
