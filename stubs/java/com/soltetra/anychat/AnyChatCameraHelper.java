// Stand-in for the AnyChat video-chat SDK (not served): the local camera preview on a surface.
// No video is sent anywhere.
package com.soltetra.anychat;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

public class AnyChatCameraHelper implements SurfaceHolder.Callback {
    protected Camera mCamera;
    protected SurfaceHolder currentHolder;
    private int facing = Camera.CameraInfo.CAMERA_FACING_FRONT;

    protected boolean isDeviceYiTiJi() {
        return false;
    }

    /** An all-in-one kiosk picks its preview size from these. */
    protected void configYiTiJiPreviewSize(List<Camera.Size> sizeList) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        currentHolder = holder;
        mCamera = null;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras() && mCamera == null; id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing || Camera.getNumberOfCameras() == 1) {
                mCamera = Camera.open(id);
            }
        }
        if (mCamera == null) {
            return;
        }
        if (isDeviceYiTiJi()) {
            configYiTiJiPreviewSize(mCamera.getParameters().getSupportedPreviewSizes());
        }
        try {
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /** Turns to the other camera. */
    public void SwitchCamera() {
        facing = facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        if (currentHolder != null) {
            surfaceDestroyed(currentHolder);
            surfaceCreated(currentHolder);
        }
    }
}
