/*
 * Wraps the legacy android.hardware.Camera API to show a front-camera preview in a SurfaceView and
 * hand each preview frame to a listener. a() opens the camera and sets its preview size, g()
 * supplies the view whose surface callbacks track the current holder, h() binds that holder and
 * starts previewing, j() stops it and l() releases the camera. All of them share previewState: 1
 * means no camera, 2 opened but idle, 3 previewing.
 */
package com.telravo.facedetect.library.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

public class CameraPreview implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "a";

    public interface PreviewFrameListener {
        void onPreviewFrame(byte[] data);
    }

    private Context context;
    /**
     * a() and j() set 2, h() sets 3, and l() resets it to 1.
     */
    private int previewState = 1;
    private int cameraId;
    private Camera camera;
    private SurfaceView surfaceView;
    private int previewWidth;
    private int previewHeight;
    private SurfaceHolder surfaceHolder;
    private PreviewFrameListener listener;

    /** Sets who receives the preview frames. */
    public void a(PreviewFrameListener listener) {
        this.listener = listener;
    }

    /** Opens the front camera (or the only one); false when none can be opened. */
    public boolean a() {
        if (camera != null) {
            return true;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            // Takes the first front-facing camera, or a lone camera whichever way it faces;
            // several cameras with none in front leave the loop and return false.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT || Camera.getNumberOfCameras() == 1) {
                try {
                    camera = Camera.open(id);
                } catch (RuntimeException e) {
                    return false;
                }
                cameraId = id;
                previewState = 2;
                // b() returns true on every path, so a() reports success once a camera has opened.
                return b();
            }
        }
        return false;
    }

    public native int c();

    public native int d();

    public native int e();

    public native int f();

    /** The view that shows the preview. */
    public SurfaceView g() {
        if (surfaceView == null) {
            surfaceView = new SurfaceView(context);
            surfaceView.getHolder().addCallback(this);
        }
        return surfaceView;
    }

    /** Starts the preview, on the view's surface once it exists. */
    public void h() {
        if (camera == null || previewState == 3) {
            return;
        }
        // k() sets orientation and display before startPreview; with no surface yet the preview
        // starts without one, and surfaceCreated later rebinds it through m().
        k();
        // Frames reach onPreviewFrame only between this call and j() clearing the callback.
        camera.setPreviewCallback(this);
        camera.startPreview();
        previewState = 3;
    }

    /** Whether the camera is open. */
    public boolean i() {
        return camera != null;
    }

    /** Stops the preview. */
    public void j() {
        if (camera != null && previewState == 3) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            previewState = 2;
        }
    }

    /** Releases the camera. */
    public void l() {
        j();
        if (camera != null) {
            camera.release();
            camera = null;
        }
        previewState = 1;
    }

    /** Starts the preview again, e.g. on a new surface. */
    public void m() {
        // j() drops the state to 2 so that the guard in h() lets it rebind the current
        // surfaceHolder.
        j();
        h();
    }

    /** Picks the preview size nearest the screen's. */
    private boolean b() {
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        // Without a size list the camera keeps its default size, and previewWidth and
        // previewHeight stay 0.
        if (sizes == null || sizes.isEmpty()) {
            return true;
        }
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The shorter screen side goes in as height and the longer as width, matching the camera's
        // landscape sizes: a 1080x1920 screen picks 1920x1080 if it is listed, otherwise the
        // largest size.
        Camera.Size size = CameraUtils.findPreviewSize(sizes, Math.min(metrics.widthPixels, metrics.heightPixels),
                Math.max(metrics.widthPixels, metrics.heightPixels));
        parameters.setPreviewSize(size.width, size.height);
        camera.setParameters(parameters);
        previewWidth = size.width;
        previewHeight = size.height;
        return true;
    }

    /** Binds the camera to the view's surface, upright. */
    private void k() {
        camera.setDisplayOrientation(90);
        if (surfaceHolder != null) {
            try {
                camera.setPreviewDisplay(surfaceHolder);
            } catch (IOException e) {
                previewState = 2;
            }
        }
    }

    public CameraPreview(Context context) {
        this.context = context;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
        // A surface created while the preview runs, such as after the view is recreated, restarts
        // the preview on the new holder.
        if (previewState == 3) {
            m();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        this.surfaceHolder = surfaceHolder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (listener != null) {
            listener.onPreviewFrame(data);
        }
    }
}
