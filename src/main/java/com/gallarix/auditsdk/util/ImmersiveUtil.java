/*
 * Hides the system bars of an activity's window for full-screen display.
 */
package com.gallarix.auditsdk.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;

public class ImmersiveUtil {

    public static void hideSystemUi(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT < 19) {
            window.getDecorView().setSystemUiVisibility(View.GONE);
        } else {
            // On API 19 and later, sticky immersive mode lets a swipe show the bars briefly before
            // they hide again.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

}
