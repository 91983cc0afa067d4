/*
 * Makes a GridView measure its height with an effectively unbounded AT_MOST spec, so it lays out
 * every row at full height instead of scrolling inside its parent.
 */
package com.sydevia.calendarpageview.support;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class GridWithoutScrollView extends GridView {

    public GridWithoutScrollView(Context context) {
        super(context);
    }


    public GridWithoutScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * The top two bits of a measure spec hold the mode, so the size must fit in the remaining 30
     * bits; Integer.MAX_VALUE >> 2 is the largest size that fits.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Let the grid take all the height it needs so it never scrolls
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
