/*
 * Builds a row of PaRadioButton options from a string array and keeps one chosen at a time,
 * tracking its index in type. Every button shares a single listener made in the constructor. A
 * click selects that button's icon, then the listener records its index and clears the others;
 * setType does the same from code.
 */
package com.gallarix.auditsdk.loan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.gallarix.auditsdk.R;

/**
 * Describe:自定义的radiogroup控件
 */
public class PaRadioGroup extends LinearLayout{
    /**
     * Index of the chosen button; reset to 0 by setString.
     */
    private int type;
    private CheckChangeListener listener;


    public PaRadioGroup(Context context) {
        this(context, null);
    }

    public PaRadioGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaRadioGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must run before setString, since addButtons hands this listener to each new button.
        initListener();
    }

    private void addButtons(String[] strArray) {
        for(int i=0,length=strArray.length;i<length;i++){
            // Inflated with attachToRoot false so the group's layout params apply, then attached
            // by addView below.
            PaRadioButton item=(PaRadioButton) LayoutInflater.from(getContext()).inflate(R.layout.layout_pa_radio_button, this,false);
            item.setTitle(strArray[i]);
            item.setOnCheckChangeListener(listener);
            if(i==0){
                item.setHighlight(true);
            }
            addView(item);
        }
    }

    public void setString(String[] strings) {
        // Null or empty input is ignored and the current buttons stay. New buttons start with the
        // first one chosen.
        if(strings!=null&&strings.length>0){
            removeAllViews();
            type=0;
            addButtons(strings);
        }
    }

    private void initListener() {
        listener=new CheckChangeListener() {
            @Override
            public void onCheckChanged(PaRadioButton checkedItem) {
                // The clicked button has already selected its own icon, so only the others are
                // cleared; with three options, clicking the third sets type to 2 and clears
                // buttons 0 and 1.
                type=indexOfChild(checkedItem);
                for(int i=0;i<getChildCount();i++){
                    PaRadioButton item=(PaRadioButton) getChildAt(i);
                    if(type!=i){
                        item.setHighlight(false);
                    }
                }
            }
        };
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        // Out-of-range values are ignored and type keeps its old value.
        if(type>=0&&type<getChildCount()){
            for(int i=0;i<getChildCount();i++){
                PaRadioButton item=(PaRadioButton) getChildAt(i);
                if(i==type){
                    this.type=i;
                    item.setHighlight(true);
                }else{
                    item.setHighlight(false);
                }
            }
        }
    }

    public interface CheckChangeListener{
        void onCheckChanged(PaRadioButton checkedItem);
    }
}
