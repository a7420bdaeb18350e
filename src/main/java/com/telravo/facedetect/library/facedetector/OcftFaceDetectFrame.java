/*
 * Holds the data of one detected face frame as public, mutable fields: its box, face count, head
 * angles, image quality, landmarks, tracking id, liveness scores and the image itself. The
 * detector wraps each non-null library frame from a finished detection in one of these, and
 * OcftFaceDetectResult carries up to five of them.
 */
package com.telravo.facedetect.library.facedetector;

import com.pingan.reai.face.entity.RePaFaceDetectFrame;

/**
 * 人脸图片帧
 *
 */
public class OcftFaceDetectFrame {

    /** 矩形框x坐标 */
    public int rectX;

    /** 矩形框y坐标 */
    public int rectY;

    /** 矩形框宽度 */
    public int rectW;

    /** 矩形框高度 */
    public int rectH;

    /** 人脸个数 */
    public int  faceNum;

    /** 水平偏转角度 */
    public float yaw;

    /** 俯仰角度 */
    public float pitch;

    /** 翻转角度 */
    public float roll;

    /** 模糊度 */
    public float blurness;

    /** 亮度 */
    public float brightness;

    /** 图像宽度 */
    public int frameWidth;

    /** 图像高度 */
    public int frameHeight;

    /** 图像方向 */
    public int frameOri;

    /** 特征点置信度 */
    public float landmarkScore;

    /** 特征点坐标 */
    public float[] landmarkPosition;

    /** 跟踪ID */
    public int trackingId;

    /** 活体分数 */
    public float liveScore;

    /** 光照活体分 */
    public float lightLiveScore;

    /** 检测到的人脸图像 */
    public byte[] frame;

    /** 图像数据 */
    public byte[] imageFrame;

    /** Base64编码的人脸图片 */
    public String imageBase64;

    /** 检测到的人脸图像的摘要 */
    public String imageDigest;

    /**
     * Copies every field from the library frame. The arrays are assigned by reference, so
     * landmarkPosition, frame and imageFrame are shared with the source, and a change through
     * either object shows in the other. Being protected, it can only be called from this package
     * or from a subclass.
     */
    protected OcftFaceDetectFrame(RePaFaceDetectFrame paFaceDetectFrame) {
        rectX = paFaceDetectFrame.rectX;
        rectY = paFaceDetectFrame.rectY;
        rectW = paFaceDetectFrame.rectW;
        rectH = paFaceDetectFrame.rectH;
        faceNum = paFaceDetectFrame.faceNum;
        yaw = paFaceDetectFrame.yaw;
        pitch = paFaceDetectFrame.pitch;
        roll = paFaceDetectFrame.roll;
        blurness = paFaceDetectFrame.blurness;
        brightness = paFaceDetectFrame.brightness;
        frameWidth = paFaceDetectFrame.frameWidth;
        frameHeight = paFaceDetectFrame.frameHeight;
        frameOri = paFaceDetectFrame.frameOri;
        landmarkScore = paFaceDetectFrame.landmarkScore;
        landmarkPosition = paFaceDetectFrame.landmarkPosition;
        trackingId = paFaceDetectFrame.trackingId;
        liveScore = paFaceDetectFrame.liveScore;
        lightLiveScore = paFaceDetectFrame.lightLiveScore;
        frame = paFaceDetectFrame.frame;
        imageFrame = paFaceDetectFrame.imageFrame;
        imageBase64 = paFaceDetectFrame.imageBase64;
        imageDigest = paFaceDetectFrame.imageDigest;
    }

    /**
     * Leaves every field at its Java default, which is zero or null.
     */
    public OcftFaceDetectFrame() {}
}
