/*
 * Handles the H5 page's "onRequestError" call. When the first argument's "code" is "900001", its
 * "msg" is passed to the SDK callback's onAuthTokenInvalid. The action is reported as handled in
 * every case, the callbackContext is never answered, and any other action returns false to the
 * container.
 */
package com.gallarix.auditsdk.loan.plugin;

import com.fintech.h5container.core.CallbackContext;
import com.fintech.h5container.core.CordovaArgs;
import com.fintech.h5container.core.CordovaPlugin;
import com.gallarix.auditsdk.AuditSdk;
import com.gallarix.auditsdk.util.Logger;

import org.json.JSONObject;

public class YZTH5ErrorPlugin extends CordovaPlugin {

    private static final String TAG = "YZTH5ErrorPlugin";

    @Override
    public boolean execute(String action, CordovaArgs args, final CallbackContext callbackContext) {


        if ("onRequestError".equals(action)) {
            Logger.info(TAG, "execute() action = " + action + ", args = " + args);
            JSONObject json  = args.optJSONObject(0);
            String code = json.optString("code");
            if ("900001".equals(code)) {
                // Exceptions from looking up or running the callback are only printed, so the
                // method still returns true.
                try {
                    AuditSdk.get().getCallback().onAuthTokenInvalid(json.optString("msg"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        return false;
    }
}
