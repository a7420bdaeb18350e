/*
 * Drives face detection over a camera preview. The constructor creates the preview and initialises
 * the detector manager with the config's thresholds and an adapter listener. start() checks the
 * camera, then the licence, then attaches the frame callback, starts the preview and starts
 * detection with the motions given to setMotions. Preview frames reach the manager only while
 * mPreview is true, which startPreview sets and stop() and destroy() clear first. Manager
 * callbacks are forwarded to the listener given to setOnOcftFaceDetectorListener, with the
 * finished frames repackaged into an OcftFaceDetectResult. Apart from that,
 * startSilenceLiveDetection hands a chosen frame to a LivenessRequest built on the URL from
 * setLiveDetectionUrl.
 */
package com.telravo.facedetect.library.facedetector;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.telravo.facedetect.library.camera.CameraPreview;
import com.telravo.facedetect.library.common.OcftFaceConstants;
import com.telravo.facedetect.library.common.OcftSdkInfo;
import com.telravo.facedetect.library.facedetector.listener.OnOcftFaceDetectorListener;
import com.telravo.facedetect.library.liveness.LivenessRequest;
import com.telravo.facedetect.library.view.OcftAuroraView;
import com.pingan.reai.face.entity.RePaFaceDetectFrame;
import com.pingan.reai.face.manager.RePAFaceDetectorManager;
import com.pingan.reai.face.manager.impl.ReOnPAFaceDetectorListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 人脸检测器
 *
 */
public class OcftFaceDetector {
    public static final String TAG = "OcftFaceDetector";

    private Context mContext;

    private CameraPreview mCameraSurfaceView;

    private OnOcftFaceDetectorListener mOnOcftFaceDetectorListener;

    private String mLiveDetectionUrl;

    private RePAFaceDetectorManager mPaFaceDetectorManager;
    /** true:相机可用 false:相机不可用 */
    private boolean cameraCanUse;
    private OcftAuroraView mAuroraView;
    /**
     * Written by startPreview, stop() and destroy(), and read in the frame callback, which may run
     * on another thread, hence volatile.
     */
    private volatile boolean mPreview = false;
    /**
     * Set while start() runs so that a call which sees it set returns at once; the finally block
     * in start() clears it on every exit path.
     */
    private volatile boolean mStarting = false;

    /**
     * Read only when startDetector runs, so it must be set before start(); the list is kept by
     * reference.
     */
    private List<Integer> mMotions;

    /**
     * Adapts the manager's callbacks to OnOcftFaceDetectorListener. Each forward is skipped when
     * no listener is set, so events are dropped then.
     */
    private ReOnPAFaceDetectorListener mOnPaFaceDetectorListener = new ReOnPAFaceDetectorListener() {
        @Override
        public void onDetectTips(int tips, RePaFaceDetectFrame face) {
            if (mOnOcftFaceDetectorListener != null) {
                mOnOcftFaceDetectorListener.onDetectTips(tips);
            }
        }

        @Override
        public void onDetectMotionTips(int tips) {
            if (mOnOcftFaceDetectorListener != null) {
                mOnOcftFaceDetectorListener.onDetectMotionTips(tips);
            }
        }

        @Override
        public void onDetectMotionDone(int motion) {
            if (mOnOcftFaceDetectorListener != null) {
                mOnOcftFaceDetectorListener.onDetectMotionDone(motion);
            }
        }

        @Override
        public void onDetectComplete(int errCode, RePaFaceDetectFrame[] detectedFaces) {
            OcftFaceDetectResult result = new OcftFaceDetectResult();

            // Maps the frames by position: 0 normal, 1 open mouth, 2 nod, 3 shake, 4 blink. A null
            // or short array leaves the missing slots null. For example, an array of two frames
            // fills only normalFrame and openMouthFrame.
            result.normalFrame = convert(indexOfSafely(0, detectedFaces));
            result.openMouthFrame = convert(indexOfSafely(1, detectedFaces));
            result.nodHeadFrame = convert(indexOfSafely(2, detectedFaces));
            result.shakeHeadFrame = convert(indexOfSafely(3, detectedFaces));
            result.blinkEyeFrame = convert(indexOfSafely(4, detectedFaces));

            if (mOnOcftFaceDetectorListener != null) {
                mOnOcftFaceDetectorListener.onDetectComplete(result);
            }
        }

        @Override
        public void onInterruptError(int errCode, List<RePaFaceDetectFrame> detectedFaces) {
            // The base implementation runs first. Only the error code reaches the listener, not
            // the frame list.
            super.onInterruptError(errCode, detectedFaces);
            if (mOnOcftFaceDetectorListener != null) {
                mOnOcftFaceDetectorListener.onInterruptError(errCode);
            }
        }
    };

