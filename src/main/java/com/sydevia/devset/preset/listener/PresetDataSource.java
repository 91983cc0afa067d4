package com.sydevia.devset.preset.listener;

import android.content.Context;

/**
 * Where the picture of each preset is kept on the phone (the device keeps only the preset's id and
 * name): one store per device and channel, keyed by preset id.
 */
public interface PresetDataSource {

    /**
     * Opens the store of a device's channel.
     */
    void init(Context context, String devId, int channelId);

    /**
     * Keeps the picture path of a preset. False when nothing was kept.
     */
    boolean savePresetImg(int presetId, String imgPath);

    /**
     * The picture path of a preset, or null when there is none (or its file is gone).
     */
    String getPresetImg(int presetId);

    /**
     * Forgets a preset's picture and deletes its file.
     */
    boolean deletePresetImg(int presetId);

    /**
     * Replaces a preset's picture; the old file is deleted unless it is the same one.
     */
    boolean updatePresetImg(int presetId, String imgPath);
}
