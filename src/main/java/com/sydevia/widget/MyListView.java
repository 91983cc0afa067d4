/*
 * Keeps the pull-to-refresh header in PullHeader as top padding and handles load-more itself. The
 * list listens to its own scrolling, and when scrolling stops with the last row visible it asks
 * for more, once per load. An outside scroll listener is stored aside and gets each call after
 * that check.
 */
package com.sydevia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * List with pull-to-refresh and load-more. Pulled down from its top past the header height and
 * released, it shows "refreshing" and calls onRefresh until stopRefresh; with load-more enabled,
 * coming to rest at the end calls onLoadMore until stopLoadMore.
 */
public class MyListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IXListViewListener mListener;
    private final PullHeader mHeader = new PullHeader(this, () -> {
        if (mListener != null) {
            mListener.onRefresh();
        }
    });
    private OnScrollListener mScrollListener;
    private boolean mPullLoad = true;
    /**
     * Set when onLoadMore is called and cleared only by stopLoadMore; while it is set, further
     * stops at the end call nothing.
     */
    private boolean mLoading;

    public MyListView(Context context) {
        this(context, null);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The override below only stores an outside listener, so the list registers itself through
        // the superclass.
        super.setOnScrollListener(this);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        mHeader.draw(canvas);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mHeader.pullRefresh = enable;
        // The header collapses at once, even during a refresh; refreshing stays true until
        // stopRefresh.
        if (!enable) {
            mHeader.setHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoad = enable;
    }

    public boolean isRefresh() {
        return mHeader.refreshing;
    }

    public void stopRefresh() {
        mHeader.stopRefresh();
    }

    public void stopLoadMore() {
        mLoading = false;
    }

    private void startLoadMore() {
        // Skipped when load-more is off, a load is outstanding, or a refresh is running, so a load
        // never starts during a refresh.
        if (!mPullLoad || mLoading || mHeader.refreshing) {
            return;
        }
        mLoading = true;
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When the header takes the move, the list's own handling is skipped and the list does not
        // scroll.
        return mHeader.onTouchEvent(ev) || super.onTouchEvent(ev);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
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
