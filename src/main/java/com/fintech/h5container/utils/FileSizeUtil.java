/*
 * Measures a base64 string in bytes or kilobytes, counting the encoded text itself rather than the
 * data it decodes to.
 */
package com.fintech.h5container.utils;

public class FileSizeUtil {
    /**
     *
     * @param size 需要转换的大小 (bytes)
     * @param toUnit -1 B, -2 KB; any other value returns bytes
     * @return float
     */
    private static float convertSize(long size, int toUnit) {
        double fileSize;
        if (toUnit == -1) {
            fileSize = size * 1.0;
        } else {
            double bytes = size * 1.0;
            if (toUnit != -2) {
                return (float) bytes;
            }
            // Only -2 reaches this line: 3072 bytes becomes 3072 / 1024.0 = 3.0 KB.
            fileSize = bytes / 1024.0;
        }
        return (float) fileSize;
    }

    public static float get64Size(String base64, int toUnit) {
        // Base64 characters are ASCII, so each one counts as one byte.
        long size = base64.getBytes().length;
        LogUtil.debug("FileSizeUtil", "get64Size(FileSizeUtil.java:22)base64--!" + size);
        return convertSize(size, toUnit);
    }
}
