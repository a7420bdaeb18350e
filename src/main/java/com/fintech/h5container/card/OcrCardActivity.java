/*
 * Runs a camera screen that captures a card inside a frame with a 1.585 width-to-height ratio and
 * returns the saved image path to the caller as RESULT_OK. process reads the intent extras, builds
 * the views and starts a background "save" HandlerThread. onResume probes the camera, then either
 * opens it directly or waits for surfaceCreated to open the driver and enable capture. The JPEG
 * callback hands its bytes to the worker thread, which decodes them, rotates, crops to the frame,
 * rotates back and saves according to cardStatus and size, then calls onCaptureResult on that
 * thread. onPause closes the camera and onDestroy quits the worker.
 */
package com.fintech.h5container.card;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fintech.h5container.LoanSdk;
import com.fintech.h5container.R;
import com.fintech.h5container.fetchface.CaptureBaseActivity;
import com.fintech.h5container.fetchface.camera.CameraManager;
import com.fintech.h5container.fetchface.path.CapturePathProvider;
import com.fintech.h5container.utils.BitmapUtil;
import com.fintech.h5container.utils.BitmapUtils;
import com.fintech.h5container.utils.AppInfoUtils;
import com.fintech.h5container.utils.LogUtil;
import com.fintech.h5container.utils.StringUtils;
import com.fintech.h5container.view.FinderFrameView;
import com.fintech.h5container.view.ProportionRelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import net.bither.util.NativeUtil;

public class OcrCardActivity extends CaptureBaseActivity implements SurfaceHolder.Callback, View.OnClickListener {

    private Button captureBtn;
    private TextView rightBtn;
    private FinderFrameView finderFrame;
    private RelativeLayout mContainer = null;
    private ProportionRelativeLayout mCropLayout;
    private LinearLayout mLlContainCapture;
    private LinearLayout mBottom = null;
    /**
     * Comes from the "path" extra, or the default capture path when that is blank; it is handed to
     * the base class through setPath and returned to the caller as card_path.
     */
    private String storePath = "";
    private Camera mCamera;
    /**
     * True between surfaceCreated and surfaceDestroyed; onResume reads it to choose between
     * opening the camera now and waiting for the surface callback.
     */
    private boolean hasSurface;
    private HandlerThread mThread;
    private Handler mThreadHandler;
    private int mScreenHeight;
    private int mScreenWidth;
    /**
     * Requested size from the "size" extra; both a missing extra and 0 become 2048, and the value
     * is echoed back as card_size.
     */
    private int mSize;
    private String mIvBitmapPath;
    private String mTip;
    private SurfaceView mSurfaceView;
    private OrientationEventListener mOrientationListener;
    /**
     * True while rightBtn is shown rotated to 90 degrees, so each rotation animation runs only
     * once per change of state.
     */
    private boolean isOrientation;
    private LinearLayout mLoad;/* 加载progressbar*/
    /**
     * Set by the first onCaptureResult, so any later call returns without setting the result or
     * finishing again.
     */
    private boolean isClicked = false;/* 防止多次抛出*/
    private ImageView mIvTopMask;
    private RelativeLayout mRlBottomMask;
    /**
     * "fetchPhoto" saves the whole decoded picture without rotating or cropping, "fetchCard" saves
     * the cropped picture at quality 100 whatever its size, and any other value goes through the
     * 8192 KiB size check.
     */
    private String mCardStatus;

    @Override
    protected int initPageLayout() {
        return R.layout.yys_activity_ocr_card;
    }

