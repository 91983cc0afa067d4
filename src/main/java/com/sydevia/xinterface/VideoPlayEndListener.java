package com.sydevia.xinterface;

/**
 * A record player reached the end of what it plays.
 */
public interface VideoPlayEndListener {
    void onPlayEnd();
}
