package com.ui.controls.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

/**
 * The bubble that floats over a panorama while a finger moves on it: the picture of the place
 * under the finger, held above the panorama (direction 0) or below it (any other direction), its
 * middle at the finger's x and kept within the screen.
 */
public class BubbleIndicator {
    private final Context mContext;
    private final int[] mLocation = new int[2];
    private PopupWindow mPopup;
    private ImageView mFloater;
    private View mParent;
    private int mDirection;
    private int mScreenWidth;
    private int mX;

    public BubbleIndicator(Context context) {
        mContext = context;
        changeScreenSize();
    }

    /**
     * Makes the bubble: a picture of 128 x 72 dp (the size the panorama's pictures are reduced to)
     * in a white frame. The bubble holds a picture, not a value, so maxValue (the widest value a
     * value bubble is sized for) does not change its size.
     */
    public void createImageViewFloater(Context context, AttributeSet attrs, int defStyleAttr, String maxValue) {
        float density = context.getResources().getDisplayMetrics().density;
        mFloater = new ImageView(context);
        mFloater.setScaleType(ImageView.ScaleType.FIT_XY);
        int frame = (int) (2 * density);
        mFloater.setPadding(frame, frame, frame, frame);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(4 * density);
        mFloater.setBackground(background);
        mPopup = new PopupWindow(mFloater, (int) (128 * density) + 2 * frame, (int) (72 * density) + 2 * frame, false);
        mPopup.setTouchable(false);
    }

    public void setDirection(int direction) {
        mDirection = direction;
    }

    /**
     * Shows the bubble at x (in the parent) over or under the parent.
     */
    public void showIndicator(View parent, float x) {
        if (mPopup == null || parent == null || parent.getWindowToken() == null) {
            return;
        }
        mParent = parent;
        mX = (int) x;
        if (mPopup.isShowing()) {
            mPopup.update(left(), top(), -1, -1);
        } else {
            mPopup.showAtLocation(parent, Gravity.TOP | Gravity.START, left(), top());
        }
    }

    public void moveIndicator(int x) {
        mX = x;
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.update(left(), top(), -1, -1);
        }
    }

    /**
     * Moves the bubble to x and shows bitmap in it.
     */
    public void moveIndicator(int x, Bitmap bitmap) {
        if (mFloater != null) {
            mFloater.setImageBitmap(bitmap);
        }
        moveIndicator(x);
    }

    public void hideIndicator() {
        if (mPopup != null && mPopup.isShowing()) {
            mPopup.dismiss();
        }
    }

    /**
     * Reads the screen's width again (after a turn of the phone).
     */
    public void changeScreenSize() {
        mScreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
    }

    private int left() {
        mParent.getLocationInWindow(mLocation);
        int width = mPopup.getWidth();
        int left = mLocation[0] + mX - width / 2;
        return Math.max(0, Math.min(left, mScreenWidth - width));
    }

    private int top() {
        mParent.getLocationInWindow(mLocation);
        return mDirection == 0 ? Math.max(0, mLocation[1] - mPopup.getHeight()) : mLocation[1] + mParent.getHeight();
    }
}
