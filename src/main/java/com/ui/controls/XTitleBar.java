/*
 * Builds the title bar from the ui_xtitlebar layout, then fills its parts from the XTitleBar XML
 * attributes. Buttons without an image and texts that are empty are hidden. Each of the three
 * image buttons gets a ButtonCheck handler that flips its 0/1 value and then calls the matching
 * listener field, if one is set. The right text uses a plain click listener and has no value. The
 * listeners are set after construction and may be null. The setters can change texts, images,
 * values and visibility at any time later.
 */
package com.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xm.csee.R;

/**
 * Title bar of the screens: a left button (back by default) with an optional text beside it, the
 * title in the middle, and on the right an image button, a second image button and a text.
 * The image buttons are ButtonChecks: each click switches them to their other image (value 0/1)
 * before the listener runs, and setXxxBtnValue puts them back.
 */
public class XTitleBar extends RelativeLayout {

    public interface OnLeftClickListener {
        void onLeftclick();
    }

    public interface OnRightClickListener {
        void onRightClick();
    }

    public interface OnSecondRightClickListener {
        void onSecondRightClick();
    }

    /** The parts of the bar, for setViewVisibility. */
    public enum ViewName {
        mLeftBtn, mLeftTv, mTitleTv, mRightIv, mRightTv, mSecondRightIv
    }

    /**
     * Views from the inflated layout. They are set once in the constructor, and every other method
     * relies on them being non-null.
     */
    private ButtonCheck mLeftBtn;
    private TextView mLeftTv;
    private TextView mTitleTv;
    private ButtonCheck mRightIv;
    private TextView mRightTv;
    private ButtonCheck mSecondRightIv;

    private OnLeftClickListener mLeftClick;
    private OnRightClickListener mRightIvClick;
    /**
     * A separate listener from mRightIvClick, although both use OnRightClickListener, so the right
     * image and the right text can act differently.
     */
    private OnRightClickListener mRightTvClick;
    private OnSecondRightClickListener mSecondRightClick;

    public XTitleBar(Context context) {
        this(context, null);
    }

