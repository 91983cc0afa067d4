package com.sydevia.xinterface;

import com.lib.MsgContent;

/**
 * The first frames of a stream have been buffered and the picture is showing.
 */
public interface VideoBufferEndListener {
    void videoBufferEnd(MsgContent msgContent);
}
