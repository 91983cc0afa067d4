package com.sydevia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * A Gallery that a fling moves by one item only (to the next or the previous one), so that
 * browsing a list of files goes file by file.
 */
@SuppressWarnings("deprecation")
public class FixedGallery extends Gallery {

    public FixedGallery(Context context) {
        super(context);
    }

    public FixedGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        onKeyDown(velocityX > 0 ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
        return true;
    }
}
