/*
 * Bridges the H5 page's "startMicroExpression" call to AuditActivity. execute stores the action
 * and arguments in fields and saves the JS callback in CallbackContainer. It then either opens the
 * activity at once or first requests camera, audio, storage and location permissions. After the
 * permission request, onRequestPermissionResult resumes using the stored fields. The activity's
 * result comes back through onActivityResult, which pops the saved callback and answers the page
 * with success or error. onDestroy removes any callback still held.
 */
package com.gallarix.auditsdk.loan.plugin;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.fintech.h5container.api.CallbackContainer;
import com.fintech.h5container.constant.ErrorCodeMsg;
import com.fintech.h5container.core.CallbackContext;
import com.fintech.h5container.core.CordovaArgs;
import com.fintech.h5container.core.CordovaPlugin;
import com.fintech.h5container.core.PermissionHelper;
import com.fintech.h5container.utils.CordovaPluginHelper;
import com.gallarix.auditsdk.R;
import com.gallarix.auditsdk.util.Logger;
import com.gallarix.auditsdk.core.event.EventReporter;
import com.gallarix.auditsdk.core.locale.LocaleHelper;
import com.gallarix.auditsdk.feature.questionanswer.AuditActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 面签plugin
 */
public class YZTMicroPlugin extends CordovaPlugin {
    private static final String TAG = "YZTMicroPlugin";

