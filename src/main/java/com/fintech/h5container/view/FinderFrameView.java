/*
 * Draws four L-shaped corner brackets at the view's corners, forming a scan-area frame. init reads
 * the bracket length, stroke width and color from the FinderFrame styleable and builds the shared
 * Paint. onSizeChanged records the bounds, and onDraw builds one path of four separate polylines
 * from them. The setters change color, length and width, but none calls invalidate, so changes
 * appear only on the next redraw.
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
 * 扫一扫框
 */
public class FinderFrameView extends View {
    /**
     * 框四角线的长度(单位:px)
     */
    private int lineLength;
    /**
     * 框四角线的宽度(单位:px)
     */
    private int lineWidth;
    /**
     * 框四角线的颜色
     */
    private int lineColor;

    private Paint paint;
    private int viewWidth, viewHeight;

    public FinderFrameView(Context context) {
        super(context);
        init(context, null);
    }

    public FinderFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FinderFrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private static float dpToPx(float dpVal) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * getInt reads a raw integer, so XML length and width values are used as pixels as given,
     * while the defaults passed in are already converted from dp.
     */
    private static int readInt(TypedArray attributes, int type, int defaultVal) {
        if (attributes == null) {
            return defaultVal;
        }
        return attributes.getInt(type, defaultVal);
    }

    private static int dpToPxInt(float dpVal) {
        return (int) dpToPx(dpVal);
    }

    private static int readColor(TypedArray attributes, int type, int defaultColor) {
        if (attributes == null) {
            return defaultColor;
        }
        return attributes.getColor(type, defaultColor);
    }

    public void init(Context context, AttributeSet attrs) {
        TypedArray a = null;
        if (attrs != null) {
            a = context.obtainStyledAttributes(attrs, R.styleable.FinderFrame);
        }
        // The 60dp default becomes 180px at density 3.0.
        lineLength = readInt(a, R.styleable.FinderFrame_ff_line_length, dpToPxInt(60));
        lineWidth = readInt(a, R.styleable.FinderFrame_ff_line_width, dpToPxInt(4));
        lineColor = readColor(a, R.styleable.FinderFrame_ff_line_color, 0xFFBA965C);
        if (a != null) {
            a.recycle();
        }
        // STROKE draws only the bracket lines, with the configured width centered on the path.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(lineColor);
        paint.setStrokeWidth(lineWidth);
        paint.setStyle(Paint.Style.STROKE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //绘制四角线
        Path pathLines = new Path();
        // Top-left bracket: from (0, lineLength) up to the origin, then right to (lineLength, 0).
        // Each later moveTo starts a new subpath, so the corners are not joined to each other.
        pathLines.moveTo(0, lineLength);
        pathLines.lineTo(0, 0);
        pathLines.lineTo(lineLength, 0);
        // Top-right bracket: from the top edge at lineLength in from the right, to the corner,
        // then down lineLength.
        pathLines.moveTo(viewWidth - lineLength, 0);
        pathLines.lineTo(viewWidth, 0);
        pathLines.lineTo(viewWidth, lineLength);
        // Bottom-left bracket: from lineLength above the bottom, down to the corner, then right.
        pathLines.moveTo(0, viewHeight - lineLength);
        pathLines.lineTo(0, viewHeight);
        pathLines.lineTo(lineLength, viewHeight);
        // Bottom-right bracket. Along the view's edges half the stroke lies outside the bounds,
        // and when lineLength is more than half a side the brackets overlap.
        pathLines.moveTo(viewWidth - lineLength, viewHeight);
        pathLines.lineTo(viewWidth, viewHeight);
        pathLines.lineTo(viewWidth, viewHeight - lineLength);
        canvas.drawPath(pathLines, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
    }

    /**
     * Color.parseColor throws IllegalArgumentException on an unparsable string.
     */
    public void setColor(String color) {
        this.lineColor = Color.parseColor(color);
        paint.setColor(this.lineColor);
    }

    /**
     * Converts dp to px. Only onDraw reads lineLength, so the Paint is unaffected.
     */
    public void setLength(int length) {
        this.lineLength = dpToPxInt(length);
    }

    /**
     * The value is in dp, unlike an XML width, which is read as raw pixels.
     */
    public void setWidth(int width) {
        this.lineWidth = dpToPxInt(width);
        paint.setStrokeWidth(lineWidth);
    }
}
