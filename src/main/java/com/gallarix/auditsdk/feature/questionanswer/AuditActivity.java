/*
 * Runs one audit video session screen. It reads a JSON page config from the launch intent, applies
 * layout, orientation and tint, then wires up an AuditView (mock or real) with the question,
 * gallery and location presenters. The flow is: onStart starts locating, onLocationUploadOver
 * starts the connection (or, in mock mode, goes straight to questions), onReady hides the waiting
 * view and starts questions, and a five-second button countdown ends in
 * sessionController.onCountDownEnd. Remote events go through the shared MessageHandler, which also
 * drives the elapsed timer, the countdown and the finish dialog. Photo upload runs from a type
 * dialog to the folder page, then the picture page, then galleryHelper.upload. A result code is
 * set before each finish.
 */
package com.gallarix.auditsdk.feature.questionanswer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.soltetra.anychat.AnyChatTextMsgEvent;
import com.bumptech.glide.Glide;
import com.gallarix.auditsdk.AuditSdk;
import com.gallarix.auditsdk.R;
import com.gallarix.auditsdk.core.AuditPageConfig;
import com.gallarix.auditsdk.core.event.EventReporter;
import com.gallarix.auditsdk.core.upload.UploadStatus;
import com.gallarix.auditsdk.data.model.QuestionItem;
import com.gallarix.auditsdk.feature.BaseActivity;
import com.gallarix.auditsdk.feature.DialogFrag;
import com.gallarix.auditsdk.feature.DialogFragCallback;
import com.gallarix.auditsdk.feature.gallery.ChoosePicDirPage;
import com.gallarix.auditsdk.feature.gallery.ChoosePicturePage;
import com.gallarix.auditsdk.feature.gallery.GalleryContract;
import com.gallarix.auditsdk.feature.gallery.GalleryPresenter;
import com.gallarix.auditsdk.feature.location.LocationContract;
import com.gallarix.auditsdk.feature.location.LocationPresenter;
import com.gallarix.auditsdk.feature.wiget.UploadingView;
import com.gallarix.auditsdk.loan.common.FeedbackDialogs;
import com.gallarix.auditsdk.loan.common.TimeFormatter;
import com.gallarix.auditsdk.loan.view.CountDownView;
import com.gallarix.auditsdk.loan.view.NetworkView;
import com.gallarix.auditsdk.loan.view.PaRadioGroup;
import com.gallarix.auditsdk.mock.AuditView;
import com.gallarix.auditsdk.mock.MockAuditView;
import com.gallarix.auditsdk.mock.MockQAPresenter;
import com.gallarix.auditsdk.skin.SkinColors;
import com.gallarix.auditsdk.skin.SkinManager;
import com.gallarix.auditsdk.util.ImmersiveUtil;
import com.gallarix.auditsdk.util.Logger;
import com.gallarix.auditsdk.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.Queue;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发起会话页面
 */

