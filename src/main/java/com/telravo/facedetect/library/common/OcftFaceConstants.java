/*
 * Holds the integer codes the face detector reports, in separate ranges per group: motions 1001 to
 * 1006, environment tips 2001 to 2022, interrupts 3001 to 3004 and failures 301 to 303. The
 * *ToString methods turn a code back into its constant name by scanning a group's public int
 * fields with reflection. When no field matches they fall back to the decimal number, so an
 * unknown code still prints.
 */
package com.telravo.facedetect.library.common;

import java.lang.reflect.Field;

public class OcftFaceConstants {
    public final static class MotionType {
        public static final int NORMAL = 1001;       // 正常
        public static final int OPEN_MOUTH = 1002;   // 张嘴
        public static final int BLINK_EYE = 1003;    //眨眼
        public static final int SHAKE_HEAD = 1004;   //摇头
        public static final int NOD_HEAD = 1005;     //点头
        public static final int AURORA = 1006;       //环绕

        private MotionType() {
            // Throwing keeps the group from being instantiated, even through reflection; the class
            // only carries constants.
            throw new UnsupportedOperationException();
        }
    }

    public static String motionTypeToString(int motionType) {
        return nameOf(MotionType.class, motionType);
    }

    /** The name of the constant of group that has value, or the value itself. */
    private static String nameOf(Class<?> group, int value) {
        // getFields returns only public fields, which every constant here is, and the first field
        // whose value equals the code gives the name: 1003 gives "BLINK_EYE" and 999 gives "999".
        for (Field field : group.getFields()) {
            try {
                // getInt(null) reads a static field without an instance, and the type check skips
                // any field that is not an int.
                if (field.getType() == int.class && field.getInt(null) == value) {
                    return field.getName();
                }
            } catch (IllegalAccessException e) {
                // An unreadable field ends the scan, and the number is returned as is.
                break;
            }
        }
        return String.valueOf(value);
    }

    public final static class EnvironmentalTips {

        public static final int NORMAL = 2001;//正常
        public static final int NO_FACE = 2002;//未检测到人脸
        public static final int MULTI_FACE = 2003;//检测到多个人脸
        public static final int FACE_NO_CENTER = 2004;//人脸不在中心区域
        public static final int FACE_YAW_LEFT = 2005;//左偏角过大
        public static final int FACE_YAW_RIGHT = 2006;//右偏角过大
        public static final int FACE_ROLL_LEFT = 2007;//逆时针旋转过大
        public static final int FACE_ROLL_RIGHT = 2008;//顺时针旋转过大
        public static final int FACE_PITCH_UP = 2009;//仰角过大
        public static final int FACE_PITCH_DOWN = 2010;//俯角过大
        public static final int TOO_DARK = 2011;//图像太暗
        public static final int TOO_BRIGHT = 2012;//图像太亮
        public static final int TOO_FUZZY = 2013;//图像模糊
        public static final int TOO_CLOSE = 2014;//人脸占比太大
        public static final int TOO_FAR = 2015;//人脸占比太小
        public static final int MOUTH_OPEN_ERROR = 2016;//张嘴
        public static final int EYE_CLOSE_ERROR = 2017;//闭眼
        public static final int COVER_EYE = 2018;//眼睛被遮挡
        public static final int COVER_MOUTH = 2019;//嘴巴被遮挡
        public static final int COVER_FACE = 2020;//面部被遮挡
        public static final int GRAVITY_POSE_ERROR = 2021;//姿势角度不正确 Y轴方向的头部旋转
        public static final int RETURN_TO_CENTER = 2022;//需回到屏幕中心区域

        private EnvironmentalTips() {
            throw new UnsupportedOperationException();
        }
    }

    public static String tipCodeToString(int tipCode) {
        return nameOf(EnvironmentalTips.class, tipCode);
    }

    public final static class InterruptType {
        public static final int SILENT_ERROR = 3001;//静默错误
        public static final int AURORA_ERROR = 3002;//环绕错误
        public static final int TRACKING_ERROR = 3003;//跟踪算法错误
        public static final int ACTION_ERROR = 3004;//动作错误

        private InterruptType() {
            throw new UnsupportedOperationException();
        }
    }

    public static class FailedType {
        public static final int CAMERA_AUTH_FAIL = 301;
        public static final int SDK_FAIL = 302;
        public static final int SDK_AUTH_EXPIRED = 303;
    }

    public static String errorCodeToString(int errorCode) {
        String name = nameOf(InterruptType.class, errorCode);
        // nameOf signals no match by returning the bare number, so that result means InterruptType
        // lacks the code and FailedType is tried next: 3003 gives "TRACKING_ERROR", 302 gives
        // "SDK_FAIL", and 42 stays "42".
        return name.equals(String.valueOf(errorCode)) ? nameOf(FailedType.class, errorCode) : name;
    }
}
