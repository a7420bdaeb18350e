/*
 * Exposes a Weex module method, start, that checks for an Activity context and for camera and
 * storage permission, turns the JS params into a ConfigBundle and opens FaceDetectActivity for a
 * result. Early failures answer the caller's callback directly; after a launch the callback is
 * kept in a static field shared by every instance of the module. The static returnResultData later
 * invokes that stored callback once and clears it, while onActivityResult answers it for request
 * code 1235 when the result intent is not null. Only one pending callback exists at a time, so a
 * new start replaces an unanswered one.
 */
package com.pritenex.ocr;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.pritenex.ocr.bean.ConfigBundle;
import com.pritenex.ocr.model.Result;
import com.telravo.facedetect.library.common.OcftFaceConstants.MotionType;

import java.util.ArrayList;

public class LiveFaceDetectionModule extends WXSDKEngine.DestroyableModule {


    /**
     * Request code for the permission dialog, checked again in onRequestPermissionsResult; it
     * differs from 1235, the code used for the detection screen.
     */
    private final static int REQUEST_PERMISSIONS = 1236;
    /**
     * Static, so ResultActivity can reach it without a module instance; it is set only after a
     * successful launch and nulled by returnResultData.
     */
    private static JSCallback callback;

    @JSMethod(uiThread = true)
    public void start(JSONObject params, JSCallback uniCallback) {
        if (uniCallback == null) {
            return;
        }
        // The context must be an Activity because both the permission request and
        // startActivityForResult cast it to one; otherwise the call ends with no answer to JS.
        if (mWXSDKInstance == null || !(mWXSDKInstance.getContext() instanceof Activity)) {
            return;
        }
        // When any permission is missing, the dialog is shown and the caller gets a failure at
        // once; a later grant does not resume this call, so JS must call start again.
        boolean fetchPermission = fetchPermission(REQUEST_PERMISSIONS);
        if (!fetchPermission) {
            invoke2Web(uniCallback, false, "请先申请权限");
            return;
        }


        // fastjson's getBooleanValue gives false for a missing key, so absent flags count as off.
        boolean isWord = params.getBooleanValue("isWord");
        boolean isVoice = params.getBooleanValue("isVoice");
        boolean isGif = params.getBooleanValue("isGif");
        // At least one prompt type must be on, e.g. isWord=false, isVoice=false, isGif=true
        // passes.
        if (!isWord && !isVoice && !isGif) {
            invoke2Web(uniCallback, false, "请选择一个提示类型！");
            return;
        }
        Intent intent = new Intent(mWXSDKInstance.getContext(), FaceDetectActivity.class);
        ConfigBundle config = new ConfigBundle();
        config.setTextPrompt(isWord);
        config.setVoicePrompt(isVoice);
        config.setAnimationPrompt(isGif);
        config.setAuroraDetection(params.getBooleanValue("isAurora"));
        config.setLiveDetection(params.getBooleanValue("isSilentLive"));
        config.setCountdown(params.getBooleanValue("isClock"));
        params.getBooleanValue("autoBack");
        params.getIntValue("backCounter");

        // Motions are read only when isSilentLive is set, from an "actions" array if there is one.
        // Otherwise the config keeps its empty motion list.
        if (params.getBooleanValue("isSilentLive")) {
            ArrayList<Integer> list = new ArrayList<>();
            JSONArray actions = params.getJSONArray("actions");
            if (actions != null && actions.size() > 0) {
                for (int i = 0; i < actions.size(); i++) {
                    // Codes with no mapping are still added, as -1, so [1002, 7] becomes
                    // [OPEN_MOUTH, -1].
                    list.add(getMotionType(actions.getIntValue(i)));
                }
            }
            config.setMotions(list);
        }

        // ConfigBundle is Parcelable, which lets it travel as an intent extra under EXTRA_CONFIG.
        intent.putExtra(ConfigBundle.EXTRA_CONFIG, config);
        // request code of the face detection screen
        ((Activity) mWXSDKInstance.getContext()).startActivityForResult(intent, 1235);
        // Stored only after the launch; the earlier return paths answer through uniCallback and
        // leave any stored callback untouched.
        callback = uniCallback;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The detection screen answers through returnResultData and sets no result.
        if (requestCode == 1235 && data != null) {

            // Null when the result intent carries no "msg" extra.
            String msg = data.getStringExtra("msg");

            if (resultCode == Activity.RESULT_OK) {
                // The "data" extra is read only on RESULT_OK; invoke2Web answers the stored
                // callback but, unlike returnResultData, does not clear it.
                ArrayList<?> list = data.hasExtra("data") ? (ArrayList<?>) data.getSerializableExtra("data") : null;
                invoke2Web(callback, true, msg, list);
            } else {
                invoke2Web(callback, false, msg);
            }
        }
    }

