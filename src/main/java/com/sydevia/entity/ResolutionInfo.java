package com.sydevia.entity;

import com.sydevia.model.DevEncodeSetModel;

/**
 * A device's resolution names ("D1", "720P", "1080P", ...) and their index in
 * DevEncodeSetModel's tables (s_res_str_0, s_fps, s_scale).
 */
public class ResolutionInfo {
    private ResolutionInfo() {
    }

    /** The index of a resolution name, -1 for one not in the table. */
    public static int GetIndex(String resolution) {
        if (resolution == null) {
            return -1;
        }
        for (int i = 0; i < DevEncodeSetModel.s_res_str_0.length; i++) {
            if (DevEncodeSetModel.s_res_str_0[i].trim().equals(resolution.trim())) {
                return i;
            }
        }
        return -1;
    }

    /** The resolution name of an index, as the device writes it; null outside the table. */
    public static String GetString(int index) {
        if (index < 0 || index >= DevEncodeSetModel.s_res_str_0.length) {
            return null;
        }
        return DevEncodeSetModel.s_res_str_0[index].trim();
    }
}
