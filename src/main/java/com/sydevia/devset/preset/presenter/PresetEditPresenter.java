/*
 * Lets the user edit one PTZ preset: delete it, rename it or change which sensor alarm points to
 * it, while keeping its local snapshot image in step. Each device command goes through
 * ConfigManager, and its reply comes back later in onSuccess or onFailed. Seq 0 there means a
 * loaded config and seq 2 a completed command. Replies chain further steps: a ClearPreset reply
 * may send SetConsSensorAlarm to unlink a sensor, and a SetPresetName reply relinks sensors. The
 * fields currentPresetId, updatePresetBean and currentType carry state from each request to its
 * reply, so a second operation started early overwrites them. Sensor steps need loadSensorDev to
 * have filled sensorAlarmBean first; until then they are skipped.
 */
package com.sydevia.devset.preset.presenter;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.lib.sdk.bean.AlarmInfoBean;
import com.lib.sdk.bean.ConsumerSensorAlarm;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.OPPTZControlBean;
import com.lib.sdk.bean.SensorDevCfgList;
import com.lib.sdk.bean.smartdevice.OPConsumerProCmdBean;
import com.sydevia.devset.preset.listener.PresetDataSource;
import com.sydevia.devset.preset.listener.PresetEditContract;
import com.sydevia.devset.preset.model.LocalDataSouce;
import com.sydevia.devset.preset.model.bean.PresetBean;
import com.sydevia.manager.ConfigManager;
import com.sydevia.xinterface.OnConfigViewListener;

import java.util.List;

public class PresetEditPresenter implements PresetEditContract.IPresetEditPresenter, OnConfigViewListener {

    PresetEditContract.IPresetEditView presetEditView;

    Context ctx;

    PresetDataSource dataSource;

    ConfigManager mConfigManager;

    /**
     * Preset targeted by the last remove or rename; the ClearPreset and SetConsSensorAlarm replies
     * read it back.
     */
    int currentPresetId;

    /**
     * Kept so the SetPresetName reply can go on to relink sensors and finally report this same
     * bean.
     */
    PresetBean updatePresetBean;

    /**
     * Stays null until the Consumer.SensorAlarm config loads; every sensor path checks it before
     * use.
     */
    ConsumerSensorAlarm sensorAlarmBean;

    public PresetEditPresenter(Context ctx, PresetEditContract.IPresetEditView presetEditView, String devId) {
        this.ctx = ctx;
        this.presetEditView = presetEditView;
        // Local store of preset snapshot images, addressed by preset id.
        dataSource = new LocalDataSouce(ctx, devId, 0);
        // Registered under the class's simple name, which is the same key onDestroy uses to
        // unregister.
        mConfigManager = ConfigManager.getInstance(ctx, getClass().getSimpleName(), devId, this);
    }


    @Override
    public void removePreset(int id) {
        OPPTZControlBean bean = new OPPTZControlBean();
        bean.Command = "ClearPreset";
        bean.Parameter.Channel = 0;
        // The chained assignment records the id so the asynchronous ClearPreset reply knows which
        // preset to finish deleting.
        bean.Parameter.Preset = currentPresetId = id;

        mConfigManager.sendCmd("ClearPreset", 1400, HandleConfigData.getSendData("OPPTZControl", "0x08", bean), null, true);
    }

    @Override
    public void updatePreset(PresetBean bean, boolean isSupportName) {
        updatePresetBean = bean;
        // With name support, sensor relinking waits for the SetPresetName reply; otherwise it runs
        // at once.
        if (isSupportName)
            updatePresetName(bean);
        else
            updatePresetLinkedSensor(bean);
        // The local image is updated right away, without waiting for any device reply, so it
        // changes even if a later command fails.
        updatePresetImg(bean);
    }

