/*
 * Draws up to three small white squares in a row as an animated loading indicator. playAnim lazily
 * builds two ValueAnimators that hand off to each other: the count animator reveals 0 to 3 squares
 * over 800 ms, then the alpha animator fades the visible squares from opaque to transparent over
 * 700 ms, then alpha resets and the count runs again, looping while isPlayAnim is true. stopAnim
 * clears that flag before cancelling, so the end listeners do not restart the cycle, and it
 * restores the full opaque three-square state. draw reads mShowNum and the paint alpha that those
 * animators set.
 */
package com.xm.device.idr.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class PointChangeDrawable extends Drawable implements Animatable {

    /**
     * Number of squares draw paints, from 0 to 3; the count animator drives it, and stopAnim
     * resets it to 3.
     */
    private int mShowNum = 3;
    /**
     * Side length in pixels of each square; it is also the intrinsic height.
     */
    private int mRectW = 6;
    /**
     * Gap in pixels between neighbouring squares.
     */
    private int mSpace = 16;
    private Paint mPaint;
    /**
     * Kept in draw order, so the first mShowNum entries are the ones painted.
     */
    private Rect[] mRects = new Rect[3];
    private ValueAnimator mShowNumAnim;
    private ValueAnimator mAlphaAnim;
    /**
     * Set by playAnim and cleared by stopAnim; both end listeners check it, so the loop ends after
     * a stop.
     */
    private boolean isPlayAnim = false;

    public PointChangeDrawable() {
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.WHITE);

        int left = 0;
        int top = 0;
        int right = mRectW;
        int bottom = mRectW;

        // Squares are laid out left to right: with 6 px squares and 16 px gaps, the x ranges are
        // 0-6, 22-28 and 44-50.
        for (int i = 0; i < mRects.length; i++) {
            mRects[i] = new Rect(left, top, right, bottom);
            left += (mRectW + mSpace);
            right += (mRectW + mSpace);
        }
        // Swaps the second and third entries so the draw order is left, right, middle: at mShowNum
        // 2 the two outer squares show, and the middle one appears last.
        Rect rect = mRects[1];
        mRects[1] = mRects[2];
        mRects[2] = rect;
    }

    public void playAnim() {
        isPlayAnim = true;
        // Both animators are created once and reused; each end listener starts the other animator,
        // so both must exist before the first start below.
        if (mShowNumAnim == null) {
            mShowNumAnim = ValueAnimator.ofInt(0, 3);
            mShowNumAnim.setDuration(800);
            mShowNumAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mShowNum = (int) animation.getAnimatedValue();
                    invalidateSelf();
                }
            });
            mShowNumAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Hands off to the fade only while still playing; cancel also ends the
                    // animator, and the flag stops that end from starting the fade.
                    if (isPlayAnim) {
                        mAlphaAnim.start();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }

        if (mAlphaAnim == null) {
            mAlphaAnim = ValueAnimator.ofInt(255, 0);
            mAlphaAnim.setDuration(700);
            mAlphaAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int a = (int) animation.getAnimatedValue();
                    // Goes through setAlpha so the paint alpha changes and the drawable redraws.
                    setAlpha(a);
                }
            });
            mAlphaAnim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (isPlayAnim) {
                        // Restores full opacity before the count restarts; otherwise the next
                        // reveal would draw at alpha 0.
                        setAlpha(255);
                        mShowNumAnim.start();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
        // Each call begins the cycle at the count stage.
        mShowNumAnim.start();
    }

    public void stopAnim() {
        // The flag is cleared before cancelling so that end callbacks fired by cancel do not
        // restart the other animator.
        isPlayAnim = false;
        mShowNum = 3;
        setAlpha(255);
        if (mShowNumAnim != null) {
            mShowNumAnim.cancel();
        }
        if (mAlphaAnim != null) {
            mAlphaAnim.cancel();
        }
    }

    @Override
    public void start() {
        playAnim();
    }

    @Override
    public void stop() {
        stopAnim();
    }

    @Override
    public boolean isRunning() {
        // Reports the flag, not whether an animator is mid-run at this moment.
        return isPlayAnim;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // mShowNum is 0 when the count starts, so nothing is drawn at that moment.
        for (int i = 0; i < mShowNum; i++) {
            canvas.drawRect(mRects[i], mPaint);
        }
    }

    @Override
    public void setAlpha(@IntRange(from = 0, to = 255) int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because the fade varies the paint alpha.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicHeight() {
        return mRectW;
    }

    @Override
    public int getIntrinsicWidth() {
        // Three squares and two gaps: 6 * 3 + 16 * 2 = 50 px.
        return mRectW * 3 + mSpace * 2;
    }
}
