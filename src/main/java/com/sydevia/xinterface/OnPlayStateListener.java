package com.sydevia.xinterface;

/**
 * Play state changes of a player window.
 */
public interface OnPlayStateListener {
    void onState(int index, int state, int arg);
}
