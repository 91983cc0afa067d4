package com.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The talk button: a label (setTabText) over which rings spread while it is held. A press starts
 * the rings and lifting the finger stops them, unless setUpGestureEnable(false) keeps them going
 * after the lift (two-way talk) until clearState. Its OnTouchListener still gets every touch.
 */
public class RippleButton extends AppCompatTextView {
    private static final long FRAME_MS = 50;
    private static final int RINGS = 3;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean mActive;
    private boolean mUpGestureEnable = true;
    private float mPhase;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (mActive) {
                mPhase = (mPhase + 0.05f) % 1f;
                invalidate();
                postDelayed(this, FRAME_MS);
            }
        }
    };

    public RippleButton(Context context) {
        this(context, null);
    }

    public RippleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(Color.rgb(0x2a, 0x8c, 0xe8));
    }

    public void setTabText(String text) {
        setText(text);
    }

    /** The button is held: the rings start. */
    public void actionDown() {
        setPressed(true);
        setSelected(true);
        if (!mActive) {
            mActive = true;
            removeCallbacks(mTick);
            post(mTick);
        }
    }

    /** Back to rest: no rings, and a lift ends the next press again. */
    public void clearState() {
        mActive = false;
        mUpGestureEnable = true;
        mPhase = 0;
        removeCallbacks(mTick);
        setPressed(false);
        setSelected(false);
        invalidate();
    }

    /** Whether lifting the finger stops the rings. */
    public void setUpGestureEnable(boolean enable) {
        mUpGestureEnable = enable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                actionDown();
            } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mUpGestureEnable) {
                clearState();
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mActive) {
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            float max = Math.min(cx, cy);
            mPaint.setStrokeWidth(Math.max(2f, max / 20));
            for (int i = 0; i < RINGS; i++) {
                float f = (mPhase + (float) i / RINGS) % 1f;
                mPaint.setAlpha((int) (255 * (1 - f)));
                canvas.drawCircle(cx, cy, max * f, mPaint);
            }
        }
        super.onDraw(canvas);
    }
}
