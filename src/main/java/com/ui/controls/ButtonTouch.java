/*
 * Stacks an image above a 12sp caption, both taken from styleable attributes, and registers itself
 * as its own click listener so each tap is forwarded with the stored position. Pressed feedback
 * comes from drawableStateChanged setting the alpha of the whole view. The red dot is painted
 * after the children in dispatchDraw, so it lies on top of them.
 */
package com.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xm.csee.R;

/**
 * Image with a text below it that reports a click together with the position the owner gave it
 * (a list row's index); dimmed while pressed; a red dot at its top right corner tells of
 * something new.
 */
public class ButtonTouch extends LinearLayout implements View.OnClickListener {

    public interface OnTabClickListener {
        void onTabClick(View v, int position);
    }

    private final Paint mTipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Zero until setPosition is called; the listener gets whatever was set last, so a reused row
     * needs its position set again.
     */
    private int mPosition;
    private boolean mShowRedTip;
    private OnTabClickListener mListener;

    public ButtonTouch(Context context) {
        this(context, null);
    }

    public ButtonTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setWillNotDraw(false);
        mTipPaint.setColor(Color.RED);
        ImageView image = new ImageView(context);
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(12);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ButtonTouch);
        image.setImageResource(ta.getResourceId(R.styleable.ButtonTouch_bt_image, 0));
        text.setText(ta.getString(R.styleable.ButtonTouch_bt_text));
        ta.recycle();
        addView(image);
        addView(text);
        super.setOnClickListener(this);
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public void setOnClick(OnTabClickListener listener) {
        mListener = listener;
    }

    public void setShowRightTopRedTip(boolean show) {
        mShowRedTip = show;
        invalidate();
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onTabClick(this, mPosition);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Runs on every drawable state change, so the alpha follows both press and release.
        setAlpha(isPressed() ? 0.5f : 1f);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mShowRedTip) {
            // The radius is 4dp; example: at density 2, r is 8 px, the centre sits 16 px in from
            // the right and 16 px down, and the dot spans 8 to 24 px from the top and right edges.
            float r = 4 * getResources().getDisplayMetrics().density;
            canvas.drawCircle(getWidth() - r * 2, r * 2, r, mTipPaint);
        }
    }
}
