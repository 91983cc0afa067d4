/*
 * Draws a 270-degree arc inside the padding and turns its start angle from 0 to 360 once per
 * second while the view is attached and its own visibility is VISIBLE. updateSpin is the one place
 * that creates or cancels the animator. setVisibility and the attach and detach callbacks all go
 * through it, so the animator is dropped as soon as either condition ends.
 */
package com.ui.controls;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.xm.csee.R;

/** A spinning arc that tells a request is running; it turns while it is shown. */
public class CircularProgressView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    /**
     * Start angle of the arc in degrees, written by the animator on each frame.
     */
    private float mStart;
    private ValueAnimator mSpin;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        mPaint.setColor(getResources().getColor(R.color.theme_color));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insets by half the stroke so that the whole stroke stays inside the padded box; with 3dp
        // at density 2 (6 px), the oval sits 3 px inside each padding edge.
        float half = mPaint.getStrokeWidth() / 2;
        mOval.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawArc(mOval, mStart, 270, false, mPaint);
    }

    private void updateSpin(boolean attached) {
        // Both INVISIBLE and GONE stop the spin.
        boolean spin = attached && getVisibility() == VISIBLE;
        // The null check keeps a second animator from starting when a visibility change and an
        // attach both arrive.
        if (spin && mSpin == null) {
            mSpin = ValueAnimator.ofFloat(0, 360);
            mSpin.setDuration(1000);
            mSpin.setRepeatCount(ValueAnimator.INFINITE);
            mSpin.setInterpolator(new LinearInterpolator());
            mSpin.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mStart = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            mSpin.start();
        } else if (!spin && mSpin != null) {
            // The reference is dropped, so the next visible attach builds a fresh animator; mStart
            // keeps its last angle until then.
            mSpin.cancel();
            mSpin = null;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Attachment is read here because this can be called before the view is attached as well
        // as after.
        updateSpin(isAttachedToWindow());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateSpin(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        updateSpin(false);
    }
}
