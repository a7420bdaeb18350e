/*
 * Manages the single Camera used by the capture screens, once init has built the singleton.
 * openDriver puts the back camera on a SurfaceHolder, while openFrontPreview and openBackPreview
 * release any open camera and put the chosen one on a SurfaceTexture. Each open sets portrait
 * orientation and the preview and picture sizes nearest the screen's shape. The previewing flag
 * stops startPreview and stopPreview from repeating, and releaseCamera stops the preview before
 * closing, so the flag and the camera reset together.
 */
package com.fintech.h5container.fetchface.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * The one camera of the capture screens (get() and getInstance() give the same object): opened in
 * portrait, with the preview and picture sizes nearest the screen's shape.
 */
public final class CameraManager {
    private static CameraManager cameraManager;
    private final Context context;
    private Camera camera;
    private boolean previewing;

    private CameraManager(Context context) {
        this.context = context;
    }

    public static synchronized void init(Context context) {
        if (cameraManager == null) {
            // The application context keeps the singleton from holding an Activity; only the first
            // init's context is kept.
            cameraManager = new CameraManager(context.getApplicationContext());
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    public static CameraManager getInstance() {
        return cameraManager;
    }

    public Camera getCamera() {
        return camera;
    }

    /** Opens the back camera on the holder. */
    public void openDriver(SurfaceHolder holder) throws IOException {
        // An already open camera is reused, so its facing stays whatever was opened last.
        if (camera == null) {
            camera = open(Camera.CameraInfo.CAMERA_FACING_BACK);
        }
        camera.setPreviewDisplay(holder);
    }

    public void openFrontPreview(SurfaceTexture texture) throws IOException {
        openPreview(Camera.CameraInfo.CAMERA_FACING_FRONT, texture);
    }

    public void openBackPreview(SurfaceTexture texture) throws IOException {
        openPreview(Camera.CameraInfo.CAMERA_FACING_BACK, texture);
    }

    private void openPreview(int facing, SurfaceTexture texture) throws IOException {
        // The device is freed first, because Camera.open fails while another client holds the
        // camera.
        releaseCamera();
        camera = open(facing);
        camera.setPreviewTexture(texture);
    }

    private Camera open(int facing) throws IOException {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Opens the first camera with the wanted facing; if none matches, or open gives null, the
        // IOException below is thrown.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                Camera opened = Camera.open(id);
                if (opened == null) {
                    break;
                }
                // Turns the sensor's landscape image upright for a portrait screen.
                opened.setDisplayOrientation(90);
                Camera.Parameters parameters = opened.getParameters();
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                // A 1080x2340 screen gives 2340/1080 ≈ 2.17; Math.max(1, …) keeps a zero dimension
                // from dividing by zero.
                float aspect = (float) Math.max(metrics.widthPixels, metrics.heightPixels)
                        / Math.max(1, Math.min(metrics.widthPixels, metrics.heightPixels));
                Camera.Size preview = nearest(parameters.getSupportedPreviewSizes(), aspect);
                if (preview != null) {
                    parameters.setPreviewSize(preview.width, preview.height);
                }
                Camera.Size picture = nearest(parameters.getSupportedPictureSizes(), aspect);
                if (picture != null) {
                    parameters.setPictureSize(picture.width, picture.height);
                }
                opened.setParameters(parameters);
                return opened;
            }
        }
        throw new IOException("no camera facing " + facing);
    }

    /** The largest size whose shape is nearest the aspect (long side / short side). */
    private static Camera.Size nearest(List<Camera.Size> sizes, float aspect) {
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                float diff = Math.abs((float) size.width / size.height - aspect);
                // A size replaces the best only when nearer by more than 0.01, or as near within
                // 0.01 and wider; the first size is taken because bestDiff starts at
                // Float.MAX_VALUE. With aspect 1.78, 1280x720 and 1920x1080 tie at 1.778, so
                // 1920x1080 wins, and 1600x1200 (1.33) loses.
                if (diff < bestDiff - 0.01f || (Math.abs(diff - bestDiff) <= 0.01f && size.width > best.width)) {
                    best = size;
                    bestDiff = diff;
                }
            }
        }
        return best;
    }

    public void startPreview() {
        // The flag makes repeated starts do nothing.
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            previewing = false;
        }
    }

    public void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            // A released camera has no preview, so the flag is reset with it.
            previewing = false;
        }
    }

    public void releaseCamera() {
        stopPreview();
        closeDriver();
    }

    /** The preview size, the long side as x. */
    public Point getPreviewSize() {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Whichever way the camera reports it, 1080x1920 and 1920x1080 both give Point(1920,
        // 1080).
        return new Point(Math.max(size.width, size.height), Math.min(size.width, size.height));
    }

    public void enableFlash() {
        // Torch mode keeps the light on continuously rather than firing only with a picture.
        setFlash(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public void disableFlash() {
        setFlash(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlash(String mode) {
        // With no open camera the flash is left alone; otherwise its parameters are read, changed
        // and written back.
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    /** The camera is opened with its surface; nothing to do before. */
    public void prepare() {
    }
}