    public XTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching to this makes the bar itself the parent of the layout's views, so findViewById
        // below finds them.
        LayoutInflater.from(context).inflate(R.layout.ui_xtitlebar, this, true);
        mLeftBtn = (ButtonCheck) findViewById(R.id.xtb_left_btn);
        mLeftTv = (TextView) findViewById(R.id.xtb_left_tv);
        mTitleTv = (TextView) findViewById(R.id.xtb_title_tv);
        mRightIv = (ButtonCheck) findViewById(R.id.xtb_right_iv);
        mRightTv = (TextView) findViewById(R.id.xtb_right_tv);
        mSecondRightIv = (ButtonCheck) findViewById(R.id.xtb_second_right_iv);
        // A background given in the layout XML wins. The title colour is used only when none was
        // set.
        if (getBackground() == null) {
            setBackgroundResource(R.color.base_ui_title_bg);
        }
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.base_ui_title_height));

        // All attribute reads must come before ta.recycle() below.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.XTitleBar);
        setTitleText(ta.getString(R.styleable.XTitleBar_xtb_title));
        if (ta.hasValue(R.styleable.XTitleBar_xtb_titleColor)) {
            mTitleTv.setTextColor(ta.getColor(R.styleable.XTitleBar_xtb_titleColor, 0));
        }
        // An absent xtb_leftBtn gives the back arrow. A present but empty one yields resource 0,
        // which setImage turns into a hidden button.
        setLeftBtnResource(ta.hasValueOrEmpty(R.styleable.XTitleBar_xtb_leftBtn)
                        ? ta.getResourceId(R.styleable.XTitleBar_xtb_leftBtn, 0) : R.drawable.back_nor,
                ta.getResourceId(R.styleable.XTitleBar_xtb_leftBtnSelected, 0));
        setLeftTitleText(ta.getString(R.styleable.XTitleBar_xtb_leftText));
        // Without xtb_rightBtn the id is 0, so the right image button starts hidden. The same goes
        // for the second right button.
        setImage(mRightIv, ta.getResourceId(R.styleable.XTitleBar_xtb_rightBtn, 0),
                ta.getResourceId(R.styleable.XTitleBar_xtb_rightBtnSelected, 0));
        setRightTitleText(ta.getString(R.styleable.XTitleBar_xtb_rightText));
        setImage(mSecondRightIv, ta.getResourceId(R.styleable.XTitleBar_xtb_secondRightBtn, 0),
                ta.getResourceId(R.styleable.XTitleBar_xtb_secondRightBtnSelected, 0));
        ta.recycle();

        mLeftBtn.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(ButtonCheck button, boolean isChecked) {
                // The value flips first, so the listener reads the new one.
                button.setBtnValue(isChecked ? 0 : 1);
                if (mLeftClick != null) {
                    mLeftClick.onLeftclick();
                }
                return false;
            }
        });
        mRightIv.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(ButtonCheck button, boolean isChecked) {
                // For example, a click while isChecked is true sets value 0, and the listener then
                // sees 0 through the bar's getters.
                button.setBtnValue(isChecked ? 0 : 1);
                if (mRightIvClick != null) {
                    mRightIvClick.onRightClick();
                }
                return false;
            }
        });
        mSecondRightIv.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {
            @Override
            public boolean onButtonClick(ButtonCheck button, boolean isChecked) {
                button.setBtnValue(isChecked ? 0 : 1);
                if (mSecondRightClick != null) {
                    mSecondRightClick.onSecondRightClick();
                }
                return false;
            }
        });
        // The text button has no checked state. A click only forwards to mRightTvClick.
        mRightTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRightTvClick != null) {
                    mRightTvClick.onRightClick();
                }
            }
        });
    }

    /**
     * Resource 0 for the normal image hides the button. The selected image may be 0 and still
     * leave it visible.
     */
    private static void setImage(ButtonCheck button, int normal, int selected) {
        button.setNormalBg(normal);
        button.setSelectedBg(selected);
        button.setVisibility(normal != 0 ? VISIBLE : GONE);
    }

    public void setLeftClick(OnLeftClickListener listener) {
        mLeftClick = listener;
    }

    public void setRightIvClick(OnRightClickListener listener) {
        mRightIvClick = listener;
    }

    public void setRightTvClick(OnRightClickListener listener) {
        mRightTvClick = listener;
    }

    /**
     * Despite its name, this sets the listener of the second right image button, the one called
     * from mSecondRightIv's handler.
     */
    public void setSecondRightTvClick(OnSecondRightClickListener listener) {
        mSecondRightClick = listener;
    }

    public void setTitleText(String title) {
        mTitleTv.setText(title);
    }

    public void setLeftTitleText(String text) {
        mLeftTv.setText(text);
        // Null or "" hides the left text, so it takes no room beside the left button.
        mLeftTv.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }

    /** An empty text hides the right text button. */
    public void setRightTitleText(String text) {
        mRightTv.setText(text);
        mRightTv.setVisibility(text == null || text.isEmpty() ? GONE : VISIBLE);
    }

    /** A left button without image (xtb_leftBtn="@empty") is hidden. */
    public void setLeftBtnResource(int normal, int selected) {
        setImage(mLeftBtn, normal, selected);
    }

    public void setLeftBtnValue(int value) {
        mLeftBtn.setBtnValue(value);
    }

    public void setRightBtnValue(int value) {
        mRightIv.setBtnValue(value);
    }

    public View getRightBtn() {
        return mRightIv;
    }

    /**
     * Reads the value last flipped by a click or set by code, letting callers track the toggle
     * state.
     */
    public int getSecondRightValue() {
        return mSecondRightIv.getBtnValue();
    }

    public void setSecondRightIvVisible(int visibility) {
        mSecondRightIv.setVisibility(visibility);
    }

    /**
     * Sets visibility directly, bypassing the rule that empty texts and missing images hide a
     * part. A later text or image setter can change it again.
     */
    public void setViewVisibility(ViewName name, int visibility) {
        View view;
        switch (name) {
            case mLeftBtn:
                view = mLeftBtn;
                break;
            case mLeftTv:
                view = mLeftTv;
                break;
            case mTitleTv:
                view = mTitleTv;
                break;
            case mRightIv:
                view = mRightIv;
                break;
            case mRightTv:
                view = mRightTv;
                break;
            // The default branch covers mSecondRightIv, the only enum value without its own case.
            default:
                view = mSecondRightIv;
                break;
        }
        view.setVisibility(visibility);
    }
}
