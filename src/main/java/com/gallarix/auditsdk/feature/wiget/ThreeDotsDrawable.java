/*
 * Draws three dots in a row, sized and spaced from the drawable's bounds width. Each dot has its
 * own alpha field. start and stop forward to a ValueAnimator when one exists, and the colour
 * filter is applied through the shared paint.
 */
package com.gallarix.auditsdk.feature.wiget;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * A ThreeDotsDrawable that draws three dot like a loading view.
 * <p>
 */
public class ThreeDotsDrawable extends Drawable implements Animatable {

    private ValueAnimator animator;

    private int dotAlpha1;
    private int dotAlpha2;
    private int dotAlpha3;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect bounds;

    @Override
    public void start() {
        // Safe to call repeatedly. A running animator is never restarted.
        if (animator == null) {
            return;
        }
        if (animator.isRunning()) {
            return;
        }
        animator.start();
    }

    @Override
    public void stop() {
        if (animator == null) {
            return;
        }
        animator.cancel();
    }

    @Override
    public boolean isRunning() {
        return animator != null && animator.isRunning();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // The Rect is stored as passed, and draw does nothing until bounds have been set once.
        this.bounds = bounds;
    }

    @Override
    public void draw(Canvas canvas) {
        if (this.bounds == null) {
            return;
        }

        // Each dot gets its own alpha before it is drawn, using the same colour filter for all
        // three.
        for (int i = 0; i < 3; i++) {
            canvas.save();
            paint.setAlpha(dotAlpha1);
            canvas.drawCircle(getLeftX(), getCenterY(), getDotRadius(), paint);
            paint.setAlpha(dotAlpha2);
            canvas.drawCircle(getCenterX(), getCenterY(), getDotRadius(), paint);
            paint.setAlpha(dotAlpha3);
            canvas.drawCircle(getRightX(), getCenterY(), getDotRadius(), paint);
            canvas.restore();
        }

    }

    private float getDotRadius() {
        // Radius scales with width, so a width of 88 px gives a radius of about 7 px.
        return this.bounds.width() * 0.07954F;
    }

    private float getDotSpacing() {
        // Center-to-center distance between neighbouring dots. At 88 px wide it is about 24 px, so
        // dots sit at centerX − 24, centerX and centerX + 24.
        return this.bounds.width() * 0.27272F;
    }

    private float getCenterY() {
        return this.bounds.centerY();
    }

    // x coordinate of left dot's center
    private float getLeftX() {
        return bounds.centerX() - getDotSpacing();
    }

    private float getCenterX() {
        return bounds.centerX();
    }

    // x coordinate of right dot's center
    private float getRightX() {
        return bounds.centerX() + getDotSpacing();
    }

    @Override
    public void setAlpha(int alpha) {
        // draw sets the paint alpha per dot, so this value lasts only until the next draw.
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the dots are drawn with partial alpha over a see-through
        // background.
        return PixelFormat.TRANSLUCENT;
    }
}
