package com.sydevia.xinterface;

import com.sydevia.widget.ArrowView;

/**
 * A PTZ gesture turns the device: the screen shows where it turns.
 */
public interface PtzControlListener {
    /** A mechanical PTZ turns: 0 down, 1 right, 2 up, 3 left (as MyDirection reports it). */
    void showDirectionArrow(int direction);

    /** An electronic PTZ moves the picture in one of eight directions. */
    void showDirectionArrow(ArrowView.Direction direction);
}
