/*
 * Builds one equal-width title per adapter page and keeps the titles in step with the pager
 * through a page-change listener. Scroll offsets move a float position that dispatchDraw turns
 * into the underline, and a settled page recolours the titles. A title click only asks the pager
 * to change page; the colours then follow from the listener's onPageSelected.
 */
package com.sydevia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.xm.csee.R;

/**
 * 页签指示器: the page titles of a ViewPager in one row. The title of the page shown is in the
 * selected colour with a line under it that follows the swipe; a click on a title shows its page.
 */
public class IndicatorView extends LinearLayout {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int normalColor;
    private final int selectColor;
    private ViewPager viewPager;
    /**
     * The page shown plus the swipe offset, e.g. 0.5 half way from page 0 to page 1.
     */
    private float position;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        normalColor = ContextCompat.getColor(context, R.color.menu_text_color);
        selectColor = ContextCompat.getColor(context, R.color.default_selected_text_color);
        linePaint.setColor(selectColor);
    }

    /**
     * 与ViewPager绑定: one title per page of its adapter (set the adapter first).
     */
    public void setupWithViewPager(ViewPager pager) {
        viewPager = pager;
        // Titles from an earlier call are dropped, so each call rebuilds the row.
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            TextView title = new TextView(getContext());
            title.setText(adapter.getPageTitle(i));
            title.setGravity(Gravity.CENTER);
            final int page = i;
            title.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(page);
                }
            });
            // Width 0 with weight 1 splits the row evenly among the titles.
            addView(title, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        // Puts the underline at the current page before any scroll event arrives.
        position = pager.getCurrentItem();
        select(pager.getCurrentItem());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
                // E.g. on page 1, a quarter of the way to page 2, this gives 1.25; invalidate
                // moves the underline with the finger.
                position = pos + positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int pos) {
                select(pos);
            }
        });
    }

    private void select(int page) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView title = (TextView) getChildAt(i);
            // Selected state and colour are set together, so one title is marked when page is
            // within the title count and none otherwise.
            title.setSelected(i == page);
            title.setTextColor(i == page ? selectColor : normalColor);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // With no titles there is no cell width to divide by.
        if (getChildCount() == 0) {
            return;
        }
        float width = getWidth() / (float) getChildCount();
        float line = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
        // A 2 dp bar on the bottom edge, one title wide: e.g. 300 px with 3 titles and position
        // 1.25 spans 125 to 225.
        canvas.drawRect(position * width, getHeight() - line, (position + 1) * width, getHeight(), linePaint);
    }
}
