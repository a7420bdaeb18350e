/*
 * Hosts an H5 page in a web view under a native title bar, with loading and error panels that
 * switch as the page loads. onCreate binds the views in process(), styles the bar from intent
 * extras in initBar(), then loads launchUrl. makeWebView builds a NormalWebView, wraps it in a
 * SystemWebViewEngine and a CordovaWebViewImpl, adds it to mFlWeb, and registers this activity for
 * page and chrome events. The error callbacks and onPageFinished share the isError flag. The back
 * key and the bar's back button both follow goBackAction, which page scripts can change through
 * setNativeBackControl. Activity results go to the plugin that CordovaPluginHelper holds for the
 * request code.
 */
package com.fintech.h5container.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fintech.h5container.LoanSdk;
import com.fintech.h5container.R;
import com.fintech.h5container.api.CustomCallback;
import com.fintech.h5container.api.LoadingCallback;
import com.fintech.h5container.constant.AppDirectory;
import com.fintech.h5container.core.CallbackContext;
import com.fintech.h5container.core.CordovaPlugin;
import com.fintech.h5container.core.CordovaWebView;
import com.fintech.h5container.core.CordovaWebViewEngine;
import com.fintech.h5container.core.CordovaWebViewImpl;
import com.fintech.h5container.lifecycle.ActivityTracker;
import com.fintech.h5container.webview.NormalWebView;
import com.fintech.h5container.webview.WebViewController;
import com.fintech.h5container.engine.SystemWebViewEngine;
import com.fintech.h5container.listener.PageLoadListener;
import com.fintech.h5container.listener.WebChromeListener;
import com.fintech.h5container.faceversion.FaceRecognizeManager;
import com.fintech.h5container.utils.BitmapUtil;
import com.fintech.h5container.utils.CordovaPluginHelper;
import com.fintech.h5container.utils.LocationFetcher;
import com.fintech.h5container.utils.LogUtil;
import com.fintech.h5container.utils.NetHelperUtil;
import com.fintech.h5container.utils.StatusBarUtils;
import com.fintech.h5container.view.BackView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5外壳容器</p>
 * java 与 js 互相通信
 */
public class ContainerActivity extends BaseActivity implements WebChromeListener, PageLoadListener {


    /**
     * 图片存储路径
     */
    private String IMAGE_FACE_PATH;
    /**
     * Set by the error callbacks only when the error text contains "html". onPageFinished reads it
     * once, shows the error panel instead of the page, and clears it; a tap on the error panel
     * also clears it before reloading.
     */
    private boolean isError;
    protected LinearLayout mError;
    /**
     * Shown in onPageStarted and hidden in onPageFinished, unless the activity is finishing by
     * then.
     */
    private LinearLayout mLoading;
    /**
     * Host hook taken from LoanSdk in process(); it may be null. It hears page start and finish,
     * and onDestroy drops it.
     */
    private LoadingCallback mCallback;

    /**
     * Taken from the "barVisibility" extra (default true); onConfigurationChanged toggles the
     * title bar only while this is true.
     */
    private boolean mIsVisible;
    private boolean mIsOpen;

    /**
     * True once the bar's title has come from the "title" extra or from an accepted page title;
     * after that, onReceivedTitle changes nothing.
     */
    private boolean isTitleSet = false;
    /**
     * onReceivedTitle cuts a longer title to this many characters and appends "..."; a
     * 20-character title becomes 8 characters plus "...", 11 in all.
     */
    private int maxLength = 8;


    /**
     * Appended after a space to the web view's user agent in makeWebView. initBar may replace it
     * from the "userAgent" extra, which reaches the web view only if initBar runs before that
     * append.
     */
    public String userAgent = "ToCred_Android_yinhang";


    /**
     * Created in makeWebView and nulled in onDestroy, so callbacks that can arrive late check it
     * for null first.
     */
    private WebViewController mSystemWebView;




    /**
     * Wraps mEngine. setMulFunctionPsyBack does nothing while this is null, that is before
     * makeWebView and after onDestroy.
     */
    private CordovaWebViewImpl mCordovaWebView;
    private CordovaWebViewEngine mEngine;
    private RelativeLayout mLlMain;
    private FrameLayout mFlWeb;
    /**
     * One of "defaultGoBack", "webGoBack", "nativeGoBack" or "nativeCloseAll"; doGoBackActionAll
     * treats any other value like the default.
     */
    private String goBackAction = "defaultGoBack";
    private boolean isReload;

