package com.ui.media;

import android.view.View;

/**
 * What a video window control reports to its player: a window tapped (obj: the window's
 * object, double: a double tap), scrolled, its play button pressed, shown or hidden.
 */
public interface IClickVideoWindow {
    void OnClickWnd(Object obj, boolean isDouble);

    int OnWndRoll(int chnid, int x, int y);

    void onClickPlayBtn(View view, int chnl);

    void OnVisibility(Object obj, boolean visible);
}
