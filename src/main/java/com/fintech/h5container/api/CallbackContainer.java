/*
 * Keeps one shared map from callback id to CallbackContext in the single INSTANCE, so callbacks
 * can be looked up or released later. saveCallback stores a context only when its id is in the
 * given keep list. Lookups leave entries in place, while removeCallbackContext reports
 * success(false) to each context it drops.
 */
package com.fintech.h5container.api;

import android.text.TextUtils;

import com.fintech.h5container.core.CallbackContext;
import com.fintech.h5container.utils.LogUtil;
import com.fintech.h5container.utils.NoProguard;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public enum  CallbackContainer implements NoProguard {
    INSTANCE;//枚举用于清除或获取所有 Callback，id 后续从该处获取


    private Map<String,CallbackContext> mMap = new HashMap<>();



    public boolean checkIsNeedKeep(String key, String[] datas){
        if (datas != null && datas.length > 0) {
            for (String data : datas) {
                if (TextUtils.equals(key, data)) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Drops all entries without notifying their contexts, unlike removeCallbackContext.
     */
    public void clearCallback(){
        mMap.clear();
    }


    /**
     * The returned view cannot be modified, but it follows later saves and removals.
     */
    public Map<String,CallbackContext> getUnmodifyMap(){
        return Collections.unmodifiableMap(mMap);
    }


    /**
     * The entry stays in the map; only removeCallbackContext or clearCallback drop it.
     */
    public CallbackContext popCallbackContext(String id){
        return mMap.get(id);
    }


    public void removeCallbackContext(String... ids){
        for (String id:ids){
            CallbackContext remove = mMap.remove(id);
            LogUtil.error("CallbackContainer","removeCallbackContext(CallbackContainer.java:38)"+remove, null);
            if (remove!=null){
                remove.success(false);
            }

        }
    }


    public void saveCallback(String id,String[] need,CallbackContext callbackContext){
        if (!checkIsNeedKeep(id, need)) {
            return;
        }

        LogUtil.error("CallbackContainer","saveCallback(CallbackContainer.java:76)"+callbackContext, null);

        mMap.put(id,callbackContext);

    }

}
