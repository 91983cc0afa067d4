/*
 * Turns the ImageViews in an inflated row into toggles. Each view keeps its selected state as a
 * Boolean tag and shows src[i][1] when selected or src[i][0] when not. The row comes from the
 * main_layout attribute or from initMainLayout, and its first child must be a LinearLayout that
 * holds only ImageViews. setImageResource must run before any click, because onClick unboxes the
 * tags and reads imageSrc. In single-select mode, clicking one view clears all the others.
 */
package com.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ui.libs.R;

/**
 * 关联按钮
 */
public class RelationButton extends LinearLayout implements View.OnClickListener {
    public static final int RELATION_TYPE_SINGLE_SEL = 0;//表示单选
    public static final int RELATION_TYPE_MULTI_SEL = 1;//表示多选
    /**
     * Read from the relationtype attribute. Values other than the two constants make
     * setImageResource do nothing, and a click toggles only the clicked view.
     */
    private int relationType = RELATION_TYPE_SINGLE_SEL;
    private ImageView[] imageViews;
    private OnRelationButtonClickListener listener;
    private int[][] imageSrc;
    /**
     * Controls only whether a click can deselect a selected view. setImageResource does not change
     * it.
     */
    private boolean isAllowAllClose;
    private int mainLayoutId;

    public RelationButton(Context context) {
        this(context, null);
    }

    public RelationButton(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RelationButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RelationButton);
        mainLayoutId = array.getResourceId(R.styleable.RelationButton_main_layout, 0);
        relationType = array.getInt(R.styleable.RelationButton_relationtype, RELATION_TYPE_SINGLE_SEL);
        array.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (mainLayoutId != 0) {
            LayoutInflater.from(getContext()).inflate(mainLayoutId, this, true);
            // The cast requires the inflated root's first child to be a LinearLayout.
            initChildView((LinearLayout) getChildAt(0));
        }
    }

    public void initMainLayout(@LayoutRes int mainLayoutId) {
        this.mainLayoutId = mainLayoutId;
        if (getChildCount() > 0) {
            // Clears the old row so that child 0 is the newly inflated layout.
            removeAllViews();
        }
        LayoutInflater.from(getContext()).inflate(mainLayoutId, this, true);
        initChildView((LinearLayout) getChildAt(0));
    }

    private void initChildView(LinearLayout layout) {
        if (layout != null) {
            int childCount = layout.getChildCount();
            // A row with no children leaves the previous imageViews array in place, or null.
            if (childCount > 0) {
                imageViews = new ImageView[childCount];
                for (int i = 0; i < imageViews.length; i++) {
                    imageViews[i] = (ImageView) layout.getChildAt(i);
                    imageViews[i].setOnClickListener(this);
                }
            }
        }
    }

    public void setRelationType(int relationType) {
        this.relationType = relationType;
    }

    /**
     * 在这个方法的实现中需要遍历并设置状态
     *
     * @param src 图片资源 {未选中, 选中}
     */
    public void setImageResource(int index, @NonNull int[][] src, boolean isAllowAllClose) {
        imageSrc = src;
        // Requires the row to be inflated first. An index past the end is ignored.
        if (index < imageViews.length) {
            if (relationType == RELATION_TYPE_SINGLE_SEL) {
                for (int i = 0; i < imageViews.length; i++) {
                    if (i == index) {
                        // Here the third argument is the selected state of the view at index, not
                        // the allow-all-close setting.
                        imageViews[i].setTag(isAllowAllClose);
                        imageViews[i].setImageResource(src[i][isAllowAllClose ? 1 : 0]);
                    } else {
                        imageViews[i].setTag(false);
                        imageViews[i].setImageResource(src[i][0]);
                    }
                }
            } else if (relationType == RELATION_TYPE_MULTI_SEL) {
                // Multi-select sets only this view's tag. Other views need their own call before
                // they can be clicked.
                imageViews[index].setTag(isAllowAllClose);
                imageViews[index].setImageResource(src[index][isAllowAllClose ? 1 : 0]);
            }
        }
    }

    public void setAllowAllClose(boolean isAllowAllClose) {
        this.isAllowAllClose = isAllowAllClose;
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < imageViews.length; i++) {
            if (v == imageViews[i]) {
                // A selected view can be turned off only when isAllowAllClose is set, so a
                // single-select row normally keeps one selection.
                int state = (Boolean) imageViews[i].getTag() ? 1 : 0;
                if (state == 0 || isAllowAllClose) {
                    imageViews[i].setTag(!(state == 1));
                    // Flips 0 to 1 and 1 to 0, giving the new image column and, via index != 0,
                    // the state reported to the listener.
                    int index = state ^ 1;
                    imageViews[i].setImageResource(imageSrc[i][index]);
                    if (listener != null) {
                        listener.onClick(imageViews[i], i, index != 0);
                    }
                }
            } else if (relationType == RELATION_TYPE_SINGLE_SEL) {
                // Runs even when the clicked view did not change, so the other views are cleared
                // on every click.
                imageViews[i].setTag(false);
                imageViews[i].setImageResource(imageSrc[i][0]);
            }
        }
    }

    public void setOnRelationButtonClickListener(OnRelationButtonClickListener listener) {
        this.listener = listener;
    }

    public interface OnRelationButtonClickListener {
        void onClick(View v, int index, boolean state);
    }
}
