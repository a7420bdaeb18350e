/*
 * Writes a bitmap to a file as a JPEG at quality 95 and decodes one back from a file's path. When
 * saving, a null bitmap, a failed compress and an I/O error all come back as false, and the I/O
 * error is also logged.
 */
package com.pritenex.ocr.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ImageStoreUtils {
    private ImageStoreUtils() {
    }

    /** Writes bitmap to file as a JPEG; false when it can't. */
    public static boolean saveBitmap(Bitmap bitmap, File file) {
        if (bitmap == null) {
            return false;
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                return bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            } finally {
                // A failing close turns even a successful compress into false through the catch.
                out.close();
            }
        } catch (IOException e) {
            LogUtils.e("ImageStoreUtils | saveBitmap, " + e);
            return false;
        }
    }

    public static Bitmap loadBitmap(File file) {
        return BitmapFactory.decodeFile(file.getPath());
    }
}
