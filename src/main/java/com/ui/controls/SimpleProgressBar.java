package com.ui.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A flat bar that fills from the left with the progress (0..1) and shows a text in its middle; it
 * can be clicked like a button (the panorama screen starts with it and then counts its steps on it).
 */
public class SimpleProgressBar extends AppCompatTextView {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private int mPbColor = Color.rgb(0x1E, 0x88, 0xE5);
    private float mProgress;

    public SimpleProgressBar(Context context) {
        this(context, null);
    }

    public SimpleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        setClickable(true);
    }

    /**
     * The colour (a colour resource) of the filled part.
     */
    public void setPbColorId(int colorId) {
        mPbColor = getResources().getColor(colorId);
        invalidate();
    }

    /**
     * How much is done, 0 to 1.
     */
    public void setProgress(float progress) {
        mProgress = Math.max(0, Math.min(1, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getHeight() / 2f;
        mRect.set(0, 0, getWidth(), getHeight());
        mPaint.setColor(Color.argb(0x99, 0x90, 0xA4, 0xAE));
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        mRect.set(0, 0, getWidth() * mProgress, getHeight());
        mPaint.setColor(mPbColor);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        super.onDraw(canvas);
    }
}
