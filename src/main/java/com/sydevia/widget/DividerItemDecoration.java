package com.sydevia.widget;

import android.content.Context;

/**
 * A divider between the rows of a RecyclerView list, drawn with the theme's list divider, in the
 * orientation of the list's LinearLayoutManager.
 */
public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
