/*
 * Holds the playback speed and the search helper on top of the shared player state; devId may be
 * null.
 */
package com.sydevia.media.playback;

import com.ui.media.PlayerAttribute;

/**
 * <p>录像播放状态</p>
 * 
 */
public class RecordPlayerAttribute<T extends SearchFile> extends PlayerAttribute {
    public int mSpeed;
    protected T mSearchFile;
    
    public RecordPlayerAttribute(T searchFile,String devId) {
        mSearchFile = searchFile;
        this.devId = devId;
    }
    
}
