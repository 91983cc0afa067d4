/*
 * Serializable preset record whose equality and hash depend only on presetId. List lookups such as
 * contains, indexOf and remove therefore match presets by id alone, whatever their name, image or
 * linked sensor.
 */
package com.sydevia.devset.preset.model.bean;

import androidx.annotation.Nullable;

import java.io.Serializable;

public class PresetBean implements Serializable {
    public int presetId;
    /**
     * Starts empty rather than null, meaning no sensor is linked.
     */
    public String linkedSensor = "";
    public String imgPath;
    public String name;

    @Override
    public boolean equals(@Nullable Object obj) {
        if(obj == this)
            return true;
        if(obj == null || getClass() != obj.getClass())
            return false;
        PresetBean presetBean = (PresetBean)obj;
        return this.presetId == presetBean.presetId;
    }

    @Override
    public int hashCode() {
        return presetId;
    }
}