    private void updatePresetName(PresetBean bean) {
        OPPTZControlBean cmdBean = new OPPTZControlBean();
        cmdBean.Command = "SetPresetName";
        cmdBean.Parameter.Channel = 0;
        currentPresetId = bean.presetId;
        cmdBean.Parameter.Preset = bean.presetId;
        cmdBean.Parameter.PresetName = bean.name;

        mConfigManager.sendCmd("SetPresetName", 1400, HandleConfigData.getSendData("OPPTZControl", "0x08", cmdBean), null, true);
    }

    private void updatePresetImg(PresetBean bean) {
        dataSource.updatePresetImg(bean.presetId, bean.imgPath);
    }



    /**
     * Returns the index of the sensor whose DevID equals devId, or -1 for null, empty or no match.
     * Callers must first check that sensorAlarmBean and its list are non-null.
     */
    private int findSensorInList(@Nullable String devId) {
        if (TextUtils.isEmpty(devId))
            return -1;
        for (int index = 0; index < sensorAlarmBean.SensorDevCfgList.size(); index++) {
            if (devId.equals(sensorAlarmBean.SensorDevCfgList.get(index).DevID))
                return index;
        }
        return -1;
    }

    /**
     * Links the chosen sensor to the preset in PtzLink row 0 and unlinks every other sensor whose
     * row 0 points at this preset. Each change sends its own command, and the view hears of the
     * update from those replies. For example, with A linked to preset 3 and the bean asking for B,
     * B is linked and A is reset, so two commands go out and each successful reply calls
     * onUpdatePreset. If nothing changes, the view is told directly.
     */
    private void updatePresetLinkedSensor(PresetBean bean) {
        if (sensorAlarmBean == null || sensorAlarmBean.SensorDevCfgList == null)
            return;
        int index = findSensorInList(bean.linkedSensor);
        boolean hasModified = false;
        if (index != -1) {
            hasModified = true;
            linkWithSensor(index, bean.presetId);
        }
        for (int cursor = 0; cursor < sensorAlarmBean.SensorDevCfgList.size(); cursor++) {
            if (cursor == index)
                continue;
            Object[][] ptzLink = sensorAlarmBean.SensorDevCfgList.get(cursor).ConsSensorAlarm.EventHandler.PtzLink;
            // presetId is boxed to an Integer for equals, so only an Integer value of the same
            // number matches.
            if (ptzLink[0][0].equals("Preset") && ptzLink[0][1].equals(bean.presetId)) {
                hasModified = true;
                setPtzLink(cursor, 0, new Object[]{"None", 0}, TYPE_UPDATE);
            }
        }
        if (!hasModified)
            presetEditView.onUpdatePreset(bean);
    }

    @Override
    public void loadSensorDev() {
        // The loaded config arrives in onSuccess with seq 0, which caches it in sensorAlarmBean
        // and hands the sensor list to the view.
        mConfigManager.updateConfig("Consumer.SensorAlarm", -1, ConsumerSensorAlarm.class, true);
    }

    @Override
    public void onDestroy() {
        mConfigManager.removeListener(getClass().getSimpleName());
    }

    @Override
    public void onResume(Context context) {
        mConfigManager.setContext(context);
    }

    private void linkWithSensor(int index, int presetId) {
        setPtzLink(index, 0, new Object[]{"Preset", presetId}, TYPE_UPDATE);
    }

    /**
     * Tells the SetConsSensorAlarm reply whether to finish an update or a deletion.
     */
    static final int TYPE_UPDATE = 0, TYPE_DELETE = 1;

    int currentType;

