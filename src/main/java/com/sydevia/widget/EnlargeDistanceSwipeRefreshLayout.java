/*
 * Raises the trigger distance to 200 dp (600 px at density 3), and within each gesture stops
 * intercepting once the finger has moved sideways more than the touch slop and more than it moved
 * up or down.
 */
package com.sydevia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-to-refresh that needs a longer pull than the default before it refreshes, and leaves
 * mostly sideways drags to its content (a web page scrolled sideways does not refresh).
 */
public class EnlargeDistanceSwipeRefreshLayout extends SwipeRefreshLayout {
    private final int mTouchSlop;
    private float mStartX;
    private float mStartY;
    private boolean mSideways;

    public EnlargeDistanceSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public EnlargeDistanceSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setDistanceToTriggerSync((int) (200 * getResources().getDisplayMetrics().density));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mStartX = ev.getX();
                mStartY = ev.getY();
                // Each gesture starts out as vertical; the flag is cleared only here.
                mSideways = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mStartX);
                float dy = Math.abs(ev.getY() - mStartY);
                // Once set, the flag holds for the rest of the gesture, so a later vertical
                // stretch cannot hand the touch back to the refresh pull.
                if (mSideways || (dx > mTouchSlop && dx > dy)) {
                    mSideways = true;
                    return false;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
