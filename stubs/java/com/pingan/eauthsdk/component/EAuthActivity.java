// Stand-in for the face-recognition SDK's screen com.pingan.eauthsdk.component.EAuthActivity (not
// served): no liveness check is made. It shows the front camera's preview and takes one picture
// when the button is pressed, handing back its JPEG under "bytes" with RESULT_OK; Back, or a device
// without a front camera, gives RESULT_CANCELED.
package com.pingan.eauthsdk.component;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import java.io.IOException;

public class EAuthActivity extends Activity implements SurfaceHolder.Callback {
    private int frontCameraId = -1;
    private Camera camera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras() && frontCameraId < 0; id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                frontCameraId = id;
            }
        }
        if (frontCameraId < 0) {
            finish();
            return;
        }
        FrameLayout layout = new FrameLayout(this);
        SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        layout.addView(preview);
        Button take = new Button(this);
        take.setText("拍照");
        take.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setEnabled(false);
                takePicture();
            }
        });
        layout.addView(take, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(layout);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open(frontCameraId);
            // the smallest picture, so that its bytes fit in the result intent
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size smallest = parameters.getSupportedPictureSizes().get(0);
            for (Camera.Size size : parameters.getSupportedPictureSizes()) {
                smallest = size.width < smallest.width ? size : smallest;
            }
            parameters.setPictureSize(smallest.width, smallest.height);
            camera.setParameters(parameters);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    private void takePicture() {
        if (camera == null) {
            return;
        }
        camera.takePicture(null, null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera taken) {
                setResult(RESULT_OK, new Intent().putExtra("bytes", data));
                finish();
            }
        });
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    protected void onDestroy() {
        releaseCamera();
        super.onDestroy();
    }
}
