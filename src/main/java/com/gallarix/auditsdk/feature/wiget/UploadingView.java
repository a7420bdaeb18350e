/*
 * Shows an uploading row of three dots and loops a fade sequence over them with view property
 * animations. Each step's end action runs the next step, and animationPhase records which step
 * comes next. setUploadStatus(true) shows the row and starts the loop. setUploadStatus(false)
 * hides it and cancels every dot animation, which stops the chain. The dot views are found in
 * onFinishInflate, so this works only when inflated from a layout holding those ids.
 */
package com.gallarix.auditsdk.feature.wiget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gallarix.auditsdk.R;
import com.gallarix.auditsdk.util.Logger;

/**
 * 节约图片资源,通过动画
 * 模拟 dot do do
 * <p>
 */

public class UploadingView extends FrameLayout {

    private View uploadLayout;
    private ImageView dot1;
    private ImageView dot2;
    private ImageView dot3;

    /**
     * Holds the next step to run, 0 to 3. It is not reset on stop, so a restart resumes from the
     * stored step.
     */
    private volatile int animationPhase = 0;

    private final Runnable loopRunnable = new Runnable() {
        @Override public void run() {
            // Passes itself on as the end action, which chains each step into the next.
            animateDots(this);
        }

    };


    public UploadingView(@NonNull Context context) {
        super(context);
    }

    public UploadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public UploadingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP) public UploadingView(@NonNull Context context,
            @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override protected void onFinishInflate() {
        super.onFinishInflate();
        uploadLayout = findViewById(R.id.layoutUploading);
        dot1 = findViewById(R.id.ivUploading1);
        dot2 = findViewById(R.id.ivUploading2);
        dot3 = findViewById(R.id.ivUploading3);
    }

    public void setUploadStatus(boolean isUploading) {
        Logger.info("UploadingView", "setUploadStatus() uploading = " + isUploading);
        setActivated(isUploading);
        if (isUploading) {
            uploadLayout.setVisibility(View.VISIBLE);
            resetAlpha();
            // Calling this while a loop is already running starts a second chain, because each
            // chain sets its own end action.
            animateDots(loopRunnable);
        } else {
            uploadLayout.setVisibility(View.INVISIBLE);
            cancelAnimate(dot1);
            cancelAnimate(dot2);
            cancelAnimate(dot3);
        }
    }

    private void animateDots(Runnable endRunnable) {
        // Each step lasts 250 ms, so one cycle takes 1 s. Dot 1 fades out, then dot 1 returns
        // while dot 2 fades, then dot 2 returns while dot 3 fades, then dot 3 returns.
        switch (animationPhase) {
            case 0:
                animationPhase = 1;
                dot1.animate().alpha(0).setDuration(250).withEndAction(endRunnable).start();
                break;
            case 1:
                animationPhase = 2;
                // Only the dot-1 animation carries the end action, so the dot-2 fade just runs
                // alongside it.
                dot1.animate().alpha(1).setDuration(250).withEndAction(endRunnable).start();
                dot2.animate().alpha(0).setDuration(250).start();
                break;

            case 2:
                animationPhase = 3;
                dot3.animate().alpha(0).setDuration(250).withEndAction(endRunnable).start();
                dot2.animate().alpha(1).setDuration(250).start();
                break;
            case 3:
                animationPhase = 0;
                dot3.animate().alpha(1).setDuration(250).withEndAction(endRunnable).start();
                break;
        }
    }


    private void resetAlpha() {
        Logger.info("UploadingView", "resetAlpha() ");
        dot1.setAlpha(1f);
        dot2.setAlpha(1f);
        dot3.setAlpha(1f);
    }

    private void cancelAnimate(View v) {
        Logger.info("UploadingView", "cancelAnimate() v = " + v);

        // A cancelled animation does not run its end action, which is what breaks the loop. Alpha
        // is then forced back to fully opaque.
        v.animate().cancel();
        v.setAlpha(1f);
        v.animate().withEndAction(null);
    }
}
