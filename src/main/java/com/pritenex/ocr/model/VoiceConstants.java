/*
 * Holds fixed Chinese prompt texts for face-detection guidance, with one constant for each
 * detection state or requested motion.
 */
package com.pritenex.ocr.model;

/**
 * Every field is a static final String initialised from a literal, so Java inlines the value into
 * each class that uses it. Those classes must be recompiled for a changed text to take effect.
 */
public class VoiceConstants {
    // 疑似攻击，活体检测不通过
    public static final String ATTACK = "疑似攻击，活体检测不通过";
    // 摇头
    public static final String SHAKE_HEAD = "请缓慢摇头";
    // 点头
    public static final String NOD_HEAD = "请缓慢点头";
    // 眨眼
    public static final String BLINK_EYE = "请缓慢眨眼";
    // 张嘴
    public static final String OPEN_MOUTH = "请缓慢张嘴";
    // 正脸朝向摄像头
    public static final String DETECTION_FORWARD = "请正对摄像头";
    // 非真人
    public static final String DETECTION_UNLIVE = "请真人识别";
    // 脸部过小，手机拿近一点
    public static final String DETECTION_FAR = "手机拿近一点";
    // 脸部过大，手机拿远一点
    public static final String DETECTION_NEAR = "手机拿远一点";
    // 光线太亮，请调整
    public static final String DETECTION_BRIGHT = "光线太亮，请调整";
    // 光线太暗，请调整
    public static final String DETECTION_DARK = "光线太暗，请调整";
    // 图像模糊，请调整
    public static final String DETECTION_BLURNESS = "图像模糊，请调整";
    // 超时
    public static final String TIME_OUT = "操作超时";
    // 检测到多人脸，请保持单人脸
    public static final String DETECT_MULTI_FACE = "请保持单人脸";
    // 保持姿势不动
    public static final String KEEP_POSE = "请保持姿势不变";
    // 向左转头
    public static final String LEFT_HEAD = "向左转头";
    // 向右转头
    public static final String RIGHT_HEAD = "向右转头";
    // 抬头
    public static final String UPPER_HEAD = "请稍微抬头";
    // 低头
    public static final String LOWER_HEAD = "请稍微低头";
    // 手机未竖直，请拿起手机
    public static final String GRAVITY_ILLEGAL = "请拿起手机，保持屏幕竖直";
}
