/*
 * Process-wide registry that routes a page action to a channel handler. Callers first register
 * class names per kind (result, callback or action) under a key. handleChannel then resolves the
 * key through ChannelLoader instances cached in handleMap and dispatches to the first kind that
 * yields a handler. handleResult reuses the result lookup to turn a returned Intent into JSON.
 */
package com.fintech.h5container.channel;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.fintech.h5container.constant.ErrorCodeMsg;
import com.fintech.h5container.core.CallbackContext;
import com.fintech.h5container.utils.LogUtil;
import com.fintech.h5container.utils.NoProguard;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ChannelCenter implements NoProguard{

    private Map<String, String>         actionMap;                  //Action渠道映射map集合
    private Map<String, String>         callbackMap;                //Callback渠道映射map集合
    private Map<String, String>         resultMap;                  //Result渠道映射map集合

    /**
     * Keyed by channel key only, across all three kinds; an entry is created the first time a
     * registered class name is looked up.
     */
    private Map<String, ChannelLoader>  handleMap;                  //渠道实例map集合

    private static ChannelCenter instance;

    private ChannelCenter(){
        this.handleMap = new HashMap<>();
    }

    /**
     * 该方法可以用来获取渠道实例
     * @param key 渠道唯一标识
     * @return 渠道实例
     */
    private ChannelAction getChannelAction(String key) {
        ChannelLoader channelLoader;
        ChannelAction handle;
        // A cached loader is returned only if it yields an instance of this kind; otherwise the
        // lookup falls through to actionMap, and a fresh loader replaces the key's entry.
        if(this.handleMap!=null&&this.handleMap.size()>0){
            if((channelLoader= this.handleMap.get(key))!=null&&channelLoader.getAction()!=null){
                return channelLoader.getAction();
            }
        }
        if(this.actionMap!=null) {
            String className = this.actionMap.get(key);
            // Unregistered keys and empty class names give null, so handleChannel moves on to the
            // next kind; nothing is cached for them.
            if (TextUtils.isEmpty(className)) {
                return null;
            }
            channelLoader = new ChannelLoader(className, key);
            handle = channelLoader.getAction();
            this.handleMap.put(key, channelLoader);
            return handle;
        }else {
            return null;
        }
    }

    /**
     * 该方法可以用来获取渠道实例
     * @param key 渠道唯一标识
     * @return 渠道实例
     */
    private ChannelCallback getChannelCallback(String key) {
        ChannelLoader channelLoader;
        ChannelCallback handle;
        // Same cache-then-registry lookup as getChannelAction, but against callbackMap.
        if(this.handleMap!=null&&this.handleMap.size()>0){
            if((channelLoader= this.handleMap.get(key))!=null&&channelLoader.getCallback()!=null){
                return channelLoader.getCallback();
            }
        }
        if(this.callbackMap!=null) {
            String className = this.callbackMap.get(key);
            if (TextUtils.isEmpty(className)) {
                return null;
            }
            channelLoader = new ChannelLoader(className, key);
            handle = channelLoader.getCallback();
            this.handleMap.put(key, channelLoader);
            return handle;
        }else {
            return null;
        }
    }

    /**
     * 该方法可以用来获取渠道实例
     * @param key 渠道唯一标识
     * @return 渠道实例
     */
    private ChannelResult getChannelResult(String key) {

        ChannelLoader channelLoader;
        ChannelResult handle;
        if(this.handleMap!=null&&this.handleMap.size()>0){
            if((channelLoader= this.handleMap.get(key))!=null&&channelLoader.getResult()!=null){
                return channelLoader.getResult();
            }
        }
        // A loader whose class cannot be instantiated is still stored, and its null result is
        // retried on the next call.
        if(this.resultMap!=null) {
            String className = this.resultMap.get(key);
            if (TextUtils.isEmpty(className)) {
                return null;
            }
            channelLoader = new ChannelLoader(className, key);
            handle = channelLoader.getResult();
            this.handleMap.put(key, channelLoader);
            return handle;
        }else {
            return null;
        }
    }

    /**
     * Lazily created singleton; synchronized so that concurrent first calls build only one
     * instance.
     */
    public static synchronized ChannelCenter getInstance(){
        if(instance==null){
            instance=new ChannelCenter();
        }
        return instance;
    }

    /**
     * The map is created on first registration, and registering the same key again overwrites its
     * class name.
     */
    public void addActionChannel(String key,String className){
        if(this.actionMap==null){
            this.actionMap=new HashMap<>();
        }
        this.actionMap.put(key,className);
    }

    public void addCallbackChannel(String key,String className){
        if(this.callbackMap==null){
            this.callbackMap=new HashMap<>();
        }
        this.callbackMap.put(key,className);
    }

    public void addResultChannel(String key,String className){
        if(this.resultMap==null){
            this.resultMap=new HashMap<>();
        }
        this.resultMap.put(key,className);
    }

    public void handleChannel(Activity activity, CallbackContext callback, String action, String params){
        // Precedence is result, then callback, then action: a key registered as both result and
        // action takes the result path whenever its result class loads. Repeated getter calls hit
        // the handleMap cache after the first one.
        if(this.getChannelResult(action)!=null){
            this.getChannelResult(action).doChannel(activity,action,params);
        }else if(this.getChannelCallback(action)!=null){
            this.getChannelCallback(action).doChannel(activity,callback,action,params);
        }else if(this.getChannelAction(action)!=null){
            this.getChannelAction(action).doChannel(activity,action,params);
        }else {
            LogUtil.error("ChannelCenter", "action is null");
            // With no handler of any kind, the page still gets the ErrorCodeMsg channel error,
            // provided a context was supplied.
            if(callback != null){
                callback.error(ErrorCodeMsg.getErrorChannel());
            }
        }
    }

    public JSONObject handleResult(String action, Intent intent){
        // Returns null when the action has no loadable result handler; otherwise that handler
        // converts the returned Intent.
        return this.getChannelResult(action)!=null?this.getChannelResult(action).convertResult(intent):null;
    }
}
