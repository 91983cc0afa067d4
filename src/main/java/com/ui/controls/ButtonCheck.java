/*
 * Builds a vertical layout with a centred row holding the image and the right text, and the bottom
 * text under that row, then reads its styleable attributes for the images, start state, texts,
 * colour and size. The value and both image ids are changed only through methods that end in
 * updateImage, so the shown image follows mValue. The view is its own click listener, and a tap
 * goes through setBtnValue just as a call to Checked does, so both end in the same redraw.
 */
package com.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xm.csee.R;

/**
 * Two-state image button: value 0 shows the normal image, value 1 the selected one. A click asks
 * the listener first (with the state before the click); the state flips only when it returns
 * true, or when no listener is set. An optional text sits right of the image, another below it.
 */
public class ButtonCheck extends LinearLayout implements View.OnClickListener {

    /**
     * Called before the flip, with the state as it is now; the returned boolean decides whether
     * the flip happens.
     */
    public interface OnButtonClickListener {
        /**
         * @return true to let the button switch to its other state
         */
        boolean onButtonClick(ButtonCheck button, boolean isChecked);
    }

    private ImageView mImage;
    private TextView mRightText;
    private TextView mBottomText;
    private int mNormalBg;
    private int mSelectedBg;
    /**
     * Only 0 or 1 inside this class, but setBtnValue accepts any int: every value other than 1
     * shows the normal image and reads as unchecked, and onClick turns any nonzero value into 0.
     */
    private int mValue;
    private OnButtonClickListener mListener;

    public ButtonCheck(Context context) {
        this(context, null);
    }

    public ButtonCheck(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        mImage = new ImageView(context);
        mRightText = new TextView(context);
        mBottomText = new TextView(context);
        mBottomText.setGravity(Gravity.CENTER);
        row.addView(mImage);
        row.addView(mRightText);
        addView(row);
        addView(mBottomText);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ButtonCheck);
        mNormalBg = ta.getResourceId(R.styleable.ButtonCheck_bc_normalBg, 0);
        mSelectedBg = ta.getResourceId(R.styleable.ButtonCheck_bc_selectedBg, 0);
        // The boolean attribute is mapped onto the 0/1 value.
        mValue = ta.getBoolean(R.styleable.ButtonCheck_bc_checked, false) ? 1 : 0;
        // A missing attribute gives null here, which hides the label.
        setRightText(ta.getString(R.styleable.ButtonCheck_bc_rightText));
        setBottomText(ta.getString(R.styleable.ButtonCheck_bc_bottomText));
        // Colour and size are applied only when set, so otherwise both texts keep the TextView
        // defaults; getDimension already returns pixels, hence COMPLEX_UNIT_PX, since passing it
        // as sp would scale it a second time.
        if (ta.hasValue(R.styleable.ButtonCheck_bc_textColor)) {
            int color = ta.getColor(R.styleable.ButtonCheck_bc_textColor, 0);
            mRightText.setTextColor(color);
            mBottomText.setTextColor(color);
        }
        if (ta.hasValue(R.styleable.ButtonCheck_bc_textSize)) {
            float size = ta.getDimension(R.styleable.ButtonCheck_bc_textSize, 0);
            mRightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            mBottomText.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
        ta.recycle();
        // Needed once both ids and the start value are known; without it the image would stay
        // empty until the first change.
        updateImage();
        // A later setOnClickListener from outside replaces this, and then onClick and the flip
        // stop, so owners register through setOnButtonClick.
        super.setOnClickListener(this);
    }

    public void setOnButtonClick(OnButtonClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Short-circuit: with no listener the flip happens without asking. Example: unchecked (0),
        // the listener gets false and returns true, so the value becomes 1 and the selected image
        // shows; returning false leaves 0.
        if (mListener == null || mListener.onButtonClick(this, IsChecked())) {
            setBtnValue(mValue == 0 ? 1 : 0);
        }
    }

    public int getBtnValue() {
        return mValue;
    }

    /**
     * Stores the value without a range check and redraws; the listener is not called.
     */
    public void setBtnValue(int value) {
        mValue = value;
        updateImage();
    }

    public boolean IsChecked() {
        return mValue == 1;
    }

    public void Checked(boolean checked) {
        setBtnValue(checked ? 1 : 0);
    }

    public void setNormalBg(int resId) {
        mNormalBg = resId;
        updateImage();
    }

    public void setSelectedBg(int resId) {
        mSelectedBg = resId;
        updateImage();
    }

    public void setRightText(String text) {
        mRightText.setText(text);
        // Null and empty text both make the label GONE, so it takes no space beside the image.
        mRightText.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }

    public String getRightText() {
        return mRightText.getText().toString();
    }

    public void setBottomText(String text) {
        mBottomText.setText(text);
        mBottomText.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }

    private void updateImage() {
        // Without a selected image the normal one stays in both states.
        int res = (mValue == 1 && mSelectedBg != 0) ? mSelectedBg : mNormalBg;
        // A zero id clears the image instead of calling setImageResource(0); example: value 1,
        // selected id 0 and normal id set shows the normal image.
        if (res != 0) {
            mImage.setImageResource(res);
        } else {
            mImage.setImageDrawable(null);
        }
    }
}
