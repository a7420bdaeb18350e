/*
 * Runs a camera screen that shoots a photo, crops it to an on-screen frame and returns the file
 * path. When the TextureView's surface becomes available, the front or back camera opens through
 * CameraManager, and the frame layout's bounds are scaled into preview coordinates and stored in
 * the base class. A tap calls takePicture. The JPEG callback writes the raw bytes to the path and
 * decodes them on an AsyncTask. Handler message 0 rotates, crops and overwrites the file, and
 * message 1 returns STORE_PATH with RESULT_OK. onPause drops the handler and releases the camera,
 * and onResume checks the camera, reopens the preview and builds a new handler.
 */
package com.fintech.h5container.fetchface;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fintech.h5container.R;
import com.fintech.h5container.fetchface.camera.CameraManager;
import com.fintech.h5container.fetchface.path.CapturePathProvider;
import com.fintech.h5container.utils.BitmapUtils;
import com.fintech.h5container.utils.LogUtil;
import com.fintech.h5container.utils.StringUtils;
import com.fintech.h5container.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照界面：TextureView预览，按裁剪区域截取并保存照片
 */
public class OcrPhotoActivity extends CaptureBaseActivity implements SurfaceHolder.Callback, View.OnClickListener {
    private RelativeLayout mContainer = null;
    private LinearLayout mCropLayout = null;
    private LinearLayout mBottom = null;

    /**
     * True from surface-available until surface-destroyed; onResume and switchCamera reopen the
     * camera directly only while it is true, otherwise they wait for the listener.
     */
    private boolean hasSurface;

    private TextureView mTextureView;
    /**
     * Kept so the camera can be reopened on the same surface after a pause or a camera switch.
     */
    private SurfaceTexture mSurfaceTexture;

    /**
     * Comes from the STORE_PATH extra or, when that is empty, the default path; it is also handed
     * to setPath and returned in the result intent.
     */
    private String storePath = "";

    private TextView leftBtn;
    private TextView rightBtn;
    private ImageView rightIcon;
    private ImageView captureBtn;
    /**
     * True means the flash is off, so the next light() call turns it on.
     */
    private boolean flag = true;
    /**
     * Starts on the front camera; switchCamera flips it before reopening.
     */
    private boolean useFrontCamera = true;
    /**
     * Created in onResume and set to null in onPause; it carries message 0 (decoded bitmap) and
     * message 1 (result ready) on the main thread.
     */
    public Handler handler;
    /**
     * Makes onCaptureResult set the result and finish only once, even if message 1 arrives twice.
     */
    private boolean isClicked = false;
    private boolean isUploadPPS;
    /**
     * Assigned only by initCameraParams; initCamera uses a local variable of the same name
     * instead.
     */
    private Camera mCamera;

    /**
     * The button is disabled once a shot is requested so a second tap cannot start an overlapping
     * takePicture; a shot that fails, or whose picture could not be saved, enables it again.
     */
    private void doCapture() {
        captureBtn.setClickable(false);
        // 照相信息
        takePicture2Save();

    }