    /**
     * Returns array[index], or null for a null array or an index outside 0..length-1, so
     * onDetectComplete does not throw on a short array.
     */
    private <T> T indexOfSafely(int index, T[] array) {
        if (array != null && index >= 0 && index < array.length) {
            return array[index];
        }
        return null;
    }

    private CameraPreview.PreviewFrameListener mPreviewCallback = new CameraPreview.PreviewFrameListener() {

        private int previewCount = 0;

        @Override
        public void onPreviewFrame(byte[] data) {
            ++previewCount;
            // Frames that arrive before startPreview sets mPreview, or after stop() or destroy()
            // clear it, are dropped rather than fed to the manager.
            if (!mPreview || mPaFaceDetectorManager == null) {
                return;
            }
            mPaFaceDetectorManager.feedData(data);
        }
    };

    public OcftFaceDetector(Context context) {
        // Uses the config's default thresholds.
        this(context, new OcftFaceDetectorConfig());
    }

    public OcftFaceDetector(Context context, OcftFaceDetectorConfig config) {
        mContext = context;

        mCameraSurfaceView = new CameraPreview(mContext);
        mCameraSurfaceView.a();

        // Runs in the constructor, so the manager exists and has its listener before start() can
        // use it; the other methods use mPaFaceDetectorManager without a null check.
        initPaFaceDetectorManager(context, config);
    }

    private void initPaFaceDetectorManager(Context context, OcftFaceDetectorConfig config) {
        mPaFaceDetectorManager = RePAFaceDetectorManager.getInstance();
        mPaFaceDetectorManager.setLoggerEnable(false);
        mPaFaceDetectorManager.initFaceDetector(context, config.getLiveFaceConfig());
        mPaFaceDetectorManager.setOnFaceDetectorListener(mOnPaFaceDetectorListener);
    }

    private String getPackageName(Context context) {
        return context.getPackageName();
    }

    public native void restart();

    public void stop() {
        // Cleared first so the frame callback stops feeding data before the detector and the
        // preview are stopped.
        mPreview = false;
        stopDetector();
        stopPreviewInner();
    }

    private void stopDetector() {
        mPaFaceDetectorManager.stopDetect();
    }

    /**
     * The licence check before detecting. No licence is held here, so it fails, whatever the
     * date or package.
     */
    private boolean sdkAuthBeforeDetectFailed() {
        // Formats the current time as 14 digits, year down to second, with a fixed Locale.US so
        // the text does not vary with the device locale.
        String now = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        // The && operators short-circuit: a later check runs only if the earlier ones report
        // failure, and the result is true only when all three do.
        return isSDKAuthFailedStg(now) && isSDKAuthFailedStgTwoHour(now) && isSDKAuthFailedPrd(mContext, getPackageName(mContext));
    }

    public void destroy() {
        // Cleared before release so that no later frame is fed to the released manager.
        mPreview = false;
        destroyDetector();
        mCameraSurfaceView.l();
    }

    private void destroyDetector() {
        mPaFaceDetectorManager.release();
    }

    private void startDetector() {
        mPaFaceDetectorManager.startDetect(mMotions);
    }

    public SurfaceView getSurfaceView() {
        return mCameraSurfaceView.g();
    }

    public native void setScreenBrightnessEnable(Activity activity, boolean enable);

