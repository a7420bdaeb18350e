/*
 * Picks the location backend: the Baidu handler when the type asks for Baidu, otherwise the
 * handler built on the platform LocationManager.
 */
package com.gallarix.auditsdk.core.lbs;

import android.content.Context;

import com.gallarix.auditsdk.core.AuditException;

public class LocationHandlerFactory {
    public static LocationProvider createProvider(Context context, LocProviderType type) {
        if (LocProviderType.isBaiduProvider(type)) {
            try {
                return new BaiduLocationHandler(context);
            } catch (NoClassDefFoundError e) {
                throw new AuditException("create BaiDuLocationHandler fail", e);
            }
        }

        return new SystemLocationHandler(context);
    }
}