    @Override
    protected void process(Bundle bundle) {
        // The steps run in a fixed order: storePath is set first, initView must come before
        // addGuideView because that method adds views to mCropLayout, and CameraManager.init must
        // run before onResume calls CameraManager.get().
        storePath = getIntent().getStringExtra("path");
        if (StringUtils.isBlank(storePath)) {
            storePath = CapturePathProvider.getDefaultPath(this);
        }
        super.setPath(storePath);
        initView();
        isClicked = false;
        CameraManager.init(getApplication());
        hasSurface = false;
        setNeedLock(false);
        //获取机器的分辨率
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
        addGuideView();
        orientationHandle();
        initThread();
        mCardStatus = getIntent().getStringExtra("cardStatus");
        // In "fetchPhoto" mode the top mask and the capture container are hidden and the bottom
        // mask turns transparent, so the preview is no longer framed.
        if (TextUtils.equals(mCardStatus, "fetchPhoto")) {
            mIvTopMask.setVisibility(View.GONE);
            mLlContainCapture.setVisibility(View.GONE);
            mRlBottomMask.setBackgroundResource(R.color.transparent);

        }
    }


    /**
     * 向截取布局进行提示文字添加
     */
    private void addGuideView() {
        Intent intent = getIntent();
        boolean isReverse = intent.getBooleanExtra("isReverse", false);
        int size = intent.getIntExtra("size", 2048);
        // A missing "size" extra yields the default 2048, and an explicit 0 is also mapped to
        // 2048.
        mSize = size == 0 ? 2048 : size;
        mIvBitmapPath = intent.getStringExtra("bitmap");
        mTip = intent.getStringExtra("tip");
        // Nothing is added when both the tip and the "bitmap" extra are empty; the image shown
        // otherwise is always a fixed drawable resource, not the "bitmap" path.
        if (TextUtils.isEmpty(mTip) && TextUtils.isEmpty(mIvBitmapPath)) {
            return;
        }
        final ImageView iv = new ImageView(this);
        final TextView tv = new TextView(this);
        final RelativeLayout.LayoutParams ivParams = setImageParams(iv);
        final RelativeLayout.LayoutParams tvParams = setTextParams(tv);

        // Both views start invisible and become visible only after they are positioned, which
        // avoids a frame drawn at the wrong place.
        iv.setVisibility(View.INVISIBLE);
        tv.setVisibility(View.INVISIBLE);
        // For the front side, the emblem sits at the top right with a 28dp top and 20dp right
        // margin, and the tip is centred vertically once it has been laid out.
        if (!isReverse) {
            ivParams.setMargins(0, AppInfoUtils.dpToPx(this, 28), AppInfoUtils.dpToPx(this, 20), 0);
            iv.setLayoutParams(ivParams);
            iv.setImageResource(R.drawable.yys_guohui);
            mCropLayout.addView(iv);
            mCropLayout.addView(tv);
            iv.setVisibility(View.VISIBLE);

            // The work is posted so it runs after layout, when tv has a measured size; the debug
            // line logs that size.
            tv.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.debug("BaseCommonActivity", "run:tvitvtv getHeight==" + tv.getHeight() + "==width==" + tv.getWidth());
                    tvParams.addRule(RelativeLayout.CENTER_VERTICAL);
                    tv.setLayoutParams(tvParams);
                    tv.setVisibility(View.VISIBLE);
                }
            });
        } else {
            // For the reverse side, the portrait image is aligned to the bottom right with a 30dp
            // right margin.
            ivParams.setMargins(0, 0, AppInfoUtils.dpToPx(this, 30), 0);
            ivParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            iv.setLayoutParams(ivParams);
            iv.setImageResource(R.drawable.yys_rentou);
            mCropLayout.addView(iv);
            mCropLayout.addView(tv);
            iv.setVisibility(View.VISIBLE);

            tv.post(new Runnable() {
                @Override
                public void run() {
                    LogUtil.debug("BaseCommonActivity", "run:texttexttext getHeight==" + tv.getHeight() + "==width==" + tv.getWidth());
                    // Because the text is rotated 90 degrees, its unrotated width is its on-screen
                    // height; for example, a 200px-wide tip gets a 100px top margin.
                    tvParams.setMargins(0, tv.getWidth() / 2, 0, 0);
                    tv.setLayoutParams(tvParams);
                    tv.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    private RelativeLayout.LayoutParams setImageParams(ImageView iv) {
        RelativeLayout.LayoutParams ivParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ivParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        return ivParams;
    }

    private RelativeLayout.LayoutParams setTextParams(TextView tv) {
        RelativeLayout.LayoutParams tvParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tvParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // The rotation is visual only, so layout still measures the text as horizontal, which the
        // posted runnables above account for.
        tv.setRotation(90);
        tv.setText("");
        if (!TextUtils.isEmpty(mTip)) {
            tv.setText(mTip);
        }
        tv.setTextColor(0xFFFFFFFF);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        return tvParams;
    }

    private void orientationHandle() {
        mOrientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int i) {
                // The two ranges give hysteresis: the button turns to 90 degrees only between 225
                // and 315, and turns back only at 315 or above or at 45 or below, so readings
                // between 45 and 225 keep the current state.
                if (!isOrientation) {
                    if (i >= 225 && i <= 315) {
                        isOrientation = true;
                        LogUtil.debug("BaseCommonActivity", "onOrientationChanged: 往横屏方向旋转");
                        ObjectAnimator.ofFloat(rightBtn, "rotation",
                                0, 90).setDuration(200).start();
                    }
                } else {
                    // OrientationEventListener reports -1 when the device lies flat, and -1
                    // satisfies i <= 45, so a flat device also turns the button back to 0.
                    if (i >= 315 || i <= 45) {
                        isOrientation = false;
                        LogUtil.debug("BaseCommonActivity", "onOrientationChanged: 往竖屏方向旋转");
                        ObjectAnimator.ofFloat(rightBtn, "rotation",
                                90, 0).setDuration(200).start();
                    }
                }
            }
        };
    }

    private void initThread() {
        mThread = new HandlerThread("save");
        mThread.start();
        // The handler is bound to the worker's looper, so the JPEG decode and the saves below
        // never run on the UI thread.
        mThreadHandler = new Handler(mThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only what == -1 carries picture bytes, and messages without data are dropped.
                if (msg.what == -1) {
                    if (msg.obj != null) {
                        byte[] data = (byte[]) msg.obj;
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        pictureDecode(bitmap);
                    }
                }
            }
        };
    }

    /**
     * 根据设置参数，截取得到的bitmap
     *
     * @param bitmap
     */
    private void pictureDecode(Bitmap bitmap) {
        // isNeedCapture becomes true only after initCamera has opened the driver; until then a
        // picture is neither saved nor returned.
        if (isNeedCapture()) {
            if (TextUtils.equals(mCardStatus, "fetchPhoto")) {
                BitmapUtil.save(bitmap, getPath(), 100);
                BitmapUtil.recycleBitmap(bitmap);
                onCaptureResult();
                return;
            }

            Bitmap srcBitmap = null;
            // The image is rotated by 90 degrees, or by -90 for the front camera, so its axes
            // match the screen coordinates that cropToFrame uses; the rotation is reversed after
            // cropping.
            if (isFrontCamera()) {
                // 翻转Bitmap
                srcBitmap = BitmapUtils.rotateBitmap(-90, bitmap);
            } else {
                // 翻转Bitmap
                srcBitmap = BitmapUtils.rotateBitmap(90, bitmap);
            }
            // The source is recycled right after rotating, so rotateBitmap must hand back a
            // separate bitmap.
            BitmapUtil.recycleBitmap(bitmap);
            srcBitmap = cropToFrame(srcBitmap);
            Bitmap destBitmap = null;
            if (isFrontCamera()) {
                destBitmap = BitmapUtils.rotateBitmap(90, srcBitmap);
            } else {
                destBitmap = BitmapUtils.rotateBitmap(-90, srcBitmap);
            }

            BitmapUtil.recycleBitmap(srcBitmap);
            String destPath = getPath();
            if (TextUtils.equals(mCardStatus, "fetchCard")) {
                BitmapUtil.save(destBitmap, getPath(), 100);
                BitmapUtil.recycleBitmap(destBitmap);
                onCaptureResult();
                return;
            }
            // 获取到截取后的bitmap的大小
            int destSize = destBitmap.getByteCount() / 1024;

            LogUtil.debug("OcrCardActivity", "pictureDecode(OcrCardActivity.java:441)" + "desSize!!" + destSize);
            if (destSize <= 8192) {
                BitmapUtil.save(destBitmap, getPath(), 100);
                BitmapUtil.recycleBitmap(destBitmap);
                onCaptureResult();
                return;
            } else {
                // Bitmaps above 8192 KiB go to NativeUtil.compressBitmap with 8192 as its size
                // argument, and it writes to destPath.
                NativeUtil.compressBitmap(destBitmap, destPath, 8192);
            }
            onCaptureResult();
        }
    }

    /**
     * 根据设置的参数，进行bitmap的裁剪
     *
     * @param source
     */
    private Bitmap cropToFrame(Bitmap source) {
        // View coordinates are mapped to bitmap pixels with a single factor, bitmap width over
        // screen width, used for both axes. For example, with w = 2160 and a screen 1080 wide the
        // scale is 2, so a left of 40 becomes 80 and a frame 1000 wide becomes 2000.
        int w = source.getWidth();
        int h = source.getHeight();
        int x = mCropLayout.getLeft();
        // The horizontal offset comes from the crop layout itself, but the vertical offset comes
        // from the top of its containing linear layout.
        int y = mLlContainCapture.getTop();
        int width = mCropLayout.getWidth();
        int height = mCropLayout.getHeight();

        float scale = (float) w / mScreenWidth;
        int scaleX = (int) (x * scale);
        int scaleY = (int) (y * scale);
        int scaleWidth = (int) (width * scale);
        int scaleHeight = (int) (height * scale);

        // If the scaled rectangle would extend past the bitmap, the uncropped source is returned
        // as is rather than a partial crop.
        if (scaleX + scaleWidth > w) {
            return source;
        }
        if (scaleY + scaleHeight > h) {

            return source;
        }
        return Bitmap.createBitmap(source, scaleX, scaleY, scaleWidth, scaleHeight, null, false);
    }

    private void takePicture2Save() {
        try {
            // The raw callback is empty and there is no shutter callback, so only the JPEG
            // callback does any work.
            CameraManager.get().getCamera().takePicture(null,
                    new Camera.PictureCallback() {
                        @Override
                        public void onPictureTaken(byte[] data, Camera camera) {

                        }
                    },
                    null,
                    new Camera.PictureCallback() {
                        @Override
                        public void onPictureTaken(final byte[] bytes, Camera camera) {
                            // The loading overlay is shown with the indeterminate drawable from
                            // the "loadDrawable" extra, or the default drawable, before the bytes
                            // are handed to the worker.
                            mLoad.setVisibility(View.VISIBLE);
                            ProgressBar pb = findViewById(R.id.loading_progress);
                            int loadDrawable = getIntent().getIntExtra("loadDrawable", R.drawable.yys_load_progressbar);
                            pb.setIndeterminateDrawable(getResources().getDrawable(loadDrawable));
                            final Message msg = Message.obtain(mThreadHandler);
                            msg.obj = bytes;
                            msg.what = -1;
                            mThreadHandler.sendMessage(msg);
                        }
                    });
        } catch (Throwable ex) {
            // If takePicture throws, the button is made clickable again so the user can retry.
            ex.printStackTrace();
            captureBtn.setClickable(true);
        }
    }

    /**
     * 将数据写入指定路径，或写入外部存储的 capture/capture.jpg
     *
     * @param data
     * @param path
     */
    public static void saveFile(final byte[] data, final String path) {
        // Null data writes nothing. An existing file is deleted and created again so it holds only
        // the new bytes, and errors are printed rather than thrown.
        if (data == null) {
            return;
        }

        FileOutputStream os = null;
        try {
            if (StringUtils.isNotEmpty(path)) {
                File files = new File(path);
                if (files.exists()) {
                    files.delete();
                }
                files.createNewFile();
                os = new FileOutputStream(files);

                os.write(data, 0, data.length);
                os.flush();
            } else {

                // With an empty path the bytes go to capture/capture.jpg under the external
                // storage root, and the directory is created when it is missing.
                String filePath = Environment.getExternalStorageDirectory()
                        .getAbsolutePath()
                        + "/capture/";
                File file = new File(filePath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                file = new File(filePath + "capture.jpg");
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                os = new FileOutputStream(file);

                os.write(data, 0, data.length);
                os.flush();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (!StringUtils.isEmpty(path)) {
                LogUtil.debug("sdh", "saveFile: error");
            }
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        LogUtil.debug("sdh", "saveFile: =====");
    }

    private void doCapture() {
        // Blocks a second takePicture while one is in flight. A shot that fails makes it
        // clickable again; otherwise the activity finishes.
        captureBtn.setClickable(false);
        takePicture2Save();
    }

    @Override
    public void onCaptureResult() {
        // This runs on the worker thread after a save, and the flag makes sure the result is set
        // only once.
        if (isClicked) {
            return;
        }
        isClicked = true;
        Intent intent = new Intent();
        intent.putExtra("card_size", mSize);
        intent.putExtra("card_path", storePath);
        // isReverse is echoed back from the incoming intent so the caller can tell which side of
        // the card was captured.
        intent.putExtra("isReverse", getIntent().getBooleanExtra("isReverse", false));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void initView() {
        // initResource must run first because initFinderFrame sets the background of captureBtn.
        initResource();
        mContainer = findViewById(R.id.capture_containter);//照相布局文件
        mLlContainCapture = findViewById(R.id.llyt_containcapture);//中间布局的线性布局
        mCropLayout = findViewById(R.id.capture_crop_layout);//裁剪布局

        finderFrame = findViewById(R.id.finder_frame);
        mBottom = findViewById(R.id.llyt_buttom);//底部布局

        // Fixes the crop frame to a 1.585 aspect ratio, and cropToFrame later reads this frame's
        // size.
        mCropLayout.setProportion(1.585f, true);
        mSurfaceView = findViewById(R.id.capture_preview);//照相预览视图布局
        mLoad = findViewById(R.id.loading);//加载布局
        mIvTopMask = findViewById(R.id.top_mask);//顶部提示布局
        mRlBottomMask = findViewById(R.id.rl_bottom_mask);//底部提示布局
        initFinderFrame();
        initTitleBar();
    }

    private void initTitleBar() {
        rightBtn = findViewById(R.id.cancel_capture);
        rightBtn.setOnClickListener(this);
    }

    private void initResource() {
        captureBtn = findViewById(R.id.caputureBtn);
        captureBtn.setOnClickListener(this);
    }

    private void initFinderFrame() {
        // The button image is chosen in priority order: the "btnPath" file, then the LoanSdk OCR
        // button when it is not 0, then the layout default. The frame colour is chosen the same
        // way from "lineColor" and then LoanSdk.
        String path = getIntent().getStringExtra("btnPath");
        //修改完善，可支持外部自定义使用照相的图片
        if (!TextUtils.isEmpty(path)) {
            Bitmap bitmap = BitmapUtil.loadImage(path); // 通过文件名读取
            captureBtn.setBackgroundDrawable(new BitmapDrawable(bitmap));
        } else {
            if (LoanSdk.getInstance().getOcrButton() != 0) {
                captureBtn.setBackgroundResource(LoanSdk.getInstance().getOcrButton());
            }
        }
        //修改完善，可支持外部自定义使用的图片边框颜色
        String lineColor = getIntent().getStringExtra("lineColor");
        if (!TextUtils.isEmpty(lineColor)) {
            finderFrame.setColor(lineColor);
        } else {
            if (!TextUtils.isEmpty(LoanSdk.getInstance().getLineColor())) {
                finderFrame.setColor(LoanSdk.getInstance().getLineColor());
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.caputureBtn) {
            doCapture();
        } else if (id == R.id.cancel_capture) {
            finish();
        }
    }

    /**
     * Called from the autofocus callback, so continuous video focus takes over only after the
     * first autofocus has finished.
     */
    protected void initCameraParams() {
        mCamera = CameraManager.get().getCamera();
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
        mCamera.setParameters(parameters);
    }

    /**
     * 相机是否可用
     */
    public boolean isCameraUseable() {
        // Opens and releases the default camera just to check access; any exception, including one
        // from setParameters, counts as unusable.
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

    @Override
    protected void onResume() {
        super.onResume();
        // A camera that cannot be used ends the screen with result code -40, the same code
        // initCamera uses when the driver fails to open.
        if (!isCameraUseable()) {
            setResult(-40);
            finish();
            return;
        }
        if (mOrientationListener != null) {
            mOrientationListener.enable();
        }
        if (mSurfaceView != null && mSurfaceView.getVisibility() == View.INVISIBLE)
            mSurfaceView.setVisibility(View.VISIBLE);
        if ((mSurfaceView != null)) {
            mSurfaceView.setFocusable(true);

            SurfaceHolder surfaceHolder = mSurfaceView.getHolder();
            if (hasSurface) {
                // The activity was paused but not stopped, so the surface still
                // exists.
                // Therefore surfaceCreated() won't be called, so init the
                // camera here.
                initCamera(surfaceHolder);
            } else {
                // Install the callback and wait for surfaceCreated() to init
                // the
                // camera.
                surfaceHolder.addCallback(this);
                surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }
        }
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        //设置surface会更改或重新创建
        LogUtil.debug("surfaceChanged", "surfaceChanged");

        // Each surface change restarts the preview and runs one autofocus pass, and failures are
        // logged instead of thrown.
        if (CameraManager.get().getCamera() != null) {
            try {
                CameraManager.get().getCamera().startPreview();

                CameraManager.get().getCamera().autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        initCameraParams();
                        if (success) {
                            camera.cancelAutoFocus();
                        }

                    }
                });
            } catch (Exception e) {
                LogUtil.warn("exp", e.toString());
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        //调用surface第一次被创建后会立即调用该函数。我们可以在这里连接相机，执行标准绘图，以及实例化绘图线程
        LogUtil.debug("surfaceCreated", "surfaceCreated");
        // The guard keeps the driver from being opened twice for the same surface, and capture is
        // enabled inside initCamera.
        if (!hasSurface) {
            LogUtil.debug("surfaceCreated", "hasSurface");
            hasSurface = true;
            initCamera(holder);
            CameraManager.get().startPreview();
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
        LogUtil.debug("surfaceDestroyed", "surfaceDestroyed");

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Synchronizes on the CameraManager instance while stopping the preview and closing the
        // driver, so the camera is released on every pause and opened again on resume.
        synchronized (CameraManager.get()) {
            CameraManager.get().stopPreview();
            CameraManager.get().closeDriver();
        }

        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }

        if (mSurfaceView != null && mSurfaceView.getVisibility() == View.VISIBLE) {
            mSurfaceView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        if (mLoad != null && mLoad.getVisibility() == View.VISIBLE) {
            mLoad.setVisibility(View.GONE);
        }
        if (mThread != null) {
            // quit discards any messages still queued on the worker, so a picture waiting to be
            // saved at this point is never processed.
            mThread.quit();
        }
        super.onDestroy();
    }

    private void initCamera(SurfaceHolder holder) {

        try {
            // If the driver fails to open, which the inline comment ties to missing permission,
            // the screen finishes with -40 and capture is never enabled.
            CameraManager.get().openDriver(holder);
        } catch (Exception e) {//无权限，抛此异常需告知客户
            e.printStackTrace();
            setResult(-40);
            finish();
            return;
        }
        setNeedCapture(true);
    }

    private void deleteImgFile(String idPhotoPath) {
        // Null or missing paths are ignored, and only a regular file is deleted, never a
        // directory.
        if (null == idPhotoPath) {
            return;
        }
        File file = new File(idPhotoPath);
        if (!file.exists()) {
            return;
        }
        file = new File(idPhotoPath);
        if (file.isFile()) {
            file.delete();
        }
    }
}
