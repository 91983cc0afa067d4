/*
 * Wraps a horizontal RadioGroup in a HorizontalScrollView; setData rebuilds one RadioButton per
 * text, and every selection, whether from a tap, setData or setSelectedId, goes through select.
 * select checks the button and scrolls so the button sits centred in the visible width. Child
 * positions are only valid after layout, so when the group still awaits one, select sets
 * mScrollPending and onLayout repeats the scroll. mSelected indexes both mData and the group's
 * children, which setData keeps in step.
 */
package com.ui.controls.rollerradiogroup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of choices that scrolls sideways, one of them chosen. A choice the user taps is reported
 * to the OnRollerListener with the position chosen before; choosing in code (setData,
 * setSelectedId) reports nothing.
 */
public class RollerRadioGroup extends HorizontalScrollView {
    public interface OnRollerListener {
        void onItemSelected(RollerRadioGroup parent, int newPosition, int oldPosition);
    }

    private final RadioGroup mGroup;
    private final List<String> mData = new ArrayList<>();
    /**
     * -1 until a valid position is chosen; a first tap then reports -1 as the old position.
     */
    private int mSelected = -1;
    private boolean mScrollPending;
    private OnRollerListener mListener;

    public RollerRadioGroup(Context context) {
        this(context, null);
    }

    public RollerRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mGroup = new RadioGroup(context);
        mGroup.setOrientation(RadioGroup.HORIZONTAL);
        addView(mGroup, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnRollerListener(OnRollerListener listener) {
        mListener = listener;
    }

    /** The choices (their texts), with the one at selected chosen. */
    public void setData(List<String> data, int selected) {
        mData.clear();
        mData.addAll(data);
        mGroup.removeAllViews();
        for (int i = 0; i < mData.size(); i++) {
            final int position = i;
            RadioButton button = new RadioButton(getContext());
            button.setId(View.generateViewId());
            button.setText(mData.get(i));
            button.setGravity(Gravity.CENTER);
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read before select overwrites mSelected.
                    int old = mSelected;
                    select(position, true);
                    // Tapping the choice that is already chosen reports nothing.
                    if (old != position && mListener != null) {
                        mListener.onItemSelected(RollerRadioGroup.this, position, old);
                    }
                }
            });
            mGroup.addView(button);
        }
        // An out-of-range selected checks no button and leaves mSelected at its previous value.
        select(selected, false);
    }

    public List<String> getData() {
        return mData;
    }

    /** Chooses the choice with this text (if there is one), scrolling to it smoothly or at once. */
    public void setSelectedId(String text, boolean smooth) {
        // indexOf uses equals and finds the first match, so with duplicate texts the earliest one
        // is chosen.
        int position = mData.indexOf(text);
        if (position >= 0) {
            select(position, smooth);
        }
    }

    private void select(int position, boolean smooth) {
        if (position < 0 || position >= mGroup.getChildCount()) {
            return;
        }
        mSelected = position;
        View child = mGroup.getChildAt(position);
        mGroup.check(child.getId());
        // The buttons were just added or changed size, so getLeft and getWidth are not yet valid;
        // the scroll is deferred to onLayout.
        if (mGroup.isLayoutRequested()) {
            mScrollPending = true;
            return;
        }
        // Example: button left 300, width 100, scroll view width 400 gives x = 300 - 150 = 150,
        // putting the button's middle at the view's middle; HorizontalScrollView clamps x to its
        // scroll range, so buttons near either end stop at the edge.
        int x = child.getLeft() - (getWidth() - child.getWidth()) / 2;
        if (smooth) {
            smoothScrollTo(x, 0);
        } else {
            scrollTo(x, 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mScrollPending) {
            mScrollPending = false;
            // The deferred scroll is always instant, even if a smooth scroll was asked for.
            select(mSelected, false);
        }
    }
}
