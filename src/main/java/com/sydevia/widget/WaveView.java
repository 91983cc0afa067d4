/*
 * Draws a round outline and, clipped to it, a body of water whose top edge is one sine wave across
 * the view's width. initWaveAnim clamps and stores the level and redraws. startWaveAnim sets
 * mRolling and, once attached, runs a looping animator that moves the wave's phase and redraws
 * each frame. Detaching cancels and drops the animator; a later attach starts a fresh one while
 * mRolling is set, and nothing here clears it.
 */
package com.sydevia.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.xm.csee.R;

/**
 * A round gauge filled with water up to a level (0 empty, 1 full): initWaveAnim sets the level,
 * startWaveAnim makes the water's surface roll while the view is attached.
 */
public class WaveView extends View {
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mWaterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mCircle = new Path();
    private final Path mWave = new Path();
    private float mLevel;
    /**
     * Radians added to the sine, 0 to 2π; shifting it slides the wave sideways.
     */
    private float mPhase;
    private boolean mRolling;
    /**
     * Null while no animation runs; roll() checks it so repeated starts never stack animators.
     */
    private ValueAnimator mAnim;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mBorderPaint.setColor(getResources().getColor(R.color.theme_color));
        mWaterPaint.setColor(getResources().getColor(R.color.theme_color));
        mWaterPaint.setAlpha(160);
    }

    /** The share of the gauge under water, 0 to 1. */
    public void initWaveAnim(float level) {
        // Clamped: 1.5 becomes 1, -0.2 becomes 0.
        mLevel = Math.max(0, Math.min(1, level));
        invalidate();
    }

    public void startWaveAnim() {
        mRolling = true;
        // Before attach, onAttachedToWindow starts the roll instead.
        if (isAttachedToWindow()) {
            roll();
        }
    }

    private void roll() {
        if (mAnim != null) {
            return;
        }
        // The wave spans exactly one period of the width, so sweeping the phase through 2π moves
        // it one wavelength and the loop has no visible jump.
        mAnim = ValueAnimator.ofFloat(0, (float) (2 * Math.PI));
        mAnim.setDuration(2000);
        mAnim.setRepeatCount(ValueAnimator.INFINITE);
        mAnim.setInterpolator(new LinearInterpolator());
        mAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPhase = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnim.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // Pulls the circle in by the stroke width so the border is not cut off at the view's edge;
        // a 100×80 px view with a 4 px stroke gives r = 40 - 4 = 36.
        float r = Math.min(w, h) / 2 - mBorderPaint.getStrokeWidth();
        mCircle.reset();
        mCircle.addCircle(w / 2, h / 2, r, Path.Direction.CW);
        // Level 0 puts the surface at the circle's bottom (h/2 + r), level 1 at its top (h/2 - r);
        // with h = 80, r = 36 and level 0.25: 40 + 36 - 18 = 58.
        float surface = h / 2 + r - 2 * r * mLevel;
        // Flat when empty or full, so no wave crest shows inside an empty gauge or dips inside a
        // full one.
        float amplitude = mLevel > 0 && mLevel < 1 ? r / 12 : 0;
        mWave.reset();
        mWave.moveTo(0, h);
        // Samples every 4 px; the last sample can fall short of w, and the lineTo to (w, h) covers
        // the rest.
        for (int x = 0; x <= w; x += 4) {
            mWave.lineTo(x, surface + amplitude * (float) Math.sin(2 * Math.PI * x / w + mPhase));
        }
        mWave.lineTo(w, h);
        mWave.close();
        canvas.save();
        // The clip gives the water its round shape; it is restored before the border so the
        // outline is drawn unclipped.
        canvas.clipPath(mCircle);
        canvas.drawPath(mWave, mWaterPaint);
        canvas.restore();
        canvas.drawPath(mCircle, mBorderPaint);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mRolling) {
            roll();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnim != null) {
            mAnim.cancel();
            mAnim = null;
        }
    }
}
