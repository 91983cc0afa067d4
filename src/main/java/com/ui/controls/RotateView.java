package com.ui.controls;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The turning mark shown on a picture while it loads: the spinning arc of CircularProgressView,
 * which turns only while it is shown.
 */
public class RotateView extends CircularProgressView {

    public RotateView(Context context) {
        super(context);
    }

    public RotateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
