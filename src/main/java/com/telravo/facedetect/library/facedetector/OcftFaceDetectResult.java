package com.telravo.facedetect.library.facedetector;

/**
 * 人脸检测结果
 *
 */
public class OcftFaceDetectResult {

    /** 基础静默图片帧 */
    public OcftFaceDetectFrame normalFrame;

    /** 张嘴静默图片帧 */
    public OcftFaceDetectFrame openMouthFrame;

    /** 点头静默图片帧 */
    public OcftFaceDetectFrame nodHeadFrame;

    /** 摇头静默图片帧 */
    public OcftFaceDetectFrame shakeHeadFrame;

    /** 眨眼静默图片帧 */
    public OcftFaceDetectFrame blinkEyeFrame;

}
