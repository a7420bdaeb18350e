/*
 * Chooses a camera preview size: an exact match for the requested dimensions, otherwise the
 * largest size by area.
 */
package com.telravo.facedetect.library.camera;

import android.hardware.Camera;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraUtils {
    private static SizeComparator sizeComparator = new SizeComparator();

    private static class SizeComparator implements Comparator<Camera.Size> {
        @Override
        public int compare(Camera.Size size1, Camera.Size size2) {
            // The arguments are reversed, so sorting puts the largest area first.
            return Integer.compare(size2.width * size2.height, size1.width * size1.height);
        }
    }

    public static Camera.Size findPreviewSize(List<Camera.Size> sizeList, int height, int width) {
        // Sorts the caller's list in place, so index 0 is the fallback: with no exact 1920x1080
        // among 1280x720 and 640x480, 1280x720 is returned.
        Collections.sort(sizeList, sizeComparator);
        int i = 0;
        for (Camera.Size s : sizeList) {
            if ((s.width == width) && (s.height == height)) {
                break;
            }
            i++;
        }
        if (i < sizeList.size()) {

        } else {
            i = 0;
        }
        return sizeList.get(i);
    }
}
