package com.sydevia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * A list row with a menu behind it: the first child is the row's content, the children after it
 * (a delete button, say) are the menu, laid beside the content outside the row. Swiping the row
 * sideways brings the menu in; let go past half the menu and it opens, else it closes. A tap on
 * the content of an open row closes it. SwipeMenuRecyclerView sets the side.
 */
public class SwipeMenuLayout extends FrameLayout {
    /** Swipe to the left: the menu is on the right */
    public static final int DIRECTION_LEFT = 1;
    /** Swipe to the right: the menu is on the left */
    public static final int DIRECTION_RIGHT = -1;
    private static final int ANIMATION_MS = 300;

    private int mSwipeDirection = DIRECTION_LEFT;
    private boolean mSwipeEnable = true;
    private Interpolator mOpenInterpolator;
    private Interpolator mCloseInterpolator;
    private OverScroller mScroller;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private float mLastX;
    private boolean mDragging;
    private boolean mClosingTap;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mScroller = new OverScroller(context);
    }

    public void setSwipeEnable(boolean swipeEnable) {
        mSwipeEnable = swipeEnable;
        if (!swipeEnable) {
            scrollTo(0, 0);
        }
    }

    public boolean isSwipeEnable() {
        return mSwipeEnable;
    }

    public void setOpenInterpolator(Interpolator interpolator) {
        mOpenInterpolator = interpolator;
    }

    public void setCloseInterpolator(Interpolator interpolator) {
        mCloseInterpolator = interpolator;
    }

    /** DIRECTION_LEFT or DIRECTION_RIGHT */
    public void setSwipeDirection(int direction) {
        if (mSwipeDirection != direction) {
            mSwipeDirection = direction;
            scrollTo(0, 0);
            requestLayout();
        }
    }

    /** The width of the menu: all children after the content */
    public int getMenuWidth() {
        int width = 0;
        for (int i = 1; i < getChildCount(); i++) {
            width += getChildAt(i).getMeasuredWidth();
        }
        return width;
    }

    public boolean isOpen() {
        return getScrollX() != 0;
    }

    public void smoothOpen() {
        smoothScrollTo(mSwipeDirection * getMenuWidth(), mOpenInterpolator);
    }

    public void smoothClose() {
        smoothScrollTo(0, mCloseInterpolator);
    }

    private void smoothScrollTo(int x, Interpolator interpolator) {
        mScroller.abortAnimation();
        mScroller = new OverScroller(getContext(), interpolator);
        mScroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, ANIMATION_MS);
        removeCallbacks(mScrollStep);
        postOnAnimation(mScrollStep);
    }

    /** One frame of the open or close animation */
    private final Runnable mScrollStep = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                scrollTo(mScroller.getCurrX(), 0);
                postOnAnimation(this);
            }
        }
    };

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        if (getChildCount() > 0) {
            View content = getChildAt(0);
            content.layout(0, 0, width, content.getMeasuredHeight());
        }
        int x = mSwipeDirection == DIRECTION_LEFT ? width : 0;
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            int w = menu.getMeasuredWidth();
            int l = mSwipeDirection == DIRECTION_LEFT ? x : x - w;
            menu.layout(l, 0, l + w, menu.getMeasuredHeight());
            x += mSwipeDirection * w;
        }
    }

    private boolean canSwipe() {
        return mSwipeEnable && getChildCount() > 1;
    }

    /** Whether x (in this view) falls on the part of the content still showing */
    private boolean onContent(float x) {
        float scrolled = x + getScrollX();
        return scrolled >= 0 && scrolled < getWidth();
    }

    /** Starts dragging once a move goes sideways past the touch slop */
    private boolean startDrag(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
            mDragging = true;
            mLastX = ev.getX();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return mDragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canSwipe()) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                // A tap on the content of an open row closes it instead of reaching the content
                mClosingTap = isOpen() && onContent(ev.getX());
                return mClosingTap;
            case MotionEvent.ACTION_MOVE:
                return startDrag(ev);
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canSwipe()) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && startDrag(ev)) {
                    // The press turns into a swipe: no click follows
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (mDragging) {
                    int menuWidth = getMenuWidth();
                    int x = (int) (getScrollX() + mLastX - ev.getX());
                    x = mSwipeDirection == DIRECTION_LEFT ? Math.max(0, Math.min(x, menuWidth))
                            : Math.min(0, Math.max(x, -menuWidth));
                    scrollTo(x, 0);
                    mLastX = ev.getX();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging || mClosingTap) {
                    if (mDragging && Math.abs(getScrollX()) * 2 > getMenuWidth()) {
                        smoothOpen();
                    } else {
                        smoothClose();
                    }
                    mDragging = false;
                    mClosingTap = false;
                    return true;
                }
                break;
            default:
                break;
        }
        return mClosingTap || super.onTouchEvent(ev);
    }
}
