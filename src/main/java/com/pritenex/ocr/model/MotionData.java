/*
 * Holds the liveness-check motion settings as static, process-wide state and turns them into the
 * list of motions to perform. The setters update the flags and the two custom motions. getMotions
 * then reads the flags in a fixed order: custom motions first, then one random motion, then two
 * random motions. A custom motion is only stored if its id appears in MOTION_TYPE_ARRAY.
 */
package com.pritenex.ocr.model;

import com.telravo.facedetect.library.common.OcftFaceConstants.MotionType;

import java.util.ArrayList;
import java.util.Collections;

public class MotionData {
    /**
     * MOTION_NAME_ARRAY gives a display name for the type at the same index, so the two arrays
     * must keep the same order and length.
     */
    public static final int[] MOTION_TYPE_ARRAY =
            new int[]{MotionType.BLINK_EYE, MotionType.OPEN_MOUTH, MotionType.SHAKE_HEAD, MotionType.NOD_HEAD};
    public static final String[] MOTION_NAME_ARRAY =
            new String[]{"眨眼", "张嘴", "摇头", "点头"};
    // 是否使用1个随机动作
    private static boolean useOneRandomMotion = true;
    // 是否使用2个随机动作
    private static boolean useTwoRandomMotion = false;
    // 是否使用自定义动作
    private static boolean useCustomMotion = false;
    // 第一个动作
    private static int firstMotion = MOTION_TYPE_ARRAY[0];
    // 第二个动作
    private static int secondMotion = MOTION_TYPE_ARRAY[0];

    /**
     * Returns a new list on each call. Custom mode adds firstMotion then secondMotion, which may
     * be equal because both default to MOTION_TYPE_ARRAY[0]. Otherwise the candidates are shuffled
     * and the first one or two are taken, so two random motions are always distinct. If the
     * one-random and two-random flags are both true, one-random wins. If all three flags are
     * false, the list is empty.
     */
    public static ArrayList<Integer> getMotions() {
        ArrayList<Integer> motions = new ArrayList<>();
        if (MotionData.isUseCustomMotion()) {
            motions.add(MotionData.getFirstMotion());
            motions.add(MotionData.getSecondMotion());
        } else {
            ArrayList<Integer> motionArrayList = new ArrayList<>();
            for (int motionType : MOTION_TYPE_ARRAY) {
                // Any type equal to 1001 is left out of random draws. Two-random mode needs at
                // least two candidates to remain.
                if (motionType != 1001) {
                    motionArrayList.add(motionType);
                }
            }
            Collections.shuffle(motionArrayList);
            if (MotionData.isUseOneRandomMotion()) {
                motions.add(motionArrayList.get(0));
            } else if (MotionData.isUseTwoRandomMotion()) {
                motions.add(motionArrayList.get(0));
                motions.add(motionArrayList.get(1));
            }
        }
        return motions;
    }

    public static void setUseOneRandomMotion(boolean enable) {
        useOneRandomMotion = enable;
    }

    public static boolean isUseOneRandomMotion() {
        return useOneRandomMotion;
    }

    public static void setUseTwoRandomMotion(boolean enable) {
        useTwoRandomMotion = enable;
    }

    public static boolean isUseTwoRandomMotion() {
        return useTwoRandomMotion;
    }

    public static void setUseCustomMotion(boolean enable) {
        useCustomMotion = enable;
    }

    public static boolean isUseCustomMotion() {
        return useCustomMotion;
    }

    /**
     * An id not found in MOTION_TYPE_ARRAY is ignored without error, and the previous firstMotion
     * stays in place.
     */
    public static void setFirstMotion(int motion) {
        boolean isAvailableMotion = false;
        for (int motionType : MOTION_TYPE_ARRAY) {
            if (motionType == motion) {
                isAvailableMotion = true;
                break;
            }
        }
        if (isAvailableMotion) {
            firstMotion = motion;
        }
    }

    public static int getFirstMotion() {
        return firstMotion;
    }

    /**
     * Uses the same membership check as setFirstMotion, so an unknown id leaves secondMotion
     * unchanged.
     */
    public static void setSecondMotion(int motion) {
        boolean isAvailableMotion = false;
        for (int motionType : MOTION_TYPE_ARRAY) {
            if (motionType == motion) {
                isAvailableMotion = true;
                break;
            }
        }
        if (isAvailableMotion) {
            secondMotion = motion;
        }
    }

    public static int getSecondMotion() {
        return secondMotion;
    }
}
