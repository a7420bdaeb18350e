/*
 * A row or column of clickable star images used for a rating. Star count, size, spacing and
 * orientation come from XML attributes, and the stars are inflated once in the constructor.
 * Tapping a star selects it and every star before it, stores the count, and tells the listener.
 */
package com.gallarix.auditsdk.loan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gallarix.auditsdk.R;

/**
 * Describe:评分控件
 */

public class PaStarView extends LinearLayout implements View.OnClickListener {
    /**
     * Number of selected stars counted from 1; 0 until the first selection.
     */
    private int selectCount;

    private SelectChangeListener selectChangeListener;

    public PaStarView(Context context) {
        this(context, null);
    }

    public PaStarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaStarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context,attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray attrsArray = context.obtainStyledAttributes(attrs, R.styleable.PaStarView);
        // 1 means horizontal; any other value gives a vertical layout.
        int orientation=attrsArray.getInt(R.styleable.PaStarView_orienta,1);
        int starSrc=attrsArray.getResourceId(R.styleable.PaStarView_starSrc,0);//selected icon default none
        int starBackground=attrsArray.getResourceId(R.styleable.PaStarView_starBackground,0);//background
        int starNum=attrsArray.getInt(R.styleable.PaStarView_starCount,1);//one star by default
        int itemWidth=attrsArray.getDimensionPixelSize(R.styleable.PaStarView_starWidth,0);//size
        int itemHeight=attrsArray.getDimensionPixelSize(R.styleable.PaStarView_starHeight,0);
        int margin=attrsArray.getDimensionPixelSize(R.styleable.PaStarView_starPadding,0);
        attrsArray.recycle();
        LayoutParams itemParams;
        if(1==orientation){//horizontal
            setOrientation(LinearLayout.HORIZONTAL);
            // If either size is missing, each star gets weight 1 along the main axis so all stars
            // split the space equally; otherwise both given sizes are used.
            if(itemWidth==0||itemHeight==0){
                itemParams=new LayoutParams(0,LayoutParams.WRAP_CONTENT);
                itemParams.weight=1;
            }else{
                itemParams=new LayoutParams(itemWidth,itemHeight);
            }
            // Margins go on both sides along the main axis, so neighbouring stars end up two
            // margins apart.
            itemParams.rightMargin=margin;
            itemParams.leftMargin=margin;
        }else{//vertical
            setOrientation(LinearLayout.VERTICAL);
            if(itemWidth==0 || itemHeight==0){
                itemParams=new LayoutParams(LayoutParams.WRAP_CONTENT,0);
                itemParams.weight=1;
            }else{
                itemParams=new LayoutParams(itemWidth,itemHeight);
            }
            itemParams.bottomMargin=margin;
            itemParams.topMargin=margin;
        }
        //初始化
        for(int i=0;i<starNum;i++) {
            // Inflated with no parent, then added with itemParams; every star is given the same
            // params object.
            ImageView starImageView=(ImageView)LayoutInflater.from(getContext()).inflate(R.layout.skin_star_image_view,null);
            starImageView.setClickable(true);
            starImageView.setOnClickListener(this);
            addView(starImageView, itemParams);
        }
    }

    @Override
    public void onClick(View v) {
        // Zero-based index of the tapped star among the children.
        int starPosition=indexOfChild(v);
        selectStars(starPosition);
    }

    public int getSelectCount() {
        return selectCount;
    }

    /**
     * Selects every star up to and including position and clears the rest; with 5 stars and
     * position 2, stars 0 to 2 are selected and selectCount becomes 3, while position -1 clears
     * all and gives 0.
     */
    private void selectStars(int position) {
        for(int i=0,length=getChildCount();i<length;i++){
            View starImageView=getChildAt(i);
            if(i>position) {
                starImageView.setSelected(false);
            }else{
                starImageView.setSelected(true);
            }
        }
        selectCount=position+1;//num from 1
        // The listener fires on every call, setSelect included, even when the count does not
        // change.
        if(selectChangeListener!=null){
            selectChangeListener.onSelectChanged(selectCount);
        }
    }

    public void setSelect(int selectCount) {
        selectStars(selectCount);
    }

    public void setSelectChangeListener(SelectChangeListener listener) {
        this.selectChangeListener=listener;
    }

    public interface SelectChangeListener{
        void onSelectChanged(int selectCount);
    }
}
