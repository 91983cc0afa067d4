/*
 * A four-state machine drives the drawing. playManualProgressAnimation moves mState to PROGRESS,
 * setProgress reaching 100 moves it to RESULT and starts the result animator, and the animator's
 * end moves it to DONE; resetValues returns to IDLE. onDraw reads mProgress for the arc, mMark (0
 * to 1) for how far the mark is drawn, and mError for tick or cross.
 */
package com.sydevia.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.xm.csee.R;

/**
 * A round download gauge. playManualProgressAnimation starts a progress that the caller moves
 * with setProgress (0-100); once it is full, a short result animation draws a tick, or a cross
 * when setErrorResultState was called (setSuccessResultState takes it back), and the gauge rests
 * until resetValues or the next start. The listener hears each stage.
 */
public class DownloadProgressBar extends View {
    public interface OnProgressUpdateListener {
        void onProgressUpdate(float progress);

        void onAnimationStarted();

        void onAnimationEnded();

        void onAnimationSuccess();

        void onAnimationError();

        void onManualProgressStarted();

        void onManualProgressEnded();
    }

    private static final int IDLE = 0;
    private static final int PROGRESS = 1;
    private static final int RESULT = 2;
    private static final int DONE = 3;

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMarkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mState = IDLE;
    private float mProgress;
    private boolean mError;
    /**
     * The fraction of the tick or cross drawn, from 0 to 1.
     */
    private float mMark;
    /**
     * Set only while the result animation runs.
     */
    private ValueAnimator mResultAnim;
    private OnProgressUpdateListener mListener;

    public DownloadProgressBar(Context context) {
        this(context, null);
    }

    public DownloadProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stroke widths are in dp; at density 2 the ring is 8 px wide.
        float d = getResources().getDisplayMetrics().density;
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(4 * d);
        mRingPaint.setColor(getResources().getColor(R.color.little_grey));
        // The arc copies the ring's paint and then changes cap and colour; the mark paint copies
        // the arc's and gets its colour in onDraw.
        mArcPaint.set(mRingPaint);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mArcPaint.setColor(getResources().getColor(R.color.theme_color));
        mMarkPaint.set(mArcPaint);
    }

    public void setOnProgressUpdateListener(OnProgressUpdateListener listener) {
        mListener = listener;
    }

    public void playManualProgressAnimation() {
        // A running result animation is cancelled first, so that it cannot set DONE and report a
        // result after the restart.
        cancelResult();
        mState = PROGRESS;
        mProgress = 0;
        mError = false;
        mMark = 0;
        invalidate();
        if (mListener != null) {
            mListener.onAnimationStarted();
            mListener.onManualProgressStarted();
        }
    }

    public void setProgress(int progress) {
        // Values are clamped, so 130 becomes 100 and -5 becomes 0.
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
        // The arc follows in any state, but only PROGRESS reports and finishes, so calls after 100
        // do not replay the result.
        if (mState != PROGRESS) {
            return;
        }
        if (mListener != null) {
            mListener.onProgressUpdate(mProgress);
        }
        if (mProgress >= 100) {
            mState = RESULT;
            if (mListener != null) {
                mListener.onManualProgressEnded();
            }
            playResult();
        }
    }

    public void setErrorResultState() {
        setResult(true);
    }

    public void setSuccessResultState() {
        setResult(false);
    }

    private void setResult(boolean error) {
        mError = error;
        // In IDLE the mark appears whole at once; otherwise the flag only chooses what the coming
        // or running animation draws.
        if (mState == IDLE) {
            mMark = 1;
        }
        invalidate();
    }

    public void resetValues() {
        cancelResult();
        mState = IDLE;
        mProgress = 0;
        mError = false;
        mMark = 0;
        invalidate();
    }

    private void playResult() {
        mResultAnim = ValueAnimator.ofFloat(0, 1);
        mResultAnim.setDuration(500);
        mResultAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mMark = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mResultAnim.addListener(new AnimatorListenerAdapter() {
            // Cancelling an animator also ends it, so without this flag a cancelled run would
            // still set DONE and report success or error.
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mCancelled) {
                    return;
                }
                mResultAnim = null;
                mState = DONE;
                if (mListener != null) {
                    if (mError) {
                        mListener.onAnimationError();
                    } else {
                        mListener.onAnimationSuccess();
                    }
                    mListener.onAnimationEnded();
                }
            }
        });
        mResultAnim.start();
    }

    private void cancelResult() {
        if (mResultAnim != null) {
            mResultAnim.cancel();
            mResultAnim = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The square on the shorter side is centred and inset by half the stroke so the ring stays
        // inside: a 200x100 view with an 8 px stroke gives an oval from (54, 4) to (146, 96).
        float half = mRingPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + half;
        float top = (getHeight() - size) / 2 + half;
        mOval.set(left, top, left + size - 2 * half, top + size - 2 * half);
        float cx = mOval.centerX();
        float cy = mOval.centerY();
        // Arrow, tick and cross are sized in this unit, two units being a third of the gauge.
        float u = size / 6;
        canvas.drawOval(mOval, mRingPaint);
        // The arc starts at the top and sweeps clockwise 3.6 degrees per percent, so 50 draws half
        // the circle.
        canvas.drawArc(mOval, -90, 360 * mProgress / 100, false, mArcPaint);
        // && binds before ||, so the arrow shows during PROGRESS and in IDLE while no mark was
        // set.
        if (mState == IDLE && mMark == 0 || mState == PROGRESS) {
            // the arrow of a download
            canvas.drawLine(cx, cy - u, cx, cy + u, mArcPaint);
            canvas.drawLine(cx - u / 2, cy + u / 2, cx, cy + u, mArcPaint);
            canvas.drawLine(cx + u / 2, cy + u / 2, cx, cy + u, mArcPaint);
            return;
        }
        mMarkPaint.setColor(getResources().getColor(mError ? R.color.red : R.color.healthy_green));
        if (mError) {
            // Both arms of the cross grow outward from the centre as mMark rises.
            canvas.drawLine(cx - u * mMark, cy - u * mMark, cx + u * mMark, cy + u * mMark, mMarkPaint);
            canvas.drawLine(cx + u * mMark, cy - u * mMark, cx - u * mMark, cy + u * mMark, mMarkPaint);
        } else {
            // At mMark 1 the tick runs from (cx - u, cy) down to (cx, cy + u), then up to (cx + u,
            // cy - u); both strokes grow at once.
            canvas.drawLine(cx - u, cy, cx - u + u * mMark, cy + u * mMark, mMarkPaint);
            canvas.drawLine(cx, cy + u, cx + u * mMark, cy + u - 2 * u * mMark, mMarkPaint);
        }
    }
}
