/*
 * Exposes an audit SDK to Weex scripts and relays the SDK's lifecycle events back to JavaScript.
 * The SDK is initialised lazily on the first useSDK call, with this module registered as its
 * callback listener. Each useSDK call then starts the SDK with the caller's options. The SDK's
 * events are forwarded through the stored JSCallback as Result objects.
 */
package com.pelrevex.plugin.audit;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.pritenex.ocr.model.Result;
import com.gallarix.auditsdk.AuditSdk;
import com.gallarix.auditsdk.core.lbs.LocProviderType;

import java.util.HashMap;
import java.util.Map;

public class AuditModule extends WXSDKEngine.DestroyableModule implements AuditSdk.Callback {

    private static String TAG = "AuditModule";
    /**
     * Holds the callback from the latest useSDK call. It is null until then, and the helper
     * methods below ignore a null callback.
     */
    private JSCallback jsCallback ;
    /**
     * Guards the SDK init so it runs once per module instance; later calls only restart the SDK.
     */
    private boolean initSDK = false ;


    @JSMethod(uiThread = true)
    public void useSDK(JSONObject options, JSCallback jsCallback) {
        // The options carry API keys and auth tokens, so they are not logged
        Log.e(TAG, "testAsyncFunc--");
        // The first call initialises the SDK with the Weex instance's context, the system location
        // provider, and this module as its Callback.
        if(!initSDK){
            AuditSdk.get().init(mWXSDKInstance.getContext(), LocProviderType.SYSTEM,this);
            initSDK = true ;
        }
        // Stored before start, so events fired while starting reach this call's callback; it
        // replaces any earlier one.
        this.jsCallback = jsCallback ;
        // The options object is passed to the SDK serialised as a JSON string.
        AuditSdk.get().start(options.toJSONString());
    }

    /**
     * weex test
     * test JSMethod annotation usage
     */
    @JSMethod(uiThread = true)
    public void testAsyncFunc(JSONObject options, JSCallback callback) {
        // Echoes the received options back unchanged.
        if(callback != null)
            callback.invoke(options);
    }

    @Override
    public void destroy() {
    }

    @Override
    public void onStartSuccess() {
        // Sent with keep-alive because later events such as exit or an invalid token reuse the
        // same Weex callback, which a plain invoke would release.
        invokeAndKeepAlive2Web(jsCallback , true , "onStartSuccess");
        Log.i(TAG,"onStartSuccess() ");
    }

    @Override
    public void onAuditSdkExit() {
        invoke2Web(jsCallback , true , "onAuditSdkExit");
        Log.i(TAG,"onAuditSdkExit() ");
    }

    @Override
    public void onStartFail(String code, String msg) {
        // The failure payload carries the SDK's code and message under fixed keys.
        Map<String , String> data = new HashMap<String ,String>();
        data.put("code",code);
        data.put("msg",msg);
        invoke2Web(jsCallback , false , "onStartFail" , data);
        Log.i(TAG,"onStartFail() code = "+code+", msg = "+msg);
    }

    @Override
    public void onAuthTokenInvalid(String msg) {
        Log.i(TAG,"onAuthTokenInvalid() msg = "+msg);
        // Here the message string itself is the data, not a map.
        invoke2Web(jsCallback , false , "onAuthTokenInvalid" , msg);
    }

    /**
     * Sends a one-shot Result holding the success flag and event name; Weex drops the callback
     * after it fires.
     */
    protected void invoke2Web(JSCallback callback , boolean isSuccess , String callbackName){
        if(callback != null) callback.invoke(new Result<>(isSuccess , callbackName));
    }

    protected void invoke2Web(JSCallback callback , boolean isSuccess , String callbackName,Object data){
        if(callback != null) callback.invoke(new Result<>(isSuccess , callbackName,data));
    }

    protected void invokeAndKeepAlive2Web(JSCallback callback , boolean isSuccess , String callbackName){
        if(callback != null) callback.invokeAndKeepAlive(new Result<>(isSuccess , callbackName));
    }

    protected void invokeAndKeepAlive2Web(JSCallback callback , boolean isSuccess , String callbackName,Object data){
        if(callback != null) callback.invokeAndKeepAlive(new Result<>(isSuccess , callbackName,data));
    }
}
