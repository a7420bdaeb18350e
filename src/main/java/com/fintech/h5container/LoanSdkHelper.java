/*
 * Launches the H5 container screen with options collected through a fluent Builder, and forwards
 * face recognition and card camera calls for the host. builder() runs the private constructor,
 * which copies the options, registers the context with ActivityTracker and installs the helper as
 * FaceRecognizeManager's host data source. start() checks the launch URL, packs the options into
 * Intent extras, stores the cert value in LoanSdk, merges extension plugins once and starts the
 * chosen activity. clear() drops plugin bookkeeping and closes tracked activities.
 */
package com.fintech.h5container;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;

import com.fintech.h5container.activity.BaseActivity;
import com.fintech.h5container.activity.ContainerActivity;
import com.fintech.h5container.extension.ExtendPluginLoader;
import com.fintech.h5container.core.CordovaPlugin;
import com.fintech.h5container.core.PluginEntry;
import com.fintech.h5container.lifecycle.ActivityTracker;
import com.fintech.h5container.faceversion.FaceRecognizeManager;
import com.fintech.h5container.plugin.YYSCameraPlugin;
import com.fintech.h5container.utils.CordovaPluginHelper;
import com.fintech.h5container.utils.CollectionUtils;
import com.fintech.h5container.utils.NoProguard;
import com.fintech.h5container.utils.SpUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class LoanSdkHelper implements ContainerActivity.FaceRecognizeCallback, NoProguard {
    private int mColor;
    private int mTitleColor;
    private String mContent;
    private int mIcon;
    private int mTextColor;
    private float mTextSize;
    private Context mContext;
    private Builder.FaceRecognizeInterface faceRecognizeInterface;
    // intent extra data
    private String mLaunchUrl;
    private JSONObject dataInfo;
    private String title;
    private float mNavSize;
    private int mLoadDrawable;
    private boolean isOpen;
    private ArrayList<PluginEntry> mPluginEntity;
    /**
     * Set before extension plugins are loaded, so later start() calls on the same helper skip the
     * load, even if the first load threw.
     */
    private boolean extendPluginsObtained;
    /**
     * Plugins keyed by request code: invokCardCamera adds to it, getPlugin reads it and clear()
     * empties it.
     */
    private SparseArray<CordovaPlugin> pluginArray = new SparseArray<>();
    private String mCertSha;
    private Class<?> clazz;
    private boolean visible;
    private String mUserAgent;

    private boolean mBarVisibility;
    private String mPartner;

    /**
     * Reached only through Builder.builder(). Building already wires the helper into
     * ActivityTracker and FaceRecognizeManager, even if start() is never called.
     */
    private LoanSdkHelper(Builder builder) {
        mColor = builder.mColor;
        mTitleColor = builder.mTitleColor;
        mContext = builder.mContext;
        mLaunchUrl = builder.mLaunchUrl;
        dataInfo = builder.dataInfo;
        mContent = builder.mContent;
        mIcon = builder.mIcon;
        mTextColor = builder.mTextColor;
        mTextSize = builder.mTextSize;
        mNavSize = builder.mNavSize;
        mUserAgent = builder.userAgent;
        mLoadDrawable = builder.loadingDrawable;
        clazz = builder.clazz;
        visible = builder.visible;
        title = builder.title;
        faceRecognizeInterface = builder.faceRecognizeInterface;
        isOpen = builder.isOpen;
        // Holds the builder's list itself, not a copy, so obtainExtendPlugin later appends loaded
        // plugins to the list the caller passed to setDynamicPlugin.
        mPluginEntity = builder.mPluginEntity;
        mBarVisibility = builder.mBarVisibility;
        mCertSha = builder.mCertSha;
        mPartner = builder.mPartner;


        ActivityTracker.getInstance().register(mContext);
        FaceRecognizeManager.getInstance().setObtainDataFromHost(this);
    }


    /**
     * Leaves every field at its default. start() on such an instance throws
     * IllegalArgumentException because the launch URL is null.
     */
    public LoanSdkHelper() {
    }

    /**
     * Merges plugins from ExtendPluginLoader into mPluginEntity, creating the list when no dynamic
     * plugins were set; a null or empty load adds nothing. Example: two dynamic plugins plus one
     * loaded plugin give three entries on the first start(), and still three afterwards.
     */
    private void obtainExtendPlugin() {
        // Added once, however often start() runs.
        if (extendPluginsObtained) {
            return;
        }
        extendPluginsObtained = true;

        ArrayList<PluginEntry> plugins = ExtendPluginLoader.getInstance().loadExtendPlugins(mContext.getApplicationContext());
        if (mPluginEntity == null) {
            mPluginEntity = new ArrayList<>();
        }

        if (!CollectionUtils.isEmpty(plugins)) {
            mPluginEntity.addAll(plugins);
        }
    }

    /**
     * The extension-plugin flag is not reset, so a later start() on this helper does not reload
     * extension plugins.
     */
    public void clear() {
        CordovaPluginHelper.getInstance().clear();
        if (pluginArray != null && pluginArray.size() > 0) {
            pluginArray.clear();
        }
        ActivityTracker.getInstance().closeAll(mContext);
    }

    /**
     * Unchecked cast: the caller picks T, so requesting the wrong type fails with
     * ClassCastException at the assignment. An unknown request code gives null.
     */
    @SuppressWarnings("unchecked")
    public <T extends CordovaPlugin> T getPlugin(int requestCode) {
        return (T) pluginArray.get(requestCode);
    }

    public void invokCardCamera(String orderId, String custId, String custType, Activity activity) {
        invokCardCamera(orderId, custId, custType, null, null, activity);
    }

    public void invokCardCamera(String cardNumber, String custId, String custType, String title, String messToPrePage, Activity activity) {
        YYSCameraPlugin yysCameraPlugin = new YYSCameraPlugin();
        // 1 << 24 equals 16777216, so getPlugin(16777216) returns this plugin; a second call
        // replaces the first.
        int requestCode = 1 << 24;
        pluginArray.put(requestCode, yysCameraPlugin);
        yysCameraPlugin.invokCardCamera(cardNumber, custId, custType, title, messToPrePage, true, activity);

    }

    /**
     * Each of these four delegates dereferences faceRecognizeInterface directly, so
     * setEauthFeedBack must have supplied a non-null interface before face recognition runs.
     */
    @Override
    public Bitmap resolveFeedBackSuccess(Intent data) {
        return faceRecognizeInterface.resolveFeedBackSuccess(data);
    }

    @Override
    public void resolveFeedbackFail(Intent data) {
        faceRecognizeInterface.resolveFeedBackFail(data);
    }

    @Override
    public JSONObject resolveFeedBackInfoJson(Intent data) {
        return faceRecognizeInterface.resolveFeedBackInfoJson(data);
    }

    /**
     * 交由宿主设置的 FaceRecognizeInterface 启动人脸识别页面
     *
     * @param baseActivity BaseActivity
     */
    @Override
    public void startEauthActivityWithinAJD(BaseActivity baseActivity) {
        faceRecognizeInterface.startEauthActivityWithinAJD(baseActivity);
    }

    /**
     * The URL check runs first, so an empty URL throws before any extra is built or the cert value
     * in LoanSdk changes.
     */
    public void start() {
        if (TextUtils.isEmpty(mLaunchUrl)) {
            throw new IllegalArgumentException("launchUrl should not be initial with null or empty string");
        }

        Intent intent = new Intent();
        // Required because mContext may be an application or other non-Activity context, from
        // which Android starts an activity only with NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("launchUrl", mLaunchUrl);
        if (dataInfo != null) {
            intent.putExtra("dataInfo", dataInfo.toString());
        }
        // Numeric options go in only when positive; zero, the unset default, leaves the extra
        // absent. Example: setBackTextSize(14f) adds textSize 14.0, while the default 0 adds
        // nothing.
        if (mIcon > 0) {
            intent.putExtra("icon", mIcon);
        }
        intent.putExtra("content", mContent);
        intent.putExtra("title", title);
        if (mTextColor > 0) {
            intent.putExtra("textColor", mTextColor);
        }
        if (mTextSize > 0) {
            intent.putExtra("textSize", mTextSize);
        }
        if (mNavSize > 0) {
            intent.putExtra("navSize", mNavSize);
        }

        if (mColor > 0) {
            intent.putExtra("navColor", mColor);
        }

        if (mTitleColor > 0) {
            intent.putExtra("titleColor", mTitleColor);
        }
        if (mLoadDrawable > 0) {
            intent.putExtra("loadDrawable", mLoadDrawable);
        }
        // Written on every start, with an empty string when none was set, so a value left by an
        // earlier helper does not carry over.
        if (!TextUtils.isEmpty(mCertSha)) {
            LoanSdk.getInstance().setCertSha(mCertSha);
        } else {
            LoanSdk.getInstance().setCertSha("");
        }

        if (!TextUtils.isEmpty(mPartner)) {
            intent.putExtra("partner", mPartner);
        }


        // Boolean options are always put; the Builder defaults are false for X5, false for the
        // divider and true for the bar.
        intent.putExtra("isX5Open", isOpen);
        intent.putExtra("dividerVisible", visible);
        intent.putExtra("barVisibility", mBarVisibility);

        obtainExtendPlugin();

        if (!CollectionUtils.isEmpty(mPluginEntity)) {
            // An ArrayList goes through the Serializable putExtra overload, so each entry must be
            // serializable when the intent is sent.
            intent.putExtra("pluginEntity", mPluginEntity);
        }

        intent.putExtra("userAgent", mUserAgent);
        if (clazz != null) {
            intent.setClass(mContext, clazz);
        } else {
            intent.setClass(mContext, ContainerActivity.class);
        }
        mContext.startActivity(intent);
    }


    /**
     * Collects options with no validation beyond the null-context check. Each builder() call makes
     * a new helper from the current values.
     */
    public static class Builder implements NoProguard {
        private String mLaunchUrl;
        private Context mContext;
        private int mColor;
        private String mContent;
        private int mIcon;
        private String mCertSha;
        private int mTextColor;
        private String title;
        private float mTextSize;
        private float mNavSize;
        private int loadingDrawable;
        private boolean visible;
        private FaceRecognizeInterface faceRecognizeInterface;
        private JSONObject dataInfo;
        private int mTitleColor;
        private boolean mIsSwitchable = true;
        private boolean isOpen = false;
        private ArrayList<PluginEntry> mPluginEntity;
        private boolean mBarVisibility = true;
        private String mPartner;
        private Class<?> clazz;
        private String userAgent;

        /**
         * The null check runs before any use, so a null context throws before preferences are
         * touched. Each new Builder writes the two default bar and title colors into the qhzx_loan
         * preference file, replacing the stored values.
         */
        public Builder(Context context) {
            mContext = context;
            if (context == null) {
                throw new IllegalArgumentException("init error while context can't be null");
            }
            SpUtils.putPreference(mContext, "qhzx_loan", "loan_titlebar_color", Color.parseColor("#CEA667"));
            SpUtils.putPreference(mContext, "qhzx_loan", "loan_title_color", Color.parseColor("#FFFFFE"));

        }


        /**
         * @param mLaunchUrl 加载的url
         * @return builder
         */
        public Builder init(String mLaunchUrl) {
            this.mLaunchUrl = mLaunchUrl;
            return this;
        }


        public Builder setNavTitleColor(int color) {
            mTitleColor = color;
            return this;
        }

        public Builder setNavBarColor(int color) {
            mColor = color;
            return this;
        }

        /**
         * Non-positive resource ids are ignored and keep the previous value.
         */
        public Builder setBackIcon(int iconResource) {
            if (iconResource > 0) {
                mIcon = iconResource;
            }
            return this;
        }


        /**
         * @param text back textString
         * @return builder
         */
        public Builder setBackText(String text) {
            mContent = text;
            return this;
        }

        /**
         * @param color back text color
         * @return builder
         */
        public Builder setBackTextColor(int color) {
            mTextColor = color;
            return this;
        }

        /**
         * @param size back text size
         * @return builder
         */
        public Builder setBackTextSize(float size) {
            if (size > 0) {
                mTextSize = size;
            }
            return this;
        }

        public Builder setNavTitleSize(float size) {
            if (size > 0) {
                mNavSize = size;
            }
            return this;
        }

        public Builder setLoadingDrawable(int drawable) {
            if (drawable > 0) {
                loadingDrawable = drawable;
            }
            return this;
        }


        /**
         * Host-supplied hooks that LoanSdkHelper calls one to one, with its resolveFeedbackFail
         * forwarded to resolveFeedBackFail.
         */
        public interface FaceRecognizeInterface extends NoProguard {

            Bitmap resolveFeedBackSuccess(Intent data);


            void resolveFeedBackFail(Intent data);


            JSONObject resolveFeedBackInfoJson(Intent data);


            void startEauthActivityWithinAJD(BaseActivity baseActivity);

        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setStartContainer(Class<?> clazz) {
            this.clazz = clazz;
            return this;
        }

        /**
         * 是否显示导航分割线
         */
        public Builder setDividerViewVisible(boolean visible) {
            this.visible = visible;
            return this;
        }


        public Builder setCertSha(String certSha) {
            mCertSha = certSha;
            return this;
        }


        /**
         * 设置切换开关，默认 true
         *
         * @return builder
         */
        public Builder setSwitch(boolean isSwitchable) {
            mIsSwitchable = isSwitchable;
            return this;
        }

        /**
         * 是否开启X5 浏览器， 默认：false, false =不开 true=开
         *
         * @param open open
         * @return builder
         */
        public Builder openX5Web(boolean open) {
            this.isOpen = open;
            return this;
        }

        /**
         * 设置动态插件
         *
         * @param pluginEntity plugins
         * @return builder
         */
        public Builder setDynamicPlugin(ArrayList<PluginEntry> pluginEntity) {
            this.mPluginEntity = pluginEntity;
            return this;
        }

        /**
         * 设置是否显示barView
         */
        public Builder setBarVisibility(boolean barVisibility) {
            this.mBarVisibility = barVisibility;
            return this;
        }

        public Builder setPartner(String partner) {
            this.mPartner = partner;
            return this;
        }

        public Builder setAgent(String userAgent) {
            // A null or empty agent is ignored, so userAgent stays null and start() puts a null
            // userAgent extra.
            if (!TextUtils.isEmpty(userAgent)) {
                this.userAgent = userAgent;
            }

            return this;
        }


        public Builder setEauthFeedBack(FaceRecognizeInterface faceRecognizeInterface) {
            this.faceRecognizeInterface = faceRecognizeInterface;
            return this;
        }

        public Builder setDataInfo(JSONObject dataInfo) {
            this.dataInfo = dataInfo;
            return this;
        }

        public LoanSdkHelper builder() {
            return new LoanSdkHelper(this);
        }
    }
}
