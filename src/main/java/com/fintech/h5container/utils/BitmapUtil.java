/*
 * Static helpers that save bitmaps as JPEG files, recycle them, and decode image files, whole or
 * sampled down to a pixel limit.
 */
package com.fintech.h5container.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class BitmapUtil {
    private BitmapUtil() {
    }

    /** Writes bitmap as a JPEG at path, making its folder; a null bitmap writes nothing. */
    public static void save(Bitmap bitmap, String path) {
        save(bitmap, path, 100);
    }

    public static void save(Bitmap bitmap, String path, int quality) {
        if (bitmap == null) {
            return;
        }
        File file = new File(path);
        // A bare file name has no parent, so folders are made only when the path has them.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try {
            // The stream is closed in finally even if compress throws; an IOException from opening
            // or closing is logged, not thrown.
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            LogUtil.error("BitmapUtil", "can't save " + path, e);
        }
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    public static Bitmap loadImage(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** Decodes path sampled down to at most maxPixels pixels. */
    public static Bitmap loadImage(String path, int maxPixels, BitmapFactory.Options options) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        BitmapFactory.Options decode = options != null ? options : new BitmapFactory.Options();
        // The caller's options are reused, with only inSampleSize reset, so their other fields
        // still apply to the decode.
        decode.inSampleSize = 1;
        // Sample sizes double until the decoded area fits: 4000x3000 is 12,000,000 pixels, and
        // with maxPixels 2,000,000 the steps 1 (12M) and 2 (3M) are too large, so 4 (750,000)
        // gives a 1000x750 image. Long arithmetic keeps width times height from overflowing int.
        while ((long) bounds.outWidth * bounds.outHeight / ((long) decode.inSampleSize * decode.inSampleSize) > maxPixels) {
            decode.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(path, decode);
    }
}
