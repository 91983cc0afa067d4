package com.sydevia.xinterface;

import android.view.View;

/**
 * A click on a view of a list row, with the row's position.
 */
public interface XMOnClickListener {

    /** v was clicked in the row at position */
    void onClick(View v, int position);

    /** The item pos of the row at position was clicked */
    void onClick(int pos, int position);
}