    /**
     * Must run after layout, because the crop maths reads view sizes.
     */
    private void initCamera(SurfaceTexture surface) {

        try {
            LogUtil.debug("kevin", "useFrontCamera=" + useFrontCamera);
            // 预览
            if (useFrontCamera) {
                CameraManager.getInstance().openFrontPreview(surface);
                super.setFrontCamera(true);
            } else {
                CameraManager.getInstance().openBackPreview(surface);
                super.setFrontCamera(false);
            }

            Point point = CameraManager.getInstance().getPreviewSize();

            // The preview size's y is used as width and x as height, matching the rotated picture
            // that pictureDecode later crops with the same swap.
            int width = point.y;
            int height = point.x;
            LogUtil.debug("kevin", "initCamera width=" + point.y + ",height=" + point.x);
            // Multiplying before dividing keeps integer precision: crop left 108 in a 1080-wide
            // container with a 720-wide preview gives 108 * 720 / 1080 = 72. A zero container
            // width throws ArithmeticException, which the RuntimeException catch turns into a
            // toast and finish.
            int x = mCropLayout.getLeft() * width / mContainer.getWidth();

            int y = mCropLayout.getTop() * height / mContainer.getHeight();

            LogUtil.debug("kevin", "initCamera x=" + x + ",y=" + y);

            int cropWidth = mCropLayout.getWidth() * width / mContainer.getWidth();

            int cropHeight = mCropLayout.getHeight() * height / mContainer.getHeight();

            setX(x);
            setY(y);
            setCropWidth(cropWidth);
            setCropHeight(cropHeight);
            // Enables the crop-and-save step in pictureDecode.
            setNeedCapture(true);
            // A failure to attach the texture is only logged here; it does not close the screen.
            try {
                Camera mCamera = CameraManager.getInstance().getCamera();
                if (mCamera != null) {
                    mCamera.setPreviewTexture(surface);
                    mCamera.startPreview();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (IOException | RuntimeException e) {
            ToastUtils.showToast(OcrPhotoActivity.this, "capture error", 0);
            finish();
        }
    }

    private void initResource() {
        captureBtn = findViewById(R.id.caputureBtn);
        captureBtn.setOnClickListener(this);
    }

    private void initTextureViewCallback() {
        mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                mSurfaceTexture = surface;
                hasSurface = true;
                // The first preview is opened here rather than in process, because the surface
                // does not exist earlier.
                initCamera(surface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Releasing on destroy frees the camera for other users; returning true lets the
                // TextureView release the SurfaceTexture itself.
                hasSurface = false;
                CameraManager.getInstance().stopPreview();
                CameraManager.getInstance().releaseCamera();
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
    }

    /**
     * Called only from the autofocus callback in surfaceChanged; it switches to continuous video
     * focus and restarts the preview.
     */
    protected void initCameraParams() {
        mCamera = CameraManager.getInstance().getCamera();
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);

        mCamera.setParameters(parameters);
        mCamera.startPreview();
    }

    private void initTitleBar() {
        leftBtn = findViewById(R.id.btn_title_left_button);
        rightBtn = findViewById(R.id.btn_title_right_button);
        rightIcon = findViewById(R.id.btn_title_right_icon);
        leftBtn.setTextColor(getResources().getColor(R.color.white));
        leftBtn.setVisibility(View.VISIBLE);
        rightBtn.setVisibility(View.GONE);
        rightIcon.setVisibility(View.VISIBLE);

        leftBtn.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
    }

    private void initView() {
        initTitleBar();
        initResource();
    }

    private void onBackBtnClick() {
        finish();
    }

    /**
     * Rotates by -90 for the front camera or 90 for the back camera, crops, and overwrites the
     * path's file with the crop. Message 1 is sent only when the write succeeded.
     */
    private void pictureDecode(Bitmap bitmap, int width, int height) {
        if (isNeedCapture()) {
            Bitmap rotated;
            if (isFrontCamera()) {
                rotated = BitmapUtils.rotateBitmap(-90, bitmap);
            } else {
                rotated = BitmapUtils.rotateBitmap(90, bitmap);
            }
            // The frame is in preview units; cropToFrame scales it by the ratio of bitmap size to
            // the width and height passed from the handler.
            Bitmap cropped = cropToFrame(rotated, getX(), getY(), getCropWidth(), getCropHeight(), width, height);
            FileOutputStream fos = null;

            try {

                String sPath = getPath();
                // With an empty path nothing is written, yet message 1 still follows.
                if (StringUtils.isNotEmpty(sPath)) {
                    // 如果文件已经存在，先删除，再创建
                    File file = new File(sPath);
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();
                    fos = new FileOutputStream(file);
                    cropped.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                    fos.flush();
                }

            } catch (Exception e) {
                e.printStackTrace();
                captureFailed();
                return;
            } finally {
                // The stream is closed and the cropped bitmap recycled whether or not the write
                // succeeded.
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                cropped.recycle();
            }
            // Logs the size of the uncropped, unrotated bitmap.
            LogUtil.error("SparoJ", "pictureDecode2save bitmap+getByteCount==" + bitmap.getByteCount() + "====" + System.currentTimeMillis());

            // 发送消息
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Scales the frame from preview units to bitmap pixels and clamps it. Example: a 1440-wide
     * bitmap, preview width 720, x 72 and w 480 give x1 = 144 and width1 = 960. If x1 were 600,
     * then 600 + 960 = 1560 > 1440 moves x1 to 480.
     */
    private Bitmap cropToFrame(Bitmap bitmap, int x, int y, int w, int h, int width, int height) {
        // 屏幕bitmap的宽高
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        int x1 = (x * bitmapWidth) / width;
        int y1 = (y * bitmapHeight) / height;
        int width1 = (bitmapWidth * w) / width;
        int height1 = (bitmapHeight * h) / height;

        // Zero sizes become 1 so createBitmap always gets a positive size, and a frame past the
        // bitmap's edge is moved back inside it.
        if (width1 == 0) {
            width1 = 1;
        }

        if (height1 == 0) {
            height1 = 1;
        }
        width1 = Math.min(width1, bitmapWidth);
        height1 = Math.min(height1, bitmapHeight);
        if (x1 + width1 > bitmapWidth) {
            x1 = bitmapWidth - width1;
        }
        if (y1 + height1 > bitmapHeight) {
            y1 = bitmapHeight - height1;
        }
        return Bitmap.createBitmap(bitmap, x1, y1, width1, height1, null, false);
    }

    /**
     * 切换前后摄像头
     */
    private void switchCamera() {
        try {
            // This feature flag reports a back-facing camera; without one the toggle is skipped
            // and a toast is shown, leaving the current camera as is.
            if (getPackageManager().hasSystemFeature("android.hardware.camera")) {
                useFrontCamera = !useFrontCamera;
            } else {
                ToastUtils.showToast(this, "error code 0, no back camera", 0);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Locks on the same CameraManager instance as onPause, so a stop and release cannot
        // interleave with another.
        synchronized (CameraManager.getInstance()) {
            CameraManager.getInstance().stopPreview();
            CameraManager.getInstance().releaseCamera();
        }
        // Without a live surface, the listener opens the camera once the surface becomes
        // available.
        if (hasSurface)
            initCamera(mSurfaceTexture);
    }

    private void takePicture2Save() {
        try {
            // The shutter and postview callbacks are null and the raw callback does nothing; only
            // the JPEG callback is used.
            CameraManager.getInstance().getCamera().takePicture(null, new Camera.PictureCallback() {

                @Override
                public void onPictureTaken(byte[] data, Camera camera) {

                }
            }, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(final byte[] data, Camera camera) {


                    AsyncTask<Void, Void, Bitmap> task = new AsyncTask<Void, Void, Bitmap>() {

                        @Override
                        protected void onPostExecute(Bitmap result) {
                            super.onPostExecute(result);
                            // A screen paused meanwhile dropped its handler: the shot is
                            // lost, and the button takes another once the screen is back.
                            if (handler == null) {
                                captureBtn.setClickable(true);
                                return;
                            }
                            Message message = Message.obtain();
                            message.what = 0;
                            message.obj = result;
                            handler.sendMessage(message);
                        }

                        @Override
                        protected Bitmap doInBackground(Void... params) {
                            // The full JPEG is written first; pictureDecode later overwrites the
                            // same path with the crop. Decoding also happens off the main thread.
                            saveFile(data);

                            return BitmapFactory.decodeByteArray(data, 0, data.length);
                        }
                    };

                    task.execute();

                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            captureFailed();
        }
    }

    /**
     * Re-enabling the button here undoes doCapture so the user can retry.
     */
    private void captureFailed() {
        ToastUtils.showToast(this, "capture error", 0);
        captureBtn.setClickable(true);
    }

    /**
     * Null data writes nothing. Every error is only logged, so the caller cannot tell whether the
     * file exists.
     */
    private void saveFile(byte[] data) {
        if (data == null) {
            return;
        }
        FileOutputStream fos = null;
        try {

            String sPath = getPath();
            if (StringUtils.isNotEmpty(sPath)) {
                File file = new File(sPath);
                // An existing file is removed and a new empty one created before writing.
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                fos = new FileOutputStream(file);
                fos.write(data, 0, data.length);
                fos.flush();

            } else {
                // 未指定路径时保存到外部存储的 capture 目录
                try {
                    // Used only when no path is set; each shot replaces capture/capture.jpg under
                    // external storage.
                    String captureDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/capture/";
                    File folder = new File(captureDir);
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                    File file = new File(captureDir + "capture.jpg");
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();
                    fos = new FileOutputStream(file);
                    fos.write(data, 0, data.length);
                    fos.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.debug("sdh", "saveFile: error");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        LogUtil.debug("sdh", "saveFile: =====");
    }

    @Override
    protected int initPageLayout() {

	return R.layout.yys_activity_ocr_person_capture;

    }

    /**
     * Opens the default camera as a probe and releases it at once, so the real preview can open it
     * next. Camera.open() returns null when there is no back camera; the following call then
     * throws and the result is false.
     */
    public boolean isCameraUseable() {
        boolean canUse = true;
        Camera mCamera = null;
        try {
            mCamera = Camera.open();
            mCamera.setParameters(mCamera.getParameters());

        } catch (Exception e) {
            canUse = false;
        }
        if (mCamera != null) {
            mCamera.release();
        }
        return canUse;
    }

    /**
     * Each call alternates between enabling and disabling the flash.
     */
    protected void light() {
        if (flag) {
            flag = false;
            CameraManager.getInstance().enableFlash();

        } else {
            flag = true;
            CameraManager.getInstance().disableFlash();
        }
    }

    @Override
    public void onCaptureResult() {
        // Later calls return at once, so the result is set and the screen finished only once.
        if (isClicked) {
            return;
        }
        isClicked = true;
        Intent intent = new Intent();
        intent.putExtra("STORE_PATH", storePath);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_title_left_button) {
            onBackBtnClick();
        } else if (id == R.id.caputureBtn) {
            doCapture();
        } else if (id == R.id.btn_title_right_icon) {
            switchCamera();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pending messages are dropped and the handler cleared. A decode that finishes afterwards
        // sees null in onPostExecute and only re-enables the button.
        if (handler!=null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        synchronized (CameraManager.getInstance()) {
            CameraManager.getInstance().stopPreview();
            CameraManager.getInstance().releaseCamera();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Result code -10 tells the caller the camera could not be opened.
        if (!isCameraUseable()) {
            setResult(-10);
            finish();
            return;
        }
        // A surface that survived the pause is reused at once; otherwise the listener is
        // registered again and opens the camera when the surface returns.
        if (hasSurface) {
            initCamera(mSurfaceTexture);
        } else {
            initTextureViewCallback();

        }
        // Built after the camera restarts, so messages from a capture begun before the pause are
        // not delivered.
        handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                if (msg.what == 1) {
                    onCaptureResult();
                } else if (msg.what == 0) {

                    // Uses the same axis swap as initCamera, so the crop scale matches the stored
                    // frame.
                    Point point = CameraManager.getInstance().getPreviewSize();

                    int width = point.y;
                    int height = point.x;
                    Bitmap bitmap = (Bitmap) msg.obj;
                    LogUtil.debug("BaseCommonActivity", "handleMessage: ===bitmap===" + bitmap);
                    pictureDecode(bitmap, width, height);
                }
            }
        };
    }

    @Override
    protected void process(Bundle bundle) {
        Intent intent = getIntent();
        storePath = intent.getStringExtra("STORE_PATH");
        isUploadPPS = intent.getBooleanExtra("upload_pps", false);
        // An empty or missing extra falls back to the default path from CapturePathProvider.
        if (StringUtils.isEmpty(storePath)) {
            storePath = CapturePathProvider.getDefaultPath(this.getApplicationContext());
        }

        // From here getPath() returns this path, and both saveFile and pictureDecode write to it.
        setPath(storePath);
        initView();
        isClicked = false;
        // CameraManager is initialised before the surface listener is set, because the listener's
        // first callback opens the camera through it.
        CameraManager.init(getApplication());
        hasSurface = false;

        mContainer = findViewById(R.id.capture_containter);
        mCropLayout = findViewById(R.id.llyt_containcapture);
        mBottom = findViewById(R.id.llyt_buttom);

        setNeedLock(false);
        mTextureView = findViewById(R.id.capture_preview);
        initTextureViewCallback();

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        LogUtil.debug("kevin", " surfaceChanged width=" + width + ",height=" + height);

        // When autofocus completes, whether or not it succeeded, the focus mode is set and the
        // preview restarted; after a successful focus the single focus run is cancelled.
        CameraManager.getInstance().getCamera().autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                initCameraParams();
                if (success) {
                    camera.cancelAutoFocus();
                }
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Only prepares the camera manager; the preview itself is opened from the TextureView
        // listener.
        CameraManager.getInstance().prepare();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }
}
