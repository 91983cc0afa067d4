/*
 * Inflates its row layout into itself, finds the parts by id, then sets title, tip, images and the
 * right value from styleable attributes. The kind of right image is kept in mType, taken from the
 * type attribute or, when that is absent, inferred from which right images are set.
 * updateRightImage reads mType, mRightValue and the two ids to choose what shows. Only the right
 * image feeds onClick, while enabling and disabling walks the whole child tree.
 */
package com.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.xm.csee.R;

/**
 * Settings row: left image, title (with an optional tip below), right text and right image, and an
 * extra seek bar below that toggleExtraView shows or hides. The right image is either an arrow or
 * an on/off switch with value 0/1: a click on the switch flips the value and then tells the
 * OnRightImageClickListener; a click on an arrow without listener clicks the whole row.
 */
public class ListSelectItem extends LinearLayout implements View.OnClickListener {

    public interface OnRightImageClickListener {
        void onClick(ListSelectItem item, View view);
    }

    /**
     * Kinds of right image; with TYPE_NONE the image is hidden.
     */
    private static final int TYPE_NONE = 0;
    private static final int TYPE_ARROW = 1;
    private static final int TYPE_SWITCH = 2;

    private ImageView mLeftIv;
    private TextView mTitleTv;
    private TextView mTipTv;
    private TextView mRightTv;
    private ImageView mRightIv;
    private SeekBar mExtraSeekbar;
    private int mType;
    private int mRightNormal;
    private int mRightSelected;
    private int mRightValue;
    private OnRightImageClickListener mRightClick;

    public ListSelectItem(Context context) {
        this(context, null);
    }

    public ListSelectItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.ui_list_select_item, this, true);
        mLeftIv = (ImageView) findViewById(R.id.lsi_left_iv);
        mTitleTv = (TextView) findViewById(R.id.lsi_title_tv);
        mTipTv = (TextView) findViewById(R.id.lsi_tip_tv);
        mRightTv = (TextView) findViewById(R.id.lsi_right_tv);
        mRightIv = (ImageView) findViewById(R.id.lsi_right_iv);
        mExtraSeekbar = (SeekBar) findViewById(R.id.lsi_extra_seekbar);
        // A background from the XML or a style is kept; only a row without one gets the default
        // row colour.
        if (getBackground() == null) {
            setBackgroundResource(R.color.base_ui_row_bg);
        }

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ListSelectItem);
        setTitle(ta.getString(R.styleable.ListSelectItem_lsi_title));
        setTip(ta.getString(R.styleable.ListSelectItem_lsi_tip));
        int left = ta.getResourceId(R.styleable.ListSelectItem_lsi_leftImage, 0);
        // The left image is made visible only when an id is given; otherwise it keeps the
        // visibility the layout gives it.
        if (left != 0) {
            mLeftIv.setImageResource(left);
            mLeftIv.setVisibility(VISIBLE);
        }
        setRightText(ta.getString(R.styleable.ListSelectItem_lsi_rightText));
        mType = ta.getInt(R.styleable.ListSelectItem_lsi_rightImageType, TYPE_NONE);
        // The defaults depend on the type: an arrow row falls back to the arrow with no selected
        // image, and every other type falls back to the off and on switch images.
        mRightNormal = ta.getResourceId(R.styleable.ListSelectItem_lsi_rightImage,
                mType == TYPE_ARROW ? R.drawable.arrows : R.drawable.icon_off);
        mRightSelected = ta.getResourceId(R.styleable.ListSelectItem_lsi_rightImageSelected,
                mType == TYPE_ARROW ? 0 : R.drawable.icon_open);
        // Without a type attribute, giving only the right image makes an arrow row and giving both
        // images makes a switch; example: lsi_rightImage and lsi_rightImageSelected set with no
        // type gives TYPE_SWITCH.
        if (mType == TYPE_NONE && ta.hasValue(R.styleable.ListSelectItem_lsi_rightImage)) {
            mType = ta.hasValue(R.styleable.ListSelectItem_lsi_rightImageSelected) ? TYPE_SWITCH : TYPE_ARROW;
        }
        // Any int is stored; updateRightImage treats every nonzero value as on.
        mRightValue = ta.getInt(R.styleable.ListSelectItem_lsi_rightValue, 0);
        ta.recycle();
        updateRightImage();
        // Only the right image gets this listener; taps elsewhere on the row go to whatever
        // listener the owner set on the row itself.
        mRightIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The switch flips before the listener runs, so getRightValue inside the callback already
        // gives the new value: 0 becomes 1, and any nonzero value becomes 0.
        if (mType == TYPE_SWITCH) {
            setRightImage(mRightValue == 0 ? 1 : 0);
        }
        if (mRightClick != null) {
            mRightClick.onClick(this, v);
        } else if (mType != TYPE_SWITCH) {
            performClick();
        }
    }

    public void setOnRightClick(OnRightImageClickListener listener) {
        mRightClick = listener;
    }

    /** Sets the switch value (0 off, 1 on); a row without right image becomes a switch. */
    public void setRightImage(int value) {
        // Turns a plain row into a switch, using the off and on images read as defaults in the
        // constructor unless the XML set others.
        if (mType == TYPE_NONE) {
            mType = TYPE_SWITCH;
        }
        mRightValue = value;
        updateRightImage();
    }

    public int getRightValue() {
        return mRightValue;
    }

    private void updateRightImage() {
        if (mType == TYPE_NONE) {
            mRightIv.setVisibility(GONE);
            return;
        }
        mRightIv.setVisibility(VISIBLE);
        // Example: value 1 with selected id 0, as on an arrow row, still shows the normal image,
        // and value 2 counts as on just like 1.
        mRightIv.setImageResource(mRightValue != 0 && mRightSelected != 0 ? mRightSelected : mRightNormal);
    }

    public void setTitle(String title) {
        mTitleTv.setText(title);
    }

    public void setTitleColor(int color) {
        mTitleTv.setTextColor(color);
    }

    /** The line below the title; none for null or "". */
    public void setTip(String tip) {
        mTipTv.setText(tip);
        mTipTv.setVisibility(tip == null || tip.isEmpty() ? GONE : VISIBLE);
    }

    public void setRightText(String text) {
        mRightTv.setText(text);
    }

    public String getRightText() {
        return mRightTv.getText().toString();
    }

    public void setRightTextColor(int color) {
        mRightTv.setTextColor(color);
    }

    public ImageView getImageLeft() {
        return mLeftIv;
    }

    public SeekBar getExtraSeekbar() {
        return mExtraSeekbar;
    }

    public void toggleExtraView() {
        // Flips between VISIBLE and GONE; an INVISIBLE bar counts as not visible and becomes
        // VISIBLE.
        mExtraSeekbar.setVisibility(mExtraSeekbar.getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    public void setEnable(boolean enable) {
        setEnabled(enable);
    }

    /** Enables or disables the row with all its parts; a disabled row is drawn faded. */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Children are set as well, because disabling only the parent would still let the right
        // image and the seek bar take their own touches.
        setChildrenEnabled(this, enabled);
        // The alpha applies to the whole row, so the children need no alpha of their own.
        setAlpha(enabled ? 1f : 0.5f);
    }

    /**
     * Recurses into nested groups, so every descendant follows, not just the direct children.
     */
    private static void setChildrenEnabled(ViewGroup group, boolean enabled) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            child.setEnabled(enabled);
            if (child instanceof ViewGroup) {
                setChildrenEnabled((ViewGroup) child, enabled);
            }
        }
    }
}
