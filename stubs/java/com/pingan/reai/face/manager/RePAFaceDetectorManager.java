// Stand-in for the face-liveness engine com.pingan.reai.face (a vendor's native engine, not
// served). It takes the detector's set-up, motions and frames, but finds no faces: no engine
// runs here, so it reports nothing.
package com.pingan.reai.face.manager;

import android.content.Context;

import com.pingan.reai.face.control.ReLiveFaceConfig;
import com.pingan.reai.face.manager.impl.ReOnPAFaceDetectorListener;
import com.pingan.reai.face.utils.RePaFaceLogger;
import com.pingan.reai.face.view.ReAuroraView;

import java.util.ArrayList;
import java.util.List;

public class RePAFaceDetectorManager {
    private static final RePAFaceDetectorManager INSTANCE = new RePAFaceDetectorManager();
    private ReLiveFaceConfig config;
    private ReOnPAFaceDetectorListener listener;
    private ReAuroraView auroraView;
    private final List<Integer> motions = new ArrayList<>();

    public static RePAFaceDetectorManager getInstance() {
        return INSTANCE;
    }

    public void setLoggerEnable(boolean enable) {
        RePaFaceLogger.setDebug(enable);
    }

    public void initFaceDetector(Context context, ReLiveFaceConfig config) {
        this.config = config;
    }

    public void setOnFaceDetectorListener(ReOnPAFaceDetectorListener listener) {
        this.listener = listener;
    }

    public void setAuroraView(ReAuroraView auroraView) {
        this.auroraView = auroraView;
    }

    /** Starts detecting the motions in order. */
    public void startDetect(List<Integer> motions) {
        this.motions.clear();
        if (motions != null) {
            this.motions.addAll(motions);
        }
    }

    public void stopDetect() {
        motions.clear();
    }

    /** One preview frame (NV21). */
    public void feedData(byte[] data) {
    }

    public void release() {
        motions.clear();
        listener = null;
        auroraView = null;
    }
}
