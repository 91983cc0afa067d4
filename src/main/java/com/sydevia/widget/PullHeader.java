/*
 * Opens a header by growing the list's top padding and draws the hint text inside that padding.
 * onTouchEvent turns downward finger travel at the top of the list into header height at a ratio
 * of 1.8. On release it settles the header: held at the trigger height while refreshing, otherwise
 * collapsed. The owning list reads and writes pullRefresh and refreshing directly.
 */
package com.sydevia.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.widget.ListView;

import com.lib.FunSDK;
import com.xm.csee.R;

/**
 * The pull-to-refresh header MyListView and DragListView share: room above the rows (no header
 * row, so positions stay data indexes) that a pull down from the top opens, with its hint drawn in
 * it. Released past the trigger height it shows "refreshing" and runs onRefresh until stopRefresh.
 */
final class PullHeader {
    private static final float PULL_RATIO = 1.8f;

    private final ListView mList;
    private final Runnable mOnRefresh;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTriggerHeight;
    private String mText = "";
    private int mHeight;
    /**
     * -1 means no gesture is being tracked; it is reset on every release.
     */
    private float mLastY = -1;
    boolean pullRefresh = true;
    boolean refreshing;

    PullHeader(ListView list, Runnable onRefresh) {
        mList = list;
        mOnRefresh = onRefresh;
        float density = list.getResources().getDisplayMetrics().density;
        mTriggerHeight = (int) (60 * density);
        mPaint.setColor(list.getResources().getColor(R.color.hint_color));
        mPaint.setTextSize(14 * density);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    void setHeight(int height) {
        int old = mHeight;
        mHeight = Math.max(height, 0);
        // Only the difference is applied, so padding set elsewhere survives: top padding 10 with
        // the header going from 0 to 50 becomes 60, and back to 0 gives 10.
        mList.setPadding(mList.getPaddingLeft(), mList.getPaddingTop() - old + mHeight,
                mList.getPaddingRight(), mList.getPaddingBottom());
    }

    void draw(Canvas canvas) {
        if (mHeight > 0) {
            // The middle of the header band is used as the text baseline.
            canvas.drawText(mText, mList.getWidth() / 2f, mList.getPaddingTop() - mHeight / 2f, mPaint);
        }
    }

    void stopRefresh() {
        refreshing = false;
        setHeight(0);
    }

    private void startRefresh() {
        refreshing = true;
        // Keeps the header open at the trigger height while refreshing.
        setHeight(mTriggerHeight);
        mText = FunSDK.TS("xlistview_header_hint_loading");
        mOnRefresh.run();
    }

    /** True when the touch pulled the header (the list does not scroll then). */
    boolean onTouchEvent(MotionEvent ev) {
        // A gesture whose first event here is not DOWN starts counting from that event.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Pulls only with the list at its top; once the header is open, upward moves
                // shrink it too and the list does not scroll.
                if (pullRefresh && !refreshing && mList.getFirstVisiblePosition() == 0
                        && (mList.getChildCount() == 0 || mList.getChildAt(0).getTop() >= mList.getPaddingTop())
                        && (mHeight > 0 || deltaY > 0)) {
                    // E.g. 90 px of finger travel adds 50 px of header.
                    setHeight(mHeight + (int) (deltaY / PULL_RATIO));
                    mText = FunSDK.TS(mHeight > mTriggerHeight
                            ? "xlistview_header_hint_ready" : "xlistview_header_hint_normal");
                    mList.invalidate();
                    return true;
                }
                break;
            default:
                // Up, cancel and any other action end the pull: past the trigger it refreshes,
                // otherwise it collapses.
                mLastY = -1;
                if (!refreshing && mHeight > 0) {
                    if (pullRefresh && mHeight > mTriggerHeight) {
                        startRefresh();
                    } else {
                        setHeight(0);
                    }
                }
                break;
        }
        return false;
    }
}