    /**
     * Overwrites one PtzLink row of the cached sensor config, turns on the alarm and PTZ linkage,
     * and sends that sensor's whole alarm config under its DevID. The cache changes before the
     * device confirms. currentType is set before the null check, so it is recorded even when
     * nothing is sent.
     */
    void setPtzLink(int index, int position, Object[] ptzLinkLine, int type) {
        currentType = type;
        if (sensorAlarmBean == null)
            return;
        AlarmInfoBean alarmInfoBean = sensorAlarmBean.SensorDevCfgList.get(index).ConsSensorAlarm;
        alarmInfoBean.Enable = true;
        alarmInfoBean.EventHandler.PtzEnable = true;
        alarmInfoBean.EventHandler.PtzLink[position] = ptzLinkLine;
        OPConsumerProCmdBean bean = new OPConsumerProCmdBean();
        bean.Cmd = "SetConsSensorAlarm";
        bean.Arg1 = sensorAlarmBean.SensorDevCfgList.get(index).DevID;
        bean.ConsSensorAlarm = alarmInfoBean;
        mConfigManager.sendCmd("SetConsSensorAlarm", 2046, HandleConfigData.getSendData("OPConsumerProCmd", "0x08", bean), null, true);
    }

    @Override
    public void onFailed(String cmd, int timeout) {
        // Any failed command gives the same generic failure, and only while the view is still
        // active.
        if (!presetEditView.isActive())
            return;
        presetEditView.onFailed();
    }

    @Override
    public void onSuccess(String cmd, int seq) {
        dealwithOnSuccess(cmd, seq);
    }

    private void dealwithOnSuccess(String cmd, int seq) {
        // Replies that arrive after the view has gone inactive are dropped.
        if (!presetEditView.isActive())
            return;
        switch (seq) {
            case 0:
                //LOAD CONFIG SUCCESS
                switch (cmd) {
                    case "Consumer.SensorAlarm":
                        sensorAlarmBean = (ConsumerSensorAlarm) mConfigManager.getConfig("Consumer.SensorAlarm");
                        if (sensorAlarmBean == null || sensorAlarmBean.SensorDevCfgList == null)
                            return;
                        List<SensorDevCfgList> sensors = sensorAlarmBean.SensorDevCfgList;
                        presetEditView.onLoadSensors(sensors);
                        break;
                }
                break;
            case 2:
                //OPERATE SUCCESS
                switch (cmd) {
                    case "ClearPreset":
                        // Without sensor data, no link can need clearing, so the deletion
                        // completes now.
                        if (sensorAlarmBean == null || sensorAlarmBean.SensorDevCfgList == null) {
                            dataSource.deletePresetImg(currentPresetId);
                            presetEditView.onDeletedPreset(currentPresetId);
                            return;
                        }
                        // Only the first sensor linked to the preset is unlinked, and deletion is
                        // reported from its SetConsSensorAlarm reply through TYPE_DELETE.
                        for (int index = 0; index < sensorAlarmBean.SensorDevCfgList.size(); index++) {
                            Object[][] ptzLink = sensorAlarmBean.SensorDevCfgList.get(index).ConsSensorAlarm.EventHandler.PtzLink;
                            if (ptzLink[0][0].equals("Preset") && ptzLink[0][1].equals(currentPresetId)) {
                                setPtzLink(index, 0, new Object[]{"None", 0}, TYPE_DELETE);
                                return;
                            }
                        }
                        dataSource.deletePresetImg(currentPresetId);
                        presetEditView.onDeletedPreset(currentPresetId);
                        break;
                    case "SetPresetName":
                        // Without sensor data the rename is the whole update; otherwise relinking
                        // continues and reports the update itself.
                        if (sensorAlarmBean == null || sensorAlarmBean.SensorDevCfgList == null) {
                            presetEditView.onUpdatePreset(updatePresetBean);
                            return;
                        }
                        updatePresetLinkedSensor(updatePresetBean);
                        break;
                    case "SetConsSensorAlarm":
                        // currentType holds whatever the last setPtzLink call stored.
                        switch (currentType) {
                            case TYPE_UPDATE:
                                presetEditView.onUpdatePreset(updatePresetBean);
                                break;
                            case TYPE_DELETE:
                                dataSource.deletePresetImg(currentPresetId);
                                presetEditView.onDeletedPreset(currentPresetId);
                                break;
                        }
                        break;
                }
                break;
        }
    }
}