    /**
     * 判断是否是为多功能进H5 的 true:为多功能进来 false:不是多功能进来
     */
    private boolean isMul;
    /**
     * Snapshot of launchUrl taken in onCreate just before loading and returned by getUrl. Unlike
     * launchUrl, onReceivedErrorServer never overwrites it.
     */
    private String mLaunchUrl;

    //--------------------------------------------titlebar----------------------------

    /**
     * 返回按钮布局
     */
    private LinearLayout mLlBack;

    /**
     * 标题栏
     */
    public RelativeLayout mTitleBar;
    public TextView mTvTitle;
    /**
     * 返回按钮文字
     */
    public TextView mTvBack;
    /**
     * 右上角文字
     */
    public TextView mTvRight;
    /**
     * Container of the right-hand text; it gets a click listener only after setRightControl is
     * called.
     */
    private FrameLayout mFlRight;

    /**
     * 图标
     */
    private ImageView mIvBack;
    /**
     * Drawn arrow that replaces the mIvBack image when the page sets arrowColor through
     * setLeftNaviBarButtonStyle.
     */
    private BackView mBvBack;
    /**
     * Line under the title bar, shown or hidden by the "dividerVisible" extra.
     */
    private View mDividerView;




    //==============================================人脸=================


    public interface FaceRecognizeCallback {

        void startEauthActivityWithinAJD(BaseActivity baseActivity);

        /**
         * Returns the captured image from the result intent; faceRecognitionHandle treats null as
         * a failed recognition.
         */
        Bitmap resolveFeedBackSuccess(Intent data);

        /**
         * Returns the recognition details from the result intent; null also counts as a failure.
         */
        JSONObject resolveFeedBackInfoJson(Intent data);

        /**
         * Called with the result intent when the bitmap or the JSON is missing.
         */
        void resolveFeedbackFail(Intent data);
    }


    // 由宿主解析人脸识别结果
    public FaceRecognizeCallback obtainDataFromHost;


