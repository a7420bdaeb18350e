/*
 * Forwards H5 channel requests, each a channel id plus a data string, to ChannelCenter. For
 * channelForResult the plugin also registers itself with CordovaPluginHelper under 1000, the
 * request code that onActivityResult accepts. onActivityResult then turns the returned intent's
 * action into a JSON reply through ChannelCenter, or into an error for a missing action, an
 * unexpected request code, or a non-OK result.
 */
package com.fintech.h5container.plugin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.fintech.h5container.channel.ChannelCenter;
import com.fintech.h5container.constant.ErrorCodeMsg;
import com.fintech.h5container.core.CallbackContext;
import com.fintech.h5container.core.CordovaArgs;
import com.fintech.h5container.core.CordovaPlugin;
import com.fintech.h5container.utils.CordovaPluginHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class YYSChannelPlugin extends CordovaPlugin {

  private CallbackContext callbackContext;

  @Override
  public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
    // Overwritten on every call, so a later call replaces the callback that a pending activity
    // result will answer.
    this.callbackContext = callbackContext;
    if ("channelForResult".equals(action)) {
      String channelId = args.getString(0);
      String data = args.getString(1);

      CordovaPluginHelper.getInstance().addPlugin(1000, this);

      ChannelCenter.getInstance().handleChannel(cordova.getActivity(), callbackContext, channelId, data);
      return true;
    } else if ("channelForCallback".equals(action) || "channelForAction".equals(action)) {
      String channelId = args.getString(0);
      String data = args.getString(1);
      ChannelCenter.getInstance().handleChannel(cordova.getActivity(), callbackContext, channelId, data);
      return true;
    }
    // Unrecognised actions go to the base class.
    return super.execute(action, args, callbackContext);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (resultCode == Activity.RESULT_OK) {
      if (requestCode == 1000) {
        // The intent is read without a null check, so an OK result for code 1000 needs to carry an
        // intent.
        String action = data.getStringExtra("action");
        if(!TextUtils.isEmpty(action)) {
          JSONObject jsonObject = ChannelCenter.getInstance().handleResult(action, data);
          if (jsonObject != null) {
            this.callbackContext.success(jsonObject);
          } else {
            callbackContext.error(ErrorCodeMsg.getError("action result is null", 2001));
          }
        } else {
          callbackContext.error(ErrorCodeMsg.getErrorChannel());
        }
      } else {
        callbackContext.error(ErrorCodeMsg.getErrorChannel());
      }
    }else {
      // A cancelled result maps to the abandon-plugin error, and any other non-OK code maps to the
      // generic error.
      callbackContext.error(resultCode == Activity.RESULT_CANCELED
          ? ErrorCodeMsg.getQHMsgAbandonUsePlugin() : ErrorCodeMsg.getQHMsgOther());
    }
  }
}
