package com.sydevia.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;
import android.util.Pair;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.cloud.CloudDirectory;
import com.lib.sdk.bean.AlarmInfoBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.bean.cloudmedia.CloudMediaDatesBean;
import com.lib.sdk.bean.doorlock.DoorLockBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.sydevia.activity.CloudPlayBackActivity;
import com.sydevia.devset.IDR.IDRCallback;
import com.sydevia.devset.doorlock.DoorLockRepository;
import com.sydevia.entity.AlarmInfoMapEntity;
import com.sydevia.utils.CacheConfigUtil;
import com.sydevia.xinterface.DeviceRefreshListener;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.device.idr.define.Define;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * The device list's data: reloads the account's list (5000), reads each device's online state
 * (5009) and motion alarm switch (5128, "Detect.MotionDetect"), deletes a device (5006), finds the
 * last day with cloud recordings (6202) and whether a device has door locks. The list screen
 * hears of it through OnUpdateUIListener (what: 0 rows changed, 1 states read, 2 refresh over,
 * 3 list changed) and DeviceRefreshListener.
 */
public class DeviceManager implements IFunSDKResult {

    public interface OnUpdateUIListener {
        void onUpdate(int what, int arg, Object obj);

        /** The arm/disarm states of the devices were read. */
        void UpdateDeviceAlarmState();
    }

    /** seq of the state requests: all devices, one device. */
    private static final int SEQ_ALL_STATES = 1;
    private static final int SEQ_ONE_STATE = 2;
    /** A doorbell's state once read again: not woken (it fell asleep). */
    private static final int IDR_NOT_WOKEN = 10003;

    public List<SDBDeviceInfo> mDeviceList;
    private final Activity mActivity;
    private int mUserId;
    private OnUpdateUIListener mOnUpdateUIListener;
    private DeviceRefreshListener mRefreshListener;
    /** State answers still awaited for the whole list. */
    private int mStatesPending;
    private boolean mRefreshing;
    /** Devices whose alarm config was asked for, by seq. */
    private final List<String> mAlarmRequests = new ArrayList<>();
    private String mCloudDevId;

    public DeviceManager(Activity activity) {
        mActivity = activity;
        mUserId = FunSDK.RegUser(this);
    }

    public void setOnUpdateUIListener(OnUpdateUIListener listener) {
        mOnUpdateUIListener = listener;
    }

    public void setDeviceListRefreshListener(DeviceRefreshListener listener) {
        mRefreshListener = listener;
    }

    /** Reads the online state of every listed device; the wait dialog closes when all are in. */
    public void initDevState() {
        mStatesPending = mDeviceList == null ? 0 : mDeviceList.size();
        if (mStatesPending == 0) {
            onStatesRead();
            return;
        }
        for (SDBDeviceInfo info : new ArrayList<>(mDeviceList)) {
            FunSDK.SysGetDevState(mUserId, G.ToString(info.st_0_Devmac), SEQ_ALL_STATES);
        }
    }

    /** Reads one device's online state again. */
    public void refreshState(String devSn) {
        FunSDK.SysGetDevState(mUserId, devSn, SEQ_ONE_STATE);
    }

    /**
     * Pull-to-refresh: reloads the list with the login in use (account or third-party sign-in:
     * the current user; LAN: the phone's own list), then the states. A hotspot login keeps the
     * list its login loaded: only the states are read.
     */
    public void refreshList() {
        mRefreshing = true;
        int type = DataCenter.Instance().getLoginSType(mActivity);
        if (type == 3) {
            initDevState();
        } else if (type == 2) {
            FunSDK.SysGetDevList(mUserId, "", "", 0);
        } else {
            FunSDK.SysGetDevList(mUserId, DataCenter.Instance().getCurrentLoginUser(),
                    DataCenter.Instance().getCurrentUserPassword(), 0);
        }
    }

    /** Deletes the device at position from the account; its row goes when the answer comes. */
    public void removeDev(int position) {
        if (mDeviceList == null || position < 0 || position >= mDeviceList.size()) {
            return;
        }
        LoadingDialog.getInstance(mActivity).show(FunSDK.TS("Waiting2"));
        FunSDK.SysDeleteDev(mUserId, G.ToString(mDeviceList.get(position).st_0_Devmac), "", "", position);
    }

