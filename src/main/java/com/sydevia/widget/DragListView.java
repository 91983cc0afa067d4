package com.sydevia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;

import com.lib.FunSDK;
import com.mobeta.android.dslv.DragSortListView;
import com.xm.csee.R;

/**
 * A list whose rows can be dragged into another order (DragSortListView) and that, like
 * MyListView, is refreshed by pulling it down from its top past the header height: it then shows
 * "refreshing" and calls onRefresh until stopRefresh; with load-more enabled, coming to rest at the
 * end calls onLoadMore.
 */
public class DragListView extends DragSortListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final float PULL_RATIO = 1.8f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTriggerHeight;
    private String mHeaderText = "";
    private int mHeaderHeight;
    private IXListViewListener mListener;
    private boolean mPullRefresh = true;
    private boolean mPullLoad;
    private boolean mRefreshing;
    private OnScrollListener mScrollListener;
    private float mLastY = -1;

    public DragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mTriggerHeight = (int) (60 * density);
        mPaint.setColor(getResources().getColor(R.color.hint_color));
        mPaint.setTextSize(14 * density);
        mPaint.setTextAlign(Paint.Align.CENTER);
        super.setOnScrollListener(this);
    }

    /** The pulled header is room above the rows, so positions stay data indexes. */
    private void setHeaderHeight(int height) {
        int old = mHeaderHeight;
        mHeaderHeight = Math.max(height, 0);
        setPadding(getPaddingLeft(), getPaddingTop() - old + mHeaderHeight, getPaddingRight(), getPaddingBottom());
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderHeight > 0) {
            canvas.drawText(mHeaderText, getWidth() / 2f, getPaddingTop() - mHeaderHeight / 2f, mPaint);
        }
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefresh = enable;
        if (!enable && !mRefreshing) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoad = enable;
    }

    public void stopRefresh() {
        mRefreshing = false;
        setHeaderHeight(0);
    }

    private void startRefresh() {
        mRefreshing = true;
        setHeaderHeight(mTriggerHeight);
        mHeaderText = FunSDK.TS("xlistview_header_hint_loading");
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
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
                if (mPullRefresh && !mRefreshing && getFirstVisiblePosition() == 0
                        && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop())
                        && (mHeaderHeight > 0 || deltaY > 0)) {
                    setHeaderHeight(mHeaderHeight + (int) (deltaY / PULL_RATIO));
                    mHeaderText = FunSDK.TS(mHeaderHeight > mTriggerHeight
                            ? "xlistview_header_hint_ready" : "xlistview_header_hint_normal");
                    invalidate();
                    return true;
                }
                break;
            default:
                mLastY = -1;
                if (!mRefreshing && mHeaderHeight > 0) {
                    if (mPullRefresh && mHeaderHeight > mTriggerHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && mPullLoad && !mRefreshing && mListener != null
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
