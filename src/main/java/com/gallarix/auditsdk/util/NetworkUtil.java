/*
 * Reports the type name of the active network, such as "WIFI" or "MOBILE", from
 * ConnectivityManager.
 */
package com.gallarix.auditsdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    public static String getActiveNetworkType(Context context) {
        ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                return networkInfo.getTypeName();
            }
        }
        // "unknown" covers both a missing connectivity service and having no active network.
        return "unknown";
    }

}
