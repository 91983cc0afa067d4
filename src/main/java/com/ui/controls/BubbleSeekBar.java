package com.ui.controls;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.xm.csee.R;

/**
 * A seek bar that can float a bubble with a text (the time the thumb points at) above its thumb
 * while the user drags it.
 */
public class BubbleSeekBar extends SeekBar {
    private final TextView mBubbleText;
    private final PopupWindow mBubble;
    private int mOffsetY;

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBubbleText = new TextView(context);
        mBubbleText.setTextColor(Color.WHITE);
        mBubbleText.setGravity(Gravity.CENTER);
        mBubbleText.setBackgroundResource(R.drawable.bubble_seek_bar_bg);
        int pad = (int) (6 * getResources().getDisplayMetrics().density);
        mBubbleText.setPadding(pad, pad / 2, pad, pad / 2);
        mBubble = new PopupWindow(mBubbleText, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        mBubble.setTouchable(false);
    }

    /** Shows the bubble over the thumb, offsetY pixels higher than right above the bar. */
    public void showIndicator(int offsetY) {
        mOffsetY = offsetY;
        if (!mBubble.isShowing() && getWindowToken() != null) {
            int[] xy = bubbleLocation();
            mBubble.showAtLocation(this, Gravity.NO_GRAVITY, xy[0], xy[1]);
        }
    }

    /** Writes text in the bubble and moves it over the thumb where it is now. */
    public void moveIndicator(String text) {
        mBubbleText.setText(text);
        if (mBubble.isShowing()) {
            int[] xy = bubbleLocation();
            mBubble.update(xy[0], xy[1], -1, -1);
        }
    }

    public void hideIndicator() {
        mBubble.dismiss();
    }

    @Override
    protected void onDetachedFromWindow() {
        mBubble.dismiss();
        super.onDetachedFromWindow();
    }

    private int[] bubbleLocation() {
        int[] onScreen = new int[2];
        getLocationOnScreen(onScreen);
        mBubbleText.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        Rect thumb = getThumb() == null ? new Rect() : getThumb().getBounds();
        int x = onScreen[0] + getPaddingLeft() - getThumbOffset() + thumb.centerX()
                - mBubbleText.getMeasuredWidth() / 2;
        int y = onScreen[1] - mBubbleText.getMeasuredHeight() - mOffsetY;
        return new int[]{x, y};
    }
}
