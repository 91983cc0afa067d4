package com.sydevia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A tip bubble: its text in a rounded box with a small triangle under it that points at a place
 * in the window (setTriangleTopPositionInWindow, e.g. the middle of the button the tip is about).
 * showViewAndDelayDisappear shows it for a while.
 */
public class TipView extends AppCompatTextView {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();
    private final float mTriangle;
    private int mTriangleX = -1;

    private final Runnable mHide = new Runnable() {
        @Override
        public void run() {
            setVisibility(GONE);
        }
    };

    public TipView(Context context) {
        this(context, null);
    }

    public TipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTriangle = 6 * getResources().getDisplayMetrics().density;
        mPaint.setColor(Color.argb(0xcc, 0x33, 0x33, 0x33));
        setTextColor(Color.WHITE);
        int pad = (int) (2 * mTriangle);
        setPadding(pad, pad / 2, pad, (int) (pad / 2 + mTriangle));
    }

    /** The triangle points at x (window coordinates); y is the top of what it points at. */
    public void setTriangleTopPositionInWindow(int x, int y) {
        int[] location = new int[2];
        getLocationInWindow(location);
        mTriangleX = x - location[0];
        invalidate();
    }

    /** Shows the tip and hides it again after delayMillis. */
    public void showViewAndDelayDisappear(long delayMillis) {
        removeCallbacks(mHide);
        setVisibility(VISIBLE);
        postDelayed(mHide, delayMillis);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight() - mTriangle;
        mRect.set(0, 0, w, h);
        canvas.drawRoundRect(mRect, mTriangle, mTriangle, mPaint);
        float x = mTriangleX < 0 ? w / 2 : Math.max(mTriangle, Math.min(w - mTriangle, mTriangleX));
        mPath.reset();
        mPath.moveTo(x - mTriangle, h);
        mPath.lineTo(x + mTriangle, h);
        mPath.lineTo(x, h + mTriangle);
        mPath.close();
        canvas.drawPath(mPath, mPaint);
        super.onDraw(canvas);
    }
}
