package com.fintech.h5container.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.fintech.h5container.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A service a page calls by name. The bridge creates it by class name, sets {@link #cordova} and
 * {@link #webView}, and hands each call to execute.
 */
public class CordovaPlugin {
    public CordovaInterface cordova;
    public CordovaWebView webView;
    /** The context of the latest call. */
    protected CallbackContext mCallbackContext;

    /** The bridge's entry: the arguments as the page sent them, a JSON array. */
    public boolean execute(String action, String rawArgs, CallbackContext callbackContext) throws JSONException {
        return execute(action, new JSONArray(rawArgs), callbackContext);
    }

    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return execute(action, new CordovaArgs(args), callbackContext);
    }

    /**
     * Records the call's context and takes the action: plugins answer the actions they know and
     * hand the others here.
     */
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        mCallbackContext = callbackContext;
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
    }

    public void onDestroy() {
    }

    public boolean hasPermisssion() {
        return true;
    }

    public void requestPermissions(int requestCode) {
    }

    /** Asks again for permissions the page needs, with request code 0. */
    protected void permissionReAsk(String[] permissions) {
        PermissionHelper.requestPermissions(this, 0, permissions);
    }

    /**
     * Tells the user to switch on what label names: the system switch (location settings) when
     * isSystemSwitch, else this app's permissions in its settings.
     */
    protected void showPermDialog(final String label, final boolean isSystemSwitch) {
        final Activity activity = cordova.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.tips)
                        .setMessage(activity.getString(R.string.perm_tip, label))
                        .setPositiveButton(R.string.to_settings, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = isSystemSwitch
                                        ? new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                                        : new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", activity.getPackageName(), null));
                                activity.startActivity(intent);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }
        });
    }

    /** Lets a plugin that is used natively, without a page's call, reach the Activity it works for. */
    protected void initNativeDialog(Activity activity) {
        if (cordova == null) {
            cordova = new CordovaInterfaceImpl(activity);
        }
    }
}
