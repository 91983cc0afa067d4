package com.sydevia.media.video;

import com.ui.media.PlayerAttribute;

/**
 * What a local-file player window plays: the path of the file on the phone.
 */
public class LocalVideoPlayerAttribute extends PlayerAttribute {
    public String filePath;
}
