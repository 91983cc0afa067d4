/*
 * Keeps a list's swipe rows in step with each other. The chosen menu side is pushed into every
 * SwipeMenuLayout child as it attaches, and on a change of side into all children already shown.
 * Each finger-down closes every open row except the one under the finger, before RecyclerView's
 * own touch handling runs. The two interpolators are only stored here, for adapters to read and
 * hand to their rows.
 */
package com.sydevia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView of SwipeMenuLayout rows: it holds the interpolators the adapters give each row,
 * sets the side the rows' menus open to, and closes an open row when another row is touched.
 */
public class SwipeMenuRecyclerView extends RecyclerView {
    /**
     * Aliases of SwipeMenuLayout's values, so callers of either class pass the same 1 and -1.
     */
    public static final int DIRECTION_LEFT = SwipeMenuLayout.DIRECTION_LEFT;
    public static final int DIRECTION_RIGHT = SwipeMenuLayout.DIRECTION_RIGHT;

    private Interpolator mOpenInterpolator;
    private Interpolator mCloseInterpolator;
    private int mSwipeDirection = DIRECTION_LEFT;

    public SwipeMenuRecyclerView(Context context) {
        super(context);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Interpolator getOpenInterpolator() {
        return mOpenInterpolator;
    }

    public void setOpenInterpolator(Interpolator interpolator) {
        mOpenInterpolator = interpolator;
    }

    public Interpolator getCloseInterpolator() {
        return mCloseInterpolator;
    }

    public void setCloseInterpolator(Interpolator interpolator) {
        mCloseInterpolator = interpolator;
    }

    /** DIRECTION_LEFT (1): rows swipe left, menus on the right; DIRECTION_RIGHT (-1) the other way */
    public void setSwipeDirection(int direction) {
        // Rows attached later get this value from onChildAttachedToWindow; the loop covers rows
        // already on screen.
        mSwipeDirection = direction;
        for (int i = 0; i < getChildCount(); i++) {
            // Reuses the attach hook to push the side. SwipeMenuLayout.setSwipeDirection resets
            // its scroll and relayouts only when the value really changes, so unchanged rows are
            // left alone.
            onChildAttachedToWindow(getChildAt(i));
        }
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        // Other child types, such as headers, are skipped.
        if (child instanceof SwipeMenuLayout) {
            ((SwipeMenuLayout) child).setSwipeDirection(mSwipeDirection);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Only on the first touch of a gesture, so a row being swiped does not close others again
        // on each move.
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Null when the finger lands outside every row; then every open row closes.
            View touched = findChildViewUnder(e.getX(), e.getY());
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // The touched row is left as it is, so its own tap-to-close or drag decides what
                // happens to it.
                if (child != touched && child instanceof SwipeMenuLayout && ((SwipeMenuLayout) child).isOpen()) {
                    ((SwipeMenuLayout) child).smoothClose();
                }
            }
        }
        // Closing other rows never consumes the event; the list still scrolls and the touched row
        // still gets the touch.
        return super.onInterceptTouchEvent(e);
    }
}
