/*
 * Draws a back-arrow chevron inside the view's bounds. The stroked path runs from the top-right
 * corner to the middle of the left edge, then on to the bottom-right corner. Every constructor
 * runs init, which reads an optional color from the Back styleable and builds the single Paint
 * that every draw uses. onSizeChanged stores the bounds that onDraw reads. setColor and setWidth
 * change that Paint later.
 */
package com.fintech.h5container.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.fintech.h5container.R;

/**
 * 返回
 */
public class BackView extends View {
    private int strokeWidth;

    private int color;
    private Paint paint;
    private int viewWidth, viewHeight;

    public BackView(Context context) {
        super(context);
        init(context, null);
    }

    public BackView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Uses the system display metrics rather than the context's; for example, 2dp at density 2.0
     * gives 4.0px.
     */
    private static float dpToPx(float dpVal) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * Returns the default when no attributes were obtained, as with the one-argument constructor,
     * so init can call it either way.
     */
    private static int readColor(TypedArray attributes, int type, int defaultColor) {
        if (attributes == null) {
            return defaultColor;
        }
        return attributes.getColor(type, defaultColor);
    }

    /**
     * The cast truncates toward zero; for example, 1dp at density 1.5 gives 1px, not 2px.
     */
    private static int dpToPxInt(float dpVal) {
        return (int) dpToPx(dpVal);
    }

    /**
     * attrs is null for a view built in code, so no styled attributes are read and every value
     * falls back to its default.
     */
    public void init(Context context, AttributeSet attrs) {
        TypedArray a = null;
        if (attrs != null) {
            a = context.obtainStyledAttributes(attrs, R.styleable.Back);
        }
        // Stroke width has no XML attribute; only setWidth changes it from this 2dp default.
        strokeWidth = dpToPxInt(2);
        color = readColor(a, R.styleable.Back_back_color, 0xFF4A4A4A);
        // The array is recycled only after every read is finished, because it must not be used
        // after recycle.
        if (a != null) {
            a.recycle();
        }
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        // STROKE draws only the outline of the open path, and round joins soften the arrow's tip.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制返回键
        Path pathLines = new Path();
        // The stroke is centered on the path, so along the right edge half its width falls outside
        // the view. Before the first onSizeChanged both sizes are 0 and nothing visible is drawn.
        // The integer division puts the tip of a 25px-high view at y 12.
        pathLines.moveTo(viewWidth, 0);
        pathLines.lineTo(0, viewHeight / 2);
        pathLines.lineTo(viewWidth, viewHeight);
        canvas.drawPath(pathLines, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
    }

    /**
     * Color.parseColor accepts forms such as "#4A4A4A" or "red" and throws
     * IllegalArgumentException for anything it cannot parse. invalidate makes the new color show
     * at once.
     */
    public void setColor(String color) {
        this.color = Color.parseColor(color);
        paint.setColor(this.color);
        invalidate();
    }

    /**
     * Width is in dp. Unlike setColor, this does not invalidate, so the new width shows only on
     * the next redraw.
     */
    public void setWidth(int width) {
        strokeWidth = dpToPxInt(width);
        paint.setStrokeWidth(strokeWidth);
    }
}
