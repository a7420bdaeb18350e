/*
 * Runs a guided face liveness check: the detector supplies a camera preview surface and calls back
 * with tips, motion prompts, completion and errors, which this activity turns into text, animation
 * and spoken prompts. Options arrive as a ConfigBundle extra and fix which motions run and which
 * prompts show, and an aurora step is appended when enabled. On completion the result frame is
 * saved to a file, then optionally put through a silent liveness check, and the outcome is
 * reported through LiveFaceDetectionModule before the activity finishes. A 20-second countdown,
 * started on each resume, ends the attempt as a timeout, while start failures hand over to
 * ResultActivity instead.
 */
package com.pritenex.ocr;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.telravo.facedetect.library.common.OcftFaceConstants;
import com.telravo.facedetect.library.common.OcftFaceConstants.MotionType;
import com.telravo.facedetect.library.facedetector.OcftFaceDetectFrame;
import com.telravo.facedetect.library.facedetector.OcftFaceDetectResult;
import com.telravo.facedetect.library.facedetector.OcftFaceDetector;
import com.telravo.facedetect.library.facedetector.OcftFaceDetectorConfig;
import com.telravo.facedetect.library.facedetector.listener.OnOcftFaceDetectorListener;
import com.telravo.facedetect.library.view.OcftAuroraView;
import com.pingan.reai.face.view.ReAuroraView;
import com.pritenex.ocr.bean.ConfigBundle;
import com.pritenex.ocr.utils.ImageStoreTask;
import com.pritenex.ocr.utils.LogUtils;
import com.pritenex.ocr.utils.LottieAnimUtils;
import com.fintech.h5container.utils.StatusBarUtils;
import com.pritenex.ocr.utils.TTSUtils;
import com.pritenex.ocr.views.ColorfulMaskView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 活体检测Activity，获取预览帧数据，传给检测器获取结果
 */
public class FaceDetectActivity extends AppCompatActivity implements OnOcftFaceDetectorListener {

    private static final String TAG = "FaceDetectActivity";
    /**
     * Intent extra key for the ConfigBundle; the same key forwards the bundle to ResultActivity.
     */
    private static final String FACE_DETECT_CONFIG = "face_detect_config";
    private static final String FACE_DETECT_RESULT = "face_detect_result";
    private static final String FACE_ERROR_MESSAGE = "face_error_message";
    private static final String FACE_IMAGE_PATH = "face_image_path";

    private boolean isClock = true; // 是否读秒
    private boolean isWord = false; // 是否显示文字提示
    private boolean isVoice = false; // 是否语音播报
    private boolean isAnim = false; // 是否显示动画
    private boolean isLive = false; // 是否进行静默活体检测
    private boolean isAurora = false;  // 是否显示呼吸灯界面
    private static String LIVE_DETECTOR_URL = "https://biodetect-test.example:10565/dev-auth-web/biap/demo/acticatecode/sdkbiodetect";

    private RelativeLayout layout_tips;
    private ViewGroup layout_live_detecting;
    private FrameLayout frameView;
    private TextView tv_motion;
    private TextView tv_action;
    private TextView tv_timer;

    private LottieAnimationView lottie_animation;
    private ImageView iv_success_head;

    private ColorfulMaskView mask_view;
    private OcftAuroraView aurora_view;

    /**
     * Created in initData and then used by initView, the lifecycle methods and every stop path, so
     * initData must run first.
     */
    private OcftFaceDetector ocftFaceDetector;

    /**
     * Set only by a successful image store; otherwise it stays null and is passed as null to the
     * result reporters.
     */
    private File savePath;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //沉浸状态栏
        StatusBarUtils.setStatusBarDarkIcon(this);
        setContentView(R.layout.activity_face_detect);

