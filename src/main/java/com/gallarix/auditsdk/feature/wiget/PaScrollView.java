/*
 * ScrollView that can cap its own height from the maxHeight attribute. With no value or zero, it
 * measures like a plain ScrollView.
 */
package com.gallarix.auditsdk.feature.wiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.gallarix.auditsdk.R;

public class PaScrollView extends ScrollView {

    private int maxHeight;

    public PaScrollView(Context context) {
        this(context, null);
    }

    public PaScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PaScrollView);
        // Missing attribute gives 0, which turns the cap off.
        maxHeight = typedArray.getDimensionPixelSize(R.styleable.PaScrollView_maxHeight, 0);
        typedArray.recycle();
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is replaced, not combined. With maxHeight 300 px, the view may
        // grow to 300 px even if the parent offered only 200.
        super.onMeasure(widthMeasureSpec, maxHeight > 0 ? MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) : heightMeasureSpec);
    }
}
