package com.sydevia.devset.preset.Adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pages a fixed list of views supplied in advance: each view is added to the pager container when
 * shown and removed when destroyed. The pager object for a page is the view itself.
 */
public class PresetViewPagerAdapter extends PagerAdapter {
    private List<View> items;

    public PresetViewPagerAdapter(List<View> items)
    {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // Works because instantiateItem returns the page view itself as its key object.
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(items.get(position));
        return items.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Ignores positions beyond the end of the list, for example when the list became shorter
        // after the page was created.
        if(position > items.size() - 1)
            return;
        container.removeView(items.get(position));
    }
}
