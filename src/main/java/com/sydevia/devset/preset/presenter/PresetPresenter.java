/*
 * Drives the preset list of a live-view player. It loads presets from the device's Uart.PTZPreset
 * config, adds a preset at the current camera position with a captured snapshot, and moves the
 * camera to a chosen preset. Requests go through ConfigManager, and replies return in onSuccess
 * (seq 0 for a config load, 2 for a command) or in onFailed. Adding or moving needs video to be
 * playing. currentPresetId bridges SetPreset to its reply, and datas holds the filtered list shown
 * by the view.
 */
package com.sydevia.devset.preset.presenter;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.lib.FunSDK;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.OPPTZControlBean;
import com.mobile.main.MyApplication;
import com.ui.base.APP;
import com.sydevia.devset.preset.listener.PresetContract;
import com.sydevia.devset.preset.listener.PresetDataSource;
import com.sydevia.devset.preset.model.LocalDataSouce;
import com.sydevia.devset.preset.model.bean.ConfigGetPreset;
import com.sydevia.devset.preset.model.bean.PresetBean;
import com.sydevia.devset.tour.view.TourFragment;
import com.sydevia.manager.ConfigManager;
import com.sydevia.media.monitor.MonitorPlayer;
import com.sydevia.xinterface.OnConfigViewListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PresetPresenter implements PresetContract.IPresetPresenter, OnConfigViewListener {

    private Context mContext;
    private PresetContract.IPresetView presetView;
    private MonitorPlayer player;

    private ConfigManager mConfigManager;
    private PresetDataSource dataSource;

    /**
     * True until a load; loadPresets then rewrites it for each listed preset, so it ends up
     * reflecting only the last one. For example, if only the last preset has an empty name, it
     * becomes false.
     */
    private boolean supportSetName = true;

    public PresetPresenter(Context ctx, PresetContract.IPresetView presetView, MonitorPlayer player) {
        mContext = ctx;
        this.presetView = presetView;
        this.player = player;
        // Both the config listener and the image store are bound to the player's device id.
        mConfigManager = ConfigManager.getInstance(ctx, getClass().getSimpleName(), player.getDevId(), this);
        dataSource = new LocalDataSouce(ctx, player.getDevId(), 0);
    }

    @Override
    public void clearPreset() {
        mConfigManager.removeConfig("Uart.PTZPreset");
    }

    @Override
    public void initPreset() {
        // The config cache is shared by all devices: the list another device left is dropped.
        clearPreset();
        // The reply comes back as seq 0 and is turned into the view's list by loadPresets.
        mConfigManager.updateConfig("Uart.PTZPreset", 0, ConfigGetPreset.class, true);
    }

    @Override
    public boolean supportSetName() {
        return supportSetName;
    }

    @Override
    public void onDestroy() {
        mConfigManager.removeListener(getClass().getSimpleName());
    }

    @Override
    public void onResume(Context context) {
        mConfigManager.setContext(context);
    }

    private int currentPresetId;

    @Override
    public void addPreset(int presetId) {
        if (!presetView.isPlaying()) {
            APP.ShowToast(FunSDK.TS("video_not_play"));
            return;
        }
        OPPTZControlBean bean = new OPPTZControlBean();
        bean.Command = "SetPreset";
        bean.Parameter.Channel = 0;
        // The id is kept for the SetPreset reply, which builds the new list entry.
        bean.Parameter.Preset = currentPresetId = presetId;
        // The default name is the translated "preset" text followed by the id, such as the text
        // plus "5" for preset 5.
        bean.Parameter.PresetName = FunSDK.TS("preset") + presetId;

        mConfigManager.sendCmd("SetPreset", 1400, HandleConfigData.getSendData("OPPTZControl", "0x08", bean), null, true);
    }

    @Override
    public void editPreset(int presetId) {
        // Editing is delegated entirely to the view.
        presetView.onEditPreset(presetId);
    }

    @Override
    public void turnPreset(int id) {
        if (!presetView.isPlaying()) {
            APP.ShowToast(FunSDK.TS("video_not_play"));
            return;
        }
        OPPTZControlBean bean = new OPPTZControlBean();
        bean.Command = "GotoPreset";
        bean.Parameter.Channel = 0;
        bean.Parameter.Preset = id;

        mConfigManager.sendCmd("GotoPreset", 1400, HandleConfigData.getSendData("OPPTZControl", "0x08", bean), null, true);
    }

    /**
     * The same list object is cleared and refilled on each load and is the one passed to the view.
     */
    private List<PresetBean> datas = new ArrayList<>();

    private void loadPresets(ArrayList<ConfigGetPreset> allPresets) {
        datas.clear();
        // A missing config leaves the list empty.
        if (allPresets == null)
            return;
        for (int index = 0; index < allPresets.size(); index++) {
            // Tour presets are skipped, so list positions need not match preset ids.
            if (isTourFunctionNeeded(allPresets.get(index).Id))
                continue;
            PresetBean preset = new PresetBean();
            preset.presetId = allPresets.get(index).Id;
            preset.imgPath = dataSource.getPresetImg(allPresets.get(index).Id);
            if (!TextUtils.isEmpty(allPresets.get(index).PresetName)) {
                supportSetName = true;
                preset.name = allPresets.get(index).PresetName;
            } else {
                supportSetName = false;
                preset.name = FunSDK.TS("preset") + allPresets.get(index).Id;
            }
            datas.add(preset);
        }
    }

    // Presets reserved for the tour function are hidden from the list
    private boolean isTourFunctionNeeded(int presetId) {
        // Id 99 is always hidden, and so is any id in TourFragment.PRESETS.
        if (presetId == 99)
            return true;
        if (TourFragment.PRESETS == null || TourFragment.PRESETS.length == 0)
            return false;
        for (int pre : TourFragment.PRESETS) {
            if (pre == presetId)
                return true;
        }
        return false;
    }

    @Override
    public void onFailed(String cmd, int timeout) {
        if (!presetView.isActive())
            return;
        switch (cmd) {
            case "Uart.PTZPreset":
                // A failed preset load shows an empty list, while any other failure reports a
                // generic error.
                presetView.onLoadPreset(new ArrayList<>());
                break;
            default:
                presetView.onFailed(null);
        }
    }

    @Override
    public void onSuccess(String cmd, int seq) {
        dealwithOnSuccess(cmd, seq);
    }

    private void dealwithOnSuccess(String cmd, int seq) {
        if (!presetView.isActive())
            return;
        switch (seq) {
            case 2:
                //command operate successful
                switch (cmd) {
                    case "SetPreset":
                        PresetBean bean = new PresetBean();
                        bean.presetId = currentPresetId;
                        bean.name = FunSDK.TS("preset") + currentPresetId;
                        // Captures the current frame as the preset's snapshot; on a null path no
                        // image is attached. Waiting for the file blocks the calling thread for up
                        // to about two seconds.
                        String imgPath = player.capture(0, MyApplication.PATH_DEVICE_TEMP);
                        if (imgPath != null) {
                            bean.imgPath = imgPath;
                            waitImgCreated(new File(imgPath));
                        }
                        // The image path is saved only if the view accepts the new preset, and it
                        // may be null.
                        if (presetView.onAddedPreset(bean)) {
                            dataSource.savePresetImg(currentPresetId, imgPath);
                        } else {
                            presetView.onFailed(null);
                        }
                        break;
                    case "GotoPreset":
                        //ignore
                        break;
                }
                break;
            case 0:
                //load config successful
                switch (cmd) {
                    case "Uart.PTZPreset":
                        loadPresets((ArrayList<ConfigGetPreset>) mConfigManager.getConfig(cmd));
                        presetView.onLoadPreset(datas);
                        break;
                }
                break;
        }
    }

    // Polls until the captured image file exists, giving up after the timeout
    private void waitImgCreated(File file) {
        int count = 0;
        final int span = 200;
        final int timeout = 2000;
        // Sleeps 200 ms per round while the file is missing, stopping once count reaches 2000, so
        // at most 10 rounds. It returns either way, without telling whether the file appeared.
        while (!file.exists() && count < timeout) {
            count += span;
            SystemClock.sleep(span);
        }
    }

}
