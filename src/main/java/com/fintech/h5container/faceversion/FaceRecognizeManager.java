/*
 * Keeps one process-wide slot for the host's face-recognition callback: the host sets it and
 * container screens read it. It is null until set, and a later set replaces the earlier callback.
 */
package com.fintech.h5container.faceversion;

import com.fintech.h5container.activity.ContainerActivity;

/**
 * Holds the host's face-recognition handler for the container screens.
 */
public class FaceRecognizeManager {
    private static final FaceRecognizeManager INSTANCE = new FaceRecognizeManager();
    private ContainerActivity.FaceRecognizeCallback obtainDataFromHost;

    public static FaceRecognizeManager getInstance() {
        return INSTANCE;
    }

    public void setObtainDataFromHost(ContainerActivity.FaceRecognizeCallback obtainDataFromHost) {
        this.obtainDataFromHost = obtainDataFromHost;
    }

    public ContainerActivity.FaceRecognizeCallback getObtainDataFromHost() {
        return obtainDataFromHost;
    }
}
