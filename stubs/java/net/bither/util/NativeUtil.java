// Stand-in for the JPEG compression library net.bither.util (a JNI wrapper of libjpeg, not served):
// the three calls the app makes, doing the compression with Android's Bitmap API instead of libjpeg.
package net.bither.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class NativeUtil {

    /** Writes bitmap to path as a JPEG of at most maxKB KB. */
    public static void compressBitmap(Bitmap bitmap, String path, int maxKB) {
        directCompress(bitmap, path, maxKB * 1024);
    }

    /** The picture at path as a JPEG of at most maxKB KB. */
    public static byte[] compressBitmap(String path, int maxKB) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            throw new IllegalArgumentException("not a picture: " + path);
        }
        return compress(bitmap, maxKB * 1024L);
    }

    /** Writes bitmap to path as a JPEG of at most maxBytes bytes; without a bitmap nothing is written. */
    public static void directCompress(Bitmap bitmap, String path, int maxBytes) {
        if (bitmap == null) {
            throw new IllegalArgumentException("no picture for " + path);
        }
        byte[] jpeg = compress(bitmap, maxBytes);
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(jpeg);
        } catch (IOException e) {
            throw new IllegalStateException("can't write " + path, e);
        }
    }

    /** Lowers the JPEG quality, then the size, until the picture fits. */
    private static byte[] compress(Bitmap bitmap, long maxBytes) {
        Bitmap current = bitmap;
        while (true) {
            for (int quality = 95; quality >= 15; quality -= 10) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                current.compress(Bitmap.CompressFormat.JPEG, quality, out);
                if (out.size() <= maxBytes || current.getWidth() <= 16) {
                    return out.toByteArray();
                }
            }
            current = Bitmap.createScaledBitmap(current, current.getWidth() / 2, Math.max(1, current.getHeight() / 2), true);
        }
    }
}
