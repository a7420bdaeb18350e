/*
 * Image view whose drawable is a ThreeDotsDrawable tinted with the base blue colour. Its animation
 * is started on attach and stopped on detach only when the loading flag is set.
 */
package com.gallarix.auditsdk.feature.wiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.gallarix.auditsdk.R;

public class LoadinView extends AppCompatImageView {

    private ThreeDotsDrawable loadingDrawable;
    /**
     * Field initializers run after the superclass constructor, so getResources() already works
     * here.
     */
    private final int baseColor = getResources().getColor(R.color.base_blue);
    private boolean isLoading = false;

    public LoadinView(Context context) {
        this(context, null);
    }

    public LoadinView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }



    public LoadinView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadingDrawable = new ThreeDotsDrawable();
        // SRC_IN keeps the dots' shape and replaces their colour with baseColor.
        loadingDrawable.setColorFilter(new PorterDuffColorFilter(baseColor, PorterDuff.Mode.SRC_IN));
        setImageDrawable(loadingDrawable);
    }

    public void setIsLoading(boolean isLoading) {
        // This only stores the flag. It takes effect at the next attach or detach, not at once.
        this.isLoading = isLoading;
    }


    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }



    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isLoading) {
            // start() skips a run when the animator is already running, so attaching again does
            // not restart it.
            loadingDrawable.start();
        }
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (isLoading) {
            loadingDrawable.stop();
        }
    }
}
