// Stand-in for the face-liveness engine com.pingan.reai.face (not served): what the engine reports.
package com.pingan.reai.face.manager.impl;

import com.pingan.reai.face.entity.RePaFaceDetectFrame;

import java.util.List;

public class ReOnPAFaceDetectorListener {
    public void onDetectTips(int tips, RePaFaceDetectFrame face) {
    }

    public void onDetectMotionTips(int tips) {
    }

    public void onDetectMotionDone(int motion) {
    }

    public void onDetectComplete(int errCode, RePaFaceDetectFrame[] detectedFaces) {
    }

    public void onInterruptError(int errCode, List<RePaFaceDetectFrame> detectedFaces) {
    }
}
