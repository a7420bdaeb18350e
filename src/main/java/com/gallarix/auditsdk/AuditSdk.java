/*
 * Runs one audit session at a time through a process-wide singleton that hands an H5 container
 * page to the host app. init() stores the context, location provider type and host callback, sets
 * up the container and reports event 1000. start() checks the running, cooldown and starting
 * flags, stores the app JSON, creates the location provider and loads features asynchronously. On
 * success it opens the H5 page and tells the callback; on failure it clears the starting flag and
 * reports the error. Container callbacks move the cooldown window when the page finishes and
 * notify the host when the page closes.
 */
package com.gallarix.auditsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.fintech.h5container.InitEntity;
import com.fintech.h5container.YYSH5Container;
import com.fintech.h5container.api.CustomCallback;
import com.fintech.h5container.api.LoadingCallback;
import com.gallarix.auditsdk.util.Logger;
import com.gallarix.auditsdk.util.LazyValue;
import com.gallarix.auditsdk.util.MockChecker;
import com.gallarix.auditsdk.core.AppDataHelper;
import com.gallarix.auditsdk.core.AuditPageConfig;
import com.gallarix.auditsdk.core.event.EventReporter;
import com.gallarix.auditsdk.core.lbs.LocProviderType;
import com.gallarix.auditsdk.core.lbs.LocationHandlerFactory;
import com.gallarix.auditsdk.core.lbs.LocationProvider;
import com.gallarix.auditsdk.data.net.DataSource;
import com.gallarix.auditsdk.feature.FeatureLoader;
import com.gallarix.auditsdk.web.WebActivity;
import com.gallarix.auditsdk.web.WebLoaderBridge;

import org.json.JSONException;
import org.json.JSONObject;

public class AuditSdk {

    /**
     * Cooldown in milliseconds, used both to shift startH5Time and as the threshold that start()
     * compares against.
     */
    public static final int MAX_WAIT_H5 = 2000;

    private static final String TAG = "AuditSdk";
    /**
     * The single instance is built by create() the first time get() is called.
     */
    private static final LazyValue<AuditSdk> INSTANCE = new LazyValue<AuditSdk>() {
        @Override
        protected AuditSdk create() {
            return newInstance();
        }

        protected AuditSdk newInstance() {
            return new AuditSdk();
        }
    };
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * Static, so every isFastClick() caller shares one click timestamp.
     */
    private static long lastClickTime;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Starts at 0, so the first start() sees a very large diff and passes the cooldown check.
     */
    private volatile long startH5Time;
    private boolean mockUI = false;
    /**
     * Has no effect on its own, because isMockAnychat() also requires mockUI.
     */
    private boolean mockAnychat = true;
    private Context appContext;
    private AuditPageConfig businessDataHelper;
    private Callback callback;
    private LocProviderType locProviderType;
    private LocationProvider locationHandler;
    private volatile boolean isStarting = false;
    private volatile boolean isRunning = false;
    private final AppDataHelper dataHelper = new AppDataHelper();

    private AuditSdk() {
    }


    public Handler getHandler() {
        return handler;
    }

    public AppDataHelper getDataHelper() {
        return dataHelper;
    }

    public Callback getCallback() {
        return callback;
    }

    /**
     * Stores a shifted time so that start() can use a single check. If loading begins at 10000,
     * the stored value is 12000 and start() is refused until 14000. If the page finishes at 11000,
     * the stored value is 9000 and start() is accepted from 11000 onward.
     */
    public void setStartH5Time(long startH5Time, boolean onPageFinish) {
        this.startH5Time = (onPageFinish ? startH5Time - MAX_WAIT_H5 : startH5Time + MAX_WAIT_H5);
    }

    public static AuditSdk get() {
        return INSTANCE.get();
    }

    public synchronized boolean isStarting() {
        return isStarting;
    }

