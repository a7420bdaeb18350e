package com.pritenex.ocr.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;

import com.telravo.facedetect.library.facedetector.OcftFaceDetectFrame;

import java.io.ByteArrayOutputStream;

/**
 * The pictures of a detected frame: the whole frame upright, and the face cut out of it.
 */
public final class BitmapUtil {
    private BitmapUtil() {
    }

    /** The frame's NV21 image, turned upright by its orientation. */
    public static Bitmap decodeFrame(OcftFaceDetectFrame frame) {
        byte[] nv21 = frame.imageFrame != null ? frame.imageFrame : frame.frame;
        if (nv21 == null) {
            return null;
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        new YuvImage(nv21, ImageFormat.NV21, frame.frameWidth, frame.frameHeight, null)
                .compressToJpeg(new Rect(0, 0, frame.frameWidth, frame.frameHeight), 95, jpeg);
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
        if (bitmap == null || frame.frameOri == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(frame.frameOri);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The face's rectangle of the upright frame, kept inside it. */
    public static Bitmap scaleFrame(OcftFaceDetectFrame frame, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int x = Math.max(0, Math.min(frame.rectX, bitmap.getWidth() - 1));
        int y = Math.max(0, Math.min(frame.rectY, bitmap.getHeight() - 1));
        int w = Math.max(1, Math.min(frame.rectW, bitmap.getWidth() - x));
        int h = Math.max(1, Math.min(frame.rectH, bitmap.getHeight() - y));
        return Bitmap.createBitmap(bitmap, x, y, w, h);
    }
}
