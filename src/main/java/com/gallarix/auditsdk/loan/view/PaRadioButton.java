/*
 * One option row of PaRadioGroup, made of a title text and an icon whose selected state marks the
 * chosen option. A click selects its own icon and then reports itself to the group's listener,
 * which clears the other rows.
 */
package com.gallarix.auditsdk.loan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PaRadioButton extends LinearLayout {

    private ImageView iconView;
    private TextView titleView;
    private PaRadioGroup.CheckChangeListener checkChangeListener;
    private boolean highlighted;

    public PaRadioButton(Context context) {
        this(context, null);
    }

    public PaRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    /**
     * Only changes the stored flag and the icon's selected state; it does not notify the listener.
     */
    public void setHighlight(boolean highlight) {
        this.highlighted=highlight;
        iconView.setSelected(highlight);
    }

    public void setOnCheckChangeListener(PaRadioGroup.CheckChangeListener checkChangeListener) {
        this.checkChangeListener=checkChangeListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated layout must put the title TextView first and the icon ImageView second, or
        // these casts fail; getTitle, setTitle and setHighlight all rely on these two fields.
        titleView=(TextView)getChildAt(0);
        iconView=(ImageView) getChildAt(1);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                iconView.setSelected(true);
                // A listener must be set before the first click; PaRadioGroup sets it on every row
                // it adds.
                checkChangeListener.onCheckChanged(PaRadioButton.this);
            }
        });
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
