/*
 * Shows toasts through one shared Toast and reuses it with new text and duration, so quick
 * repeated calls update one toast instead of queuing many. Empty text, a null context or a
 * negative time is ignored.
 */
package com.fintech.h5container.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtils {
    private static Toast toast;

    public static void showToast(Context ctx, String args, int time) {
        if (TextUtils.isEmpty(args) || ctx == null || time < 0) return;
        // The application context keeps the static cached Toast from holding on to an Activity.
        Context context = ctx.getApplicationContext();

        if (toast == null) {
            toast = Toast.makeText(context, args, time);
        } else {
            toast.setText(args);
            toast.setDuration(time);
        }

        toast.show();
    }
}
