/*
 * Holds process-wide container settings in one lazily created instance: a debug flag, the cert
 * value, loading and custom callbacks, an OCR button setting and a line color, with no validation
 * on any setter. Channel registrations are forwarded to ChannelCenter and return the instance for
 * chaining. Native events reach the page through a stored JS callback context.
 */
package com.fintech.h5container;

import android.content.Context;

import com.fintech.h5container.api.CallbackContainer;
import com.fintech.h5container.api.CustomCallback;
import com.fintech.h5container.api.LoadingCallback;
import com.fintech.h5container.channel.ChannelCenter;
import com.fintech.h5container.core.CallbackContext;
import com.fintech.h5container.core.PluginResult;
import com.fintech.h5container.lifecycle.ActivityTracker;
import com.fintech.h5container.lifecycle.ForegroundMonitor;
import com.fintech.h5container.utils.AppInfoUtils;
import com.fintech.h5container.utils.LogUtil;
import com.fintech.h5container.utils.NoProguard;

import org.json.JSONObject;

public class LoanSdk implements NoProguard {
    private String mCertSha;
    private static LoanSdk instance;
    private boolean isDebugger;
    private String lineColor;
    private LoadingCallback mLoadingCallback;
    private int ocrButton;
    private CustomCallback customCallback;
    private LoanSdk() {

    }

    /**
     * The method is synchronized on the class, so concurrent first calls still create a single
     * instance; later calls only return it.
     */
    public synchronized static LoanSdk getInstance() {
        if (instance == null) {
            instance = new LoanSdk();
        }
        return instance;
    }

    public void initLoanSdk(Context context) {

        // Only registers the context with ForegroundMonitor; no other state here changes.
        ForegroundMonitor.getInstance().register(context);
    }

    public void init() {
    }

    public void initDebugSwitch(boolean isDebugger) {
        this.isDebugger = isDebugger;
    }

    public void sendNativeEventToJs(JSONObject jsonObject) {
        // Takes the context stored under the key nativeCallJs. When none is stored, the event is
        // dropped silently, after a log line that prints null.
        CallbackContext callbackContext = CallbackContainer.INSTANCE.popCallbackContext("nativeCallJs");
        LogUtil.error("YYSZnwhPlugin", "execute(YYSZnwhPlugin.java:53)" + callbackContext);
        if (null != callbackContext) {
            PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jsonObject);
            callbackContext.sendPluginResult(pluginResult, true);
        }
    }

    /**
     * Returns true when initDebugSwitch set the flag. Otherwise it is true only when cert
     * verification is off for the application ActivityTracker holds. Example: with the flag false
     * and verification enabled, the result is false.
     */
    public boolean getDebugSwitch() {
        if (isDebugger) {
            return true;
        }

        return !AppInfoUtils.isVerifyCertEnabled(ActivityTracker.getInstance().getApplication());
    }

    @Deprecated
    public void setCertSha(String certSha) {
        // LoanSdkHelper.start() overwrites this on every launch, and writes an empty string when
        // its builder had no value.
        this.mCertSha = certSha;
    }


    @Deprecated
    public String getCertSha() {
        return mCertSha;
    }


    public void setLoadingCallback(LoadingCallback loadingCallback) {
        mLoadingCallback = loadingCallback;
    }

    public LoadingCallback getLoadingCallback() {
        return mLoadingCallback;
    }

    public void setOcrButton(int ocrButton) {
        this.ocrButton = ocrButton;
    }

    public int getOcrButton() {
        return ocrButton;
    }

    public void setLineColor(String lineColor) {
        this.lineColor = lineColor;
    }

    public String getLineColor() {
        return lineColor;
    }

    /**
     * Each add method forwards the pair to ChannelCenter and returns this, so several channels can
     * be registered in one chain.
     */
    public LoanSdk addChannelAction(String channelName, String action) {
        ChannelCenter.getInstance().addActionChannel(channelName,action);
        return this;
    }

    public LoanSdk addChannelResult(String channelName, String result) {
        ChannelCenter.getInstance().addResultChannel(channelName,result);
        return this;
    }

    public LoanSdk addChannelCallback(String channelName, String callback) {
        ChannelCenter.getInstance().addCallbackChannel(channelName, callback);
        return this;
    }

    public void setCustomCallback(CustomCallback customCallback) {
        this.customCallback = customCallback;
    }

    public CustomCallback getCustomCallback() {
        return customCallback;
    }


}
