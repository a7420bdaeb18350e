/*
 * Draws a full-view overlay that paints a solid mask everywhere except a centred rounded window,
 * then outlines that window in blue. onLayout rebuilds two paths from the view's size: the whole
 * bounds, and a rounded rectangle inset by about 20dp. onDraw clips to the bounds minus the window
 * before filling, so content behind the view shows through only inside the window.
 */
package com.pritenex.ocr.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public final class ColorfulMaskView extends View {
    private static final int COLOR_BLUE = Color.rgb(0x1D, 0x6A, 0xCB);

    private DisplayMetrics mDisplayMetrics;
    /**
     * Starts as opaque white until setMaskColor() replaces it.
     */
    private int mMaskColor = Color.WHITE;

    private RectF mRect;
    private Path mRectPath;
    private Path mRoundRectPath;
    private Paint mPaint;


    public ColorfulMaskView(Context context) {
        super(context);

        init();
    }

    public ColorfulMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public ColorfulMaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    private void init() {
        mDisplayMetrics = getResources().getDisplayMetrics();

        mRect = new RectF();

        mRectPath = new Path();
        mRoundRectPath = new Path();

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(10);
        mPaint.setColor(COLOR_BLUE);
    }

    /**
     * Example: at density 3, 20dp becomes 60.5; the added 0.5 is kept because the result is never
     * truncated.
     */
    private float dip2px(float dpValue) {
        final float scale = mDisplayMetrics.density;
        return dpValue * scale + 0.5f;
    }

    public void setMaskColor(int color) {
        // A value of 0 is ignored, so the mask can never be set to fully transparent. invalidate()
        // is used on the main thread and postInvalidate() from any other thread.
        if (color != 0) {
            this.mMaskColor = color;
            if (Looper.myLooper() == Looper.getMainLooper()) {
                invalidate();
            } else {
                postInvalidate();
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Example: a 1080x1500 view at density 3 gives a margin of 60.5, a window of 1019.5x1439.5
        // inset by 30.25 on each side, and a corner radius of 509.75.
        final float margin = dip2px(20f);
        final float parentWidth = right - left;
        final float parentHeight = bottom - top;
        final float width = parentWidth - margin;
        final float height = parentHeight - margin;
        // With the radius at half the width, equal sides make the window a circle and a taller
        // view makes it a pill shape.
        final float radius = width/2;
        final float dx = (parentWidth - width)/2;
        final float dy = (parentHeight - height)/2;

        mRectPath.reset();
        mRectPath.addRect(0, 0, parentWidth, parentHeight, Path.Direction.CW);

        mRect.set(dx, dy, dx + width, dy + height);

        mRoundRectPath.reset();
        mRoundRectPath.addRoundRect(mRect, radius, radius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.clipPath(mRectPath);
        // The first clip limits drawing to the view; the DIFFERENCE clip then removes the window,
        // so drawColor fills only the masked area.
        canvas.clipPath(mRoundRectPath, Region.Op.DIFFERENCE);

        canvas.drawColor(mMaskColor);

        // The stroke is drawn under the same clip, so only the outer 5px of the 10px outline,
        // which falls on the mask, is visible.
        canvas.drawPath(mRoundRectPath, mPaint);
    }
}
