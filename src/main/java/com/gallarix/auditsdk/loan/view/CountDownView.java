/*
 * Draws a ring that shrinks over a set number of seconds, with a filled white triangle in the
 * middle. XML attributes set the ring color, the ring width and the countdown length. onLayout
 * sizes the ring box from the measured size, and start() runs a linear animator whose updates set
 * sweepAngle and redraw. The view is not clickable while a run is going; at the end it becomes
 * clickable again and the finish listener, if set, is called.
 */
package com.gallarix.auditsdk.loan.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.gallarix.auditsdk.R;

public class CountDownView extends ImageView {
    private RectF arcRect;                                                            //进度环外框
    private int viewWidth;                                                            //控件宽度
    private int viewHeight;                                                           //控件高度
    private Paint paint;                                                              //画笔

    private int ringColor;                                                            //进度环颜色
    private float ringWidth;                                                          //进度环粗细

    /**
     * Whole degrees, 0 to 360, of ring already used up; start() writes it on each animation frame
     * and onDraw reads it.
     */
    private float sweepAngle;
    private int progressTextSize;                                                     //进度文字大小
    private int progressTextColor;                                                    //进度文字颜色
    private CountDownFinishListener finishListener;
    /**
     * Countdown length in seconds; the default of 5 gives a 5000 ms run.
     */
    private int countdownTime;

    public CountDownView(Context context) {
        this(context, null);
    }

    public CountDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountDownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CountDownView);
        ringColor = ta.getColor(R.styleable.CountDownView_cdvRingColor, context.getResources().getColor(R.color.white));
        // Read as a plain float, not a dimension, so the value is used as raw pixels for the
        // stroke and for the insets in onLayout.
        ringWidth = ta.getFloat(R.styleable.CountDownView_cdvRingWidth, 2);
        progressTextSize = ta.getDimensionPixelSize(R.styleable.CountDownView_cdvProgressTextSize, 20);
        progressTextColor = ta.getColor(R.styleable.CountDownView_cdvProgressTextColor, context.getResources().getColor(R.color.colorAccent));
        countdownTime = ta.getInteger(R.styleable.CountDownView_cdvCountdownTime, 5);

        ta.recycle();

        //初始化画笔对象
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);           //创建画笔
        paint.setAntiAlias(true);                           //设置画笔抗锯齿

        setWillNotDraw(false);                              //将调用View类的onDraw()方法
    }

    /**
     * Only takes effect on the next start(); a run already going keeps the duration it started
     * with.
     */
    public void setCountdownTime(int countdownTime) {
        this.countdownTime = countdownTime;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = this.getMeasuredWidth();
        viewHeight = this.getMeasuredHeight();

        // Insets the ring box by four stroke widths on each side; a 90 by 90 view with width 2
        // gives a box from 8,8 to 82,82.
        arcRect = new RectF(0 + ringWidth * 4, 0 + ringWidth * 4, viewWidth - ringWidth * 4, viewHeight - ringWidth * 4);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        /*画进度条*/
        paint.setColor(ringColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        // The sweep is negative, so the arc runs counterclockwise from the top; at sweepAngle 90
        // it sweeps -270 and leaves three quarters of the ring, and at 360 it sweeps 0 and draws
        // nothing.
        canvas.drawArc(arcRect, -90, sweepAngle - 360, false, paint);   //起点在顶部，剩余的环随进度缩短

        /*画三角形*/
        Paint tricolorPaint = new Paint();
        tricolorPaint.setColor(Color.WHITE);

        Path path = new Path();
        // The triangle points right; viewWidth / 3 is integer division before the float offset is
        // added, so a 90 by 90 view with ring width 2 gives corners 34,26, 64,45 and 34,64.
        path.moveTo(viewWidth / 3 + ringWidth * 2, viewHeight / 3 - ringWidth * 2);
        path.lineTo(viewWidth * 2 / 3 + ringWidth * 2, viewHeight / 2);
        path.lineTo(viewWidth / 3 + ringWidth * 2, viewHeight * 2 / 3 + ringWidth * 2);
        path.close();

        canvas.drawPath(path, tricolorPaint);
    }

    private ValueAnimator createAnimator(long duration) {
        // Runs from 0 to 100 as a percentage, which start() turns into degrees.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 100);
        valueAnimator.setDuration(duration);
        valueAnimator.setInterpolator(new LinearInterpolator());                        //匀速
        valueAnimator.setRepeatCount(0);                                                //设置重复播放动画的次数
        return valueAnimator;
    }

    public void start() {
        this.setClickable(false);
        ValueAnimator valueAnimator = createAnimator(countdownTime * 1000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Object object = animation.getAnimatedValue();
                float f = Float.valueOf(String.valueOf(object));
                // Maps percent to whole degrees, so 25 becomes 90; the cast drops fractions and
                // the ring moves in 1-degree steps.
                sweepAngle = (int) (f / 100 * 360);
                invalidate();
            }
        });
        valueAnimator.start();
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The listener is optional; without one the run just ends and clicks are restored.
                if (null != finishListener) {
                    finishListener.onCountDownFinished();
                }
                CountDownView.this.setClickable(true);
            }
        });
    }

    public void setAddCountDownListener(CountDownFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    public interface CountDownFinishListener {
        void onCountDownFinished();
    }
}
