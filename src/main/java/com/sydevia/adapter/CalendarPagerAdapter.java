/*
 * Pages a ViewPager through an effectively endless range. Each page view comes from a ViewFactory,
 * which is given the page's offset from a fixed middle start position.
 */
package com.sydevia.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.sydevia.xinterface.ViewFactory;

public class CalendarPagerAdapter extends PagerAdapter {

    // 起始位置取中间值
    public static final int START_INDEX = Integer.MAX_VALUE / 2;
    public static final int INF = Integer.MAX_VALUE;

    private ViewFactory mFactory;

    public CalendarPagerAdapter(ViewFactory factory) {
        mFactory = factory;
    }

    @Override
    public int getItemPosition(Object object) {
        // Existing pages are kept as they are when notifyDataSetChanged is called.
        return PagerAdapter.POSITION_UNCHANGED;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View child = mFactory.makeView(position - START_INDEX);
        System.out.println("ItemInstantiate-->" + START_INDEX + "," + position);
        container.addView(child, 0);
        return child;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        System.out.println("Itemdestroy-->" + START_INDEX + "," + position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are identified by the View itself, since instantiateItem returns the child it
        // added.
        return view == object;
    }

    @Override
    public int getCount() {
        return INF;
    }
}
