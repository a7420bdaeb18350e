package com.gallarix.auditsdk.util;

public class ClassNames {

    /**
     * Returns the text after the last dot, e.g. "com.a.Foo" gives "Foo"; a name without a dot is
     * returned whole.
     */
    public static String simpleName(String canonicalName) {
        if (canonicalName == null) return null;
        int pkgLastDot = canonicalName.lastIndexOf(".");
        if (pkgLastDot == -1) {
            return canonicalName;
        } else {
            return canonicalName.substring(pkgLastDot + 1);
        }
    }

}
