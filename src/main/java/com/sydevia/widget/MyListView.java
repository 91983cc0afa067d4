package com.sydevia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.lib.FunSDK;
import com.xm.csee.R;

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

    private static final float PULL_RATIO = 1.8f;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTriggerHeight;
    private String mHeaderText = "";
    private int mHeaderHeight;
    private IXListViewListener mListener;
    private OnScrollListener mScrollListener;
    private boolean mPullRefresh = true;
    private boolean mPullLoad = true;
    private boolean mRefreshing;
    private boolean mLoading;
    private float mLastY = -1;

    public MyListView(Context context) {
        this(context, null);
    }

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mTriggerHeight = (int) (60 * density);
        mPaint.setColor(getResources().getColor(R.color.hint_color));
        mPaint.setTextSize(14 * density);
        mPaint.setTextAlign(Paint.Align.CENTER);
        super.setOnScrollListener(this);
    }

    /** The pulled header is room above the rows (no header row, so positions stay data indexes). */
    private void setHeaderHeight(int height) {
        int old = mHeaderHeight;
        mHeaderHeight = Math.max(height, 0);
        setPadding(getPaddingLeft(), getPaddingTop() - old + mHeaderHeight, getPaddingRight(), getPaddingBottom());
    }

    private int getHeaderHeight() {
        return mHeaderHeight;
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
        if (!enable) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoad = enable;
    }

    public boolean isRefresh() {
        return mRefreshing;
    }

    public void stopRefresh() {
        mRefreshing = false;
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        mLoading = false;
    }

    private void startRefresh() {
        mRefreshing = true;
        setHeaderHeight(mTriggerHeight);
        mHeaderText = FunSDK.TS("xlistview_header_hint_loading");
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    private void startLoadMore() {
        if (!mPullLoad || mLoading || mRefreshing) {
            return;
        }
        mLoading = true;
        if (mListener != null) {
            mListener.onLoadMore();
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
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / PULL_RATIO));
                    mHeaderText = FunSDK.TS(getHeaderHeight() > mTriggerHeight
                            ? "xlistview_header_hint_ready" : "xlistview_header_hint_normal");
                    invalidate();
                    return true;
                }
                break;
            default:
                mLastY = -1;
                if (!mRefreshing && getHeaderHeight() > 0) {
                    if (mPullRefresh && getHeaderHeight() > mTriggerHeight) {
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
