/*
 * A small battery icon. It measures to 26×13 dp unless the parent's spec overrides that. onDraw
 * derives every size from the actual width and height: the stroke from the height, the cap from
 * the width, and the fill in proportion to mLevel. Setters only store the value and redraw.
 */
package com.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A battery drawn as an outline filled to the charge level (percent, 0-100): green, red at 20 %
 * or less, with a white flash over it while charging.
 */
public class BatteryView extends View {
    /**
     * Levels at or below this draw red.
     */
    private static final int LOW_LEVEL = 20;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mLevel;
    private boolean mCharging;

    public BatteryView(Context context) {
        this(context, null);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLevel(int level) {
        // Clamped so the fill never passes the body: 150 becomes 100, -5 becomes 0.
        mLevel = Math.max(0, Math.min(100, level));
        invalidate();
    }

    public void setCharging(boolean charging) {
        mCharging = charging;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float d = getResources().getDisplayMetrics().density;
        // resolveSize keeps the dp default for wrap_content, takes an exact spec as given, and
        // shrinks to an AT_MOST limit; at density 2 the default is 52×26 px.
        setMeasuredDimension(resolveSize((int) (26 * d), widthMeasureSpec), resolveSize((int) (13 * d), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // A tenth of the height, at least 1 px: 26 px tall gives 2.6.
        float stroke = Math.max(1f, h / 10);
        float cap = w / 12;
        // outline and the cap on the right
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(Color.WHITE);
        // Inset by half the stroke so the whole stroke stays inside the view.
        mRect.set(stroke / 2, stroke / 2, w - cap - stroke / 2, h - stroke / 2);
        canvas.drawRoundRect(mRect, stroke, stroke, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(w - cap, h / 3, w, h * 2 / 3, mPaint);
        // the charge
        float inner = stroke * 2;
        // Fill width at 100 %: body minus the inset on both sides. With w = 52, h = 26: cap 4.33,
        // inner 5.2, full 37.27; level 50 ends the fill at about 23.8.
        float full = w - cap - inner * 2;
        mPaint.setColor(mLevel <= LOW_LEVEL ? Color.RED : Color.GREEN);
        mRect.set(inner, inner, inner + full * mLevel / 100f, h - inner);
        canvas.drawRect(mRect, mPaint);
        if (mCharging) {
            mPaint.setColor(Color.WHITE);
            // The flash is a vertical bar, twice the stroke wide, centred on the body and drawn
            // over the fill.
            float cx = (w - cap) / 2;
            canvas.drawRect(cx - stroke, inner, cx + stroke, h - inner, mPaint);
        }
    }
}
