/*
 * Handles the H5 page's "closeAllPage" call by finishing the container's host activity and
 * reporting the action as handled. The callbackContext is not answered, and any other action
 * returns false.
 */
package com.gallarix.auditsdk.loan.plugin;

import com.fintech.h5container.core.CallbackContext;
import com.fintech.h5container.core.CordovaArgs;
import com.fintech.h5container.core.CordovaPlugin;
import com.gallarix.auditsdk.util.Logger;

public class YZTNavigationbarPlugin extends CordovaPlugin {

    private static final String TAG = "YZTNavigationbarPlugin";

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) {
        Logger.info(TAG, "execute() action = " + action);
        if ("closeAllPage".equals(action)){
            cordova.getActivity().finish();

            return true;
        }
        return false;
    }
}
