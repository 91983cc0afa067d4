/*
 * Adds the pull-to-refresh header kept in PullHeader to DragSortListView's row dragging. Each
 * touch goes to the header first, and the list's own handling runs only when the header did not
 * take it. The list listens to its own scrolling so it can check for the end when scrolling stops,
 * and an outside listener set through setOnScrollListener is kept aside and gets each scroll call
 * after that check.
 */
package com.sydevia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;

import com.mobeta.android.dslv.DragSortListView;

/**
 * A list whose rows can be dragged into another order (DragSortListView) and that, like
 * MyListView, is refreshed by pulling its header (PullHeader) down: it then shows "refreshing" and
 * calls onRefresh until stopRefresh; with load-more enabled, coming to rest at the
 * end calls onLoadMore.
 */
public class DragListView extends DragSortListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IXListViewListener mListener;
    /**
     * Built after the superclass constructor has run, so PullHeader can read the list's resources;
     * mListener is read only when a refresh starts, so a listener set later is still called.
     */
    private final PullHeader mHeader = new PullHeader(this, () -> {
        if (mListener != null) {
            mListener.onRefresh();
        }
    });
    private boolean mPullLoad;
    private OnScrollListener mScrollListener;

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Goes to the superclass because the override below only stores an outside listener.
        super.setOnScrollListener(this);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the rows, into the padding the header opened.
        mHeader.draw(canvas);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mHeader.pullRefresh = enable;
        // While a refresh is running the header stays open until stopRefresh collapses it.
        if (!enable && !mHeader.refreshing) {
            mHeader.setHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoad = enable;
    }

    public void stopRefresh() {
        mHeader.stopRefresh();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mHeader.onTouchEvent(ev) || super.onTouchEvent(ev);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // No loading flag is kept here, so each stop at the last row calls onLoadMore again;
        // nothing is called during a refresh.
        if (scrollState == SCROLL_STATE_IDLE && mPullLoad && !mHeader.refreshing && mListener != null
                && getLastVisiblePosition() == getCount() - 1) {
            mListener.onLoadMore();
        }
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
