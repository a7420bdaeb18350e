/*
 * A RelativeLayout that can force one dimension to be a fixed multiple of the other. It does this
 * by rewriting the measure spec before the normal RelativeLayout measuring runs.
 */
package com.fintech.h5container.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose one side follows the other: height = width x proportion when byWidth,
 * else width = height x proportion.
 */
public class ProportionRelativeLayout extends RelativeLayout {
    private float proportion;
    private boolean byWidth;

    public ProportionRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A proportion of 0 or below, which is also the default, turns the rule off. requestLayout
     * makes the change take effect on the next measure pass.
     */
    public void setProportion(float proportion, boolean byWidth) {
        this.proportion = proportion;
        this.byWidth = byWidth;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: with byWidth true, a width of 1080 and a proportion of 0.5, the height spec
        // becomes EXACTLY 540. The cast truncates, so 1080 × 0.333 gives 359.
        if (proportion > 0) {
            if (byWidth) {
                int width = View.MeasureSpec.getSize(widthMeasureSpec);
                heightMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) (width * proportion), View.MeasureSpec.EXACTLY);
            } else {
                int height = View.MeasureSpec.getSize(heightMeasureSpec);
                widthMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) (height * proportion), View.MeasureSpec.EXACTLY);
            }
        }
        // The rewritten spec is passed on, so the children are laid out against the forced size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
