package com.fintech.h5container.fetchface.path;

import android.content.Context;

import java.io.File;

/**
 * Where a capture screen saves its picture: the app's own files, so no storage permission is needed.
 */
public final class CapturePathProvider {
    private CapturePathProvider() {
    }

    public static String getDefaultPath(Context context) {
        File folder = new File(context.getFilesDir(), "capture");
        folder.mkdirs();
        return new File(folder, "capture.jpg").getPath();
    }
}
