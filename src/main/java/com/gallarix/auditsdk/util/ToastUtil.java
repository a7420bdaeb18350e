/*
 * Shows toasts either centered or at the top of the screen with given offsets. Any failure is
 * swallowed and logged, such as a call from a thread without a Looper, so a toast call does not
 * throw into the caller.
 */
package com.gallarix.auditsdk.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {

    public static void showToast(Context context, String msg, boolean isLongToast) {
        int duration = isLongToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        try {
            Toast toast = Toast.makeText(context, msg, duration);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showToastAt(Context context, String msg, boolean isLongToast, int x, int y) {
        int duration = isLongToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        try {
            Toast toast = Toast.makeText(context, msg, duration);
            // TOP gravity places the toast at the top of the screen, shifted by the given x and y
            // offsets.
            toast.setGravity(Gravity.TOP, x, y);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