    /**
     * Page scripts call this with a JSON request. If "action" is missing, the JSONException is
     * only printed, action stays null, and callbackContext gets no reply. The only action handled
     * is "get_location_gps_data": the location request starts on the UI thread, and the location
     * JSON or the error message goes back to the script through callbackContext.
     */
    @Override
    public void executeH5InfoAction(JSONObject jsonObject, final CallbackContext callbackContext) {
        LogUtil.debug("ArmorService", "executeH5InfoAction js call --->" + jsonObject.toString());
        String action = null;
        try {
            action = jsonObject.getString("action");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // TextUtils.equals accepts a null action and simply returns false.
        if (TextUtils.equals(action, "get_location_gps_data")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LocationFetcher.requestLocation(getApplicationContext(), new LocationFetcher.LocationCallback() {
                        @Override
                        public void onSuccess(String locationJson) {
                            if (callbackContext != null) {
                                callbackContext.success(locationJson);
                            }
                        }

                        @Override
                        public void onFailure(String errorMsg) {
                            if (callbackContext != null) {
                                callbackContext.error(errorMsg);
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void createViews() {
        // Because contains is checked first, the Color.BLACK default is never applied; the
        // background changes only when the preference exists.
        if (preferences.contains("BackgroundColor")) {
            int backgroundColor = preferences.getInteger("BackgroundColor", Color.BLACK);
            // Background of activity:
            appView.getView().setBackgroundColor(backgroundColor);
        }

        // Asks for focus on the web view so touch and key input reach the page.
        appView.getView().requestFocusFromTouch();
    }

    /**
     * Returns the URL captured in onCreate, not any later value of launchUrl.
     */
    public String getUrl() {
        return mLaunchUrl;
    }

    /**
     * Left empty; the views are bound by the no-argument process() that onCreate calls.
     */
    @Override
    protected void process(Bundle savedInstanceState) {
    }

    //====================================界面===================

    /**
     * 把结果交给对应的插件处理
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Plugin registered for this request code, or null when none is pending.
        final CordovaPlugin plugin = CordovaPluginHelper.getInstance().getPlugin(requestCode);
        // A result with no intent is still handed to the plugin. The entry is removed here because
        // the early return skips both the later removal and super.onActivityResult.
        if (intent == null) {
            if (plugin != null) {
                plugin.onActivityResult(requestCode, resultCode, intent);
                CordovaPluginHelper.getInstance().removePlugin(requestCode);
            }
            return;
        } else {

            // For successful results with data, only request code 30 is treated differently. Codes
            // 40, 50, 60, 70, 10 and any other code go to the plugin unchanged; code 10 also logs
            // the STORE_PATH extra first.
            if (Activity.RESULT_OK == resultCode) {
                switch (requestCode) {

                    // 人脸||手持
                    case 30:
                        // Face or handheld capture: the host decodes the result before the plugin
                        // sees it; with no plugin registered, the result is dropped.
                        if (plugin != null)
                            faceRecognitionHandle(plugin, requestCode, resultCode, intent);

                        break;

                    case 40:

                    case 50:

                    case 60:

                    case 70:
                        if (plugin != null) {
                            plugin.onActivityResult(requestCode, resultCode, intent);
                        }
                        break;

                    case 10:
                        LogUtil.debug("sdh", "onActivityResult: " +intent.getStringExtra("STORE_PATH")+"====="+ plugin);
                        if (plugin != null) {
                            plugin.onActivityResult(requestCode, resultCode, intent);
                        }
                        break;

                    default:
                        if (plugin != null) {
                            plugin.onActivityResult(requestCode, resultCode, intent);
                        }

                        break;
                }


            } else {
                // Cancelled or failed results that still carry an intent are forwarded unchanged.
                if (plugin != null) {
                    plugin.onActivityResult(requestCode, resultCode, intent);
                }
            }


        }
        // Removed after every result that carries an intent, so a later result with the same code
        // cannot reach this plugin again.
        CordovaPluginHelper.getInstance().removePlugin(requestCode);


        super.onActivityResult(requestCode, resultCode, intent);
    }



    /**
     * Uses obtainDataFromHost, assigned in process(). When both the bitmap and the JSON are
     * present, it saves the bitmap to IMAGE_FACE_PATH and adds "faceInfo" (the JSON text) and
     * "recognize" (the file path) to the same intent. Otherwise the host hears of the failure. The
     * plugin receives the intent in both cases, so it must check for those extras itself.
     */
    private void faceRecognitionHandle(CordovaPlugin plugin, int requestCode, int resultCode, Intent intent) {
        if (plugin == null) {
            return;
        }
        Bitmap bm = obtainDataFromHost.resolveFeedBackSuccess(intent);
        JSONObject jsonObject = obtainDataFromHost.resolveFeedBackInfoJson(intent);
        if (bm != null && jsonObject != null && jsonObject.toString() != null) {
            // 文件保存
            BitmapUtil.save(bm, IMAGE_FACE_PATH);

            intent.putExtra("faceInfo", jsonObject.toString());
            intent.putExtra("recognize", IMAGE_FACE_PATH);
        } else {
            obtainDataFromHost.resolveFeedbackFail(intent);
        }

        plugin.onActivityResult(requestCode, resultCode, intent);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Decides from the requested orientation, not from newConfig. Landscape hides the bar and
        // portrait shows it; any other requested orientation leaves it as it is.
        if (mIsVisible) {
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                // 横屏
                setVisibility(this.mTitleBar, false);
            } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                // 竖屏
                setVisibility(this.mTitleBar, true);
            }
        }
        super.onConfigurationChanged(newConfig);
    }


    /**
     * The order matters. process() must bind the views before initBar styles them, mFlWeb must
     * exist before makeWebView adds the web view to it, and mLaunchUrl records launchUrl after any
     * extra has replaced it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getIntent().getExtras();
        // With the "cdvStartInBackground" extra set, the task goes to the back at once while the
        // page still loads.
        if (bundle != null && bundle.getBoolean("cdvStartInBackground", false)) {
            this.moveTaskToBack(true);
        }
        setContentView(R.layout.yys_activity_lib_entrance);


        String url = this.getIntent().getStringExtra("launchUrl");
        // A missing or empty "launchUrl" extra keeps the launchUrl value the activity already
        // holds.
        if (!TextUtils.isEmpty(url)) {
            this.launchUrl = url;
        }
        process();
        initBar();
        mLaunchUrl = launchUrl;
        loadUrl(launchUrl);
    }

    /**
     * 绑定控件和点击事件
     */
    private void process() {
        // Fetched from the FaceRecognizeManager singleton each time the activity is created;
        // faceRecognitionHandle depends on it.
        obtainDataFromHost = FaceRecognizeManager.getInstance().getObtainDataFromHost();
        mTitleBar = findViewById(R.id.title_bar);
        mDividerView = findViewById(R.id.divider_toolbar);
        mLlBack = findViewById(R.id.ll_back);
        mIvBack = findViewById(R.id.iv_back);
        mBvBack = findViewById(R.id.bv_back);
        mTvBack = findViewById(R.id.textview_cordova_back);
        mTvTitle = findViewById(R.id.cordova_title);
        mError = findViewById(R.id.error);
        mLoading = findViewById(R.id.loading);
        mTvRight = findViewById(R.id.tv_cordova_rg);
        mFlRight = findViewById(R.id.fl_right);
        mLlMain = findViewById(R.id.webview_content);
        // Searched inside the main content layout; makeWebView later adds the web view to this
        // frame.
        mFlWeb = mLlMain.findViewById(R.id.fl_web);


        mLlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvGoBack();
            }
        });

        // Retries only when launchUrl is non-empty and the network is up; it reloads the current
        // page and clears isError first, so the next onPageFinished can show the page. Offline, a
        // toast appears and the error panel stays.
        mError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(launchUrl)) {
                    if (NetHelperUtil.isNetworkAvailable(ContainerActivity.this)) {
                        if (mSystemWebView != null && !TextUtils.isEmpty(launchUrl)) {
                            isError = false;
                            mSystemWebView.reloadPage();
                        }
                    } else {
                        Toast.makeText(ContainerActivity.this, getResources().getString(R.string.net_error), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // The directory string and "face_rec" are joined directly, so whether the directory ends
        // with a separator decides the final path.
        IMAGE_FACE_PATH = AppDirectory.getDirectory(getApplicationContext()) + "face_rec";
        mCallback = LoanSdk.getInstance().getLoadingCallback();




    }

    /**
     * 设置是否显示
     */
    private void setVisibility(View view, boolean isVisible) {
        if (view == null)
            return;
        // GONE rather than INVISIBLE, so a hidden bar also gives up its layout space.
        view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.error("ContainerActivity", "onResume(ContainerActivity.java:120)");
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.error("ContainerActivity", "onStart(ContainerActivity.java:114)");
    }

    //=====================================WEBVIEW================================

    @Override
    protected int initPageLayout() {
        // Returns 0; onCreate sets the layout itself with setContentView.
        return 0;
    }

    protected boolean isCheck() {
        return true;
    }


    /**
     * 创建Webview
     *
     * @return 包装了ViewEngine的CordovaWebView
     */
    @Override
    protected CordovaWebView makeWebView() {
        // NormalWebView implements WebViewController and is a view, hence the casts when it is
        // added to or removed from mFlWeb.
        mSystemWebView = new NormalWebView(this);
        mEngine = new SystemWebViewEngine((NormalWebView) mSystemWebView);

        mFlWeb.addView((NormalWebView) mSystemWebView);
        //把ViewEngine对象传给  CordovaWebViewImpl
        mCordovaWebView = new CordovaWebViewImpl(mEngine);

        // The leading space keeps the tag apart from the agent string already there.
        mSystemWebView.appendUserAgent(" " + userAgent);
        // 绑定 === 实现加载的监听 方法
        mSystemWebView.bindPageListener(this, mEngine);
        // 绑定 === 实现 标题 进度 的监听
        mSystemWebView.bindChromeListener(this, mEngine);

        return mCordovaWebView;
    }

    //-----------------------------H5跳转时候的 状态-------------------------------

    /**
     * 页面开始加载的时候调用
     */
    @Override
    public void onPageStarted() {
        // During a load, only the loading panel is visible: the old page and any error panel are
        // hidden until onPageFinished decides between them.
        if(mLoading != null) {
            onPageStart(mLoading);
            if (mCallback != null)
                mCallback.onPageStarted(mLoading);

            mLoading.setVisibility(View.VISIBLE);
        }
        if (mSystemWebView != null)
            mSystemWebView.applyVisibility(View.GONE);
        if(mError != null)
            mError.setVisibility(View.GONE);


    }

    /**
     * 具体定制的时候,如果还有其他还是那种类似操作 ,那就 直接实现此方法
     */
    protected void onPageStart(LinearLayout mLoading) {
    }

    /**
     * 页面加载完成后的回调
     */
    @Override
    public void onPageFinished() {
        // Skips the hook, the host callback and hiding the loader while the activity is finishing,
        // but still switches between the page and the error panel below.
        if (mLoading != null && !isFinishing()) {
            onPageFinish();
            if (mCallback != null)
                mCallback.onPageFinish();
            mLoading.setVisibility(View.GONE);
        }
        // isError is used up here. The error panel shows once, and a later successful finish shows
        // the web view again.
        if (isError) {// 加载错误时
            if (mSystemWebView != null)
                mSystemWebView.applyVisibility(View.GONE);

            mError.setVisibility(View.VISIBLE);
            isError = false;
        } else {
            if (mSystemWebView != null) {
                mSystemWebView.applyVisibility(View.VISIBLE);
            }

            mError.setVisibility(View.GONE);

        }
    }

    /**
     * 具体定制的时候,如果还有其他还是那种类似操作 ,那就 直接实现此方法
     */
    protected void onPageFinish() {
    }


    /**
     * @param progress 加载进度
     */
    @Override
    public void onProgressChanged(int progress) {
        // Progress is only logged; the loading panel follows start and finish instead.
        LogUtil.debug("sdh", "onProgressChanged(ContainerActivity.java:598)");

    }


    /**
     * 此回调 只是执行 实现了标题栏，而暂时未涉及到接口控制
     *
     * @param title 页面的标题
     */
    @Override
    public void onReceivedTitle(String title) {
        // Page titles that start with "http" or contain "." are rejected, and isTitleSet stays
        // false, so a later title can still fill the bar. A title such as "Apply" is shown and
        // locks the bar.
        if (!isTitleSet) {
            if (title != null) {
                if (title.length() > maxLength) {
                    title = title.substring(0, maxLength) + "...";
                }
                if (!title.startsWith("http") && !title.contains(".")) {
                    mTvTitle.setText(title);
                    isTitleSet = true;
                }
            }
        }
        LogUtil.debug("sdh", "onReceivedTitle: ====>" + title);
    }

    @Override
    public void onReceivedErrorResource(String error) {
        LogUtil.debug("ContainerActivity", "onReceivedErrorResource(ContainerActivity.java:567)");

        // Error texts without "html" never mark the page as failed; an error already recorded is
        // kept as it is.
        if (!TextUtils.isEmpty(error) && error.contains("html") && !isError)
            isError = true;
    }

    @Override
    public void onReceivedErrorServer(String error) {
        LogUtil.debug("ContainerActivity", "onReceivedErrorServer(ContainerActivity.java:572)");
        // Copies the web view's current load URL into launchUrl, which the error-panel tap checks
        // for emptiness before reloading.
        if(mSystemWebView != null)
        launchUrl = mSystemWebView.getLoadUrl();
        if (!TextUtils.isEmpty(error) && error.contains("html") && !isError)
            isError = true;
    }

    /**
     * Only logs; an HTTP error does not set isError here.
     */
    public void onReceivedHttpError() {
        LogUtil.debug("sdh", "onReceivedHttpError(ContainerActivity.java:577)");
    }


    /**
     * 发生SSL错误时只记录日志
     */
    @Override
    public void onReceivedSslError() {
        LogUtil.debug("sdh", "onReceivedSslError(ContainerActivity.java:583)");
    }


    //---------------------------------------NATIVE WEBVIEW切换------------------------

    public WebViewController getSystemWebView() {
        return mSystemWebView;
    }



    public void setLoad(boolean load) {
        isReload = load;
    }


    /**
     * Before makeWebView or after onDestroy, mCordovaWebView is null, and both the engine flag and
     * isMul stay unchanged. When true, isMul makes onKeyDown swallow every back press.
     */
    public void setMulFunctionPsyBack(boolean mul) {

        LogUtil.debug("ContainerActivity", "setMulFunctionPsyBack(ContainerActivity.java:509)-->>" + mul + "mCordovaWebView!!!" + mCordovaWebView);
        if (mCordovaWebView != null) {
            mCordovaWebView.setPsyBackMul(mul);
            isMul = mul;
        }
    }






    //================================================返回=============================

    //----------------------------------------------返回处理-----------------------------
    private void doGoBackActionAll() {
        // "webGoBack" runs the page's webGoBack() and then returns to the default, so the page
        // handles only the next back press. "nativeGoBack" finishes this activity, and
        // "nativeCloseAll" finishes the containers through ActivityTracker.
        if ("webGoBack".equals(goBackAction)) {
            mSystemWebView.loadPage("javascript:webGoBack()");
            goBackAction = "defaultGoBack";
        } else if ("nativeGoBack".equals(goBackAction)) {
            finish();
        } else if("nativeCloseAll".equals(goBackAction)) {
            closeAllWebContent();
        }else {
            webViewGoBackNormal();
        }

    }

    protected void closeAllWebContent() {
        // Subclasses may override this to change what closing everything does.
        ActivityTracker.getInstance().finishContainers();
    }

    /**
     * 到顶时候，从定义返回方法
     */
    protected void tvGoBack() {
        // The title-bar back button takes the same path as the back key does outside
        // multi-function mode.
        doGoBackActionAll();
    }


    //==================================TitleBar的内容===============================

    private void initBar() {
        // The catch covers only resources that cannot be found, such as a bad icon or colour
        // resource id in the extras; the steps before the failure stay applied.
        try {
            // 处理【返回】按钮左边的【箭头】图标设置
            int icon = getIntent().getIntExtra("icon", R.drawable.yys_title_back_icon);
            // 先初始化箭头，若有需要在其他里改
            Drawable draw = getResources().getDrawable(icon);
            mIvBack.setImageDrawable(draw);

            // 处理【返回】的文字标题
            String back = getIntent().getStringExtra("content");
            if (back != null) {
                mTvBack.setText(back);
            } else {
                mTvBack.setText(R.string.button_back);
            }

            String title = getIntent().getStringExtra("title");
            if (title != null) {
                mTvTitle.setText(title);
                isTitleSet = true;
            } else {
                isTitleSet = false;
            }

            // Colour extras are colour resource ids, not colour values: 0, missing or negative
            // selects the built-in colour, while a positive id is looked up.
            int textColor = getIntent().getIntExtra("textColor", 0);
            if (textColor > 0) {
                mTvBack.setTextColor(getResources().getColor(textColor));
            } else {
                mTvBack.setTextColor(getResources().getColor(R.color.COLOR_WHITE_FFFFFE));
            }

            // A size of 0 or less leaves the text size from the layout.
            float textSize = getIntent().getFloatExtra("textSize", 16f);
            if (textSize > 0) {
                mTvBack.setTextSize(textSize);
            }

            // navSize 标题字体大小
            float navSize = getIntent().getFloatExtra("navSize", 20f);
            if (navSize > 0) {
                mTvTitle.setTextSize(navSize);
            }


            // nav RelativeLayout 背景
            int navColor = getIntent().getIntExtra("navColor", 0);
            if (navColor > 0) {
                mTitleBar.setBackgroundColor(getResources().getColor(navColor));
            } else {
                mTitleBar.setBackgroundColor(getResources().getColor(R.color.darkgoldenrod));
            }

            // title字体颜色
            int titleColor = getIntent().getIntExtra("titleColor", 0);
            if (titleColor > 0) {
                mTvTitle.setTextColor(getResources().getColor(titleColor));
            } else {
                mTvTitle.setTextColor(getResources().getColor(R.color.nav_title_color));
            }

            // An empty extra keeps the default agent tag.
            String agent = getIntent().getStringExtra("userAgent");
            if (!TextUtils.isEmpty(agent)) {
                userAgent = agent;
            }


            boolean dividerVisibility = getIntent().getBooleanExtra("dividerVisible", true);
            mDividerView.setVisibility(dividerVisibility?View.VISIBLE:View.GONE);

            //------是否显示标题栏
            mIsVisible = getIntent().getBooleanExtra("barVisibility", true);
            mTitleBar.setVisibility(mIsVisible ? View.VISIBLE : View.GONE);

            mIsOpen = getIntent().getBooleanExtra("isX5Open", false);

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

    }


    /**
     * 通知宿主容器已关闭
     */
    private void noticeCloseContainerSDK() {
        // The host callback is optional; without one, nothing is sent.
        CustomCallback callback = LoanSdk.getInstance().getCustomCallback();
        if (callback != null) {
            callback.closeContainerSDK();
        }
    }

    /**
     * Goes back one page while the web view has history, and finishes the activity once there is
     * none.
     */
    private void webViewGoBackNormal() {
        if (mSystemWebView.hasHistory()) {
            mSystemWebView.goBackPage();
        } else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // The web view is detached from mFlWeb and its child views are cleared before the
        // references are dropped. The host is told the container has closed before super.onDestroy
        // runs.
        if (mSystemWebView != null) {
            mFlWeb.removeView((NormalWebView) mSystemWebView);
            mSystemWebView.clearChildViews();
        }
        mSystemWebView = null;
        LogUtil.debug("ContainerActivity", "onDestroy(ContainerActivity.java:414)mCordovaWebView!!!" + mCordovaWebView);
        mCordovaWebView = null;
        LogUtil.debug("ContainerActivity", "onDestroy(ContainerActivity.java:416)mCordovaWebView!!!" + mCordovaWebView);
        mCallback = null;

        // 通知宿主容器已关闭
        noticeCloseContainerSDK();
        super.onDestroy();

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.debug("ContainerActivity", "onKeyDown(ContainerActivity.java:410)" + isMul);
        // Outside multi-function mode, the back key runs the goBackAction logic and is consumed.
        // In multi-function mode, it is consumed and does nothing, whether or not there is
        // history. Other keys reach super.
        if (!isMul) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                //--------------------------------------
                doGoBackActionAll();
                LogUtil.debug(TAG, "onKeyDown:=== " + mSystemWebView.hasHistory());
                return true;
            }
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if(mSystemWebView.hasHistory()){

                LogUtil.debug(TAG, "onKeyDown else:=== " + mSystemWebView.hasHistory());
                return true;
                }else {
                    LogUtil.debug("ContainerActivity", "onKeyDown");
                    return true;
                }
            }
        }
        LogUtil.debug(TAG, "onKeyDown:=== 1111" + mSystemWebView.hasHistory()+"keycode=="+keyCode);

        return super.onKeyDown(keyCode, event);
    }




    //========================================action控制===================


    /**
     * 右边按钮 事件，响应 H5的动作
     */
    public void setRightControl() {
        // Each call replaces the previous listener; a tap runs the page's rightBarBtnAction()
        // while the web view exists.
        mFlRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSystemWebView != null) {
                    LogUtil.debug("doActionRight", "onClick");
                    mSystemWebView.loadPage("javascript:rightBarBtnAction()");
                }
            }
        });
    }

    public void setMulFunctionTlBack(boolean btnShow) {
        if (btnShow) {
            // Hides or shows the whole back area, arrow and text together, so the bar's back
            // button cannot be tapped while hidden.
            mLlBack.setVisibility(View.VISIBLE);
        } else {
            mLlBack.setVisibility(View.GONE);
        }
    }

    /**
     * 修改原生【返回按钮】的行为，由h5js去触发
     * <p>
     * 4种情况：
     * 1.defaultGoBack --- webview有历史记录则后退，否则关闭自己
     * 2.webGoBack --- 调用 h5的 webGoBack()
     * 3.nativeGoBack --- 关闭自己
     * 4.nativeCloseAll --- 关闭所有容器
     *
     * @param goBackAction 4种其中1种
     */
    public void setNativeBackControl(String goBackAction) {
        // The value is stored without checks; a misspelt action behaves like "defaultGoBack" at
        // the next back press.
        this.goBackAction = goBackAction;
    }

    /********
     * 设置状态栏字体颜色 （状态栏浅色字暗色底 or 状态栏暗色字浅色底 ）
     *
     * @param isLightContent true（用于设置系统的状态栏为【亮色字体】） false（用于设置系统的状态栏为【暗色字体】）
     */
    public void setStatusBarLightContent(boolean isLightContent) {
        if (isLightContent) {
            StatusBarUtils.isDarkStatusBar(this);
        } else {
            StatusBarUtils.setStatusBarDarkIcon(this);
        }
    }

    /*********
     * 旋转屏幕。横屏，竖屏
     *
     * @param requestType: 设置是否旋转屏幕 true是横屏，false是竖屏
     */
    public void requestOrientationSwitch(boolean requestType) {
        // onConfigurationChanged reads this requested value to hide the title bar in landscape and
        // show it in portrait.
        setRequestedOrientation(requestType ?
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * 设置返回箭头：白色时使用 yys_arrow_back，否则使用 yys_title_back_icon
     */
    public void setBackArrow(String color) {
        int iconRes;
        // Only the exact strings "#FFFFFF" and "#ffffff" choose the white arrow; "#FfFfFf" or
        // "#FFF" gets the other icon. mBvBack's visibility is left as it is.
        if (!TextUtils.equals(color, "#FFFFFF") && !TextUtils.equals(color, "#ffffff")) {
            iconRes = R.drawable.yys_title_back_icon;
        } else {
            iconRes = R.drawable.yys_arrow_back;
        }
        Drawable draw = getResources().getDrawable(iconRes);
        mIvBack.setVisibility(View.VISIBLE);
        mIvBack.setImageDrawable(draw);
    }

    /***
     * 设置右上角按钮样式
     *  参数{
     * 	 "title":"右上角立即认证",
     * 	 "fontSize":"11"
     * 	"fontColor"："#a37256"
     *     "show":true
     * }
     */
    public void setRightNaviBarButtonStyle(JSONObject jsonStr) {
        // optString returns "" for absent keys, so each property is changed only when its key is
        // present. "fontSize" must be an integer string: "11.5" throws, is caught, and keeps the
        // size. A colour that Color.parseColor rejects is also caught. "show" defaults to true, so
        // any call shows the button unless it passes false.
        if (!TextUtils.isEmpty(jsonStr.optString("fontSize"))) {
            try {
                mTvRight.setTextSize(Integer.parseInt(jsonStr.optString("fontSize")));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(jsonStr.optString("fontColor"))) {
            try {
                mTvRight.setTextColor(Color.parseColor(jsonStr.optString("fontColor")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(jsonStr.optString("title"))) {
            mTvRight.setText(jsonStr.optString("title"));
        }
        boolean isShow = jsonStr.optBoolean("show", true);
        mTvRight.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }


    /***
     * 返回按钮样式
     参数 {
     "showArrow":true
     "arrowColor":"#FFFFFF"
     "arrowImageStr":"xxxxxxxxxxxx" //Base64图片，优先级高于颜色
     "showText":true
     "text":"返回"
     "fontColor":"#FFFFFF"
     "fontSize":"18"
     }
     */
    public void setLeftNaviBarButtonStyle(JSONObject jsonStr) {
        // Same key handling as the right button: absent keys leave the text untouched, and a bad
        // size or colour is caught and ignored.
        if (!TextUtils.isEmpty(jsonStr.optString("fontSize"))) {
            try {
                mTvBack.setTextSize(Integer.parseInt(jsonStr.optString("fontSize")));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(jsonStr.optString("fontColor"))) {
            try {
                mTvBack.setTextColor(Color.parseColor(jsonStr.optString("fontColor")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(jsonStr.optString("text"))) {
            mTvBack.setText(jsonStr.optString("text"));
        }

        // A Base64 image wins over arrowColor. If the bytes do not decode to an image,
        // decodeByteArray returns null and the arrow image is cleared.
        if (!TextUtils.isEmpty(jsonStr.optString("arrowImageStr"))) {
            //具体的图片
            mIvBack.setVisibility(View.VISIBLE);
            mBvBack.setVisibility(View.GONE);
            byte[] rawImage = Base64.decode(jsonStr.optString("arrowImageStr"), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(rawImage, 0, rawImage.length);
            mIvBack.setImageBitmap(bitmap);
        } else if (!TextUtils.isEmpty(jsonStr.optString("arrowColor"))) {
            //自定义箭头
            mIvBack.setVisibility(View.GONE);
            mBvBack.setVisibility(View.VISIBLE);
            mBvBack.setColor(jsonStr.optString("arrowColor"));
        }

        // "showText" defaults to true, so a style call without it makes the back text visible.
        boolean isShow = jsonStr.optBoolean("showText", true);
        mTvBack.setVisibility(isShow ? View.VISIBLE : View.GONE);
        // Hiding takes both arrows away; showing keeps the one chosen above.
        if (!jsonStr.optBoolean("showArrow", true)) {
            mIvBack.setVisibility(View.GONE);
            mBvBack.setVisibility(View.GONE);
        }
    }






}
