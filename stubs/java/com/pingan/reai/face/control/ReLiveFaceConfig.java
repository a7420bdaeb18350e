// Stand-in for the face-liveness engine com.pingan.reai.face (a vendor's native engine, not
// served): the detector's thresholds.
package com.pingan.reai.face.control;

public class ReLiveFaceConfig {
    public final float faceFar;
    public final float faceClose;
    public final int faceCenter;
    public final float dark;
    public final float brightness;
    public final float blur;
    public final boolean gravitySwitch;
    public final float gravityThreshold;
    public final float minFaceArea;
    public final int yaw;
    public final int roll;
    public final int pitch;

    public ReLiveFaceConfig(float faceFar, float faceClose, int faceCenter, float dark, float brightness, float blur,
                            boolean gravitySwitch, float gravityThreshold, float minFaceArea, int yaw, int roll, int pitch) {
        this.faceFar = faceFar;
        this.faceClose = faceClose;
        this.faceCenter = faceCenter;
        this.dark = dark;
        this.brightness = brightness;
        this.blur = blur;
        this.gravitySwitch = gravitySwitch;
        this.gravityThreshold = gravityThreshold;
        this.minFaceArea = minFaceArea;
        this.yaw = yaw;
        this.roll = roll;
        this.pitch = pitch;
    }
}
