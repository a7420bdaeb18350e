/*
 * Shows one of three network quality states as a text label with a matching background, starting
 * in the first state.
 */
package com.gallarix.auditsdk.loan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.gallarix.auditsdk.R;

public class NetworkView extends TextView {
    private String[] statusTexts;
    private int status;
    int defaultStatus = 0;


    public NetworkView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The network_status array must hold at least three entries, since setStatus reads indexes
        // 0 to 2.
        statusTexts = getResources().getStringArray(R.array.network_status);
        initStatus();

    }

    public NetworkView(Context context) {
        this(context, null);
    }

    public NetworkView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    private void initStatus() {
        setStatus(0);
    }

    public int getStatus() {
        return status;
    }

    /**
     * Values 0, 1 and 2 pick the text and background at the same index; any other value is stored
     * and returned by getStatus but leaves the display unchanged.
     */
    public void setStatus(int status) {
        this.status = status;
        if (status == 0) {
            setText(statusTexts[0]);
            setBackgroundResource(R.drawable.network_good);
        } else if (status == 1) {
            setText(statusTexts[1]);
            setBackgroundResource(R.drawable.network_not_good);
        } else if (status == 2) {
            setText(statusTexts[2]);
            setBackgroundResource(R.drawable.network_bad);
        }
    }

}
