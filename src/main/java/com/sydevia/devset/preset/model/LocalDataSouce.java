/*
 * Saves the snapshot image path of each preset in a private SharedPreferences file for each device
 * and channel, keyed by preset id. Lookups drop entries whose file has gone. Delete and update
 * also remove the old image file from disk.
 */
package com.sydevia.devset.preset.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.sydevia.devset.preset.listener.PresetDataSource;
import com.sydevia.utils.FileUtils;

import java.io.File;

public class LocalDataSouce implements PresetDataSource {
    /*
     * Stores the image path of each preset, keyed by preset id.
     */
    private SharedPreferences presetImgSP;
    public final static String PRESET_IMG_SP_PREFIX = "PRESET_IMG_SP_PREFIX";

    public LocalDataSouce(Context context, String devId, int channelId)
    {
        init(context, devId, channelId);
    }

    @Override
    public void init(Context context, String devId, int channelId) {
        // File name is the prefix followed by devId and channelId, for example
        // PRESET_IMG_SP_PREFIX + "abc" + 0 gives "PRESET_IMG_SP_PREFIXabc0".
        presetImgSP = context.getSharedPreferences(PRESET_IMG_SP_PREFIX + devId + channelId,
                Context.MODE_PRIVATE);
    }

    @Override
    public boolean savePresetImg(int presetId, String imgPath) {
        // Preset ids below 1 and empty paths are rejected without writing anything.
        if(TextUtils.isEmpty(imgPath) || presetId < 1)
            return false;
        // commit writes synchronously, so a later read returns the new path.
        presetImgSP.edit().putString("" + presetId, imgPath).commit();
        return true;
    }

    @Override
    public String getPresetImg(int presetId) {
        if(presetId < 1)
            return null;
        String path = presetImgSP.getString(presetId + "", null);
        if(path != null)
        {
            File fsFile = new File(path);
            // A stored path whose file no longer exists is removed from the preferences, and the
            // method returns null.
            if(!fsFile.exists())
            {
                presetImgSP.edit().remove(presetId + "").commit();
                path = null;
            }
        }
        return path;
    }

    @Override
    public boolean deletePresetImg(int presetId) {
        // The path comes from getPresetImg, so it is null when nothing is stored or the file is
        // already gone. The entry is removed regardless, and the method always reports true.
        FileUtils.deleteFile(getPresetImg(presetId));
        presetImgSP.edit().remove(presetId + "").commit();
        return true;
    }

    @Override
    public boolean updatePresetImg(int presetId, String imgPath) {
        String deleteFile = getPresetImg(presetId);
        // The old file is deleted only when its path differs, so saving over the same path keeps
        // the new image.
        if(deleteFile != null && !deleteFile.equals(imgPath))
            FileUtils.deleteFile(deleteFile);
        return savePresetImg(presetId, imgPath);
    }
}