public class AuditActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener,
        AnyChatTextMsgEvent, AuditView.AuditCallback, LocationContract.LocationView,
        GalleryContract.GalleryView, QuestionAnswerContract.QuestionView {

    /**
     * Log tag: the runtime simple class name.
     */
    private final String tag = getClass().getSimpleName() ;
    /**
     * Created in onCreate once businessData exists. It builds the evaluation and finish dialogs
     * for the cancel button and for onTimeout.
     */
    FeedbackDialogs dialogFactory;
    /**
     * True only between onResume and onPause. While false, showNetStatus and updateNetLevel leave
     * the network icon untouched.
     */
    private boolean resumed = false;

    private LocationContract.Presenter locationHelper;

    /**
     * Flipped on each switch-camera tap. While true, the face border and the face hint are hidden.
     */
    private boolean cameraSwitched = false;              //是否切换摄像头,默认否

    /**
     * Every timed UI step goes through this handler: the elapsed timer, the countdown ticks, the
     * finish dialog and postDelayedSeconds runnables. onDestroy clears its whole queue.
     */
    private final MessageHandler handler = new MessageHandler(this);
    /**
     * Set by ATTACK_DISCONNECT messages and cleared by ATTACK_RECONNECT messages in
     * MessageHandler.
     */
    private boolean interruptFlag = false;

    /**
     * Raised by one on each TIME_COUNT_TIMES message and shown formatted in timeText.
     */
    private int elapsedSeconds = 0;

    /*sdk和外界交互配置信息*/
    private AuditPageConfig businessData;      //外部交换的界面配置、控制信息
    /**
     * Non-null only when tint colors were found. initViews uses this to decide whether the
     * decorative images are shown.
     */
    private SkinManager skinManager;                                //状态栏染色工具

    //---------关于状态------------
    private QuestionAnswerContract.Presenter sessionController;
    /**
     * Guards onLocationUploadOver so the connect call on auditView runs once. The flag stays set,
     * so later location results do not repeat it.
     */
    private boolean anychatConnecting;     //是否已经开始连接anychat或已经连接
    private View waitingView;                  //菊花图
    private AnimationDrawable waitingAnimation;
    private GalleryContract.Presenter galleryHelper;
    /**
     * Fallback for isActivityDestroyed on API levels without Activity.isDestroyed; set at the
     * start of onDestroy.
     */
    private boolean destroyed;

    private AuditView auditView;
    private TextView faceLocationText;                            //切换后摄像头时：请将头车脸置于小窗内 提示文案TextView
    private ImageView faceBorderImage;                            //切换后摄像头时：人脸小窗边框
    private SurfaceView localSurface;
    private RelativeLayout questionAnswerLayout;                                    //人机问答布局
    private ImageView coolCircleImage,coolDecorateImage;          //酷炫图
    private CountDownView countDownView;                          //倒计时控件

    /**
     * Makes showQuestionAnswerView start the countdown only on its first call, even if onReadyToQa
     * fires again.
     */
    private volatile boolean qaCountDownStarted = false;
    /**
     * Seconds left on the start button. tickCountDown shows the value and then decrements it, and
     * at zero it calls skipCountDown.
     */
    private int countDownSeconds = 5;
    private TextView ttsText;
    private TextView startButton;
    private ImageView headSetIcon, headSetBackground;             //语音发音图标
    private TextView timeText;                                    //计时器
    private ImageView cancelImage;                                //退出界面图标
    private NetworkView networkView;                               //网络信号图标
    private UploadingView uploadingView;                           //上传图片图标

    //弹窗
    private Dialog exitDialog;                               //挂断提示“是否退出”弹窗
    private Dialog remoteLeaveDialog;                               //远程挂断弹窗
    private Dialog locationDialog;                                //开启定位提示“是否立即开启定位”弹窗
    private Dialog uploadTypeDialog;                       //上传类型选择弹窗
    private Dialog videoFinishDialog;                         //视频结束弹窗

    /**
     * Manager for the photo picker pages, which are placed in android.R.id.content above the
     * session layout.
     */
    private FragmentManager fragmentManager = getSupportFragmentManager();

    /**
     * Colors from the mock context or from the page config; null when neither yields any.
     */
    private SkinColors tintConfig = null;

    /**
     * Message codes handled by MessageHandler.handleMessage; each code selects one activity
     * action.
     */
    private static final int TIME_COUNT_TIMES = 2;
    private static final int ATTACK_RECONNECT = 5;
    private static final int SHOW_HANGUP_DIALOG = 6;
    private static final int ATTACK_DISCONNECT = 7;
    private static final int START_COUNT_DOWN = 9;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.info(tag, "onCreate() called with: savedInstanceState = [" + savedInstanceState + "]");
        // Runs before super.onCreate. The no-title window feature must be requested before any
        // content is set, and businessData is parsed and handed to AuditSdk before the base class
        // starts.
        initActivityState(savedInstanceState);

        super.onCreate(savedInstanceState);

        // Must follow initActivityState because the layout choice reads businessData.
        initLayout();
        dialogFactory = new FeedbackDialogs(this, businessData);

        // auditView must exist before initViews, which hands it the resolution and the local
        // surface. sessionController and the helpers are created after the views, so initViews may
        // only reach them from click listeners.
        initQaController();
        initViews();

        // Besides logging, this schedules the first elapsed-timer tick one second later.
        showVersionInfo();

        // Creates the presenters and starts sessionController. The click listeners set in
        // initViews depend on these objects.
        initControllers();
        EventReporter.reportEvent4000("");


    }

    /**
     * Chooses one of three cases. Device type one hides the system UI and keeps the default
     * orientation with the portrait layout. A landscape config forces landscape with the land
     * layout. Anything else forces portrait.
     */
    private void initLayout(){
        if(businessData.isDeviceTypeOne()){
            Logger.info(tag, "deviceType==1,一体机");
            ImmersiveUtil.hideSystemUi(this);
            setContentView(R.layout.activity_face_trial_qa);
        } else if(businessData.isLandscape()){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setContentView(R.layout.activity_face_trial_qa_land);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_face_trial_qa);
        }
    }

    /**
     * In mock UI mode a MockAuditView replaces AnyChatAuditView. The activity registers itself for
     * text messages, so OnAnyChatTextMessage receives network and location notices.
     */
    private void initQaController() {
        if (AuditSdk.get().isMockUI()) {
            auditView = new MockAuditView();
        } else {
            auditView = new AnyChatAuditView(businessData);
        }
        auditView.init(this, this);
        auditView.onTextMessage(this);
    }

    /**
     * The order matters: window flags first, then the config, then the tint, which reads
     * businessData.
     */
    private void initActivityState(Bundle savedInstanceState) {
        setupWindow();
        //加载数据
        readIntentData(savedInstanceState);
        //加载色调
        initStatusBarTint();
    }

    private void setupWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Keeps the screen on for the whole session and, with the next flag, hides the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        //没有状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * Mock mode takes colors from the context; otherwise the page style in the config supplies
     * them and may be null.
     */
    private void initStatusBarTint() {
        if (AuditSdk.get().isMockUI()) {
            Logger.info(tag, "mock tint color ? yes");
            tintConfig = SkinColors.createFromContext(this);
        } else {
            Logger.info(tag, "mock tint color? no");
            tintConfig = businessData.getPageStyle(this);
        }
        // With no style colors nothing is tinted and skinManager stays null, which later keeps
        // the decorative images visible.
        if (tintConfig != null) {

            skinManager = new SkinManager.Builder()
                    .setStyle(0)
                    .setColors(tintConfig)
                    .build();
            skinManager.load(this, "light");
        }
    }

    /**
     * 读取数据
     *
     * @param savedInstanceState 数据存放处(重建时从savedInstanceState中读取)
     */
    private void readIntentData(Bundle savedInstanceState) {
        // The intent extra wins. The saved state is read only when the intent has no h5Json, for
        // example after the activity is recreated.
        String h5Json = getIntent().getStringExtra("h5Json");
        if (h5Json == null && savedInstanceState != null) {
            Logger.info(tag, "audit activity is recreated ,use savedInstanceState");
            h5Json = savedInstanceState.getString("h5Json");
        }
        try {
            // A JSONException while parsing is rethrown unchecked, so the screen cannot come up
            // without a parsable config.
            businessData = new AuditPageConfig(h5Json);
        } catch (JSONException e) {
            throw new RuntimeException("h5 传入的json为空");//断言
        }
        // Publishes the parsed config through the AuditSdk singleton so other SDK components can
        // read it.
        AuditSdk.get().setBusinessDataHelper(businessData);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the raw JSON so readIntentData can rebuild businessData when the activity is
        // recreated.
        outState.putString("h5Json", getIntent().getStringExtra("h5Json"));
        super.onSaveInstanceState(outState);
    }

    private void startSession() {
        // Locating comes first; the video connection starts only later, from onLocationUploadOver.
        locationHelper.startLocating();
    }


    private boolean isActivityDestroyed() {
        // isDestroyed exists only from API 17, so older devices fall back to the flag set in
        // onDestroy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return isDestroyed();
        } else {
            return this.destroyed;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }


    private void markInterrupted() {
        if (!interruptFlag) {
            interruptFlag = true;
        }
    }

    private void clearInterrupted() {
        if (interruptFlag) {
            interruptFlag = false;
        }
    }

    private void showVersionInfo() {
        // Reports the auditView status, mode and name to the debug log.
        Logger.debug(tag, "主版本号：" + auditView.getStatus() + "-->此版本号：" +auditView.getMode() +
                "-->时间：" + auditView.getName());
        // Starts the elapsed timer; each tick schedules the next one a second later.
        handler.sendEmptyMessageDelayed(TIME_COUNT_TIMES, 1000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onRestart() {
        // Resets the audit view when the activity returns from the stopped state, before the base
        // class restarts.
        auditView.reset();
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so locating starts again after the user returns from a settings
        // page opened by the location dialog.
        startSession();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Set first so that, on old API levels, messages arriving during teardown are dropped by
        // MessageHandler.
        destroyed = true;

        // A null token removes every pending message and posted runnable, including timer ticks,
        // countdown ticks and postDelayedSeconds work.
        handler.removeCallbacksAndMessages(null);

        auditView.pause();
        sessionController.release();
        galleryHelper.release();

        // Open dialogs are dismissed before the window goes away.
        if (remoteLeaveDialog != null && remoteLeaveDialog.isShowing()) {
            remoteLeaveDialog.dismiss();
            remoteLeaveDialog = null;
        }

        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
            exitDialog = null;
        }

        super.onDestroy();
        EventReporter.reportEvent7700("");
    }

    @Override
    protected String getSelectLanguage() {
        Logger.info(tag, "getSelectLanguage()");
        // Language comes from the data helper registered with AuditSdk.
        return AuditSdk.get().getDataHelper().getLang();
    }


    /**
     * 调整surface的尺寸
     */
    public void adjustSurfaceSize() {
        // Sizes the local surface from the screen size and the expected video size in the config.
        // It keeps the screen's long side and scales the other side by the video aspect ratio.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        float http = dm.widthPixels;//手机分辨率-宽
        float vel = dm.heightPixels;//手机分辨率-高
        Logger.info(tag, "phone pixel：width：" + http + "   height" + vel);

        //预期的视频宽高
        int videoWidth = this.businessData.getWidth();
        int videoHeight = this.businessData.getHeight();
        Logger.info(tag, "expected video pixel：videoWidth" + videoWidth + "   videoHeight" + videoHeight);

        double b;
        // If either expected video dimension is zero, the surface keeps the full screen size.
        if (videoWidth != 0 && videoHeight != 0) {
            // Aspect ratio as width over height; for example, 640x480 gives 1.333.
            double a = 1.0d * videoWidth / videoHeight;//视频的 宽/高
            Logger.info(tag, "视频宽高比=" + a);

            // Tall screen: height is kept and width becomes height / a in both branches.
            if (http < vel) {//手机：瘦长型
                b = 1.0d * vel / http;
                // Example, a 1080x1920 screen and a video with a = 2.0: a >= b, so width becomes
                // 1920 / 2 = 960 and the surface is 960x1920.
                if (a >= b) {
                    http = (float) (vel / a);
                    Logger.info(tag, "with<height（phone瘦长)a>=b(视频比手机更胖),adjust width=" + http);
                } else {
                    http = (float) (vel / a);
                    Logger.info(tag, "with<height（phone瘦长）a<b(视频比手机更瘦),adjust width=" + http);
                }
            } else {//手机：矮胖型
                // Wide screen: width is kept and height becomes width / a. For example, 1920x1080
                // with a 640x480 video gives a 1.333, b 1.778 and height 1920 / 1.333 = 1440.
                b = 1.0d * http / vel;
                if (a >= b) {
                    vel = (float) (http / a);
                    Logger.info(tag, "with<=height（pad矮胖）a>=b(视频比手机更胖),adjust height=" + vel);
                } else {
                    vel = (float) (http / a);
                    Logger.info(tag, "with<height（pad矮胖）a<b, adjust height=" + vel);
                }
            }

            Logger.info(tag, "a:" + a + "  b:" + b);
        }
        View surface0 = findViewById(R.id.surface_local);
        ViewGroup.LayoutParams lp = surface0.getLayoutParams();
        lp.width = (int) http;
        lp.height = (int) vel;
        Logger.info(tag, "surfaceview's parent befor-->：lp.width：" + lp.width + ",lp.height" + lp.height);
        // For a landscape config, a result that is narrower than tall has its width and height
        // swapped.
        if (businessData.isLandscape()) {
            if (http < vel) {
                Logger.info(tag, "change lp width height 对调");
                lp.width = (int) vel;
                lp.height = (int) http;
            }
        }
        Logger.info(tag, "surfaceview's parent' after-->：lp.width：" + lp.width + ",lp.height" + lp.height);
        // Only a FrameLayout parent accepts gravity; there the surface is centered.
        if (lp instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) lp).gravity = Gravity.CENTER;
        }
        surface0.setLayoutParams(lp);
    }


    private void initViews() {
        // Device type one leaves the surface at its layout size.
        if(businessData.isDeviceTypeOne()){
            noopInit();
        } else {
            adjustSurfaceSize();
        }
        faceLocationText = findViewById(R.id.tv_face_location);
        faceBorderImage = findViewById(R.id.face_border_linear);
        ImageView switchCameraIcon = findViewById(R.id.switch_camera);//切换前后摄像头
        switchCameraIcon.setOnClickListener(this);
        headSetIcon = findViewById(R.id.icHeadSet);
        headSetBackground = findViewById(R.id.bgHeadSet);
        localSurface = findViewById(R.id.surface_local);
        timeText = findViewById(R.id.tv_time);
        cancelImage = findViewById(R.id.iv_cancel);
        cancelImage.setOnClickListener(this);

        // Device type one animates the background AnimationDrawable. Other devices play a GIF
        // through Glide and leave waitingAnimation null, so show and hide only toggle visibility
        // there.
        if(businessData.isDeviceTypeOne()){
            waitingView = findViewById(R.id.interView_waiting);
            ImageView gifView = findViewById(R.id.img_waiting_gif);
            waitingAnimation = (AnimationDrawable) gifView.getBackground();
            showWaitingAnimation();
        } else {
            waitingView = findViewById(R.id.interView_waiting);
            ImageView gifView = findViewById(R.id.img_waiting_gif);
            Glide.with(this).asGif().load(R.drawable.icon_waiting).into(gifView);
        }
        waitingView.setVisibility(View.VISIBLE);

        questionAnswerLayout = findViewById(R.id.rl_quest_answer);
        coolCircleImage = findViewById(R.id.bgQaCoolCircle);
        coolDecorateImage = findViewById(R.id.bgQaCoolDecorate);

        //酷炫图仅在未染色时显示
        coolCircleImage.setVisibility(skinManager == null ? View.VISIBLE : View.INVISIBLE);
        coolDecorateImage.setVisibility(skinManager == null ? View.VISIBLE : View.INVISIBLE);

        countDownView = findViewById(R.id.my_count_down);
        ttsText = findViewById(R.id.tv_smartqa_tts);
        startButton = findViewById(R.id.btn_start_qa);
        // Tapping start ends the countdown early by the same path the timer uses.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipCountDown();
            }
        });

        questionAnswerLayout = findViewById(R.id.rl_quest_answer);
        networkView = findViewById(R.id.network_status);

        uploadingView = findViewById(R.id.uploadingView);
        // The upload icon shows only when uploads are allowed, and its tap is ignored while
        // galleryHelper reports an upload in progress.
        uploadingView.setVisibility(canUpload() ? View.VISIBLE : View.INVISIBLE);
        uploadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!galleryHelper.isUploading()) {
                    showUploadTypeDialog(canUpload(), businessData.getAttachmentTypes());
                }
            }
        });
        ttsText = findViewById(R.id.tv_smartqa_tts);

        // Resolution is set before scheduleStart hands over the local surface; the screen setting
        // follows.
        auditView.setResolution(businessData.getResolution());
        auditView.scheduleStart(localSurface);
        auditView.setAuditNo(businessData.getAppScreenSetting());

        // A non-empty page tip from the config replaces the layout's face-position text.
        String atTips = businessData.getPageTip(5);
        if (!TextUtils.isEmpty(atTips)) {
            faceLocationText.setText(atTips);
        }
    }

    /**
     * Mock mode always allows upload; otherwise the config flag decides.
     */
    private boolean canUpload() {
        if (AuditSdk.get().isMockUI()) return true;
        return businessData.isFileUploadEnabled();
    }

    private void noopInit() {
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.switch_camera) {
            //切换前后摄像头
            cameraSwitched = !cameraSwitched;
            // The audit view gets the new camera state along with the screen setting from the
            // config.
            auditView.onStatus(cameraSwitched,businessData.getAppScreenSetting());
            //本地逻辑，隐藏、显示图片框和文字
            faceBorderImage.setVisibility(cameraSwitched ? View.INVISIBLE : View.VISIBLE);
            faceLocationText.setVisibility(cameraSwitched ? View.INVISIBLE : View.VISIBLE);
        } else if (id == R.id.iv_cancel) {
            //判断是否显示评价弹窗
            if (businessData.isFeedbackOn()) {
                // With feedback on, the exit dialog carries an evaluation view; otherwise it is a
                // plain finish check. onTimeout reads exitDialog to avoid stacking a second
                // dialog.
                View view = inflateEvaluationView();
                //创建评价弹窗
                exitDialog = dialogFactory.createEvaluationDialog(true, view);
            } else {
                exitDialog = dialogFactory.createFinishDialog(true,getString(R.string.finish_check));
            }
            exitDialog.show();
        }
    }

    /**
     * Always RESULT_OK with the same message. Only the code differs: "000" is set on user or
     * finish exits and "100" when the remote side is not in the room.
     */
    public void setResultCode(String resultCode) {
        Intent intent = new Intent();
        intent.putExtra("code", resultCode);
        intent.putExtra("message", "视频断开");
        setResult(Activity.RESULT_OK, intent);
    }

    /**
     * The layout is shown on every call, but the countdown starts once. Its first message is sent
     * with no delay, so the button shows the full count at once.
     */
    private void showQuestionAnswerView() {
        Logger.debug(tag, "showQuestionAnswerView is called--->hasQACountDown:" + qaCountDownStarted);
        questionAnswerLayout.setVisibility(View.VISIBLE);
        if (!qaCountDownStarted) {
            qaCountDownStarted = true;
            handler.sendEmptyMessage(START_COUNT_DOWN);
            countDownView.start();
        }
    }

    /**
     * With 5 seconds: tick one shows 5 and leaves 4; tick five shows 1 and leaves 0; the sixth
     * tick calls skipCountDown. If startButton is null while seconds remain, no further tick is
     * scheduled.
     */
    private void tickCountDown() {
        /* 传统按钮文本倒计时*/
        if (countDownSeconds > 0 && startButton != null) {
            String text = String.format(getResources().getString(R.string.count_down_button_text),
                    countDownSeconds);
            startButton.setText(text);
            handler.sendEmptyMessageDelayed(START_COUNT_DOWN, 1000);
            countDownSeconds--;
        } else if (countDownSeconds <= 0) {
            skipCountDown();
        }
    }

    private void skipCountDown() {
        // Removing pending ticks keeps the timer from calling skipCountDown again after a tap on
        // start.
        handler.removeMessages(START_COUNT_DOWN);
        startButton.setVisibility(View.INVISIBLE);
        countDownView.setVisibility(View.INVISIBLE);
        headSetIcon.setVisibility(View.VISIBLE);
        Toast.makeText(this, getString(R.string.countDownEnd), Toast.LENGTH_SHORT).show();
        // Hands control back to the question presenter once the UI switches to the headset icon.
        sessionController.onCountDownEnd();
    }


    @Override
    public void showQuestion(QuestionItem item, boolean resolveTemplate) {//问题、播放、手动播放
        // The text changes only when resolveTemplate is true and an item is given; otherwise the
        // shown question stays.
        if (resolveTemplate && item != null) {
            ttsText.setText(item.question);
        }
    }

    @Override
    public void hideQuestionAnswer() {
        questionAnswerLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    public void postDelayedSeconds(Runnable run, int delay) {
        // Delay is in seconds and converted to milliseconds; the runnable is dropped if the
        // activity is destroyed first.
        handler.postDelayed(run, 1000 * delay);
    }

    @Override
    public void onReadyToQa() {
        showQuestionAnswerView();
    }


    /**
     * Maps level 3 to status 0, 2 to 1 and 1 to 2. A level of zero or below hides the icon without
     * changing its status.
     */
    public void showNetStatus(int level) {
        Logger.info(tag, "showNetStatus() called with: netStatus = [" + level + "],isResume=" + resumed);
        if (resumed) {
            networkView.setVisibility(level > 0 ? View.VISIBLE : View.INVISIBLE);
            if (level == 3) {
                networkView.setStatus(0);
            } else if (level == 2) {
                networkView.setStatus(1);
            } else if (level == 1) {
                networkView.setStatus(2);
            }
        }
    }

    /**
     * The question presenter is started before the gallery and location presenters exist. The
     * auditView callback is set last.
     */
    private void initControllers() {
        if (AuditSdk.get().isMockUI()) {
            sessionController = new MockQAPresenter(this);
        } else {
            sessionController = new QuestionAnswerPresenter(this,
                    businessData);
        }
        sessionController.start();
        galleryHelper = new GalleryPresenter(this, businessData);
        locationHelper = new LocationPresenter(this, businessData);
        auditView.setCallback(this);
    }

    @Override
    public void onLocationUploadOver(boolean isSucceed) {
        // Called after the location upload whether it succeeded or not; the session moves on in
        // both cases.
        Logger.info(tag, "onLocationUploadOver() called with: success = [" + isSucceed + "]");
        //打点上报
        EventReporter.reportEvent5200(String.valueOf(isSucceed));

        if (AuditSdk.get().isMockUI()) {
            Logger.info(tag, "onLocationUploadOver() mock ui,OnAnyChatEnterRoomMessage");
            // Mock mode has no connection step and goes straight to the question view.
            onReadyToQa();
        } else {
            if (!anychatConnecting) {
                Logger.info(tag, "onLocationUploadOver() connectAnychat");
                anychatConnecting = true;
                // Per the log text this is the connect step; the flag above keeps it to a single
                // call.
                auditView.finish();
            }
        }
    }

    @Override
    public void showLocationDialog(String text, final boolean isLocationServiceOff) {
        Logger.info(tag, "showLocationDialog() called with: msg = [" + text + "], isSwitchOff = [" + isLocationServiceOff + "]");
        locationDialog = new Dialog(this, R.style.Dialog_FullScreen);

        View view = inflateFinishCheckView();

        locationDialog.setContentView(view);
        locationDialog.setCancelable(false);
        locationDialog.setCanceledOnTouchOutside(false);
        setDialogCentered(locationDialog);
        TextView cancel = view.findViewById(R.id.cancel_finish);
        TextView confirm = view.findViewById(R.id.ok_finish);
        TextView title = view.findViewById(R.id.title_finish);
        title.setText(text);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    locationDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Location service off leads to the system location page; otherwise the app
                // details page opens.
                if (isLocationServiceOff)
                    openLocationSettings();
                else
                    openAppSettings();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                locationDialog.dismiss();
                sessionController.hangUp();
                setResultCode("000");
                finish();
            }
        });

        locationDialog.show();

    }

    @Override
    public boolean isLocationDialogShowing() {
        // Lets the location presenter check whether a location dialog is already up.
        return locationDialog != null && locationDialog.isShowing();
    }

    public void dismissAndFinish(Dialog dialog) {
        dialog.dismiss();
        finish();
    }

    @Override
    public void onBackPressed() {

        // Three cases. Entries on the back stack (the picture page) use the default pop. A
        // fragment outside the back stack (the folder page) is removed and its photo selection
        // cleared. With no fragment, the quit dialog opens.
        int entryCount = fragmentManager.getBackStackEntryCount();
        if (entryCount > 0) {
            Logger.info(tag, "onBackPressed,pop entry count>0,=" + entryCount + ",call super.onBackPressed()");
            super.onBackPressed();
        } else {
            Fragment fragment = fragmentManager.findFragmentById(android.R.id.content);
            if (fragment != null) {
                fragmentManager.beginTransaction().remove(fragment).commit();
                if (fragment instanceof ChoosePicDirPage) {
                    galleryHelper.clearPhotos();
                }
                Logger.info(tag, "onBackPressed,pop entry count==0,fragment != null, call remove");
            } else {
                Logger.info(tag, "onBackPressed,pop entry count==0,fragment == null, call warnQuit)");
                showWarnQuitDialog();
            }
        }
    }

    private void showWarnQuitDialog() {
        Logger.info(tag, "warnQuit() called");
        // A new dialog on every back press with no fragment. Confirm leaves with code "000"
        // without calling hangUp; cancel just closes the dialog.
        final Dialog dialog = new Dialog(this, R.style.Dialog_FullScreen);
        View view = getLayoutInflater().inflate(R.layout.dialog_finish_check, null);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        setDialogCentered(dialog);
        TextView cancel = view.findViewById(R.id.cancel_finish);
        final TextView confirm = view.findViewById(R.id.ok_finish);
        TextView title = view.findViewById(R.id.title_finish);
        title.setText(R.string.finish_check);
        dialog.show();

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                setResultCode("000");
                AuditActivity.this.finish();
            }
        });
    }

    @Override
    public void warnNoPicChosen() {
        ToastUtil.showToast(AuditActivity.this, getString(R.string.warn_no_pic_choose), true);
    }

    @Override
    public void warnExceedPhotoNum(int limit) {
        // The toast text includes the photo limit passed in.
        ToastUtil.showToast(AuditActivity.this, getString(R.string.warn_exceed_photo_num, limit), true);
    }

    @Override
    public void onUploadStart() {
        // Reports the upload start and switches the upload icon to its active state.
        EventReporter.reportEvent7500("upPicStart");
        enableUploadButton(true);
    }

    /**
     * Request code carried by the retry dialog so its confirm callback can tell the retry request
     * apart.
     */
    final static int UPLOAD_RETRY_REQ_CODE = 300;

    @Override
    public void notifyUploadFail(final Queue<UploadStatus> failedUplods, boolean reachLimit) {
        // When reachLimit is false the icon is simply reset. When true, the failures are reported
        // and a retry dialog is posted to the UI thread.
        Logger.info(tag, "notifyUploadFail() retry=" + reachLimit);
        if (!reachLimit) {//停止
            enableUploadButton(false);
        } else {// 需要重试
            if (failedUplods == null) {
                return;
            }
            EventReporter.reportUploadFailures(failedUplods);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showUploadRetryDialog(failedUplods);
                }
            });

        }
    }

    private void showUploadRetryDialog(final Queue<UploadStatus> failed) {
        // The prompt text includes the number of failed items in the queue.
        DialogFrag dialog = DialogFrag.newInstance(UPLOAD_RETRY_REQ_CODE, getString(R.string.hintUploadFail, failed.size()));
        dialog.setCallback(new DialogFragCallback(dialog) {
            @Override
            public void onConfirm(int requestCode) {
                super.onConfirm(requestCode);
                if (requestCode == UPLOAD_RETRY_REQ_CODE) {
                    // Confirm re-sends the failed uploads; cancel resets the icon and tells the
                    // gallery presenter to give up.
                    galleryHelper.retryUpload(true);//重传
                }
            }

            @Override
            public void onCancel(int requestCode) {
                super.onCancel(requestCode);
                enableUploadButton(false);
                galleryHelper.retryUpload(false);//放弃
            }
        });
        dialog.show(AuditActivity.this, getSupportFragmentManager(), "dialog");
    }

    @Override
    public void notifyUploadSuccess() {
        Logger.info(tag, "notifyUploadSuccess() called");
        // Posted to the UI thread so the presenter may call this from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                enableUploadButton(false);
                // Device type one shows the success toast at a set position; other devices use the
                // default toast.
                if(businessData.isDeviceTypeOne()){
                    ToastUtil.showToastAt(AuditActivity.this, getString(R.string.hintUploadSuccess),
                            true, 0,90);
                } else {
                    ToastUtil.showToast(AuditActivity.this, getString(R.string.hintUploadSuccess),
                            true);
                }
            }
        });
    }

    /**
     * True shows the uploading state and false the idle state; the change is always posted to the
     * UI thread.
     */
    private void enableUploadButton(final boolean enabled) {
        Logger.info(tag, "enableUploadButton() activated = " + enabled);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                uploadingView.setUploadStatus(enabled);
            }
        });
    }

    public void showPicFolder() {
        Logger.info(tag, "showPicFolderFromActivity() called");
        // Opens the folder page, the first step after an upload type is chosen.
        ChoosePicDirPage fragment = ChoosePicDirPage.newInstance();
        // Added without a back-stack entry, so onBackPressed and closeDirFrag remove it by hand.
        fragmentManager.beginTransaction()
                .add(android.R.id.content, fragment)
                .show(fragment)
                .commit();
    }

    /**
     * Pops the picture page at once. With isAdd true, the folder page is also closed while the
     * selected photos are kept.
     */
    public void onBackFromPhotoFrag(boolean isAdd) {
        Logger.info(tag, "onBackFromPhotoFrag() called");
        // Pops synchronously so that findFragmentById in closeDirFrag already sees
        // ChoosePicDirPage rather than the page being removed.
        fragmentManager.popBackStackImmediate();
        if (isAdd) {
            closeDirFrag(false);
        }
    }

    public void closeDirFrag(boolean clearPhoto) {
        // Acts only when the top fragment is the folder page; clearPhoto decides whether the
        // current selection is discarded.
        Fragment fragment = fragmentManager.findFragmentById(android.R.id.content);
        if (fragment instanceof ChoosePicDirPage) {
            fragmentManager.beginTransaction().remove(fragment).commit();
            if (clearPhoto) {
                Logger.info(tag, "closeDirFrag() called with: clearPhoto = [" + clearPhoto + "]");
                galleryHelper.clearPhotos();
            }
            Logger.info(tag, "onBackFromPhotoFrag,fragment != null, call remove");
        }
    }

    /**
     * The parameter is a bucket id and shadows the tag field, so the log names the field
     * explicitly. The replace is added to the back stack, so back returns to the folder page.
     */
    public void showFolderPics(String tag) {
        Logger.info(AuditActivity.this.tag, "showCertainerFolderPics() called with: bucketId = [" + tag + "]");
        Bundle extras = new Bundle();
        extras.putString("key_pic_bucket", tag);
        extras.putBoolean("isLand", businessData.isLandscape());
        // The picture page shares the gallery presenter's photo selector, which is how picks reach
        // upload.
        ChoosePicturePage fragment = ChoosePicturePage.newInstance(extras, this.galleryHelper.getPhotoSelector());
        fragmentManager.beginTransaction()
                .replace(android.R.id.content, fragment)
                .addToBackStack("frag_pic_thumbnail")
                .commit();
    }

    /**
     * Closes both picker pages with the selection kept, then uploads it.
     */
    public void finishPhotoPicking() {
        onBackFromPhotoFrag(true);

        galleryHelper.upload();
    }

    /**
     * Inflated without a parent; the dialog that receives the view supplies its layout.
     */
    View inflateEvaluationView(){
        int layoutRes = R.layout.dialog_evaluation;
        return getLayoutInflater().inflate(layoutRes, null);
    }

    View inflateFinishCheckView(){
        int layoutRes = R.layout.dialog_finish_check;
        return getLayoutInflater().inflate(layoutRes, null);
    }

    View inflateUploadTypeView(){
        int layoutRes = R.layout.layout_dialog_upload_type;
        return getLayoutInflater().inflate(layoutRes, null);
    }


    //show upload type select dialog and then show Photo Frag;
    private void showUploadTypeDialog(boolean photoCouldUpload, JSONArray types) {
        // When uploads are not allowed, this only logs.
        if (photoCouldUpload) {
            try {
                // In mock mode a built-in sample list replaces the types from the config.
                if (AuditSdk.get().isMockUI())
                    types = new JSONArray("[{\"code\":\"01\",\"createdBy\":\"admin\",\"createdTime\":1553861987036,\"id\":1,\"name\":\"\u9ed8\u8ba4----------------------------------\",\"updatedBy\":\"admin\",\"updatedTime\":1553861987036},\n{\"code\":\"02\",\"createdBy\":\"admin\",\"createdTime\":1553861987036,\"id\":1,\"name\":\"\u4e8c\u4e8c\u4e8c\u4e8c\u4e8c\u4e8c\u4e8c\u4e8c\u4e8c\u4e8c\u4e8c\u4e8c\u4e8c\u4e8c\u4e8c\u4e8c\u4e8c\u4e8c\u4e8c\",\"updatedBy\":\"admin\",\"updatedTime\":1553861987036}\n]");

                // Parallel arrays: the radio group shows names, and the same index picks the code.
                final String[] fileName = new String[types.length()];
                final String[] fileCode = new String[types.length()];

                for (int i = 0; i < types.length(); i++) {
                    // A missing code or name throws JSONException; it is caught below and no
                    // dialog is shown.
                    JSONObject jsonObject = types.getJSONObject(i);
                    fileCode[i] = jsonObject.getString("code");
                    fileName[i] = jsonObject.getString("name");
                }

                // The dialog is built once and reused. Later calls keep the labels and the
                // fileCode array captured on the first call.
                if (uploadTypeDialog == null) {
                    final Dialog dialog = new Dialog(AuditActivity.this, R.style.Dialog_FullScreen);

                    View view = inflateUploadTypeView();

                    final PaRadioGroup radioGroup = view.findViewById(R.id.type_group);
                    radioGroup.setString(fileName);
                    radioGroup.setType(0);
                    dialog.setContentView(view);
                    setDialogCentered(dialog);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    TextView cancel = view.findViewById(R.id.cancel_finish);
                    TextView confirm = view.findViewById(R.id.ok_finish);
                    uploadTypeDialog = dialog;
                    cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (uploadTypeDialog != null)
                                uploadTypeDialog.dismiss();
                        }
                    });
                    confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (uploadTypeDialog != null) {
                                uploadTypeDialog.dismiss();
                            }
                            // The chosen index selects the file type code, which is passed to the
                            // gallery presenter before the folder page opens.
                            int type = radioGroup.getType();
                            String fty = fileCode[type];
                            Logger.info(tag, "onclick file Type=" + fty);
                            galleryHelper.setFileType(fty);
                            showPicFolder();
                        }
                    });
                }
                uploadTypeDialog.show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Logger.info(tag, "canUpload=" + photoCouldUpload);
        }
    }

    /**
     * Sets centered gravity in the dialog window's attributes.
     */
    public static void setDialogCentered(Dialog dialog) {
        Window w = dialog.getWindow();
        if (dialog != null && w != null) {
            WindowManager.LayoutParams lp = w.getAttributes();
            if (lp != null) {
                lp.gravity = Gravity.CENTER;
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Never consumes touches, so views keep their default handling.
        return false;
    }

    /* 下面是关于AnyChat进入时状态处理*/
    public void showWaitingAnimation() {
        // Visibility toggles in both modes; the frame animation starts only when one exists.
        waitingView.setVisibility(View.VISIBLE);
        if (waitingAnimation != null) {
            waitingAnimation.start();
        }
    }

    public void hideWaitingAnimation() {
        waitingView.setVisibility(View.GONE);
        if (waitingAnimation != null) {
            waitingAnimation.stop();
        }
    }

    @Override
    public void onReady() {
        // The presenter learns the room is ready before the waiting view hides and questions
        // begin.
        sessionController.onRoomReady();
        hideWaitingAnimation();
        sessionController.startQuestions();
    }

    @Override
    public void onNext() {
        // onNext, onFinish, onError and onSelect all post the same message, so the finish dialog
        // opens from the handler and is skipped after destroy.
        requestFinishDialog();
    }

    @Override
    public void onFinish() {
        requestFinishDialog();
    }

    @Override
    public void onError() {
        requestFinishDialog();
    }

    @Override
    public void onTimeout() {
        // Remote leave: nothing happens while the exit dialog is showing. Otherwise a non-user
        // finish or evaluation dialog opens and the elapsed timer stops.
        Logger.info(tag, "remoteLeaveRoom() called");
        if (exitDialog != null && exitDialog.isShowing()) {
            return;
        }
        if (businessData.isFeedbackOn()) {
            View view = inflateEvaluationView();
            //创建评价弹窗
            remoteLeaveDialog = dialogFactory.createEvaluationDialog(false, view);
        } else {
            remoteLeaveDialog = dialogFactory.createFinishDialog(false,(String)null);
        }
        remoteLeaveDialog.show();
        handler.removeMessages(TIME_COUNT_TIMES);
    }

    @Override
    public void onSkip() {
        // Ignored in mock mode. Otherwise acknowledging the notice leaves with code "100".
        if (AuditSdk.get().isMockUI()) {
            return;
        }
        Logger.info(tag, "remoteNotInRoom() called");
        // The same number is the request code and the fragment tag.
        DialogFrag dialogFrag = DialogFrag.newInstance(106,
                getString(R.string.hintRemoteNotInRoom));
        dialogFrag.setCallback(new DialogFragCallback(dialogFrag) {
            @Override
            public void onAcknowledge(int requestCode) {
                super.onAcknowledge(requestCode);
                AuditActivity.this.setResultCode("100");
                AuditActivity.this.finish();
            }
        });
        dialogFrag.show(AuditActivity.this, getSupportFragmentManager(), String.valueOf(106));
    }

    @Override
    public void onSelect(int id) {
        Logger.info(tag, "linkLost,errorCode=" + id);
        requestFinishDialog();
    }

    @Override
    public void onRetry() {
        // Hands reconnection to the question presenter.
        sessionController.retry();
    }


    @Override
    public void OnAnyChatTextMessage(int dwFromUserID, int dwToUserID, boolean bSecret, String message) {
        // Messages under four characters are ignored. A message is expected to be a JSON object
        // with a "type" string and a "data" object; anything else is dropped or logged.
        if (message == null || message.length() < 4) {
            return;
        }
        try {
            JSONObject json = new JSONObject(message);
            String type = json.optString("type");
            JSONObject data = json.optJSONObject("data");
            if (data == null) return;
            if ("network".equals(type)) {
                // A network notice turns packet loss into a signal level, and auditView.clear()
                // runs after each one.
                int packetLossRate = data.optInt("packetLossRate");
                updateNetLevel(packetLossRate);
                auditView.clear();
            } else if ("location".equals(type) && data.optBoolean("request")) {

                // A location request is acknowledged first, then a fresh location is requested
                // from the presenter.
                sendLocationAck();
                locationHelper.requestLocation(true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 回复位置反馈
    @SneakyThrows
    private void sendLocationAck() {
        // SneakyThrows rethrows the checked JSONException from putOpt without a throws clause.
        // Sends {"data":{"ack":true},"type":"location"} through auditView.
        JSONObject t = new JSONObject();
        t.putOpt("ack", true);
        JSONObject j = new JSONObject();
        j.putOpt("data", t);
        j.putOpt("type", "location");
        auditView.setRoomName(j.toString());
    }


    /**
     * Last level recorded. Only a positive level that differs from it is passed on, and the value
     * is stored even while paused.
     */
    private int lastNetLevel = 0;

    private void updateNetLevel(int packetLossRate) {
        int l = netLevelFromLoss(packetLossRate);
        if (l > 0 && lastNetLevel != l) {
            lastNetLevel = l;
            if (resumed) {
                showNetStatus(l);
            }
        }
    }

    /**
     * For example: 3 gives 3, 10 gives 2, 40 gives 1. A negative loss gives -1, which
     * updateNetLevel ignores.
     */
    private int netLevelFromLoss(int packetLossRate) {
        if (packetLossRate < 0) return -1;

        if (packetLossRate <= 5) {
            return 3;
        } else if (packetLossRate <= 15) {
            return 2;
        } else {
            return 1;
        }
    }

    private void requestFinishDialog() {
        // Routed through the handler so the dialog opens on its thread and is dropped once the
        // activity is destroyed.
        handler.sendEmptyMessage(SHOW_HANGUP_DIALOG);
    }


    private void showVideoFinishDialog() {
        // The dialog object is reused. Its content is rebuilt only when it is not showing, so
        // repeated requests while it is open do nothing.
        if (videoFinishDialog == null) {
            videoFinishDialog = new Dialog(this, R.style.Dialog_FullScreen);
        }
        if (!videoFinishDialog.isShowing()) {
            View view = inflateFinishCheckView();
            videoFinishDialog.setContentView(view);
            videoFinishDialog.setCancelable(false);
            videoFinishDialog.setCanceledOnTouchOutside(false);
            setDialogCentered(videoFinishDialog);
            TextView cancel = view.findViewById(R.id.cancel_finish);
            TextView confirm = view.findViewById(R.id.ok_finish);
            View line = view.findViewById(R.id.view_line);
            TextView title = view.findViewById(R.id.title_finish);
            cancel.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
            title.setText(R.string.finish_video_2);
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    videoFinishDialog.dismiss();

                    // Only call-type sessions hang up before leaving with code "000".
                    if (businessData.isCallType()) {
                        sessionController.hangUp();
                    }
                    setResultCode("000");
                    AuditActivity.this.finish();
                }
            });
            videoFinishDialog.show();
        }
    }

    public void openAppSettings() {
        // Both settings pages use the same request code. onActivityResult adds nothing, and the
        // return is handled by onStart restarting location.
        startActivityForResult(new Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS).setData(Uri
                        .fromParts("package", getPackageName(), null))
                , 7534);
    }

    public void openLocationSettings() {
        startActivityForResult(new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                , 7534);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a finished activity
     * alive. Messages are dropped once the activity is gone or destroyed.
     */
    static class MessageHandler extends Handler {
        private final WeakReference<AuditActivity> activityRef;

        public MessageHandler(AuditActivity activity) {
            // Bound to the looper of the thread that builds the activity, since it is created
            // during field initialization.
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AuditActivity activity = activityRef.get();
            if (activity == null || activity.isActivityDestroyed()) {
                return;
            }
            switch (msg.what) {
                case ATTACK_RECONNECT:
                    activity.clearInterrupted();
                    break;
                case ATTACK_DISCONNECT:
                    activity.markInterrupted();
                    break;
                case SHOW_HANGUP_DIALOG:
                    activity.showVideoFinishDialog();
                    break;
                case TIME_COUNT_TIMES:
                    activity.elapsedSeconds++;
                    activity.timeText.setText(TimeFormatter.formatDuration(activity.elapsedSeconds));
                    // The timer reschedules itself and stops only through removeMessages in
                    // onTimeout or the queue clear in onDestroy.
                    sendEmptyMessageDelayed(TIME_COUNT_TIMES, 1000);
                    break;
                case START_COUNT_DOWN:
                    activity.tickCountDown();
                    break;
            }
        }
    }
}
