/*
 * Adapts the camera helper for devices the audit SDK flags through isYTJ, choosing their preview
 * size and logging surface callbacks. It also tightens the surface lifecycle: creation first
 * releases any camera already held, resize events are only logged, and destruction is passed on
 * only for the current holder.
 */
package com.soltetra.anychat;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.gallarix.auditsdk.AuditSdk;
import com.gallarix.auditsdk.util.Logger;

import java.util.List;

public class WrapCameraHelper extends AnyChatCameraHelper {
    private static final String TAG = "WrapCameraHelper";


    @Override
    protected boolean isDeviceYiTiJi() {
        return AuditSdk.get().isYTJ();
    }

    // Prefers 1280x800; otherwise falls back to the first size in the list.
    @Override
    protected void configYiTiJiPreviewSize(List<Camera.Size> sizeList) {
        boolean hasPreviewSize = false;
        for (Camera.Size preview : sizeList) {
            // Only an exact 1280x800 match stops the search.
            if (preview.width == 1280 && preview.height == 800) {
                // The parameters are fetched, changed and written back, because changing them has
                // no effect until setParameters is called.
                Camera.Parameters parameters = mCamera.getParameters();
                parameters.setPreviewSize(1280, 800);
                mCamera.setParameters(parameters);
                hasPreviewSize = true;
                break;
            }
        }
        if (!hasPreviewSize) {
            // An empty list makes get(0) throw IndexOutOfBoundsException.
            Camera.Size preview = sizeList.get(0);
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setPreviewSize(preview.width, preview.height);
            mCamera.setParameters(parameters);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.info(TAG, "surfaceCreated() holder = " + holder);
        if (mCamera != null) {
            // A release failure is only printed, so the base setup still runs.
            try {
                mCamera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.surfaceCreated(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Super is not called, so size changes are only logged.
        Logger.info(TAG, "surfaceChanged() holder = " + holder + ", format = " + format + ", width = " + width + ", height = " + height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.info(TAG, "surfaceDestroyed() holder = " + holder);
        // A destroyed holder other than currentHolder never reaches the base handler.
        if (currentHolder != holder) {
            Logger.info(TAG, "surfaceDestroyed() currentHolder = " + currentHolder);
            return;
        }
        super.surfaceDestroyed(holder);
    }
}
