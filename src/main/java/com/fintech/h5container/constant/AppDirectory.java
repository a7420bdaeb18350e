package com.fintech.h5container.constant;

import android.content.Context;

import com.fintech.h5container.utils.FileStorage;

import java.io.File;

/**
 * Where the container keeps its files: folders end with a separator, as callers append names.
 */
public final class AppDirectory {
    private AppDirectory() {
    }

    public static String getDirectory(Context context) {
        return getRootPath(context);
    }

    public static String getRootPath(Context context) {
        return FileStorage.getFilesDirPath(context) + File.separator;
    }

    /** The guide image of the card screen. */
    public static String getBitmapPath(Context context) {
        return getRootPath(context) + "yys_card_guide.jpg";
    }

    /** The capture button image of the card screen. */
    public static String getBtnPath(Context context) {
        return getRootPath(context) + "yys_card_button.png";
    }
}
