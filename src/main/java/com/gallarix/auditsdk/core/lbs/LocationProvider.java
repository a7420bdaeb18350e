/*
 * Contract that both handlers implement: set a callback, check the permission and the location
 * switch, then request a location that is delivered to the callback.
 */
package com.gallarix.auditsdk.core.lbs;

import android.content.Context;

public interface LocationProvider {
    void setCallback(LocationCallback callback);

    /**
     * 判断是否有定位权限
     */
    boolean checkPermission(Context context);

    void getLocation(LocationCallback callback);

    boolean isLocationButtonEnabled();
}
