package com.sydevia.xinterface;

/**
 * A snapshot or recording saved by a player, and the result of deleting a media file.
 */
public interface OnMediaFileOperationListener {
    void onMediaSave(int type, String filePath, int arg);

    void onDeleteFile(boolean result);
}
