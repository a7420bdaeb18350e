/*
 * Null-safe string tests: null counts as empty and as blank.
 */
package com.fintech.h5container.utils;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    /** Empty, or white space only. */
    public static boolean isBlank(String text) {
        // trim strips characters up to U+0020, so "\t \n" is blank while "" and null are too.
        return text == null || text.trim().isEmpty();
    }
}
