package com.telravo.facedetect.library.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Serves as both the surface callback and the preview-frame callback, so one object sees the
 * surface lifecycle and every preview frame.
 */
public class CameraPreview implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "a";

    /**
     * Receives the raw bytes of one preview frame.
     */
    public interface PreviewFrameListener {
        void onPreviewFrame(byte[] data);
    }

    private Context context;
    /**
     * Starts at 1 before any surface or camera event has arrived.
     */
    private int previewState = 1;
    private int cameraId;
    private Camera camera;
    private SurfaceView surfaceView;
    private int previewWidth;
    private int previewHeight;
    private SurfaceHolder surfaceHolder;
    private PreviewFrameListener listener;

    public native void a(PreviewFrameListener listener);

    public native boolean a();

    public native int c();

    public native int d();

    public native int e();

    public native int f();

    public native SurfaceView g();

    public native void h();

    public native boolean i();

    public native void j();

    public native void l();

    public native void m();

    private native boolean b();

    private native void k();

    /**
     * Only keeps the context; no camera or surface is opened here.
     */
    public CameraPreview(Context context) {
        this.context = context;
    }

    @Override
    public native void surfaceCreated(SurfaceHolder surfaceHolder);

    @Override
    public native void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2);

    @Override
    public native void surfaceDestroyed(SurfaceHolder surfaceHolder);

    @Override
    public native void onPreviewFrame(byte[] data, Camera camera);
}
