/*
 * Shows the first child as the row's content and lines up the other children to its right, then
 * reveals them by scrolling this whole view horizontally between 0 (closed) and the menus' total
 * width (open). onInterceptTouchEvent decides whether a gesture is taken from the children, and
 * onTouchEvent moves the scroll with the finger. On release, smoothTo animates to fully open or
 * closed. Both touch handlers share downX, downY, lastX and dragging, which are reset on each
 * down.
 */
package com.ui.swipemenulib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A list row whose first child is its content and whose other children form a menu to its right:
 * dragging the row to the left reveals the menu, letting go past half of it opens it, else it
 * closes. While open, a tap on the content closes it. setSwipeEnable(false) stops the drag.
 */
public class SwipeMenuLayout extends ViewGroup {

	/**
	 * Pixels a finger must travel before a move counts as a drag.
	 */
	private final int touchSlop;
	private boolean swipeEnable = true;
	private float downX, downY, lastX;
	private boolean dragging;
	/**
	 * The running open or close animation, kept so that the next one or quickClose can cancel it
	 * first.
	 */
	private ValueAnimator animator;

	public SwipeMenuLayout(Context context) {
		this(context, null);
	}

	public SwipeMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeEnable(boolean swipeEnable) {
		this.swipeEnable = swipeEnable;
	}

	/** Closes the menu at once, without animation. */
	public void quickClose() {
		if (animator != null) {
			// Cancelled first, or its next frame would scroll the row away from 0 again.
			animator.cancel();
		}
		scrollTo(0, 0);
	}

	/**
	 * The largest allowed scroll, found by adding the widths of the children after the first that
	 * are not GONE. For example, menus 80 and 120 wide give 200, so the row is open at scrollX
	 * 200.
	 */
	private int menuWidth() {
		int w = 0;
		for (int i = 1; i < getChildCount(); i++) {
			if (getChildAt(i).getVisibility() != GONE) {
				w += getChildAt(i).getMeasuredWidth();
			}
		}
		return w;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (getChildCount() == 0) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		View content = getChildAt(0);
		measureChild(content, widthMeasureSpec, heightMeasureSpec);
		int width = resolveSize(content.getMeasuredWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(content.getMeasuredHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
		int inner = height - getPaddingTop() - getPaddingBottom();
		// The content is measured again at exactly the inner size so it fills the row. Menus take
		// their width from their layout params and match the content's height.
		content.measure(MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(inner, MeasureSpec.EXACTLY));
		for (int i = 1; i < getChildCount(); i++) {
			View menu = getChildAt(i);
			menu.measure(getChildMeasureSpec(widthMeasureSpec, 0, menu.getLayoutParams().width),
					MeasureSpec.makeMeasureSpec(inner, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			// Children sit side by side, so the menus start at the content's right edge, outside
			// the view until it scrolls.
			child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = ev.getX();
				downY = ev.getY();
				dragging = false;
				// a tap on the content of an open row closes it and goes no further
				return getScrollX() > 0 && ev.getX() < getWidth() - getScrollX();
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - downX;
				// Only a mostly horizontal move past the slop starts a drag, so vertical list
				// scrolling still reaches the parent.
				if (swipeEnable && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
					dragging = true;
					lastX = ev.getX();
					getParent().requestDisallowInterceptTouchEvent(true);
					return true;
				}
				return false;
			default:
				return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = ev.getX();
				downY = ev.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
				// Starts a drag here when no child took the down, because later moves then come
				// straight to this method.
				if (!dragging && swipeEnable && Math.abs(ev.getX() - downX) > touchSlop) {
					dragging = true;
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				if (dragging) {
					// Moving the finger left raises the scroll. With lastX 300, x 280 and scrollX
					// 50, the result is 70, clamped to 0 to menuWidth.
					int x = (int) (getScrollX() + lastX - ev.getX());
					scrollTo(Math.max(0, Math.min(menuWidth(), x)), 0);
				}
				lastX = ev.getX();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Opens past half the menu. With a menu 200 wide, scrollX 120 opens to 200 and 90
				// closes. A release with no drag always closes.
				smoothTo(dragging && getScrollX() > menuWidth() / 2 ? menuWidth() : 0);
				dragging = false;
				return true;
			default:
				return true;
		}
	}

	private void smoothTo(int x) {
		if (animator != null) {
			animator.cancel();
		}
		// Starts from the current scroll, so an interrupted animation continues from where it
		// stopped.
		animator = ValueAnimator.ofInt(getScrollX(), x);
		animator.setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo((Integer) animation.getAnimatedValue(), 0);
			}
		});
		animator.start();
	}
}