    public void setAuroraView(OcftAuroraView auroraView) {
        mAuroraView = auroraView;
        // The view is kept in the field and also handed to the manager.
        mPaFaceDetectorManager.setAuroraView(auroraView);
    }

    public native void stopPreview();

    private void stopPreviewInner() {
        mCameraSurfaceView.j();
    }

    private void startPreviewInner() {
        mCameraSurfaceView.h();
    }

    private native void setCalendarTimeZero(Calendar calendar);

    /** The test licence by date; none is held here. */
    public boolean isSDKAuthFailedStg(String nowTimeStr) {
        return true;
    }

    /** The production licence of a package; none is held here. */
    public boolean isSDKAuthFailedPrd(Context context, String packageName) {
        return true;
    }

    /** The two-hour test licence; none is held here. */
    public boolean isSDKAuthFailedStgTwoHour(String nowTimeStr) {
        return true;
    }

    private boolean openCamera() {
        // The || operator short-circuits, so a() is called only when i() returns false; the
        // outcome is also kept in cameraCanUse.
        cameraCanUse = mCameraSurfaceView.i() || mCameraSurfaceView.a();
        return cameraCanUse;
    }

    /**
     * Checks the camera (else 301), then the licence (else 303), then feeds the preview's frames
     * to the detector and starts it with the motions.
     */
    public void start() {
        if (mStarting) {
            return;
        }
        mStarting = true;
        try {
            if (!openCamera()) {
                notifyStartFail(OcftFaceConstants.FailedType.CAMERA_AUTH_FAIL);
                return;
            }
            if (sdkAuthBeforeDetectFailed()) {
                notifyStartFail(OcftFaceConstants.FailedType.SDK_AUTH_EXPIRED);
                return;
            }
            // The preview callback is attached and mPreview set before the detector starts with
            // mMotions.
            startPreview();
            startDetector();
        } finally {
            mStarting = false;
        }
    }

    private void notifyStartFail(int error) {
        if (mOnOcftFaceDetectorListener != null) {
            mOnOcftFaceDetectorListener.onDetectStartFail(error);
        }
    }

    public void startPreview() {
        // The frame callback is attached before the preview starts. mPreview is set last, so no
        // frame is fed until both steps are done.
        mCameraSurfaceView.a(mPreviewCallback);
        startPreviewInner();
        mPreview = true;
    }

    public static OcftSdkInfo getSDKInfo() {
        // Returns a new OcftSdkInfo on each call.
        return new OcftSdkInfo();
    }



    public void setLiveDetectionUrl(String url) {
        mLiveDetectionUrl = url;
    }

    /**
     * 静默活体检测后
     * 后台进行活体检测
     *
     * @param keepFrame 关键帧
     * @param callback 回调
     */
    public void startSilenceLiveDetection(OcftFaceDetectFrame keepFrame, LiveDetectionCallback callback){
        // TextUtils.isEmpty is true for both null and "". In either case the callback gets onError
        // and no request is made. The callback must be non-null.
        if(TextUtils.isEmpty(mLiveDetectionUrl)){
            callback.onError("Biap后静默请求接口地址为空，请先调用setLiveDetectionUrl(String url)设置接口地址");
            return;
        }
        // A new request is built for each call, using the URL current at that moment.
        LivenessRequest request = new LivenessRequest(mLiveDetectionUrl);
        request.a(keepFrame,callback);

    }

    public interface LiveDetectionCallback{
        void onFinish(boolean success);
        void onError(String message);
    }

    private OcftFaceDetectFrame convert(RePaFaceDetectFrame paFaceDetectFrame) {
        // Null stays null, so absent frames appear in the result as null fields rather than as
        // empty frames.
        return paFaceDetectFrame == null ? null : new OcftFaceDetectFrame(paFaceDetectFrame);
    }

    public void setMotions(List<Integer> motions) {
        mMotions = motions;
    }

    public void setOnOcftFaceDetectorListener(OnOcftFaceDetectorListener listener) {
        // May be null, because every forward checks for null first.
        mOnOcftFaceDetectorListener = listener;
    }

}