    /**
     * Only results carrying this code are handled in onRequestPermissionResult; other request
     * codes are ignored.
     */
    private static final int REQUEST_CODE_PERMISSION = 4532;
    /**
     * All six permissions are requested together. isEssentialPermission treats the two location
     * entries as optional when deciding whether to continue.
     */
    protected static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };
    /**
     * Kept from the latest execute call so startAudit can run again after the permission result. A
     * later execute overwrites them.
     */
    private String mAction;
    private CordovaArgs mCordovaArgs;


    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) {
        Logger.info(TAG, "execute() called with: action = [" + action + "], args = [" + args + "], this = [" + this ) ;

        this.mAction = action;
        this.mCordovaArgs = args;

        // The callback is saved before any check because startAudit's error path and
        // onActivityResult both pop it by the name "startMicroExpression".
        CallbackContainer.INSTANCE.saveCallback(action, new String[]{"startMicroExpression"}, callbackContext);

        if ("startMicroExpression".equals(action)) {
            // All six permissions are checked, location included. A user without location is
            // therefore prompted on every call, even though the audit later starts without it.
            if (checkPermission()) {
                startAudit(action);
            } else {
                PermissionHelper.requestPermissions(this, REQUEST_CODE_PERMISSION, PERMISSIONS);
            }
            // Returns true even when only the permission request was made; the page is answered
            // later through the saved callback.
            return true;
        }

        return false;
    }

    /**
     * 检查权限
     */
    private boolean checkPermission() {
        // Using &= runs every hasPermission call instead of stopping at the first false.
        boolean per = true;
        per &= PermissionHelper.hasPermission(this, Manifest.permission.CAMERA);
        per &= PermissionHelper.hasPermission(this, Manifest.permission.RECORD_AUDIO);
        per &= PermissionHelper.hasPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        per &= PermissionHelper.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        per &= PermissionHelper.hasPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        per &= PermissionHelper.hasPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        return per;
    }


    /**
     * Returns false without opening the activity when args are missing or the first argument isn't
     * a JSON object; the page hears the latter, or a failure to open the activity, as an error.
     */
    private boolean startAudit(String action) {


        String body;
        JSONObject json;

        if ("startMicroExpression".equals(action)) {
            if (mCordovaArgs == null)
                return false;
            try {

                // Throws when the first argument is absent or is not a JSON object, which sends
                // control to the catch below.
                json = mCordovaArgs.getJSONObject(0);
                body = json.toString();
                Logger.info(TAG, "startAudit,json=" + json.toString());

                // The same 3000 is both the plugin registration key and the request code, and
                // onActivityResult acts only on request code 3000.
                Intent intent = new Intent(cordova.getActivity(), AuditActivity.class);
                intent.putExtra("h5Json", body);
                CordovaPluginHelper.getInstance().addPlugin(3000, this);
                cordova.getActivity().startActivityForResult(intent, 3000);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                // Popping removes the saved callback, so a later onActivityResult finds none and
                // returns at once.
                CallbackContext jsCallbackContext = CallbackContainer.INSTANCE.popCallbackContext("startMicroExpression");
                if (jsCallbackContext != null) {
                    jsCallbackContext.error(ErrorCodeMsg.getQHMsgLoseParas());
                }
                return false;
            }

        }
        return false;
    }


    //------------------------- 权限申请部分


    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == REQUEST_CODE_PERMISSION) {
            // 记录有无权限
            List<String> lackedPermission = new ArrayList<String>();
            List<String> grantedPermission = new ArrayList<String>();
            // permissions and grantResults are read at the same index. Denied location permissions
            // are not added to lackedPermission.
            for (int i = 0; i < permissions.length; i++) {
                String permission = permissions[i];
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    grantedPermission.add(permission);
                } else {
                    if (isEssentialPermission(permission)) {
                        lackedPermission.add(permission);
                    }
                }
            }
            // The audit starts once every essential permission is granted, reusing the stored
            // mAction; startAudit's return value is ignored. Otherwise the dialog offers app
            // settings or closes the host activity.
            if (lackedPermission.isEmpty()) {
                startAudit(mAction);
            } else {
                //应用无法获得权限，推到系统设置页面，并且提示一下
                showMyPermDialog();
            }
        }
    }

    private boolean isEssentialPermission(String string) {
        boolean result = true;
        //非必须权限
        if (Manifest.permission.ACCESS_FINE_LOCATION.equals(string)
                || Manifest.permission.ACCESS_COARSE_LOCATION.equals(string)) {
            result = false;
        }
        return result;
    }

    private boolean isDevicePhone() {
        if (mCordovaArgs == null)
            return true;
        JSONObject json = mCordovaArgs.optJSONObject(0);
        if (json == null)
            return true;
        String deviceType = json.optString("deviceType");
        return !"1".equals(deviceType);
    }

    // 权限提示框
    private static final int SETTINGS_REQ_CODE = 16061;

    private void showMyPermDialog() {
        // PACKAGE is the URI scheme given to Uri.fromParts, which builds "package:" followed by
        // the app's package name. GRANTED is the app-details settings action.
        final String PACKAGE = "package";
        final String GRANTED = "android.settings.APPLICATION_DETAILS_SETTINGS";

        AlertDialog.Builder permDlg = new AlertDialog.Builder(cordova.getActivity());
        Activity activity = cordova.getActivity();
        final String title = LocaleHelper.getLocalizedText(activity, R.string.audit_sdk_dialog_tip);
        final String message = LocaleHelper.getLocalizedText(activity, R.string.audit_sdk_perm_tip);
        final String confirmText = LocaleHelper.getLocalizedText(activity, R.string.audit_sdk_to_settings);
        final String cancelText = LocaleHelper.getLocalizedText(activity, R.string.audit_sdk_cancel);
        permDlg.setTitle(title).setMessage(message).setPositiveButton(confirmText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(GRANTED);
                Uri pkgUri = Uri.fromParts(PACKAGE, cordova.getActivity().getPackageName(), null);
                intent.setData(pkgUri);
                cordova.getActivity().startActivityForResult(intent, SETTINGS_REQ_CODE);
            }
        }).setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel finishes the host activity; the saved JS callback is not answered here.
                cordova.getActivity().finish();
            }
        }).create();
        permDlg.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The callback is popped before the codes are checked, so each saved callback is answered
        // at most once. If it was already consumed or removed, the method returns.
        CallbackContext jsCallbackContext = CallbackContainer.INSTANCE.popCallbackContext("startMicroExpression");
        if (jsCallbackContext == null) {
            return;
        }

        // RESULT_OK with request code 3000 reaches JS with its code and message; such a result with
        // no data, or any other result, is reported as an error.
        if (resultCode == Activity.RESULT_OK && requestCode == 3000) {
            if (data != null) {
                String code = data.getStringExtra("code");
                String message = data.getStringExtra("message");
                // The page gets success whatever the code says. putOpt skips null values, so an
                // absent extra leaves its key out of the JSON.
                sendMsgToJS(jsCallbackContext, code, message, true);
            } else {
                Logger.info(TAG, "jsCallbackContext.error");
                jsCallbackContext.error(ErrorCodeMsg.getQHMsgAbandonUsePlugin());
            }
        } else {
            jsCallbackContext.error(ErrorCodeMsg.getQHMsgAbandonUsePlugin());
        }
    }

    /**
     * 发消息给H5
     */
    private void sendMsgToJS(CallbackContext js, String code, String message, boolean isSUCC) {
        if (js == null) return;
        JSONObject json = new JSONObject();
        try {
            json.putOpt("code", code);
            json.putOpt("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (isSUCC) {
            js.success(json);
        } else {
            js.error(json);
        }
        // Event 9100 is reported after the page has been answered, carrying the code and the
        // success flag.
        EventReporter.reportEvent9100(code, isSUCC);
        Logger.info(TAG, "sendMsgToJS() called with: js = [" + js + "], code = [" + code + "], message = [" + message + "]" );
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Clears a callback left unanswered, for example when the activity is destroyed during
            // the permission flow. Any exception here is only printed.
            CallbackContainer.INSTANCE.removeCallbackContext("startMicroExpression");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
