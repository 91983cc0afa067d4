/*
 * Builds the row from a layout inflated into itself and forwards the spinner's selections to one
 * listener. A touch on the spinner sets a flag that the next selection reads and clears, and that
 * flag decides byUser; setSelection clears it first.
 */
package com.sydevia.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.xm.csee.R;

/**
 * Settings row with a title, a spinner on the right and a drop-down tip beside it. Selections are
 * passed on with the row as parent and with byUser true only for a choice the user made by touch
 * (not for one set by setSelection or the adapter).
 */
public class SpinnerSelectItem extends LinearLayout implements AdapterView.OnItemSelectedListener {

    public interface OnItemSelectedListener {
        void onItemSelected(ViewGroup parent, AdapterView<?> adapterView, View view, int position, long id, boolean byUser);
    }

    private TextView mTitleTv;
    private TextView mRightTv;
    private Spinner mSpinner;
    private ImageView mTip;
    private OnItemSelectedListener mListener;
    /**
     * Set by any touch on the spinner, and cleared by setSelection and by each reported selection.
     */
    private boolean mTouched;

    public SpinnerSelectItem(Context context) {
        this(context, null);
    }

    @SuppressLint("ClickableViewAccessibility")
    public SpinnerSelectItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.base_ui_row_height));
        // 16 dp sides are used only when the layout gave no horizontal padding.
        if (getPaddingLeft() == 0 && getPaddingRight() == 0) {
            int pad = (int) (16 * getResources().getDisplayMetrics().density);
            setPadding(pad, 0, pad, 0);
        }
        // A background given in the layout is kept.
        if (getBackground() == null) {
            setBackgroundResource(R.color.base_ui_row_bg);
        }
        LayoutInflater.from(context).inflate(R.layout.ui_spinner_select_item, this, true);
        mTitleTv = (TextView) findViewById(R.id.ssi_title_tv);
        mRightTv = (TextView) findViewById(R.id.ssi_right_tv);
        mSpinner = (Spinner) findViewById(R.id.ssi_spinner);
        mTip = (ImageView) findViewById(R.id.ssi_tip_iv);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SpinnerSelectItem);
        mTitleTv.setText(ta.getString(R.styleable.SpinnerSelectItem_ssi_title));
        String right = ta.getString(R.styleable.SpinnerSelectItem_ssi_rightText);
        // The right text view becomes visible only when the attribute is set.
        if (right != null) {
            mRightTv.setText(right);
            mRightTv.setVisibility(VISIBLE);
        }
        ta.recycle();

        mSpinner.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch to the spinner, which still opens its list.
                mTouched = true;
                return false;
            }
        });
        mSpinner.setOnItemSelectedListener(this);
    }

    public Spinner getSpinner() {
        return mSpinner;
    }

    public ImageView getTip() {
        return mTip;
    }

    public TextView getTvRight() {
        return mRightTv;
    }

    public int getSelectedItemPosition() {
        return mSpinner.getSelectedItemPosition();
    }

    public void setSelection(int position) {
        // Cleared first, so this change counts as not by the user when the spinner reports it;
        // choosing the current position again reports nothing.
        mTouched = false;
        mSpinner.setSelection(position);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mSpinner.setEnabled(enabled);
        mTitleTv.setEnabled(enabled);
        // Half opacity dims the whole row, title and spinner alike, while it is disabled.
        setAlpha(enabled ? 1f : 0.5f);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Read and then cleared, so only the first selection after a touch counts as the user's;
        // the spinner's own first selection after its adapter is set arrives here as false unless
        // the spinner was touched.
        boolean byUser = mTouched;
        mTouched = false;
        if (mListener != null) {
            mListener.onItemSelected(this, adapterView, view, position, id, byUser);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
