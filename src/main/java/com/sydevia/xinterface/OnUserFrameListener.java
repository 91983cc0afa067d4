package com.sydevia.xinterface;

/**
 * A stream carried a private (fisheye) frame; frameType is the kind the SDK reported (3 hardware
 * fisheye, 4 software fisheye, 5 lens correction).
 */
public interface OnUserFrameListener {
    void onFrameCallBack(int frameType);
}
