package com.sydevia.xinterface;

/**
 * The player's surface was remade or given new fisheye parameters: the screen lays it out again.
 */
public interface OnUpdateSurfaceViewListener {
    void updateCallBack();
}
