// Stand-in for the face-liveness engine com.pingan.reai.face (not served): one detected frame.
package com.pingan.reai.face.entity;

public class RePaFaceDetectFrame {
    public int rectX;
    public int rectY;
    public int rectW;
    public int rectH;
    public int faceNum;
    public int frameWidth;
    public int frameHeight;
    public int frameOri;
    public int trackingId;
    public float yaw;
    public float pitch;
    public float roll;
    public float blurness;
    public float brightness;
    public float landmarkScore;
    public float liveScore;
    public float lightLiveScore;
    public float[] landmarkPosition;
    public byte[] frame;
    public byte[] imageFrame;
    public String imageBase64;
    public String imageDigest;
}
