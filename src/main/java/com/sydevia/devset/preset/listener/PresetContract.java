package com.sydevia.devset.preset.listener;

import android.content.Context;

import androidx.annotation.Nullable;

import com.sydevia.devset.preset.model.bean.PresetBean;

import java.util.List;

/**
 * Groups the view and presenter interfaces of the preset screen.
 */
public class PresetContract {

    /**
     * The view side. Presenter callbacks use isActive to drop results once the view is gone.
     */
    public interface IPresetView{

        /**
         * Is view has initialized.
         */
        boolean isActive();

        /**
         * msg may be null, so implementations need a fallback text.
         */
        void onFailed(@Nullable String msg);

        /**
         * load preset.
         */
        void onLoadPreset(List<PresetBean> channels);

        /**
         * add ret.
         */
        boolean onAddedPreset(PresetBean added);

        /**
         * update return.
         */
        boolean onUpdatePreset(PresetBean channel);

        /**
         * delete return.
         */
        boolean onDeletedPreset(int index);

        /**
         * edit a preset.
         */
        void onEditPreset(int presetId);

        /**
         * get the preset at index.
         */
        PresetBean getPreset(int index);


        /**
         * is in playBack state.
         */
        boolean isPlaying();


    }

    /**
     * The presenter side, driven by the view's lifecycle through onResume and onDestroy.
     */
    public interface IPresetPresenter{
        /**
         * init.
         */
        void initPreset();

        /**
         * add preset.
         */
        void addPreset(int presetId);

        /**
         * like delete.
         * clear.
         */
        void clearPreset();

        void editPreset(int presetId);

        void turnPreset(int presetId);

        /**
         * Lets the view decide whether to offer naming presets.
         */
        boolean supportSetName();

        /**
         * onResume.
         */
        void onResume(Context context);

        /**
         * has destroy.
         */
        void onDestroy();

    }
}
