package com.sydevia.xinterface;

import android.view.View;

/**
 * Makes the page a pager shows at an offset from its start page (0 the start page, -1 the one
 * before it, 1 the one after).
 */
public interface ViewFactory {
    View makeView(int offset);
}
