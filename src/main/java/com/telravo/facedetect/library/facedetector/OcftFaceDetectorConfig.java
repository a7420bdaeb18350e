/*
 * Holds the thresholds the face detector is initialised with, each preset to a default, and hands
 * them to the detection library as one ReLiveFaceConfig. The defaults apply through the
 * no-argument constructor, which OcftFaceDetector uses when it is given no config. Builder changes
 * selected values.
 */
package com.telravo.facedetect.library.facedetector;

import com.pingan.reai.face.control.ReLiveFaceConfig;

/**
 * 人脸检测器初始化配置
 *
 */
public class OcftFaceDetectorConfig {

    private float thresholdFaceFar = 0.30f;

    private float thresholdFaceClose = 0.55f;

    private int thresholdFaceCenter = 130;

    private float thresholdDark = 45;

    private float thresholdBrightness = 240;

    private float thresholdBlur = 0.2f;

    private boolean gravitySwitch = false;

    private float thresholdGravity = 5.5f;

    /**
     * 64 * 64 is evaluated as int arithmetic, giving 4096, which is stored as a float.
     */
    private float thresholdMinFaceArea = 64 * 64;

    private int thresholdYaw = 15;

    private int thresholdRoll = 15;

    private int thresholdPitch = 15;

    /**
     * Builds a new ReLiveFaceConfig on each call and passes the twelve fields by position, so
     * their order must match that constructor's parameters.
     */
    protected ReLiveFaceConfig getLiveFaceConfig() {
        return new ReLiveFaceConfig(
                thresholdFaceFar,
                thresholdFaceClose,
                thresholdFaceCenter,
                thresholdDark,
                thresholdBrightness,
                thresholdBlur,
                gravitySwitch,
                thresholdGravity,
                thresholdMinFaceArea,
                thresholdYaw,
                thresholdRoll,
                thresholdPitch);
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Every setter writes into one config instance and returns this for chaining. No value is
     * range-checked.
     */
    public static final class Builder {

        private OcftFaceDetectorConfig config;

        public Builder() {
            config = new OcftFaceDetectorConfig();
        }

        public Builder farThreshold(float threshold) {
            config.thresholdFaceFar = threshold;
            return this;
        }

        public Builder closeThreshold(float threshold) {
            config.thresholdFaceClose = threshold;
            return this;
        }

        public Builder centerDistanceThreshold(int threshold) {
            config.thresholdFaceCenter = threshold;
            return this;
        }

        public Builder darkThreshold(float threshold) {
            config.thresholdDark = threshold;
            return this;
        }

        public Builder brightnessThreshold(float threshold) {
            config.thresholdBrightness = threshold;
            return this;
        }

        public Builder blurThreshold(float threshold) {
            config.thresholdBlur = threshold;
            return this;
        }

        public Builder gravitySwitch(boolean enable) {
            config.gravitySwitch = enable;
            return this;
        }

        public Builder gravityThreshold(float threshold) {
            config.thresholdGravity = threshold;
            return this;
        }

        public Builder minFaceAreaThreshold(float threshold) {
            config.thresholdMinFaceArea = threshold;
            return this;
        }

        public Builder yawThreshold(int threshold) {
            config.thresholdYaw = threshold;
            return this;
        }

        public Builder rollThreshold(int threshold) {
            config.thresholdRoll = threshold;
            return this;
        }

        public Builder pitchThreshold(int threshold) {
            config.thresholdPitch = threshold;
            return this;
        }

        /**
         * Returns that same instance, not a copy. Setter calls on the builder after build() still
         * change it, and repeated build() calls return the same object.
         */
        public OcftFaceDetectorConfig build() {
            return config;
        }
    }

}
