package com.ui.controls.data;

import android.graphics.Paint;

/**
 * How a progress view writes its percentage: alignment, text size (px) and whether a "%" follows
 * the number.
 */
public class PercentStyle {
    private final Paint.Align align;
    private final float textSize;
    private final boolean percentSign;

    public PercentStyle(Paint.Align align, float textSize, boolean percentSign) {
        this.align = align;
        this.textSize = textSize;
        this.percentSign = percentSign;
    }

    public Paint.Align getAlign() {
        return align;
    }

    public float getTextSize() {
        return textSize;
    }

    public boolean isPercentSign() {
        return percentSign;
    }
}
