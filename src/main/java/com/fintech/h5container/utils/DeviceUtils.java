/*
 * Picks size limits from the device model. getScreenSize and getMaxWidth each compare Build.MODEL
 * exactly against their own fixed list and return a smaller value on a match. The two lists are
 * separate, and a model can be on both, as "GT-I9500" is.
 */
package com.fintech.h5container.utils;

import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

public class DeviceUtils {

    /**
     * Each entry must equal Build.MODEL character for character, including case and spaces, so "SM
     * C7000" does not match "SM-C7000".
     */
    public static final String[] screenSizeModels = new String[]{
            "SM-A5000", "SM C7000", "SM C5010", "SM G6100", "GT-I9500", "SM G1650", "SM-J5008",
            "SM-A8000", "SCH-I959", "SM-J7008", "SM-N9009", "y7", "GN5001S", "REDMI NOTE 3",
            "REDMI NOTE 5A", "TIT-TL00", "R9 PLUSM A", "Y23L", "Y53", "Y75A" , "Y31",
            "Y66" , "Y66I A" , "Y51A" , "Y67L" , "Y51T L" , "Y51" , "Y79A"

    };

    /**
     * Returns the pair (1920, 1440) for a listed model and (2540, 1920) otherwise. The empty-list
     * branch gives the same default.
     */
    public static Pair<Integer, Integer> getScreenSize() {
        if (screenSizeModels.length == 0) {
            return new Pair<>(2540, 1920);
        }
        boolean is16_9 = false;
        for (String screenSizeModel : screenSizeModels) {
            if (TextUtils.equals(screenSizeModel, getModel())) {
                is16_9 = true;
                break;
            }
        }
        if (is16_9) {
            return new Pair<>(1920, 1440);
        } else {
            return new Pair<>(2540, 1920);
        }
    }


    public static final String[] maxWidthModels = new String[]{
            "SM-G7200", "M-W2015", "GT-I9500", "SM-A5000", "SM-J5008", "SCH-I959", "SM-N9009",
            "CHE1-CL10", "TAG-AL00", "TAG-TL00", "Y23L", "X5SL", "Y913", "A8-831", "C2016",
            "X008", "HM NOTE 1LTETD", "HM NOTE 1LTE", "HM 2A", "HM NOTE 1S", "HM 2", "REDMI NOTE 3"
    };

    /**
     * Returns 1920 for a model on maxWidthModels and Integer.MAX_VALUE for every other model.
     */
    public static int getMaxWidth() {
        if (maxWidthModels.length == 0) {
            return Integer.MAX_VALUE;
        }
        boolean hasMaxWidth = false;
        for (String screenSizeModel : maxWidthModels) {
            if (TextUtils.equals(screenSizeModel, getModel())) {
                hasMaxWidth = true;
                break;
            }
        }
        if (hasMaxWidth) {
            return 1920;
        } else {
            return Integer.MAX_VALUE;
        }
    }

    public static String getModel() {
        return Build.MODEL;
    }


}
