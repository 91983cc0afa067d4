package com.sydevia.devset.preset.listener;

import android.content.Context;

import com.lib.sdk.bean.SensorDevCfgList;
import com.sydevia.devset.preset.model.bean.PresetBean;

import java.util.List;

/**
 * Groups the view and presenter interfaces of the screen that edits one preset: its name, the
 * sensor (or door lock) that turns the camera to it, and its deletion.
 */
public class PresetEditContract {

    public interface IPresetEditView {

        /**
         * Whether the screen still shows; results that come after it has gone are dropped.
         */
        boolean isActive();

        /**
         * The sensors (or door locks) that can be linked to the preset.
         */
        void onLoadSensors(List<SensorDevCfgList> sensors);

        /**
         * The preset is updated on the device (name, linked sensor).
         */
        void onUpdatePreset(PresetBean preset);

        /**
         * The preset is deleted on the device.
         */
        void onDeletedPreset(int presetId);

        /**
         * A load or an operation failed.
         */
        void onFailed();
    }

    public interface IPresetEditPresenter {

        /**
         * Loads the sensors (or door locks) of the device.
         */
        void loadSensorDev();

        /**
         * Deletes a preset on the device, unlinks the sensor that pointed at it and drops its
         * picture.
         */
        void removePreset(int presetId);

        /**
         * Saves a preset: its name when the device keeps names, then its linked sensor.
         */
        void updatePreset(PresetBean bean, boolean isSupportName);

        /**
         * The screen is shown again.
         */
        void onResume(Context context);

        /**
         * The screen is gone.
         */
        void onDestroy();
    }
}