    /**
     * Returns true at the first permission not granted; below API 23 the check is skipped and the
     * method returns false.
     */
    public boolean lacksPermission(String[] permissions) {
        for (String permission : permissions) {
            if (Build.VERSION.SDK_INT >= 23 && mWXSDKInstance.getContext().checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        return false;
    }

    /**
     * requestCode comes back in onRequestPermissionsResult. start passes REQUEST_PERMISSIONS.
     */
    public boolean fetchPermission(int requestCode) {
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        if (lacksPermission(permissions)) {
            // The request is asynchronous: the answer arrives later in onRequestPermissionsResult,
            // and this method has already returned false.
            ActivityCompat.requestPermissions(((Activity) mWXSDKInstance.getContext()), permissions, requestCode);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Shows the granted toast only when every result is granted, e.g. {GRANTED, DENIED} gives
        // the denied toast; another request code or an empty result array also gives the denied
        // toast.
        if (requestCode == REQUEST_PERMISSIONS && grantResults.length > 0) {
            for (int gr : grantResults) {
                // Check if request is granted or not
                if (gr != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(mWXSDKInstance.getContext(), "权限被拒绝", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
            Toast.makeText(mWXSDKInstance.getContext(), "权限已同意", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(mWXSDKInstance.getContext(), "权限被拒绝", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Answers the stored callback once with data and then clears it, so a second call does nothing
     * until start stores a new callback.
     */
    public static void returnResultData(boolean success, String msg, Object data) {
        if (callback != null) {
            callback.invoke(new Result<>(success, msg, data));
            callback = null;
        }
    }

    /**
     * invoke sends a one-shot answer to the JS callback; a null callback is ignored.
     */
    protected void invoke2Web(JSCallback uniCallback, boolean isSuc, String msg) {
        if (uniCallback != null) {
            uniCallback.invoke(new Result<>(isSuc, msg));
        }
    }

    protected void invoke2Web(JSCallback uniCallback, boolean isSuc, String msg, Object data) {
        if (uniCallback != null) {
            uniCallback.invoke(new Result<>(isSuc, msg, data));
        }
    }

    /**
     * invokeAndKeepAlive keeps the JS callback usable for further answers, unlike invoke.
     */
    protected void invokeAndKeepAlive2Web(JSCallback uniCallback, boolean isSuc, String msg) {
        if (uniCallback != null) {
            uniCallback.invokeAndKeepAlive(new Result<>(isSuc, msg));
        }
    }

    protected void invokeAndKeepAlive2Web(JSCallback uniCallback, boolean isSuc, String msg, Object data) {
        if (uniCallback != null) {
            uniCallback.invokeAndKeepAlive(new Result<>(isSuc, msg, data));
        }
    }


    /**
     * Holds nothing to release; the static callback is left as it is.
     */
    @Override
    public void destroy() {

    }

    /**
     * Maps the JS action codes 1002 to 1006 onto MotionType values, e.g. 1004 gives NOD_HEAD; any
     * other code gives -1.
     */
    public int getMotionType(int actionType) {
        switch (actionType) {
            case 1002:
                return MotionType.OPEN_MOUTH;
            case 1003:
                return MotionType.BLINK_EYE;
            case 1004:
                return MotionType.NOD_HEAD;
            case 1005:
                return MotionType.SHAKE_HEAD;
            case 1006:
                return MotionType.AURORA;
        }
        return -1;
    }
}
