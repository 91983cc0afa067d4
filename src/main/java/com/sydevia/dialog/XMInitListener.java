package com.sydevia.dialog;

import android.app.Activity;

/**
 * Two-step set-up of a dialog: first its layout, then its data.
 */
public interface XMInitListener {
    void initLayout(Activity activity);

    void initData();
}