    /** Whether motion alarm is switched on for the device at position, as last read. */
    public boolean getCurrentAlarmState(int position) {
        if (mDeviceList == null || position < 0 || position >= mDeviceList.size()) {
            return false;
        }
        AlarmInfoMapEntity entity = alarmEntity(G.ToString(mDeviceList.get(position).st_0_Devmac));
        return entity != null && entity.getAlarmInfo() != null && entity.getAlarmInfo().Enable;
    }

    /**
     * Whether the device has door locks: its SystemFunction tells if it supports them, then its
     * lock list gives the first lock's id. The callback gets (false, null) without support,
     * (true, id) with it (id null when no lock is paired).
     */
    public void checkSupportDoorlock(final String devId, final IDRCallback<Pair<Boolean, String>> callback) {
        final DoorLockRepository repository = DoorLockRepository.getInstance();
        repository.getSystemFunction(devId, new IDRCallback<SystemFunctionBean>() {
            @Override
            public void onSuccess(SystemFunctionBean bean) {
                if (bean == null || bean.OtherFunction == null || !bean.OtherFunction.SupportDoorLock) {
                    callback.onSuccess(new Pair<Boolean, String>(false, null));
                    return;
                }
                repository.getDoorLockInfo(devId, new IDRCallback<List<DoorLockBean>>() {
                    @Override
                    public void onSuccess(List<DoorLockBean> locks) {
                        String id = null;
                        if (locks != null) {
                            for (DoorLockBean lock : locks) {
                                if (lock.DoorLockID != null && !lock.DoorLockID.isEmpty()) {
                                    id = lock.DoorLockID;
                                    break;
                                }
                            }
                        }
                        callback.onSuccess(new Pair<>(true, id));
                    }

                    @Override
                    public void onFailed(Message message, MsgContent msgContent, String errorMessage) {
                        callback.onFailed(message, msgContent, errorMessage);
                    }
                });
            }

            @Override
            public void onFailed(Message message, MsgContent msgContent, String errorMessage) {
                callback.onFailed(message, msgContent, errorMessage);
            }
        });
    }

    /**
     * Finds the last day of this month (else of the month before) with cloud recordings of the
     * device and opens cloud playback on that day, at its last recording.
     */
    public void searchLastCloudVideo(String devId) {
        mCloudDevId = devId;
        searchCloudMonth(0);
    }

