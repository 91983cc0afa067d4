/*
 * Lets ImageView draw the picture first and then paints the text centred on both axes, using a
 * shadowed paint whose colour and size come from styleable attributes, with white and 14sp as
 * defaults. setText stores the text and invalidates, so the next onDraw picks it up.
 */
package com.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.xm.csee.R;

/**
 * A picture with a line of text written over its middle (a thumbnail with its time, a date on a
 * label).
 */
public class ImageTextView extends ImageView {
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Never null, because setText maps null to "", so onDraw can call length() without a check.
     */
    private CharSequence mText = "";

    public ImageTextView(Context context) {
        this(context, null);
    }

    public ImageTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ImageTextView);
        mTextPaint.setColor(ta.getColor(R.styleable.ImageTextView_itv_textColor, Color.WHITE));
        mTextPaint.setTextSize(ta.getDimension(R.styleable.ImageTextView_itv_textSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics())));
        ta.recycle();
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setShadowLayer(2, 1, 1, Color.BLACK);
    }

    public void setText(CharSequence text) {
        mText = text == null ? "" : text;
        invalidate();
    }

    public CharSequence getText() {
        return mText;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mText.length() > 0) {
            // Vertical centring of the baseline, where ascent is negative: for a height of 100,
            // ascent -30 and descent 8, the baseline is (100 + 30 - 8) / 2 = 61 and the glyphs
            // span 31 to 69.
            float y = (getHeight() - mTextPaint.ascent() - mTextPaint.descent()) / 2;
            canvas.drawText(mText, 0, mText.length(), getWidth() / 2f, y, mTextPaint);
        }
    }
}