        // initData must precede initView, because initView reads the flags and takes the
        // detector's preview surface and aurora setup.
        initData();
        initView();
    }

    /**
     * 接收传入的检测配置，并初始化检测器
     */
    private void initData() {
        Intent intent = getIntent();
        ConfigBundle bundle = intent.getParcelableExtra(FACE_DETECT_CONFIG);
        // Without a bundle the field defaults stay: countdown on, every other prompt and check
        // off, and the motion list empty.
        if (bundle != null) {
            isClock = bundle.isCountDown();
            isWord = bundle.isTextPrompt();
            isVoice = bundle.isVoicePrompt();
            isAnim = bundle.isAnimationPrompt();
            isAurora = bundle.isAuroraDetection();
            isLive = bundle.isLiveDetection();

            // Cleared before filling so the list holds exactly the bundle's motions in their given
            // order.
            mMotions.clear();
            List<Integer> motions = bundle.getMotions();
            if (motions != null) {
                mMotions.addAll(motions);
            }
        }
        LottieAnimUtils.getInstance().init(this);

        // Fixed thresholds that are not taken from the bundle, so every run uses the same limits.
        OcftFaceDetectorConfig config = OcftFaceDetectorConfig.builder()
                .farThreshold(0.3f)         //人脸远检测阈值
                .closeThreshold(0.55f)      //人脸近检测阈值
                .yawThreshold(15)           //偏航角阈值
                .rollThreshold(15)          //翻滚角阈值
                .pitchThreshold(15)         //俯仰角阈值
                .centerDistanceThreshold(130) //人脸中心点位置阈值
                .build();

        ocftFaceDetector = new OcftFaceDetector(this, config);
        ocftFaceDetector.setOnOcftFaceDetectorListener(this);
        // Aurora is appended after the configured motions, so it is the last entry of the list
        // handed to setMotions.
        if (isAurora) {
            // 炫彩动作
            mMotions.add(MotionType.AURORA);
        }
        // Called after the aurora append so the detector receives the full list.
        ocftFaceDetector.setMotions(mMotions); //设置动作

        // 语音播报的时候，立即转成新的播报内容
        TTSUtils.getInstance().setSpeakImmediately(true);

        LogUtils.d(TAG + " | initData(), " + bundle);
    }

    private void initView() {
        frameView = findViewById(R.id.frame_view);
        tv_motion = findViewById(R.id.detect_motion_tv);
        tv_action = findViewById(R.id.tv_action);
        tv_timer = findViewById(R.id.tv_timer);
        layout_tips = findViewById(R.id.layout_tips);
        layout_live_detecting = findViewById(R.id.layout_live_detecting);
        lottie_animation = findViewById(R.id.lottie_animation);

        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        layout_tips.setVisibility(View.VISIBLE);
        // Tip text is hidden when isWord is false, although onDetectTips still writes to it.
        if (!isWord) {
            tv_action.setVisibility(View.GONE);
        }
        // The guide animation stays hidden until showActionAnim reveals it for a motion.
        lottie_animation.setVisibility(View.GONE);

        // 设置预览画面
        initSurfaceView();

        // 设置检测成功的头像View
        iv_success_head = new ImageView(this);
        // Added after the preview surface, so inside the FrameLayout it draws above the camera
        // image.
        frameView.addView(iv_success_head);
        iv_success_head.setVisibility(View.GONE);

        // 设置呼吸灯
        mask_view = findViewById(R.id.mask_view);
        aurora_view = findViewById(R.id.aurora_view);
        // Only with aurora enabled does the detector get the aurora view and the mask follow its
        // colors.
        if (isAurora) {
            ocftFaceDetector.setAuroraView(aurora_view);
            aurora_view.setAuroraColorChangeListener(new ReAuroraView.AuroraColorChangeListener() {
                @Override
                public void onDrawColor(int color) {
                    LogUtils.d(TAG + " | onDrawColor, color = " + color);
                    // A color of 0 is fully transparent in ARGB, so it is replaced by white to
                    // keep the mask opaque.
                    if (color == 0) {
                        color = Color.WHITE;
                    }
                    mask_view.setMaskColor(color);
                }
            });
        }
    }

    /**
     * 根据不同的动作，显示动作引导动画
     */
    private void showActionAnim(int motion) {
        // With animations off, the view keeps the GONE state set in initView.
        if (!isAnim) {
            return;
        }
        switch (motion) {
            case MotionType.NOD_HEAD:
                LottieAnimUtils.getInstance().playNodHeadAnimation(lottie_animation);
                break;
            case MotionType.SHAKE_HEAD:
                LottieAnimUtils.getInstance().playShakeHeadAnimation(lottie_animation);
                break;
            case MotionType.OPEN_MOUTH:
                LottieAnimUtils.getInstance().playOpenMouthAnimation(lottie_animation);
                break;
            case MotionType.BLINK_EYE:
                LottieAnimUtils.getInstance().playBlinkEyeAnimation(lottie_animation);
                break;
            // These motions have no guide animation, so the view is hidden and the method returns
            // before the final VISIBLE.
            case MotionType.NORMAL:
            case MotionType.AURORA:
                lottie_animation.setVisibility(View.GONE);
                return;
            // An unlisted motion plays nothing new but still makes the view visible below.
            default:
                break;
        }
        lottie_animation.setVisibility(View.VISIBLE);
    }

    private void detectSuccess() {
        layout_tips.setVisibility(View.GONE);
        startSpeech("检测通过");
        LiveFaceDetectionModule.returnResultData(true, "检测通过", savePath);
        finish();
    }

    private void detectFailure(String errorMessage) {
        layout_tips.setVisibility(View.GONE);
        startSpeech("检测不通过");
        LiveFaceDetectionModule.returnResultData(false, errorMessage, savePath);
        finish();
    }

    /**
     * 检测超时
     */
    private void detectOvertime() {
        layout_tips.setVisibility(View.GONE);
        startSpeech("检测超时");
        LiveFaceDetectionModule.returnResultData(false, "检测超时", savePath);
        finish();
    }

    /**
     * Unlike the other outcomes, this does not report through LiveFaceDetectionModule here; it
     * hands over to ResultActivity with result code 2.
     */
    private void detectStartFail(String errorMessage) {
        layout_tips.setVisibility(View.GONE);
        gotoResultActivity(2, errorMessage);
    }

    /**
     * 进入到检测结果界面
     */
    private void gotoResultActivity(int result, String message) {
        Intent intent = new Intent(FaceDetectActivity.this, ResultActivity.class);
        intent.putExtra(FACE_DETECT_RESULT, result);
        // The error message is attached only for result 2 with a non-empty message; the image path
        // and config are forwarded only when present.
        if (result == 2 && !TextUtils.isEmpty(message)) {
            intent.putExtra(FACE_ERROR_MESSAGE, message);
        }
        if (savePath != null) {
            // 将图片路径传到下一个界面
            intent.putExtra(FACE_IMAGE_PATH, savePath.getAbsolutePath());
        }
        Intent lastIntent = getIntent();
        ConfigBundle probeBundle = lastIntent.getParcelableExtra(FACE_DETECT_CONFIG);
        if (probeBundle != null) {
            // 将识别配置信息传到下一个界面
            intent.putExtra(FACE_DETECT_CONFIG, probeBundle);
        }
        startActivity(intent);
        // Finishing removes this screen, so going back from ResultActivity does not return to the
        // detector.
        finish();
    }

    /**
     * 添加相机预览画面
     */
    private void initSurfaceView() {
        SurfaceView surfaceView = ocftFaceDetector.getSurfaceView();
        surfaceView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        frameView.addView(surfaceView);

        // SDK版本号
        LogUtils.d(TAG + " | initSurfaceView, getVersion = " + OcftFaceDetector.getSDKInfo().getVersion());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // CountDownTimer.start restarts from the full 20 seconds, so each return to the foreground
        // gets a fresh timeout after onPause cancelled it.
        if (isClock) {
            startTimer();
        } else {
            tv_timer.setVisibility(View.GONE);
        }
        LogUtils.d("onResume()");
        // 开始相机线程
        ocftFaceDetector.start();
        // Hides any success head view still shown from an earlier resume.
        iv_success_head.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the detector and, when counting, the timer; onResume restarts both.
        stopAction();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ocftFaceDetector.destroy();
        stopAction();
        lottie_animation.cancelAnimation();
        // Releases the shared animation helper that initData set up for this activity.
        LottieAnimUtils.getInstance().release();
    }

    @Override
    public void onBackPressed() {
        // Cancellation is reported with no image path before the default handling finishes the
        // activity; the top back button also routes here.
        LiveFaceDetectionModule.returnResultData(false, "用户取消", null);
        super.onBackPressed();
    }

    @Override
    public void onDetectTips(int tipCode) {
        LogUtils.d(TAG + " | onDetectTips, tipCode = " + tipCode + ", str = " + OcftFaceConstants.tipCodeToString(tipCode));
        // Every tip code updates the text, but only the codes listed below also trigger speech,
        // and several codes share one prompt.
        tv_action.setText(OcftFaceConstants.tipCodeToString(tipCode));
        switch (tipCode) {
            case 2003:
                startSpeech("请保持单人脸");
                break;
            case 2002:
            case 2005:
            case 2006:
            case 2007:
            case 2008:
                startSpeech("请正对摄像头");
                break;
            case 2009:
                startSpeech("请稍微低头");
                break;
            case 2010:
                startSpeech("请稍微抬头");
                break;
            case 2011:
                startSpeech("光线太暗，请调整");
                break;
            case 2012:
                startSpeech("光线太亮，请调整");
                break;
            case 2013:
                startSpeech("图像模糊，请调整");
                break;
            case 2014:
                startSpeech("手机拿远一点");
                break;
            case 2015:
                startSpeech("手机拿近一点");
                break;
            case 2021:
                startSpeech("请拿起手机，保持屏幕竖直");
                break;
            default:
                break;
        }
    }

    @Override
    public void onDetectMotionTips(int motion) {
        LogUtils.d(TAG + " | onDetectMotionTips, motionType = " + motion + ", str = " + OcftFaceConstants.motionTypeToString(motion));
        // Clearing the tip text keeps an older position tip from showing beside the new motion
        // prompt.
        tv_action.setText("");
        tv_motion.setText(OcftFaceConstants.motionTypeToString(motion));
        showActionAnim(motion);

        switch (motion) {
            case MotionType.OPEN_MOUTH:
                startSpeech("请缓慢张嘴");
                break;
            case MotionType.BLINK_EYE:
                startSpeech("请缓慢眨眼");
                break;
            case MotionType.SHAKE_HEAD:
                startSpeech("请缓慢摇头");
                break;
            case MotionType.NOD_HEAD:
                startSpeech("请缓慢点头");
                break;
            // NORMAL, AURORA and any other motion get no spoken prompt.
            default:
                break;
        }
    }

    @Override
    public void onDetectComplete(OcftFaceDetectResult detectResult) {
        LogUtils.d(TAG + " | onDetectComplete");

        // Only normalFrame is used; without it nothing is reported, so the attempt stays open
        // until the timer, an error callback or back ends it.
        OcftFaceDetectFrame frame = detectResult.normalFrame;
        if (frame == null) {
            LogUtils.e(TAG + " | onDetectComplete, frame == null, return");
            return;
        }
        // Both store outcomes continue to finishDetection, so a failed save only leaves savePath
        // null instead of blocking the result.
        ImageStoreTask task = new ImageStoreTask(this, new ImageStoreTask.ImageStoreCallback() {
            @Override
            public void onSuccess(final File savePath, File imageFile) {
                LogUtils.d(TAG + " | ImageStoreTask onSuccess, savePath = " + savePath.getAbsolutePath());
                // Written to the field before finishDetection so the result reporters receive this
                // path.
                FaceDetectActivity.this.savePath = savePath;
                finishDetection(frame);
            }

            @Override
            public void onError(String errorMessage) {
                finishDetection(frame);
            }
        });
        task.execute(frame);
    }

    /**
     * 处理最后一个动作序列执行完毕的逻辑
     */
    private void finishDetection(OcftFaceDetectFrame frame) {
        tv_motion.setText("");
        // isLive selects the silent liveness check; otherwise success is reported straight away.
        if (isLive) {
            startLiveDetection(frame);
        } else {
            completeDetection();
        }
    }

    /**
     * 最后一个动作序列检测完毕，开始静默活体检测
     */
    private void startLiveDetection(OcftFaceDetectFrame frame) {
        // Cancelled here so a running timeout cannot fire and report overtime while the silent
        // check is pending.
        if (null != countDownTimer) {
            countDownTimer.cancel();
        }
        layout_tips.setVisibility(View.GONE);
        showLiveDetecting();

        startSilenceLiveDetection(frame);
    }

    private void completeDetection() {
        // Stopping first cancels the timer, so it cannot also report a timeout after success.
        stopAction();
        detectSuccess();
    }

    @Override
    public void onDetectMotionDone(int motionType) {
        LogUtils.d(TAG + " | onDetectMotionDone, motionType = " + motionType + ", str = " + OcftFaceConstants.motionTypeToString(motionType));
        if (motionType == MotionType.AURORA) {
            // After the aurora step the mask returns to white, undoing the colors set by the
            // aurora listener.
            mask_view.setMaskColor(Color.WHITE);
        }
    }

    @Override
    public void onInterruptError(int errorCode) {
        // Resets any aurora tint, stops the detector and timer, then reports failure with the
        // error code's text.
        mask_view.setMaskColor(Color.WHITE);
        stopAction();
        detectFailure(OcftFaceConstants.errorCodeToString(errorCode));
        LogUtils.d(TAG + " | onInterruptError, errorCode = " + errorCode + ", str = " + OcftFaceConstants.errorCodeToString(errorCode));
    }

    @Override
    public void onDetectStartFail(int errorCode) {
        // Only 301 to 303 show a toast; any code goes on to the result screen, which reports the
        // failure to LiveFaceDetectionModule.
        if (errorCode == 301) {
            Toast.makeText(this, "请检查相机权限", Toast.LENGTH_LONG).show();
        } else if (errorCode == 302) {
            Toast.makeText(this, "SDK异常", Toast.LENGTH_LONG).show();
        } else if (errorCode == 303) {
            Toast.makeText(this, "授权过期", Toast.LENGTH_LONG).show();
        }
        stopAction();
        detectStartFail(OcftFaceConstants.errorCodeToString(errorCode));
    }

    private void showLiveDetecting() {
        layout_live_detecting.setVisibility(View.VISIBLE);
    }

    private void hideLiveDetecting() {
        layout_live_detecting.setVisibility(View.GONE);
    }

    private void startSilenceLiveDetection(OcftFaceDetectFrame frame) {
        // The endpoint is set on the detector each time, before the silent check starts.
        ocftFaceDetector.setLiveDetectionUrl(LIVE_DETECTOR_URL);
        ocftFaceDetector.startSilenceLiveDetection(frame, new OcftFaceDetector.LiveDetectionCallback() {
            @Override
            public void onFinish(boolean result) {
                LogUtils.d(TAG + " | onDetectComplete | startSilenceLiveDetection | onFinish, isAlive = " + result);
                hideLiveDetecting();
                // Both callbacks hide the waiting overlay first; the result is reported and the
                // activity finished before stopAction halts the detector.
                if (result) {
                    detectSuccess();
                } else {
                    detectFailure("静默活体检测不通过");
                }
                stopAction();
            }

            @Override
            public void onError(String errorMsg) {
                LogUtils.d(TAG + " | onDetectComplete | startSilenceLiveDetection | onError, message = " + errorMsg);
                hideLiveDetecting();
                detectFailure("静默活体检测发生异常");
                stopAction();
            }
        });
    }

    /**
     * Last text handed to TTS while earlier speech was still playing; it is updated only in that
     * branch, so the duplicate check compares against it alone.
     */
    private String mLastSpeakingText = "";

    /**
     * 播报语音
     *
     * @param text 语音播报的内容
     */
    private void startSpeech(String text) {
        if (!isVoice) {
            return;
        }
        // A prompt equal to the recorded text is skipped rather than restarted.
        if (TextUtils.equals(mLastSpeakingText, text)) {
            LogUtils.d(TAG + " | startSpeech, text = " + text + ", text == lastText, return");
        } else {
            // While speech is playing, the new text is recorded first and then started, which
            // replaces the current speech.
            if (TTSUtils.getInstance().isSpeaking()) {
                String lastText = mLastSpeakingText;
                mLastSpeakingText = text;
                TTSUtils.getInstance().startSpeaking(mLastSpeakingText);
                LogUtils.d(TAG + " | startSpeech, text = " + text + ", lastText = " + lastText + ", speech immediately");
            } else {
                TTSUtils.getInstance().startSpeaking(text);
                LogUtils.d(TAG + " | startSpeech | text = " + text);
            }
        }
    }

    /**
     * 限制20秒超时，每秒刷新一次倒计时
     */
    CountDownTimer countDownTimer = new CountDownTimer(TIMEOUT_MAX_MILLS, 1000) {

        @Override
        public void onTick(long millisUntilFinished) {
            // Adding 999 rounds up: 19,400 ms left gives 20399 / 1000 = 20, and 1 ms left gives 1,
            // so the label never shows 0 while running.
            tv_timer.setText(String.format("%d秒", (millisUntilFinished + 999) / 1000));
        }

        @Override
        public void onFinish() {
            // On timeout the mask is reset to white, the overtime result reported and the detector
            // stopped.
            mask_view.setMaskColor(Color.WHITE);
            detectOvertime();
            stopAction();
        }
    };

    private void startTimer() {
        countDownTimer.start();
    }

    /**
     * 停止识别并清空所有状态
     */
    private void stopAction() {
        ocftFaceDetector.stop();
        // The timer is cancelled only when isClock is set, matching onResume, which starts it only
        // then.
        if (isClock) {
            countDownTimer.cancel();
        }
    }

    private static final int TIMEOUT_MAX_MILLS = 20 * 1000;
    /**
     * Initialized at construction, before initData clears and fills it from the bundle.
     */
    private final List<Integer> mMotions = new ArrayList<>();
}
