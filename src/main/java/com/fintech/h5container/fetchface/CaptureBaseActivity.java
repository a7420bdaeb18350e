package com.fintech.h5container.fetchface;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the capture screens: the layout, the file the picture goes to, which camera is open and
 * the crop rectangle in preview coordinates.
 */
public abstract class CaptureBaseActivity extends Activity {
    private String path;
    private boolean needCapture;
    private boolean frontCamera;
    private int x;
    private int y;
    private int cropWidth;
    private int cropHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(initPageLayout());
        process(savedInstanceState);
    }

    protected abstract int initPageLayout();

    protected abstract void process(Bundle savedInstanceState);

    /** The picture is saved: return it. */
    public abstract void onCaptureResult();

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** The capture screens call this; nothing here locks anything. */
    public void setNeedLock(boolean needLock) {
    }

    /** True once the camera is open; pictures are taken only then. */
    public boolean isNeedCapture() {
        return needCapture;
    }

    public void setNeedCapture(boolean needCapture) {
        this.needCapture = needCapture;
    }

    public boolean isFrontCamera() {
        return frontCamera;
    }

    public void setFrontCamera(boolean frontCamera) {
        this.frontCamera = frontCamera;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public int getCropWidth() {
        return cropWidth;
    }

    public void setCropWidth(int cropWidth) {
        this.cropWidth = cropWidth;
    }

    public int getCropHeight() {
        return cropHeight;
    }

    public void setCropHeight(int cropHeight) {
        this.cropHeight = cropHeight;
    }
}
