/*
 * Edit presenter for door-lock devices: it loads door locks from the repository and reshapes them
 * into the consumer-sensor alarm structure, so the edit view can list them as sensors. Linking a
 * PTZ preset to a lock edits that lock's event handler and sends it to the device as a door-lock
 * command. Linking needs a successful load first, because it reads the stored sensorAlarmBean.
 */
package com.sydevia.devset.preset.presenter;

import android.content.Context;
import android.os.Message;

import androidx.annotation.Nullable;

import com.lib.MsgContent;
import com.lib.sdk.bean.AlarmInfoBean;
import com.lib.sdk.bean.ConsumerSensorAlarm;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.SensorDevCfgList;
import com.lib.sdk.bean.doorlock.DoorLockBean;
import com.lib.sdk.bean.smartdevice.OPConsumerProCmdBean;
import com.sydevia.devset.IDR.IDRCallback;
import com.sydevia.devset.doorlock.DoorLockRepository;
import com.sydevia.devset.preset.listener.PresetEditContract;

import java.util.ArrayList;
import java.util.List;

public class DoorlockPresenterAdapter extends PresetEditPresenter {
    private String devId;
    private DoorLockRepository repository;

    public DoorlockPresenterAdapter(Context context, PresetEditContract.IPresetEditView presetEditView, String devId) {
        super(context, presetEditView, devId);
        this.devId = devId;

        repository = DoorLockRepository.getInstance();
    }

    @Override
    public void loadSensorDev() {
        repository.getDoorLockInfo(devId, new IDRCallback<List<DoorLockBean>>() {
            @Override
            public void onSuccess(@Nullable List<DoorLockBean> doorLockBeans) {
                // Results that arrive after the view is gone are dropped. An empty or null list
                // also leaves sensorAlarmBean and the view unchanged.
                if(!presetEditView.isActive())
                    return;
                if(doorLockBeans == null || doorLockBeans.size() < 1)
                    return;
                sensorAlarmBean = dlb2csaAdapter(doorLockBeans);
                presetEditView.onLoadSensors(sensorAlarmBean.SensorDevCfgList);
            }

            @Override
            public void onFailed(@Nullable Message what, @Nullable MsgContent msg, @Nullable String message) {
                // Unlike onSuccess, failure is reported without checking that the view is still
                // active.
                presetEditView.onFailed();
            }
        });
    }

    @Override
    void setPtzLink(int index, int link, Object[] links, int currentType) {
        this.currentType = currentType;
        // Does nothing until loadSensorDev has succeeded. index must be within the loaded lock
        // list and link within the PtzLink array.
        if(sensorAlarmBean != null) {
            AlarmInfoBean bean = sensorAlarmBean.SensorDevCfgList.get(index).ConsSensorAlarm;
            bean.EventHandler.PtzEnable = true;
            // Sets PTZ linkage on and places the link entries in the chosen slot. The other slots
            // keep their values.
            bean.EventHandler.PtzLink[link] = links;
            OPConsumerProCmdBean op = new OPConsumerProCmdBean();
            op.Cmd = "SetConsSensorAlarm";
            // Arg1 identifies the target lock by its DoorLockID.
            op.Arg1 = sensorAlarmBean.SensorDevCfgList.get(index).DevID;
            op.ConsSensorAlarm = bean;

            // The payload is wrapped under the door-lock command name; the numeric id and flag are
            // passed as given.
            mConfigManager.sendCmd("SetConsSensorAlarm", 2046, HandleConfigData.getSendData("OPDoorLockProCmd", "0x08", op), null, true);
        }
    }

    private ConsumerSensorAlarm dlb2csaAdapter(List<DoorLockBean> doorLockBeanList)
    {
        ConsumerSensorAlarm csa = new ConsumerSensorAlarm();
        csa.CurMode = new ArrayList<>();
        csa.DefineName = new ArrayList<>();
        List<SensorDevCfgList> sensorDevCfgLists = new ArrayList<>();
        for(int i = 0; i < doorLockBeanList.size(); i++)
        {
            DoorLockBean bean = doorLockBeanList.get(i);
            SensorDevCfgList sensorDevCfgList = new SensorDevCfgList();
            sensorDevCfgList.DevName = bean.DoorLockName;
            sensorDevCfgList.DevID = bean.DoorLockID;
            sensorDevCfgList.DevType = bean.DevType;
            AlarmInfoBean alarmInfoBean = new AlarmInfoBean();
            alarmInfoBean.Enable = bean.Enable;
            // The handler is assigned by reference, so later edits in setPtzLink also change the
            // handler of the DoorLockBean it came from.
            alarmInfoBean.EventHandler = bean.EventHandler;
            sensorDevCfgList.ConsSensorAlarm = alarmInfoBean;
            sensorDevCfgLists.add(sensorDevCfgList);
        }
        csa.SensorDevCfgList = sensorDevCfgLists;
        return csa;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the repository after the base presenter has been torn down.
        repository.onDestroy();
    }
}
