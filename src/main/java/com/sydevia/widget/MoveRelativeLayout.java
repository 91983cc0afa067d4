/*
 * A RelativeLayout that the user drags with a finger. It moves by rewriting its
 * RelativeLayout.LayoutParams left and top margins, so its parent must use those params. A touch
 * that ends within 5 pixels of where it began goes to the listener stored by setOnClickListener.
 * Positions are clamped to screen bounds taken from display metrics in init. Code can also place
 * the view in pixels or on a 0 to 8192 scale, and sLastX and sLastY keep the last applied margins
 * for OnRefreshLayout.
 */
package com.sydevia.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class MoveRelativeLayout extends RelativeLayout {
	/**
	 * Last applied left and top margins, reused by OnRefreshLayout.
	 */
	private int sLastX, sLastY;
	/**
	 * Raw touch point minus the margins at touch down, so the raw position minus these values
	 * gives the new margin.
	 */
	private int lastX;
	private int lastY;
	private int moveDownX, moveDownY;
	private DisplayMetrics mDisplayMetrics;
	private Context context;
	private int screenWidth;
	private int screenHeight;
	private OnClickListener mOnClickListener;
	/**
	 * Set on any move and cleared only through setMove.
	 */
	private boolean isMove = false;

	public MoveRelativeLayout(Context context) {
		super(context, null);
		this.context = context;
		init();
	}

	public MoveRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs, 1);
		this.context = context;
		init();
	}

	@SuppressLint("NewApi")
	public MoveRelativeLayout(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr, 0);
	}

	@SuppressLint("NewApi")
	public MoveRelativeLayout(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	private void init() {
		mDisplayMetrics = context.getResources().getDisplayMetrics();
		// Usable height is the display height reduced by 50 pixels; width is the full display
		// width.
		screenHeight = mDisplayMetrics.heightPixels - 50;
		screenWidth = mDisplayMetrics.widthPixels;
	}

	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		int actionId = event.getAction();
		switch (actionId) {
		case MotionEvent.ACTION_DOWN:
			moveDownX = lastX = (int) event.getRawX();
			moveDownY = lastY = (int) event.getRawY();
			LayoutParams params = (LayoutParams) getLayoutParams();
			// Example: margin 100 with the finger at raw 130 stores 30; moving to raw 180 gives
			// margin 150, keeping the grab offset.
			lastX -= params.leftMargin;// 支持当按下的时候view位置不在左上角也能平滑移动
			lastY -= params.topMargin;
			break;
		case MotionEvent.ACTION_MOVE:
			isMove = true;
			int dx = (int) event.getRawX() - lastX;
			int dy = (int) event.getRawY() - lastY;
			int x = dx;
			int y = dy;
			if (x < 0) {
				x = 0;
			}
			// The right clamp also reserves twice the right padding.
			if ((x + getWidth() + getPaddingRight() * 2) >= screenWidth) {
				x = screenWidth - getWidth() - getPaddingRight() * 2;
			}
			if (y < 0) {
				y = 0;
			}
			if ((y + getHeight()) > screenHeight) {
				y = screenHeight - getHeight() - getPaddingRight() * 2;
			}
			LayoutParams params1 = (LayoutParams) getLayoutParams();
			params1.leftMargin = x;
			params1.topMargin = y;
			params1.rightMargin = 0;
			params1.bottomMargin = 0;
			setLayoutParams(params1);
			sLastX = x;
			sLastY = y;
			break;
		case MotionEvent.ACTION_UP:
			// 计算移动距离，如果距离很小，就认为是以及点击事件
			int downUpX = (int) event.getRawX();
			int downUpY = (int) event.getRawY();
			if (Math.abs(downUpX - moveDownX) < 5
					&& Math.abs(downUpY - moveDownY) < 5) {
				if (mOnClickListener != null) {
					mOnClickListener.onClick(this);
				}
			}
			break;
		}
		// Consumes every event, so the whole gesture stays with this view.
		return true;
	}

	/**
	 * move is in dp. The method returns the clamped left margin plus that width in pixels.
	 */
	public int OnRefreshLayout(float offsetX, int move) {
		int newWidth = dip2px(context, move);
		if (sLastX < 0) {
			sLastX = 0;
		}
		if ((sLastX + offsetX + newWidth * 2) >= screenWidth) {
			sLastX = (int) (screenWidth - offsetX - newWidth * 2);
		}
		if (sLastY < 0) {
			sLastY = 0;
		}
		if (((sLastY) + getHeight() + newWidth * 2) > screenHeight) {
			sLastY = screenHeight - getHeight();
		}
		LayoutParams params1 = (LayoutParams) getLayoutParams();
		params1.leftMargin = sLastX;
		params1.topMargin = sLastY;
		params1.rightMargin = 0;
		params1.bottomMargin = 0;
		setLayoutParams(params1);
		System.out.println("OnRefreshLayout:" + sLastX + " " + newWidth);
		return sLastX + newWidth;
	}

	/** 根据指定的centerX centerY设置位置 */
	public void setLayoutPosition(int centerX, int centerY, int move) {
		int newWidth = dip2px(context, move);
		// 将8192的坐标系数转换为实际坐标
        centerX = (int) (centerX * 1.0 * screenWidth / 8192);
        centerY = (int) (centerY * 1.0 * screenHeight / 8192);
		System.out.println("OnFunSDKResult-->3>  " + centerX + "  " + centerY);
		if (centerX < 0)
			centerX = 0;
		if (centerX > screenWidth - getWidth() - newWidth * 2)
			centerX = screenWidth - getWidth() - newWidth * 2;
		if (centerY < 0 || centerY > screenHeight)
			centerY = 0;
		if (centerY > screenHeight - getHeight() - newWidth * 2)
			centerY = screenHeight - getHeight() - newWidth * 2;
		LayoutParams params = (LayoutParams) getLayoutParams();
		params.leftMargin = centerX - newWidth;
		params.topMargin = centerY - newWidth;
		sLastX = centerX - newWidth;
		sLastY = centerY - newWidth;
		params.rightMargin = 0;
		params.bottomMargin = 0;
		setLayoutParams(params);
	}

	/** 根据指定的x y设置位置 */
	public void setPosition(int x, int y, int move) {
		// Measures without limits to get the content size before clamping, since getWidth can
		// still be 0 before the first layout.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		measure(w, h);
		int height = getMeasuredHeight();
		int width = getMeasuredWidth();
		int newWidth = dip2px(context, move);
		if (x < 0)
			x = 0;
		if (x > screenWidth - width - newWidth * 2)
			x = screenWidth - width - newWidth * 2;
		if (y < 0 || y > screenHeight)
			y = 0;
		if (y > screenHeight - height - newWidth * 2)
			y = screenHeight - height - newWidth * 2;
		LayoutParams params1 = (LayoutParams) getLayoutParams();
		params1.leftMargin = x - newWidth;
		params1.topMargin = y - newWidth;
		sLastX = x - newWidth;
		sLastY = y - newWidth;
		params1.rightMargin = 0;
		params1.bottomMargin = 0;
		setLayoutParams(params1);
	}

	/** 获取当前在8192坐标系中的位置，2个值：左,上 */
	public int[] getLayoutPosition() {
		int[] position = { 0, 0 };
		LayoutParams params = (LayoutParams) getLayoutParams();
        // Example: leftMargin 540 on a 1080-pixel-wide screen gives 4096.
        position[0] = (int) (params.leftMargin * 1.0 * 8192 / screenWidth);
        position[1] = (int) (params.topMargin * 1.0 * 8192 / screenHeight);
		return position;
	}

	public boolean isMove() {
		return isMove;
	}

	public void setMove(boolean isMove) {
		this.isMove = isMove;
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		mOnClickListener = l;
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values to the nearest pixel: 10 dp at
		// density 2.625 gives 26.75, stored as 26.
		return (int) (dpValue * scale + 0.5f);
	}

}
