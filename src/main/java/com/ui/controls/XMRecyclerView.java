package com.ui.controls;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The app's RecyclerView, for lists built in code (the playback time bar).
 */
public class XMRecyclerView extends RecyclerView {

    public XMRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
