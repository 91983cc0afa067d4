/*
 * Builds a settings row with a title, an optional tip, a two-image checkbox and optional divider
 * lines above and below. The constructor reads the styled attributes, inflates the row layout into
 * itself, looks up the child views and builds the checked and unchecked drawable. onFinishInflate
 * then pushes those values into the children. The touch listener on the checkbox sets a flag. The
 * next check-change callback reports that flag as isClick and then clears it, so listeners can
 * tell a user tap from a setChecked call.
 */
package com.sydevia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xm.csee.R;

import org.apache.commons.lang3.StringUtils;

public class CheckBoxSelectItem extends RelativeLayout implements View.OnClickListener,View.OnTouchListener {

    private CheckBox mCheckBox;
    private StateListDrawable mStateListDrawable;
    private TextView mTitle;
    private TextView mTip;
    private ViewGroup mContent;
    private View mUpLine;
    private View mDownLine;

    private int openBackResourceId;
    private int closeBackResourceId;
    private float leftPadding;
    private float rightPadding;
    private int state;
    private String title;
    private String tip;
    private boolean up_line;
    private boolean down_line;

    public CheckBoxSelectItem(Context context) {
        this(context, null);
    }

    public CheckBoxSelectItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckBoxSelectItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by position in the CheckBoxSelectItem styleable array, so each index
        // must match that array's entry order.
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attrs, R.styleable.CheckBoxSelectItem);
        title = obtainStyledAttributes.getString(7);
        tip = obtainStyledAttributes.getString(6);
        // 0 starts the checkbox unchecked; any other value starts it checked.
        state = obtainStyledAttributes.getInt(5, 0);

        // Both horizontal paddings default to 15dp, converted to pixels.
        leftPadding = obtainStyledAttributes.getDimension(3, dp2px(15));
        rightPadding = obtainStyledAttributes.getDimension(4, dp2px(15));

        openBackResourceId = obtainStyledAttributes.getResourceId(2, R.drawable.icon_open);
        closeBackResourceId = obtainStyledAttributes.getResourceId(0, R.drawable.icon_off);

        up_line = obtainStyledAttributes.getBoolean(8,false);
        down_line = obtainStyledAttributes.getBoolean(1,false);

        obtainStyledAttributes.recycle();

        // attachToRoot is true, so the row's children become children of this layout and
        // findViewById below can find them.
        LayoutInflater.from(context).inflate(R.layout.checkbox_list_select_item, this, true);
        mContent = findViewById(com.ui.libs.R.id.content);
        mTitle = findViewById(R.id.text_title);
        mTip = findViewById(R.id.text_tip);

        mCheckBox = findViewById(com.ui.libs.R.id.checkbox);
        mDownLine = findViewById(R.id.down_line);
        mUpLine = findViewById(R.id.up_line);
        // The checked state shows the "open" drawable and the unchecked state shows the "off"
        // drawable. onFinishInflate installs it as the button drawable.
        mStateListDrawable = new StateListDrawable();
        mStateListDrawable.addState(new int[]{android.R.attr.state_checked}, getContext().getResources().getDrawable(openBackResourceId));
        mStateListDrawable.addState(new int[]{-android.R.attr.state_checked}, getContext().getResources().getDrawable(closeBackResourceId));
        mCheckBox.setOnTouchListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (mTitle != null){
            mTitle.setText(title);
        }
        if (mTip != null) {
            // An empty or null tip removes the tip view from layout instead of showing blank text.
            if (StringUtils.isEmpty(tip)){
                mTip.setVisibility(View.GONE);
            }else{
                mTip.setText(tip);
            }
        }
        if (mCheckBox != null) {
            mCheckBox.setButtonDrawable(mStateListDrawable);
            if (state == 0) {
                mCheckBox.setChecked(false);
            } else {
                mCheckBox.setChecked(true);
            }
        }
        if (mUpLine != null) {
            mUpLine.setVisibility(up_line ? View.VISIBLE : View.GONE);
        }
        if (mDownLine != null) {
            mDownLine.setVisibility(down_line ? View.VISIBLE : View.GONE);
        }
        if (mContent != null) {
            // Horizontal padding comes from the attributes; top and bottom reuse this layout's own
            // padding.
            mContent.setPadding((int) leftPadding,getPaddingTop(),(int) rightPadding,getPaddingBottom());
        }
    }

    private int  dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void setChecked(boolean checked) {
        // Clearing the flag first makes the change this call causes reach the listener with
        // isClick false.
        SpinnerIsTouched = false;
        if (mCheckBox != null) {
            mCheckBox.setChecked(checked);
        }
    }

    private OnCheckedChangeListener mOnCheckedChangeListener;

    public interface OnCheckedChangeListener {
        void onCheckedChanged(ViewGroup parent, View holderView, boolean checked,boolean isClick);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener onCheckedChangeListener) {
        mOnCheckedChangeListener = onCheckedChangeListener;
        if (mCheckBox != null) {
            // Forwards each change with this row as parent and the checkbox as holderView, then
            // clears the touch flag so it applies to one change only.
            mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (mOnCheckedChangeListener != null){
                        mOnCheckedChangeListener.onCheckedChanged(CheckBoxSelectItem.this,buttonView, isChecked,SpinnerIsTouched);
                    }
                    SpinnerIsTouched = false;
                }
            });
        }
    }

    /**
     * Set on ACTION_DOWN on the checkbox and consumed by the next check-change callback.
     */
    private boolean SpinnerIsTouched;

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch to the checkbox, so it still toggles normally.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            SpinnerIsTouched = true;
        }
        return false;
    }

    public boolean isChecked() {
        // Reports false when the layout has no checkbox.
        return mCheckBox != null && mCheckBox.isChecked();
    }

}
