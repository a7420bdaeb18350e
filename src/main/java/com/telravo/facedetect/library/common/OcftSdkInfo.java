/*
 * Exposes the SDK's fixed version string through a single getter.
 */
package com.telravo.facedetect.library.common;

public class OcftSdkInfo {
    private String OCFTFaceDetectorSDKVersion = "1.6.0";

    public String getVersion() {
        return OCFTFaceDetectorSDKVersion;
    }
}