    public synchronized void setStarting(boolean starting) {
        isStarting = starting;
        Logger.info(TAG, "setStarting() starting = " + starting);
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void setRunning(boolean running) {
        isRunning = running;
    }

    /**
     * 初始化 sdk
     *
     * @param context 上下文对象
     */
    public void init(Context context, LocProviderType locProviderType, Callback callback) {
        // The same text is logged here and sent as the payload of event 1000 at the end of init().
        String desc = "d=false, l = false, p=" + locProviderType + ", v = 1.8.17";
        Log.i(TAG, "init() called" + desc);

        this.locProviderType = locProviderType;
        this.callback = callback;
        // Keeps the application context rather than the passed one, so the long-lived singleton
        // does not hold an Activity.
        appContext = context.getApplicationContext();

        Logger.setEnabled(false);

        // h5初始化
        YYSH5Container.getInstance().initContainer(appContext, false);

        MockChecker.startMockCheck();

        EventReporter.reportEvent1000(desc);
    }

    /**
     * 启动audit审核的方法入口
     */
    public boolean start(final String jsonData) {
        return start(jsonData, false);
    }

    /**
     * The checks run in this order: an active session, then the H5 cooldown window, then a start
     * already in progress. Each one returns false without changing any state.
     */
    public synchronized boolean start(final String jsonData, boolean isMobile) {
        if (isRunning()) {
            return false;
        }
        // Example: loading began at 10000 (stored 12000), so a call at 13000 gives diff 1000,
        // which is below 2000, and is refused.
        long diff = System.currentTimeMillis() - startH5Time;
        if (diff < MAX_WAIT_H5) {
            Logger.info(TAG, "start(),diff =" + diff);
            return false;
        }
        if (isStarting()) {
            Logger.info(TAG, "isStarting =false return");
            return false;
        }

        // Set before the asynchronous feature load, so another call made while it runs returns
        // false.
        setStarting(true);

        Logger.info(TAG, "startFromStretch");
        dataHelper.setAppJsonData(jsonData);

        // Must run before the H5 page starts, because getLocationHandler() returns null until this
        // point.
        initLocateSdk();
        startFromStretch(jsonData, isMobile);
        return true;
    }


    /**
     * 完成初始化内容的加载
     *
     * @param isMobile 是否是mobile模块
     */
    private void startFromStretch(final String appJson, final boolean isMobile) {

        // Runs after start() has stored the JSON in dataHelper, so the base URL and auth data come
        // from the current call.
        DataSource.getInstance().init(dataHelper.getAuditBaseUrl(), dataHelper.getAuthData());

        FeatureLoader.load(new FeatureLoader.FeatureLoaderListener() {
            @Override
            public void onSuccess() {
                // isMobile selects which audit URL dataHelper returns.
                String auditUrl = dataHelper.getAuditUrl(isMobile);
                startH5(auditUrl, appJson);

                EventReporter.reportDataHelperEvent2000(dataHelper);

                // isRunning becomes true only when a callback is registered, and only after the H5
                // page has been launched.
                if (callback != null) {
                    callback.onStartSuccess();
                    setRunning(true);
                }
            }

            @Override
            public void onError(String url, String code) {
                Logger.info(TAG, "onError() auditJson start,code = " + url + ", msg = " + code);
                // Clearing the flag lets a later start() retry. The error and failure paths differ
                // only in the event they report, 2100 or 2200.
                setStarting(false);

                EventReporter.reportEvent2100(url);
                if (callback != null) {
                    // The URL is passed as the first argument and the code as the second.
                    callback.onStartFail(url, code);
                }
            }

            @Override
            public void onFailure(String url, String code) {
                Logger.info(TAG, "onError() auditJson start,code = " + url + ", msg = " + code);
                setStarting(false);
                //上报2200
                EventReporter.reportEvent2200(url);
                if (callback != null) {
                    callback.onStartFail(url, code);
                }
            }
        });

    }

    /**
     * 启动h5
     */
    private void startH5(String url, String jsonStr) {
        Logger.info(TAG, "startH5() called with: h5Url = [" + url + "], json = [" + jsonStr + "]");

        InitEntity initEntity = configEntity(jsonStr);
        YYSH5Container.getInstance().init(url, appContext).startPage(initEntity);

        // 开始加载的时候先加2秒，onPageFinish回调后再改为减2秒
        setStartH5Time(System.currentTimeMillis(), false);
        // Cleared once the page is launched; after this, the cooldown window and isRunning keep
        // new starts out.
        setStarting(false);

        EventReporter.initCommonArgs();
    }

    public void setMockUI(boolean mockUI) {
        this.mockUI = mockUI;
    }

    public boolean isMockAnychat() {
        return isMockUI() && mockAnychat;
    }

    public boolean isMockUI() {
        return mockUI;
    }

    /**
     * device type == 1 的时候返回true
     */
    public boolean isYTJ() {
        // Returns false until setBusinessDataHelper() has supplied a config.
        return businessDataHelper != null && businessDataHelper.isDeviceTypeOne();
    }

    public AuditPageConfig getBusinessDataHelper() {
        return businessDataHelper;
    }

    public Context getContext() {
        return appContext;
    }

    /**
     * 返回 storageType
     */
    public String getUploadPlatform() {
        return dataHelper.getStorageType();
    }

    public LocProviderType getLocProviderType() {
        return locProviderType;
    }


    /**
     * h5容器的配置信息
     */
    private InitEntity configEntity(String jsonStr) {
        InitEntity initEntity = new InitEntity();
        JSONObject jsonObj = null;
        try {
            // If the JSON does not parse, the stack trace is printed and dataInfo stays unset, but
            // the page still opens with the rest of the configuration.
            jsonObj = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (jsonObj != null) {
            Logger.debug(TAG, "configEntity() jsonObj = [" + jsonObj.toString() + "]");
            initEntity.dataInfo = jsonObj;
        }

        //透传容器actvity
        initEntity.containerClazz = WebActivity.class;
        //设置标题栏
        initEntity.navColor = R.color.black;
        // These are resource ids, not colour values.
        initEntity.navTitleColor = R.color.red;
        initEntity.navTitleSize = 20f;

        //透传loading和手机方法回调接口
        initEntity.loadingCallback = new LoadingCallback() {
            @Override
            public void onPageStarted(LinearLayout linearLayout) {
                Logger.info(TAG, "onPageStarted()");
                //linearLayout为空时才加载这个layout进入linearLayout
                if (null != linearLayout) {
                    // Returning when children already exist keeps repeated page starts from
                    // stacking several loading views; a null layout is skipped entirely.
                    if (linearLayout.getChildCount() > 0) {
                        Logger.info(TAG, "onPageStarted" + linearLayout.getChildCount());
                        return;
                    }
                    try {
                        LayoutInflater inflater = LayoutInflater.from(linearLayout.getContext());
                        // With attachToRoot set to true, the inflated loading view is added
                        // straight into the container's layout.
                        inflater.inflate(R.layout.loading_insert, linearLayout, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onPageFinish() {
                Logger.info(TAG, "onPageFinish() ");
                // Moves the cooldown so that start() is accepted immediately after the page
                // finishes, instead of waiting out the rest of the window set at load time.
                setStartH5Time(System.currentTimeMillis(), true);
            }
        };

        initEntity.customCallback = new CustomCallback() {
            /**
             * h5退出触发，调用宿主app的方法
             */
            @Override
            public void closeContainerSDK() {
                Logger.info(TAG, "closeContainerSDK() ");
                // Closing the H5 page is the only path in this class that ends a session.
                onSdkExit();
            }
        };
        return initEntity;
    }

    public void setBusinessDataHelper(AuditPageConfig businessDataHelper) {
        this.businessDataHelper = businessDataHelper;
    }

    /**
     * h5退出后回调这个方法通知app
     */
    private void onSdkExit() {
        Logger.info(TAG, "onSdkExit() ");
        // Event 9200 is reported even with no callback, but isRunning is cleared only when a
        // callback exists.
        EventReporter.reportEvent9200("");
        if (callback != null) {
            callback.onAuditSdkExit();
            setRunning(false);
        }
    }

    /**
     * 初始化定位组件
     */
    private void initLocateSdk() {
        // The provider is created once per process; a provider type passed to a later init() does
        // not replace an existing provider.
        if (locationHandler == null) {
            Logger.info(TAG, "initLocateSdk() new one ");
            locationHandler = LocationHandlerFactory.createProvider(getContext(), getLocProviderType());
        } else {
            Logger.info(TAG, "initLocateSdk() ,has created ");
        }
    }

    /**
     * 获取定位组件
     */
    public LocationProvider getLocationHandler() {
        return locationHandler;
    }

    /**
     * Returns true when under 1000 ms have passed since the previous call. Every call updates the
     * timestamp, so a steady stream of taps keeps being rejected: calls at 5000, 5600 and 6400
     * return false, true and true.
     */
    public static boolean isFastClick() {
        boolean flag = true;
        long currentClickTime = System.currentTimeMillis();
        if ((currentClickTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
            flag = false;
        } else {
            Logger.info(TAG, "isFastClick() ,");
        }
        lastClickTime = currentClickTime;
        return flag;
    }

    /*---------------------------------------向H5传递消息 start-----------------------------------------*/

    /**
     * 向H5传递消息
     *
     * @param message 传给H5的消息
     */
    public void notifyMessage(String message){
        // 消息作为JS字符串字面量转义后传入
        WebLoaderBridge.INSTANCE.loadUrl("javascript:notifyMessage(" + JSONObject.quote(message) + ")");
    }

    /*---------------------------------------向H5传递消息 end-----------------------------------------*/


    /*-----------------------------------------回调接口-----------------------------------start*/
    public interface Callback {
        /**
         * Called after the H5 page has been launched and event 2000 reported.
         */
        void onStartSuccess();

        void onStartFail(String code, String msg);

        /**
         * Called when the H5 container asks to close.
         */
        void onAuditSdkExit();

        void onAuthTokenInvalid(String message);
    }
}
