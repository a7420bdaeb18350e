/*
 * Shows a native confirmation dialog for the "show" action, using the first argument as its
 * message, and reports the user's choice back through the callback. The confirm button completes
 * it with success and the cancel button with error. Any other action is passed on to the base
 * plugin's execute.
 */
package com.fintech.h5container.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.fintech.h5container.core.CallbackContext;
import com.fintech.h5container.core.CordovaArgs;
import com.fintech.h5container.core.CordovaPlugin;

import org.json.JSONException;

public class CustomDialog extends CordovaPlugin {


    @Override
    public boolean execute(String action, CordovaArgs args, final CallbackContext callbackContext) throws JSONException {
        if ("show".equals(action)) {
            AlertDialog.Builder customDialog = new AlertDialog.Builder(cordova.getActivity());
            customDialog.setTitle("提示");
            customDialog.setMessage(args.getString(0));
            customDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    callbackContext.success("点击了确定");
                }
            });
            customDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    callbackContext.error("点击了取消");
                }
            });
            // Returning true right after show tells the caller the action was taken. The callback
            // is finished later, from whichever button listener fires.
            customDialog.create().show();
            return true;
        }
        return super.execute(action, args, callbackContext);
    }
}
