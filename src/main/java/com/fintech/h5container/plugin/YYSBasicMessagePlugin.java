/*
 * Answers H5 requests for device and app information, launch data, agent user info, window
 * security, and clipboard or orientation actions. execute saves the action, arguments and callback
 * in fields. It then either dispatches straight to getBasicMessage or, for searchSomeMessage on
 * API 23+ without READ_PHONE_STATE, first requests that permission under code 100.
 * onRequestPermissionResult replays the saved request when the permission is granted and fails the
 * callback when it is not. Because those fields hold only the latest call, a second execute before
 * the permission result replaces the request that gets replayed.
 */
package com.fintech.h5container.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.fintech.h5container.activity.BaseActivity;
import com.fintech.h5container.activity.ContainerActivity;
import com.fintech.h5container.constant.ErrorCodeMsg;
import com.fintech.h5container.core.CallbackContext;
import com.fintech.h5container.core.CordovaArgs;
import com.fintech.h5container.core.CordovaPlugin;
import com.fintech.h5container.core.PermissionHelper;
import com.fintech.h5container.utils.AppInfoUtils;
import com.fintech.h5container.utils.ClipboardUtils;
import com.fintech.h5container.utils.DeviceInfoHelper;
import com.fintech.h5container.utils.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取基础信息的插件
 */
public class YYSBasicMessagePlugin extends CordovaPlugin {


    /**
     * Together with mArgs and mAction, this holds the latest execute call so that
     * onRequestPermissionResult can answer that exact request.
     */
    private CallbackContext mCallbackContext;
    private CordovaArgs mArgs;
    private String mAction;

    /**
     * H5调用原生方法的通用接口
     */
    private void doH5TransferNativeAction(CordovaArgs args, CallbackContext callbackContext) {

        // The first argument may be one object, which is handled here and then forwarded to the
        // container activity, or an array of objects, which is handled only here; any other type
        // leaves the callback unanswered.
        try {
            if (args.get(0) instanceof JSONObject) {
                JSONObject jsonObject = args.getJSONObject(0);
                String action = jsonObject.has("action") ? jsonObject.getString(
                        "action") : null;
                if (TextUtils.equals(action, "copyTeamCode")) {
                    // A missing "teamCode" throws JSONException, so nothing is copied, nothing is
                    // forwarded, and the callback is answered with an error.
                    String copyContent = jsonObject.getString("teamCode"); //获取拷贝的内容
                    ClipboardUtils.copyToClipboard(copyContent,
                            this.cordova.getActivity().getApplicationContext());//拷贝内容到剪切板
                    LogUtil.debug("executeH5InfoAction",
                            "executeH5InfoAction: ===copyContent===" + copyContent);
                } else if (TextUtils.equals(action, "landscapeTransform")) { //横屏
                    // Orientation switches happen only when the host is a ContainerActivity; with
                    // any other host the action is skipped without a reply.
                    if (cordova.getActivity() instanceof ContainerActivity) ((ContainerActivity) cordova.getActivity()).requestOrientationSwitch(true);
                } else if (TextUtils.equals(action, "portraitTransform")) { //竖屏
                    if (cordova.getActivity() instanceof ContainerActivity) ((ContainerActivity) cordova.getActivity()).requestOrientationSwitch(false);
                }
                // Each object payload that gets this far, including the copy and orientation
                // cases, is also handed to the container activity with the callback, so replying
                // is left to that activity; with any other host nothing replies.
                if (cordova.getActivity() instanceof ContainerActivity) {
                    ((ContainerActivity) cordova.getActivity()).executeH5InfoAction(jsonObject,
                            callbackContext);
                }
            } else if (args.get(0) instanceof JSONArray) {
                // The array form handles only copyTeamCode for each element; nothing is forwarded
                // and the callback is answered only when an element is malformed.
                JSONArray array = args.getJSONArray(0);
                // Elements are processed in order; a non-object element or a copyTeamCode without
                // teamCode throws, stopping the loop after earlier copies were already made.
                for (int i = 0; i < array.length(); i++) {
                    // An element that is not an object throws and stops the loop with an error,
                    // but copies from earlier elements have already been made.
                    JSONObject jsonObject = array.getJSONObject(i);
                    String action = jsonObject.has("action") ? jsonObject.getString(
                            "action") : null;
                    LogUtil.debug("getDataInfo",
                            "getDataInfo: ===action===" + action);
                    if (TextUtils.equals(action, "copyTeamCode")) {
                        String copyContent = jsonObject.getString("teamCode"); //获取拷贝的内容
                        ClipboardUtils.copyToClipboard(copyContent,
                                this.cordova.getActivity().getApplicationContext());//拷贝内容到剪切板
                        LogUtil.debug("executeH5InfoAction",
                                "executeH5InfoAction: ===copyContent===" + copyContent);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Any JSON type or missing-key failure in either form ends here with the
            // lose-parameters error.
            callbackContext.error(ErrorCodeMsg.getQHMsgLoseParas());
        }


    }

    /**
     * Builds the searchSomeMessage "all" reply: OS name, OS version, app name, package name and
     * version code under fixed keys.
     */
    private JSONObject getAllBasicMessage(Context context) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("deviceSystemName", DeviceInfoHelper.getInstance(context).getSystemName());
        jsonObject.put("deviceSystemVersion", AppInfoUtils.getOsVersion(context));
        jsonObject.put("appName", AppInfoUtils.getAppName(context));
        jsonObject.put("packageName",
                AppInfoUtils.getPackageNameOrDefault(context));
        jsonObject.put("appVersion", AppInfoUtils.getVersionCode(context));

        return jsonObject;
    }

    /**
     * Dispatches on the action string; an action not listed falls through without answering the
     * callback, and getDeviceInfo is likewise left unanswered.
     */
    private void getBasicMessage(String action, CordovaArgs args,
                                 CallbackContext callbackContext) throws JSONException {
        if ("searchSomeMessage".equals(action)) {
            Context context = this.cordova.getActivity().getApplicationContext();

            LogUtil.debug("searchSomeMessage", "getBasicMessage: ===action===" + action);
            try {
                // The argument must be an array whose first string selects the fields; only "all"
                // is handled, and any other value leaves the callback unanswered.
                JSONArray json = args.getJSONArray(0);
                String param = json.getString(0);
                if (param.equals("all")) {
                    JSONObject all = getAllBasicMessage(context);
                    if (all == null) {
                        callbackContext.error(ErrorCodeMsg.getQHMsgLoseParas());
                    }
                    callbackContext.success(all);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                callbackContext.error(ErrorCodeMsg.getQHMsgLoseParas());
            }

        } else if ("getSDKVersion".equals(action)) {
            LogUtil.debug("getSDKVersion", "getBasicMessage: ===action===" + action);

            Activity mContext = cordova.getActivity();

            //get sdkVersion
            String sdkVersion = AppInfoUtils.getH5Version(mContext);
            if (TextUtils.isEmpty(sdkVersion)) {
                callbackContext.error(ErrorCodeMsg.getQHMsgLoseParas());
            } else {
                //get release time
                String releaseTime = AppInfoUtils.getH5Time(mContext);
                // Example: version "2.1" with release time "T" is sent as the single string
                // "sdkVersion:2.1\nreleaseTime:T".
                sdkVersion = "sdkVersion:" + sdkVersion + "\nreleaseTime:" + releaseTime;
                callbackContext.success(sdkVersion);
            }
        } else if ("getDeviceInfo".equals(action)) {
            // 该动作不做任何处理

        } else if ("getAgentUserInfo".equals(action)) {
            LogUtil.debug("getAgentUserInfo", "getAgentUserInfo: ===action===" + action);
            Activity mContext = cordova.getActivity();
            // Only a BaseActivity host can supply agent data, and any other host gets no reply; an
            // empty object is treated the same as a missing one.
            if (mContext instanceof BaseActivity) {
                JSONObject jsonObject = ((BaseActivity) mContext).getAgentUserInfo();
                if (jsonObject == null || jsonObject.length() <= 0) {
                    callbackContext.error(ErrorCodeMsg.getQHMsgLoseParas());
                    return;
                }
                LogUtil.debug("getAgentUserInfo",
                        "getAgentUserInfo: ===agentUser===" + jsonObject);

                callbackContext.success(jsonObject);
            }

        } else if ("getDataInfo".equals(action)) {  //获取初始化H5参数
            LogUtil.debug("getDataInfo", "getDataInfo: ===action===" + action);

            // The launch intent's dataInfo extra carries the initial H5 parameters as a JSON
            // string; text that is not valid JSON throws JSONException out of execute instead of
            // calling error.
            String dataStr = this.cordova.getActivity().getIntent().getStringExtra("dataInfo");
            if (TextUtils.isEmpty(dataStr)) {
                callbackContext.error(ErrorCodeMsg.getQHMsgLoseParas());
                return;
            }
            JSONObject jsonObject = new JSONObject(dataStr);
            LogUtil.debug("getDataInfo", "getDataInfo: ===dataStr===" + dataStr);
            callbackContext.success(jsonObject);

        } else if ("executeH5InfoAction".equals(action)) {
            doH5TransferNativeAction(args, callbackContext);
        } else if ("setSecure".equals(action)) {
            // 控制窗口是否保密
            Activity activity = this.cordova.getActivity();
            // The flag is read on the calling thread, while the window change is posted to the UI
            // thread that owns the window; this action sends no reply.
            boolean secure = args.getBoolean(0);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setWindowSecure(activity, secure);
                }
            });

        }
    }