    private void searchCloudMonth(int monthOffset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, monthOffset);
        int[] time = {c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, 1, 0, 0, 0};
        CloudDirectory.SearchMediaByMoth(mUserId, mCloudDevId, 0, "Main", FunSDK.ToTimeType(time), monthOffset);
    }

    public void onDestroy() {
        FunSDK.UnRegUser(mUserId);
        mOnUpdateUIListener = null;
        mRefreshListener = null;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        switch (msg.what) {
            case 5000: // the list reloaded
                if (msg.arg1 < 0) {
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, false);
                    endRefresh();
                    break;
                }
                DataCenter.Instance().UpdateData(ex.pData);
                CacheConfigUtil.addTempDev(mActivity.getApplicationContext());
                mDeviceList = DataCenter.Instance().GetDevList();
                if (mRefreshListener != null) {
                    mRefreshListener.sortDeviceList();
                }
                mDeviceList = DataCenter.Instance().GetDevList();
                update(3);
                initDevState();
                break;
            case 5009: // a device's state
                onState(ex.str, msg.arg1 > 0);
                if (ex.seq == SEQ_ALL_STATES && --mStatesPending <= 0) {
                    onStatesRead();
                }
                break;
            case 5006: // a device deleted
                LoadingDialog.getInstance(mActivity).dismiss();
                if (msg.arg1 < 0) {
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, false);
                    break;
                }
                onDeleted(ex.str);
                break;
            case 5128: // a device's motion alarm config
                if (msg.arg1 >= 0 && "Detect.MotionDetect".equals(ex.str) && ex.pData != null
                        && ex.seq >= 0 && ex.seq < mAlarmRequests.size()) {
                    HandleConfigData<AlarmInfoBean> data = new HandleConfigData<>();
                    AlarmInfoMapEntity entity = alarmEntity(mAlarmRequests.get(ex.seq));
                    if (entity != null && data.getDataObj(G.ToString(ex.pData), AlarmInfoBean.class)) {
                        entity.setAlarmInfo(data.getObj());
                        if (mOnUpdateUIListener != null) {
                            mOnUpdateUIListener.UpdateDeviceAlarmState();
                        }
                    }
                }
                break;
            case 6202: // the days of a month with cloud recordings
                onCloudDays(msg, ex);
                break;
            default:
                break;
        }
        return 0;
    }

    private void onState(String devSn, boolean online) {
        if (devSn == null) {
            return;
        }
        for (SDBDeviceInfo info : DataCenter.Instance().GetDevList()) {
            if (devSn.equals(G.ToString(info.st_0_Devmac))) {
                info.isOnline = online;
                if (online && Define.isIDR(info.st_7_nType) && mRefreshListener != null) {
                    mRefreshListener.idrStateChange(devSn, IDR_NOT_WOKEN);
                }
            }
        }
        update(0);
    }

    /** All states are in: rows and push links are refreshed, then the online devices' alarm switches read. */
    private void onStatesRead() {
        LoadingDialog.getInstance(mActivity).dismiss();
        update(1);
        endRefresh();
        mAlarmRequests.clear();
        for (SDBDeviceInfo info : DataCenter.Instance().GetDevList()) {
            if (info.isOnline && !Define.isIDR(info.st_7_nType)) {
                mAlarmRequests.add(G.ToString(info.st_0_Devmac));
                FunSDK.DevGetConfigByJson(mUserId, G.ToString(info.st_0_Devmac), "Detect.MotionDetect",
                        1024, 0, 5000, mAlarmRequests.size() - 1);
            }
        }
    }

    private void onDeleted(String devSn) {
        List<SDBDeviceInfo> list = DataCenter.Instance().GetDevList();
        for (int i = 0; i < list.size(); i++) {
            SDBDeviceInfo info = list.get(i);
            if (G.ToString(info.st_0_Devmac).equals(devSn)) {
                list.remove(i);
                DataCenter.Instance().setDevList(list);
                Intent intent = new Intent("com.sydevia.update_device");
                intent.putExtra("device_sn", devSn);
                intent.putExtra("device_update_flag", 1);
                intent.putExtra("device_type", info.st_7_nType);
                mActivity.sendBroadcast(intent);
                break;
            }
        }
        Toast.makeText(mActivity, FunSDK.TS("Delete_S"), Toast.LENGTH_SHORT).show();
        update(3);
    }

    private void onCloudDays(Message msg, MsgContent ex) {
        if (msg.arg1 < 0) {
            ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, false);
            return;
        }
        String last = null;
        for (Map.Entry<Object, Boolean> day : new CloudMediaDatesBean().parseJson(ex.str).entrySet()) {
            String date = String.valueOf(day.getKey());
            if (Boolean.TRUE.equals(day.getValue()) && (last == null || date.compareTo(last) > 0)) {
                last = date;
            }
        }
        if (last == null) {
            if (ex.seq == 0) {
                searchCloudMonth(-1);
            } else {
                Toast.makeText(mActivity, FunSDK.TS("Video_Not_Found"), Toast.LENGTH_SHORT).show();
            }
            return;
        }
        String[] ymd = last.split("-");
        int devType = DataCenter.Instance().getDeviceType(mCloudDevId);
        Intent intent = new Intent(mActivity, CloudPlayBackActivity.class);
        intent.putExtra("year", Integer.parseInt(ymd[0]));
        intent.putExtra("month", Integer.parseInt(ymd[1]) - 1);
        intent.putExtra("day", Integer.parseInt(ymd[2]));
        intent.putExtra("devId", mCloudDevId);
        intent.putExtra("devType", devType);
        intent.putExtra("is_activity_destroy_sleep_dev", Define.isIDR(devType));
        mActivity.startActivity(intent);
    }

    private AlarmInfoMapEntity alarmEntity(String devSn) {
        for (AlarmInfoMapEntity entity : DataCenter.Instance().getAlarmInfoMapEntityList()) {
            if (devSn.equals(entity.getDevId())) {
                return entity;
            }
        }
        return null;
    }

    private void endRefresh() {
        if (mRefreshing) {
            mRefreshing = false;
            update(2);
            if (mRefreshListener != null) {
                mRefreshListener.onResetRefreshLayout(true);
            }
        }
    }

    private void update(int what) {
        if (mOnUpdateUIListener != null) {
            mOnUpdateUIListener.onUpdate(what, 0, null);
        }
    }
}
