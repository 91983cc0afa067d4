package com.sydevia.xinterface;

import android.view.View;

/**
 * A long click on a view of a list row, with the row's position.
 */
public interface XMOnLongClickListener {

    /** @return true when the long click was consumed */
    boolean onLongClick(View v, int position);
}