    /**
     * Adds or clears FLAG_SECURE only when the current state differs, and only logs when it
     * already matches; while the flag is set, Android keeps the window content out of screenshots
     * and non-secure displays.
     */
    private void setWindowSecure(Activity activity, boolean secure) {
        if (secure) {
            if ((activity.getWindow().getAttributes().flags &
                    WindowManager.LayoutParams.FLAG_SECURE) == 0) {
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            } else {
                LogUtil.debug("dhs", "flag already set secure");
            }
        } else {
            if ((activity.getWindow().getAttributes().flags &
                    WindowManager.LayoutParams.FLAG_SECURE) != 0) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            } else {
                LogUtil.debug("dhs", "flag already set unsecure");
            }
        }
    }

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        mCallbackContext = callbackContext;
        mArgs = args;
        mAction = action;

        // Below API 23 permissions are granted at install, so only newer devices ask at runtime,
        // and only searchSomeMessage needs READ_PHONE_STATE.
        if (Build.VERSION.SDK_INT >= 23 && TextUtils.equals(action, "searchSomeMessage") && ContextCompat.checkSelfPermission(
                cordova.getActivity(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            //申请READ_PHONE_STATE权限
            PermissionHelper.requestPermissions(this, 100, new String[]{Manifest.permission.READ_PHONE_STATE});
        } else {
            getBasicMessage(mAction, args, callbackContext);
        }

        // True is returned for every action, so unknown actions count as handled even when nothing
        // replies.
        return true;
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        switch (requestCode) {
            // 100 is the request code used in execute.
            case 100:
                // Exactly one permission is requested, so only the first result is checked; an
                // empty result array, as from an interrupted request, counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getBasicMessage(mAction, mArgs, mCallbackContext);
                } else {
                    mCallbackContext.error(ErrorCodeMsg.getQHMsgNoAuthority());
                }
                break;
            default:
                super.onRequestPermissionResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
