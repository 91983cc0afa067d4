/*
 * Drives the motion-detection alarm settings screen for the current device. It reads the
 * Detect.MotionDetect config, the NetWork.PMS push settings and the SystemFunction set through
 * FunSDK, shows them in one inflated settings view, and writes each user change straight back.
 * Requests are asynchronous and replies land in OnFunSDKResult, whose branches send the next
 * request, so initData starts a chain that ends in getConfig filling the controls. When
 * SystemFunction reports a door lock, a second callback, doorlockFunSDKResult, handles the lock
 * commands, loads the mode menu and detection list, and polls each sensor's link state. The alarm
 * bean is shared through DataCenter, and the single parser mConfigData is reused by every reply.
 */
package com.sydevia.devset;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.AlarmInfoBean;
import com.lib.sdk.bean.AlarmModeMenuBean;
import com.lib.sdk.bean.ConsumerSensorAlarm;
import com.lib.sdk.bean.GetAllDevListBean;
import com.lib.sdk.bean.GetAllModeListBean;
import com.lib.sdk.bean.GetModeConfigBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.NetworkPmsBean;
import com.lib.sdk.bean.SensorDevCfgList;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.SysDevAbilityInfoBean;
import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.bean.SystemInfoBean;
import com.lib.sdk.bean.doorlock.DoorLockBean;
import com.lib.sdk.bean.doorlock.OPDoorLockProCmd;
import com.lib.sdk.bean.smartdevice.OPConsumerProCmdBean;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.mobile.utils.TimeUtils;
import com.ui.base.APP;
import com.ui.controls.ListSelectItem;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.R;
import com.sydevia.activity.AddAlarmDetectionActivity;
import com.sydevia.adapter.AlarmModeMenuAdapter;
import com.sydevia.adapter.DetectionListAdapter;
import com.sydevia.adapter.DevsetMainLVAdapter;
import com.sydevia.data.eventbusbean.DoorlockUpdate;
import com.sydevia.devset.doorlock.DoorlockAdapter;
import com.sydevia.devset.doorlock.message.DoorLockMsgPreActivity;
import com.sydevia.devset.preset.view.PresetActivity;
import com.sydevia.devset.preset.view.PresetPreActivity;
import com.sydevia.dialog.AlarmBellDlg;
import com.sydevia.dialog.AlarmGuideDialog;
import com.sydevia.dialog.AlarmIntervalDlg;
import com.sydevia.dialog.AlarmPeriodDlg;
import com.sydevia.dialog.AlarmTypeDlg;
import com.sydevia.dialog.ModifyNameDlg;
import com.sydevia.entity.AlarmInfoMapEntity;
import com.sydevia.entity.AuthorizesEntity;
import com.sydevia.entity.TimeItem;
import com.sydevia.entity.UserInfoEntity;
import com.sydevia.manager.AlarmRingManager;
import com.sydevia.manager.PwdErrorManager;
import com.sydevia.manager.XMPushManager;
import com.sydevia.sensor.SensorCommon;
import com.sydevia.service.AlarmPushService;
import com.sydevia.utils.LogUtil;
import com.sydevia.widget.CheckBoxSelectItem;
import com.sydevia.widget.MyListView;
import com.sydevia.widget.SpinnerSelectItem;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements the interval, type, checkbox-row and spinner-row listener interfaces, so each dialog
 * or row reports back here. Clicks on views given this activity as their listener are handled by
 * view id in OnClicked. onSendMsg restarts the whole load through initData.
 */
public class DevDyncAlarmActivity extends BaseActivity
        implements PwdErrorManager.OnRepeatSendMsgListener, AlarmTypeDlg.OnSetTypeLs, AlarmIntervalDlg.OnSetIntervalLs, CheckBoxSelectItem.OnCheckedChangeListener, SpinnerSelectItem.OnItemSelectedListener{
    /**
     * Created on the first switch-on of the WeChat alarm while the no-reminder preference is
     * unset, and kept for later switch-ons.
     */
    private AlarmGuideDialog guideDialog;
    /**
     * Set only when SystemFunction reports both ConsumerRemote and SensorAlarmCenter and no door
     * lock. In the code shown, it only makes configPresetClick use preset type 0.
     */
    public boolean isSmart = false;
    /**
     * Gates every command in getDetectionData. While this is false, no sensor, mode or lock
     * request is sent at all, so the mode menu and detection list stay empty.
     */
    public boolean isDoorLock = false;//是否是门锁

    /**
     * Request code matched in onActivityResult for the ringtone picker, next to the alarm-time and
     * add-detection codes.
     */
    private static final int REQUEST_CODE_PICK_RINGTONE = 1;
    private static final int REQUEST_CODE_SETTING_ALARM_TIME = 5; //修改报警时间

    private LinearLayout mLlMessageUploadInterface;
    private LinearLayout mAlarmOpenInterfaceGone;

    private SystemFunctionBean sysFunctionBean;
    /**
     * One parser shared by all replies: getDataObj parses into it and getObj returns that last
     * result. Each read must therefore directly follow its own parse. It also builds the outgoing
     * JSON through getSendData.
     */
    private HandleConfigData<Object> mConfigData;
    /**
     * Holds the new custom mode name between the ChangeModeName request and its reply, which
     * copies it into menu entry 2 and the title.
     */
    private String customModeName;

    private ListSelectItem mListPreset;
    private ListSelectItem mListInterval;         //间隔
    private ListSelectItem mListType;             //类型
    private ListSelectItem mListPeriod;           //时间
    private ListSelectItem mListBell;              //铃声
    private CheckBox mCbOpen;                      //打开

    /**
     * Row holding the master switch. It is hidden for door locks, whose video-motion toggle is row
     * 0 of the lock list instead.
     */
    private RelativeLayout mAlarmOpenRl;

    private SpinnerSelectItem mListSensitivity;

    /**
     * Motion sensitivity spinner with labels high, middle, low paired with 6, 3, 1.
     * SpinnerIsTouched decides when a selection is actually written to the device.
     */
    private Spinner mSpinnerSensitivity;

    /**
     * Suspicious-detection sensitivity spinner, filled in getConfig with the labels in
     * SensitivityLevel and the values 3, 2, 1.
     */
    private Spinner mSuspiciousLevel;

    private SpinnerSelectItem mSuspiciousTime;

    /**
     * Suspicious duration spinner, filled in getConfig with six steps from 10 to 120 seconds.
     */
    private Spinner mSuspiciousTimeSpinner;

    private TextView mTitle;
    private ImageView titleBack, titleArrow;
    private RelativeLayout titleParent;
    private ListView menuListView, detectionDevLl;
    private AlarmModeMenuAdapter menuAdapter;
    /**
     * Three menu entries in mode order: index n holds mode code n+1, so mode "002" is menuData
     * index 1.
     */
    private List<AlarmModeMenuBean> menuData = new ArrayList<>();


    private AlarmIntervalDlg mDlgInterval;
    private AlarmTypeDlg mDlgType;
    private AlarmPeriodDlg mDlgPeriod;
    private AlarmBellDlg mDlgBell;

    /**
     * Re-read from DataCenter.Instance().mAlarmInfoBean before each write. Edits made here
     * therefore change the shared bean that other code reads from DataCenter.
     */
    private AlarmInfoBean mAlarmInfo;
    /**
     * Push settings parsed from the NetWork.PMS reply. It stays null until that reply arrives, and
     * the null checks below leave the interval and suspicious controls untouched until then.
     */
    private NetworkPmsBean mPmsInfo;

    private MyListView myListView;
    private ListSelectItem mListAlarmDection;
    /**
     * Checked means push is off for this device: getConfig and onCheckedChanged both store
     * device_push_<id> as the inverse of the check.
     */
    private CheckBoxSelectItem mMessageNoticeSwitch;//消息通知

    /**
     * Mirrors EventHandler.MessageEnable of the alarm bean and shows the upload options block only
     * while checked.
     */
    private CheckBoxSelectItem mMessageUpload;

    /**
     * Wraps the single inflated settings view. notifyDataSetChanged on it redraws the whole screen
     * after each reply.
     */
    private DevsetMainLVAdapter mainAdapter;

    private CheckBoxSelectItem mWeChatAlarm;//微信报警

    private CheckBoxSelectItem mSuspiciousSwitch;//可疑探测开关

    private SpinnerSelectItem mSuspiciousSensitivity;//可疑灵敏度
    private XMPushManager mXMPushManager;

    /**************************************消费语言数据**************************************************/
    private OPConsumerProCmdBean mCmdInfo;
    /**
     * Detection rows for the sensor list. After GetModeConfig, row 0 is a locally built
     * Video_Motion entry, and ex.seq values from replies are used as indexes into this list.
     */
    private List<GetAllDevListBean> mDevListInfo = new ArrayList<>();

    private DetectionListAdapter detectionAdapter;
    private Dialog renameDlg, smartTipsDlg;
    private EditText renameEd;
    /**
     * Row index the shared rename dialog acts on. It is set on every open because the dialog and
     * its OK listener are built only once.
     */
    private int curPos;
    /**
     * Action the receiver registered in MyOnCreate listens for; each such broadcast runs
     * refreshSensor.
     */
    public final static String ACTION_SENSOR_BROADCAST = "SensorBroadcast";
    private SensorBroadcast sensorBroadcast;

    private String[] durationArray;//时长
    /**
     * Current mode code, "001" until a GetModeConfig reply replaces it. It selects the title from
     * menuData.
     */
    private String curMode = "001";
    /**
     * Filled by the GetAllModeList reply. initDefaultMenuData reads index 2 for the custom mode's
     * name, so at least three entries are needed.
     */
    private List<GetAllModeListBean> mModeList = new ArrayList<>();
    /**
     * Built in checkWXAlarmNotifySupport and read when the ability reply arrives, so that reply
     * assumes the query was sent from there.
     */
    private SysDevAbilityInfoBean mSysDevAbilityInfo;
    public final static String WX_ALARM_NOTIFY_SUPPORT = "weixin.alarmnotify"; // 是否支持微信推送功能的能力集

    /**
     * Labels for the suspicious sensitivity spinner, paired in getConfig with the values 3, 2, 1.
     */
    private String[] SensitivityLevel = new String[]{FunSDK.TS("level_high"), FunSDK.TS("level_middle"), FunSDK.TS("level_low")};
    /**
     * Set on touch-down of the motion sensitivity spinner and cleared after a send. This keeps the
     * setSelection calls in getConfig from writing the config back.
     */
    private boolean SpinnerIsTouched = false;
    /**
     * Cleared when an add-detection result reloads the lock data itself, and set again in
     * onResume. onRestart reloads the door-lock data only while it is true.
     */
    private boolean needReInitDetection = true;
    /**
     * Used as the request code when starting AddAlarmDetectionActivity and matched again in
     * onActivityResult.
     */
    public static final int ADD_DEV_RESULT_CODE = 255;
    private static final String TAG = "zyy--------";
    //门锁
    private DoorlockAdapter doorlockAdapter;
    /**
     * Zero until the first lock command registers doorlockFunSDKResult through FunSDK.GetId.
     * onDestroy unregisters it only when it is non-zero.
     */
    private int doorlockUserId;
    /**
     * Shared by lock renames and sensor renames. The ChangeDevName reply copies it into the row at
     * ex.seq, so it holds only the most recently requested name.
     */
    private String newDevName;// 修改的新名字
    /**
     * Lock list rows. Index 0 is a local Video_Motion row with DevType 0 that stands for motion
     * detection; the rest come from GetAllDevList.
     */
    private List<DoorLockBean> doorLockBeans = new ArrayList<>();

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.devset_alarm_mode);
        // Views must exist before initData, because replies to its requests write straight into
        // them.
        initView();
        initData();
        sensorBroadcast = new SensorBroadcast();
        // Registered as not exported, so broadcasts sent by other apps do not reach it; onDestroy
        // unregisters it.
        registerReceiver(sensorBroadcast, new IntentFilter(ACTION_SENSOR_BROADCAST), Context.RECEIVER_NOT_EXPORTED);
    }

    private void initView() {
        titleParent = findViewById(R.id.devset_alarm_title);
        mTitle = findViewById(R.id.title);
        titleBack = findViewById(R.id.left_iv);
        titleArrow = findViewById(R.id.iv_arrow);

        myListView = (MyListView) findViewById(R.id.devset_my_list_view);
        menuListView = findViewById(R.id.mode_menu_lv);

        // The settings rows come from a separate layout, inflated against myListView and later
        // wrapped by DevsetMainLVAdapter as the list's content. Every lookup below searches this
        // view, not the activity layout.
        View view = LayoutInflater.from(this).inflate(R.layout.devset_alarm_mode_item, myListView, false);
        InitItemLaguage((ViewGroup) view);

        mCbOpen = (CheckBox) view.findViewById(R.id.alarm_open);
        // Stays disabled until getConfig has a loaded alarm bean for a device that is not a door
        // lock.
        mCbOpen.setEnabled(false);

        mAlarmOpenRl = view.findViewById(R.id.alarm_open_rl);

        mAlarmOpenInterfaceGone = view.findViewById(R.id.alarm_open_interface_gone);
        mLlMessageUploadInterface = view.findViewById(R.id.llMessageUploadInterface);

        //消息通知
        mMessageNoticeSwitch = view.findViewById(R.id.not_message);
        //消息上传
        mMessageUpload = view.findViewById(R.id.message_upload);

        mListInterval = (ListSelectItem) view.findViewById(R.id.alarm_interval);
        mListType = (ListSelectItem) view.findViewById(R.id.alarm_type);
        mListPeriod = (ListSelectItem) view.findViewById(R.id.alarm_time);
        mListBell = (ListSelectItem) view.findViewById(R.id.alarm_mess_ring);
        mListAlarmDection = (ListSelectItem) view.findViewById(R.id.alarm_detection_dev);
        mListPreset = view.findViewById(R.id.alarm_preset);
        mListSensitivity = view.findViewById(R.id.alarm_sensitivity);

        mSpinnerSensitivity = mListSensitivity.getSpinner();

        // The int array runs parallel to the labels. The selection is later read back with
        // GetIntValue into the bean's Level.
        InitSpinnerText(mSpinnerSensitivity, new String[]{FunSDK.TS("level_high"), FunSDK.TS("level_middle"), FunSDK.TS("level_low")},
                new int[]{6, 3, 1});

        mDlgInterval = new AlarmIntervalDlg(this);
        mDlgType = new AlarmTypeDlg(this);
        mDlgPeriod = new AlarmPeriodDlg(this);

        detectionDevLl = (ListView) view.findViewById(R.id.detection_dev_ll);
        mWeChatAlarm = view.findViewById(R.id.weChat_alarm_switch);
        mSuspiciousSwitch = view.findViewById(R.id.suspicious_detection_switch);
        mSuspiciousSwitch.setOnCheckedChangeListener(this);
        mSuspiciousTime = view.findViewById(R.id.suspicious_detection_time);

        mSuspiciousTimeSpinner = mSuspiciousTime.getSpinner();

        mSuspiciousSensitivity = view.findViewById(R.id.suspicious_detection_sensitivity);

        mSuspiciousLevel = mSuspiciousSensitivity.getSpinner();

        // Runs after all the rows and dialogs above exist, because it attaches listeners to each
        // of them.
        initListener();

        // Also creates mDlgBell, which the bell row click in OnClicked shows.
        setRingTongShow();

        mainAdapter = new DevsetMainLVAdapter(view);
        // Pull refresh starts disabled. initDetectionLv enables it once detection rows exist, and
        // refreshLs only ends the animation.
        myListView.setPullRefreshEnable(false);
        myListView.setPullLoadEnable(false);
        myListView.setXListViewListener(refreshLs);

        myListView.setAdapter(mainAdapter);
    }

    // 根据是否是门锁显示
    private void initViewByDevType() {
        // The preset row is shown for every device. Only door locks also fetch the lock list and
        // the mode list; both requests go out together and their replies arrive on
        // doorlockFunSDKResult.
        mListPreset.setVisibility(View.VISIBLE);
        if (isDoorLock) {
            APP.ShowWait();
            getDetectionData("GetAllDevList", "");
            getDetectionData("GetAllModeList", "");
            detectionDevLl.setVisibility(View.VISIBLE);
            mListAlarmDection.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 刷新传感器-门窗磁状态
     */
    protected void refreshSensor() {
        if (mDevListInfo == null) {
            return;
        }
        GetAllDevListBean devInfo;
        for (int i = 0; i < mDevListInfo.size(); i++) {
            devInfo = mDevListInfo.get(i);
            // Rows with DevType 105 are not polled. Every other row sends GetLinkState with its
            // index as seq, so the reply can mark that row; for example, rows [motion, 105,
            // sensor] send two requests, with seq 0 and seq 2.
            if (devInfo.DevType != 105) {
                APP.ShowWait();
                getDetectionData("GetLinkState", GetCurDevId(), devInfo.DevID, i);
            }
        }
    }

    /**
     * Short form: Arg2 is empty and seq is 0. It is used where the reply needs no row index.
     */
    private void getDetectionData(String cmd, String arg1) {
        getDetectionData(cmd, arg1, "", 0);
    }

    /**
     * Passes a row index as seq. FunSDK returns it in ex.seq, and the reply handlers use it as a
     * list index.
     */
    private void getDetectionData(String cmd, String arg, int position) {
        getDetectionData(cmd, arg, "", position);
    }

    /**
     * Wraps cmd and both arguments in an OPDoorLockProCmd and sends it through DevCmdGeneral,
     * command 2046 with a 5000 timeout. Nothing is sent unless isDoorLock is true.
     */
    private void getDetectionData(String cmd, String Arg1, String Arg2, int seq) {
        if (isDoorLock) {
            // GetId reuses or registers an id bound to doorlockFunSDKResult. Replies to these
            // requests are delivered there; it hands the mode replies on to OnFunSDKResult. onDestroy releases the id when
            // it is non-zero.
            doorlockUserId = FunSDK.GetId(doorlockUserId, doorlockFunSDKResult);
            OPDoorLockProCmd opDoorLockProCmd = new OPDoorLockProCmd();
            opDoorLockProCmd.Cmd = cmd;
            opDoorLockProCmd.Arg1 = Arg1;
            opDoorLockProCmd.Arg2 = Arg2;
            FunSDK.DevCmdGeneral(doorlockUserId, GetCurDevId(), 2046, cmd, 0, 5000,
                    HandleConfigData.getSendData("OPDoorLockProCmd", "0x01", opDoorLockProCmd).getBytes(), -1, seq);
        }
    }

    private void initDetectionLv() {
        // Needs at least one row. The GetModeConfig reply always inserts the Video_Motion row
        // first, so the list is never empty when called from there.
        if (null == mDevListInfo || mDevListInfo.isEmpty()) return;
        if (myListView != null)
            myListView.setPullRefreshEnable(true);
        // Moves each DevType 105 row after index 0 to the front. For example, [motion, A, B(105)]
        // becomes [B, motion, A] when i reaches 2. The remove and insert keep the size unchanged,
        // so the loop bound stays valid.
        for (int i = 0; i < mDevListInfo.size(); i++) {
            if (i != 0 && mDevListInfo.get(i).DevType == 105) {
                GetAllDevListBean bean = mDevListInfo.get(i);
                mDevListInfo.remove(i);
                mDevListInfo.add(0, bean);
            }
        }
        // A new adapter over the same list object, so later edits to mDevListInfo appear after
        // updateDetectionLv.
        detectionAdapter = new DetectionListAdapter(this, mDevListInfo);
        detectionDevLl.setAdapter(detectionAdapter);
        // The inner list sits inside myListView, so its height is set to the sum of its rows
        // rather than left to scroll on its own.
        setListViewHeightBasedOnChildren(detectionDevLl);
        mainAdapter.notifyDataSetChanged();
        myListView.requestLayout();
        myListView.invalidate();
    }

    private void change433DevDetect(int userId, int seq, boolean enable) {
        // Changes only the Enable flag of the shared alarm bean and sends the whole bean. It uses
        // the activity's own id, so the reply goes to OnFunSDKResult. There, seq (the lock-list
        // row) comes back as ex.seq to refresh that row.
        LoadingDialog.getInstance(DevDyncAlarmActivity.this).show();
        mAlarmInfo = DataCenter.Instance().mAlarmInfoBean;
        mAlarmInfo.Enable = enable;
        FunSDK.DevSetConfigByJson(userId, GetCurDevId(), "Detect.MotionDetect",
                mConfigData.getSendData(getFullName("Detect.MotionDetect"), mAlarmInfo), 0, 5000, seq);
    }

    /**
     * Pull-to-refresh only stops the animation; sensor data is reloaded by SensorBroadcast, by
     * onRestart or by mode changes, not here.
     */
    MyListView.IXListViewListener refreshLs = new MyListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            myListView.stopRefresh();
        }

        @Override
        public void onLoadMore() {

        }
    };

    /**
     * Receives every reply to requests sent with doorlockUserId. Only 5131 replies are acted on;
     * any other what value just closes the wait indicator and returns 0.
     */
    private IFunSDKResult doorlockFunSDKResult = new IFunSDKResult() {
        @Override
        public int OnFunSDKResult(Message msg, MsgContent ex) {
            APP.DismissWait();
            LogUtil.d("ccy", "门锁，msg.what = " + msg.what + ";ex.str = " + ex.str + ";msg.arg1 = " + msg.arg1 + ";ex.pdata = " + (ex.pData == null ? "null" : G.ToString(ex.pData)));
            if (msg.what == 5131) {
                //错误处理
                if (msg.arg1 < 0) {
                    if (myListView != null && myListView.isRefresh()) {
                        myListView.stopRefresh();
                    }
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, false, DevDyncAlarmActivity.this);
                    if ("SetConsSensorAlarm".equals(ex.str)) {
                        // 设备未接受修改，重新获取列表以恢复设备上的状态
                        getDetectionData("GetAllDevList", "");
                    }
                    return 0;
                }
                switch (ex.str) {
                    case "GetAllDevList": {
                        // If parsing fails, the list keeps only the Video_Motion row and an update
                        // flagged true is posted.
                        if (mConfigData.getDataObj(G.ToString(ex.pData), DoorLockBean.class)) {
                            List<DoorLockBean> infos = (List<DoorLockBean>) mConfigData.getObj();
                            // An empty DoorLockID in the first entry is dropped before display,
                            // after an update flagged true is posted.
                            if (TextUtils.isEmpty(infos.get(0).DoorLockID)) {
                                EventBus.getDefault().post(new DoorlockUpdate(GetCurDevId(),true));
                                infos.remove(0);
                            }
                            doorLockBeans.clear();
                            DoorLockBean lockBean = new DoorLockBean();
                            lockBean.DoorLockName = FunSDK.TS("Video_Motion");
                            lockBean.DevType = 0;
                            // Motion row status: 1 only when the alarm bean is loaded and both
                            // Enable and MessageEnable are on, else 0. For example, Enable on with
                            // MessageEnable off gives LockStatus 0 and Enable false.
                            lockBean.LockStatus = (null == mAlarmInfo || !mAlarmInfo.EventHandler.MessageEnable || !mAlarmInfo.Enable) ? 0 : 1;
                            lockBean.Enable = (null != mAlarmInfo && mAlarmInfo.EventHandler.MessageEnable && mAlarmInfo.Enable);
                            doorLockBeans.add(0, lockBean);
                            doorLockBeans.addAll(1, infos);
                            // A new adapter is built on every list reply with doorlockListener for
                            // row actions. It replaces whatever adapter the detection list had,
                            // including the sensor list adapter.
                            doorlockAdapter = new DoorlockAdapter(doorLockBeans);
                            doorlockAdapter.setOnDetectionListener(doorlockListener);
                            detectionDevLl.setAdapter(doorlockAdapter);
                            updateDetectionLv();
                            if (doorLockBeans.size() >= 1) {
                                EventBus.getDefault().post(new DoorlockUpdate(GetCurDevId(),false));
                            }
                        } else {
                            doorLockBeans.clear();
                            DoorLockBean lockBean = new DoorLockBean();
                            lockBean.DoorLockName = FunSDK.TS("Video_Motion");
                            lockBean.DevType = 0;
                            lockBean.LockStatus = (null == mAlarmInfo || !mAlarmInfo.EventHandler.MessageEnable || !mAlarmInfo.Enable) ? 0 : 1;
                            lockBean.Enable = (null != mAlarmInfo && mAlarmInfo.EventHandler.MessageEnable && mAlarmInfo.Enable);
                            doorLockBeans.add(0, lockBean);
                            doorlockAdapter = new DoorlockAdapter(doorLockBeans);
                            doorlockAdapter.setOnDetectionListener(doorlockListener);
                            detectionDevLl.setAdapter(doorlockAdapter);
                            updateDetectionLv();
                            EventBus.getDefault().post(new DoorlockUpdate(GetCurDevId(),true));
                        }
                        break;
                    }
                    // ex.seq is the row index sent with DeleteDev, so the row is removed only
                    // after the device confirms.
                    case "DeleteDev": {
                        doorLockBeans.remove(ex.seq);
                        updateDetectionLv();
                        EventBus.getDefault().post(new DoorlockUpdate(GetCurDevId(),true));
                        break;
                    }
                    // Applies newDevName to the row at ex.seq only after the device accepts the
                    // rename.
                    case "ChangeDevName": {
                        doorLockBeans.get(ex.seq).DoorLockName = newDevName;
                        updateDetectionLv();
                        break;
                    }
                    case "SetConsSensorAlarm": {
                        // Enable was already flipped locally in onStatusClick, so a success only
                        // redraws the list.
                        updateDetectionLv();
                        break;
                    }
                    case "GetModeConfig":
                        // The mode config sets the title (its sensor rows are still built and polled, then
                        // replaced here); the lock rows, with their actions, stay the list.
                        DevDyncAlarmActivity.this.OnFunSDKResult(msg, ex);
                        detectionDevLl.setAdapter(doorlockAdapter);
                        updateDetectionLv();
                        break;
                    // Mode and sensor replies are handed to the main handler, which dispatches on
                    // ex.str. Its return value is passed back unchanged.
                    case "GetAllModeList": case "ChangeMode": case "ChangeModeName": case "GetLinkState": case "InquiryStatus":
                        return DevDyncAlarmActivity.this.OnFunSDKResult(msg, ex);
                }
            }
            return 0;
        }
    };

    /**
     * Row actions for the lock list. Row 0 (DevType 0) is the motion row: it has no details page
     * or rename, and its status click toggles motion detection instead.
     */
    private DetectionListAdapter.OnDetectionListener doorlockListener = new DetectionListAdapter.OnDetectionListener() {
        @Override
        public void onClick(View view, int pos) {
            // Opens the message page of the lock in that row, passing its DoorLockID and the
            // device type from DataCenter.
            if (null != doorLockBeans && doorLockBeans.get(pos).DevType != 0) {
                DoorLockMsgPreActivity.actionStart(DevDyncAlarmActivity.this, GetCurDevId(), doorLockBeans.get(pos).DoorLockID, DataCenter.Instance().mDevType, false);
            }
        }

        @Override
        public void onLongClick(View view, int pos) {
            if (null != doorLockBeans && doorLockBeans.get(pos).DevType != 0) {
                ModifyNameDlg dlg = new ModifyNameDlg(DevDyncAlarmActivity.this, doorLockBeans.get(pos).DoorLockName);
                dlg.setHitText(doorLockBeans.get(pos).DoorLockName);
                dlg.setDevNameListener(new ModifyNameDlg.OnSetDevNameListener() {
                    @Override
                    public void onSetDevName(String devName) {
                        APP.ShowWait();
                        // newDevName is set before sending so that the ChangeDevName reply can
                        // apply it to the row at pos.
                        newDevName = StringUtils.getWholeText(devName + "", 31);
                        getDetectionData("ChangeDevName", doorLockBeans.get(pos).DoorLockID, newDevName, pos);
                        dlg.dismiss();
                    }
                });
                dlg.show();
            }
        }

        @Override
        public void onDelete(View view, int pos) {
            APP.ShowWait();
            // The row is removed only when the DeleteDev reply arrives, using pos as seq.
            getDetectionData("DeleteDev", doorLockBeans.get(pos).DoorLockID, pos);
        }

        @Override
        public void onStatusClick(View view, int position, int status) {
            // The motion row sends Detect.MotionDetect with the inverse of its Enable. The row
            // position returns as ex.seq in the write reply.
            if (null != doorLockBeans && doorLockBeans.get(position).DevType == 0) {
                change433DevDetect(GetId(), position, !doorLockBeans.get(position).Enable);
                return;
            }
            APP.ShowWait();
            OPDoorLockProCmd opDoorLockProCmd = new OPDoorLockProCmd();
            opDoorLockProCmd.Cmd = "SetConsSensorAlarm";
            opDoorLockProCmd.Arg1 = doorLockBeans.get(position).DoorLockID;
            //修改状态
            doorLockBeans.get(position).Enable = !(doorLockBeans.get(position).Enable);
            AlarmInfoBean alarmInfo = new AlarmInfoBean();
            alarmInfo.Enable = doorLockBeans.get(position).Enable;
            alarmInfo.EventHandler = doorLockBeans.get(position).EventHandler;
            opDoorLockProCmd.ConsSensorAlarm = alarmInfo;
            // Sent here rather than through getDetectionData because it also carries
            // ConsSensorAlarm. The position returns as ex.seq.
            FunSDK.DevCmdGeneral(doorlockUserId, GetCurDevId(), 2046, "SetConsSensorAlarm", -1, 5000,
                    HandleConfigData.getSendData("OPDoorLockProCmd", "0x08", opDoorLockProCmd).getBytes(), -1, position);
        }

        @Override
        public void onRelationStatusClick(View view, int position, int status, int relationType) {

        }
    };

    /**
     * The dialog is built on the first call and reused; curPos is set every time so that OK
     * renames the row last opened. The rename goes through getDetectionData, so its reply arrives
     * on doorlockFunSDKResult like the other lock commands.
     */
    protected void openRenameDlg(int value) {
        curPos = value;
        if (renameDlg == null) {
            renameDlg = new Dialog(this, R.style.SimpleDialog);
            View root = LayoutInflater.from(this).inflate(R.layout.detection_rename_dlg, null);
            renameDlg.setContentView(root);

            InitItemLaguage(GetRootLayout(root));


            ImageView close = (ImageView) root.findViewById(R.id.close);
            renameEd = (EditText) root.findViewById(R.id.rename_ed);
            TextView ok = (TextView) root.findViewById(R.id.ok);

            // 点击关闭
            close.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    renameDlg.dismiss();
                }
            });

            // 点击确认
            ok.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    APP.ShowWait();
                    newDevName = StringUtils.getWholeText(renameEd.getText().toString(), 31);
                    getDetectionData("ChangeDevName", mDevListInfo.get(curPos).DevID, newDevName, curPos);
                    renameDlg.dismiss();
                }
            });
        }
        // Refills the edit box from the row each time the dialog opens, so an earlier unsaved edit
        // does not carry over.
        renameEd.setText(mDevListInfo.get(value).DevName + "");
        renameDlg.show();
    }

    /**
     * Redraws whichever detection adapters exist and refits the inner list height from the adapter
     * currently set. For door locks both adapters can exist at once.
     */
    private void updateDetectionLv() {
        if (detectionAdapter != null) {
            detectionAdapter.notifyDataSetChanged();
            setListViewHeightBasedOnChildren(detectionDevLl);
        }
        if (doorlockAdapter != null) {
            doorlockAdapter.notifyDataSetChanged();
            setListViewHeightBasedOnChildren(detectionDevLl);
        }
        mainAdapter.notifyDataSetChanged();
    }

    /**
     * Sums the measured height of every row, each created fresh with getView and measured without
     * limits, plus the dividers between rows. For example, 3 rows of 120 px with a 2 px divider
     * give 360 + 4 = 364 px.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
        listView.invalidate();
        listView.requestLayout();
        listView.forceLayout();
    }

    private void initMenu() {
        // Called from the GetAllModeList reply, so mModeList is filled before initDefaultMenuData
        // reads it. The title click goes to OnClicked, and the arrow forwards its tap to the
        // title.
        mTitle.setOnClickListener(this);
        titleArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTitle.performClick();
            }
        });
        initDefaultMenuData();
        menuAdapter = new AlarmModeMenuAdapter(this, menuData);
        menuListView.setAdapter(menuAdapter);

        // Deferred with post so the adapter receives the list view from the view's message queue;
        // the menu then starts closed.
        menuListView.post(new Runnable() {
            @Override
            public void run() {
                menuAdapter.setListView(menuListView);
                openOrCloseMenu(false);
            }
        });
        menuAdapter.setOnMenuClickListener(new AlarmModeMenuAdapter.OnMenuClickListener() {
            @Override
            public void onClick(View view, int position) {

                APP.ShowWait();
                // Menu position p maps to mode code "00"+(p+1), so position 2 sends "003". The
                // ChangeMode reply then requests GetModeConfig, which sets the title.
                getDetectionData("ChangeMode", "00" + (position + 1));

                openOrCloseMenu(false);
            }

            @Override
            public void onNameChanged(String newName, int position) {
                APP.ShowWait();
                customModeName = StringUtils.getWholeText(newName, 31);
                // Only the custom mode, code "003", can be renamed. Its reply updates menu entry 2
                // and the title from customModeName.
                getDetectionData("ChangeModeName", "003", customModeName, 0);
            }
        });
    }

    /**
     * Does nothing until both the arrow and the menu adapter exist. The arrow points up while the
     * menu is open.
     */
    private void openOrCloseMenu(Boolean isOpen) {
        if (titleArrow != null && menuAdapter != null) {
            if (isOpen) {
                titleArrow.setImageResource(R.drawable.ic_up_arrow);
                menuAdapter.openMenu();
            } else {
                titleArrow.setImageResource(R.drawable.ic_down_arrow);
                menuAdapter.closeMenu();
            }
        }
    }

    private void initDefaultMenuData() {
        menuData.clear();
        AlarmModeMenuBean atHomeBean = new AlarmModeMenuBean(R.drawable.ic_at_home, FunSDK.TS("mode_at_home"),
                FunSDK.TS("mode_default_tips1"));
        AlarmModeMenuBean watchHomeBean = new AlarmModeMenuBean(R.drawable.ic_housekeeping, FunSDK.TS("mode_watch_home"),
                FunSDK.TS("mode_default_tips1"));

        //从mModelist里面获取自定义模式的名字
        String customName = mModeList.get(2).DefineName;
        if (customName.equals("自定义")) {
            customName = FunSDK.TS("mode_customize");
        }
        AlarmModeMenuBean customBean = new AlarmModeMenuBean(R.drawable.ic_customize, customName,
                FunSDK.TS("mode_default_tips2"));
        menuData.add(atHomeBean);
        menuData.add(watchHomeBean);
        menuData.add(customBean);
    }

    private void initListener() {
        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Checkbox taps go to OnClicked, which saves the config; the row switches below report to
        // onCheckedChanged instead.
        mCbOpen.setOnClickListener(this);

        mMessageNoticeSwitch.setOnCheckedChangeListener(this);

        mMessageUpload.setOnCheckedChangeListener(this);

        mListInterval.setOnClickListener(this);
        mListType.setOnClickListener(this);
        mListPeriod.setOnClickListener(this);
        mListBell.setOnClickListener(this);
        mListAlarmDection.setOnClickListener(this);
        mListPreset.setOnClickListener(this);
        // The right-hand image forwards its tap to the row's own click handler.
        mListAlarmDection.setOnRightClick(new ListSelectItem.OnRightImageClickListener() {
            @Override
            public void onClick(ListSelectItem item, View v) {
                mListAlarmDection.performClick();
            }
        });
        mDlgType.setTypeLs(this);
        mDlgInterval.setIntervalLs(this);


        mWeChatAlarm.setOnCheckedChangeListener(this);

        // Uses a separate listener rather than the row's callback, and sends only when armed by
        // SpinnerIsTouched.
        mSpinnerSensitivity.setOnItemSelectedListener(onSensitivitySelected);
        mSpinnerSensitivity.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only touch-down arms the flag. Returning false lets the spinner still open its
                // dropdown.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    SpinnerIsTouched = true;
                }
                return false;
            }
        });

        // These two rows report to onItemSelected, which ignores selections not made by the user.
        mSuspiciousSensitivity.setOnItemSelectedListener(this);
        mSuspiciousTime.setOnItemSelectedListener(this);

    }

    @Override
    public void onDestroy() {
        // Dismisses any dialogs that are still showing before the activity is torn down.
        if (mDlgInterval != null)
            mDlgInterval.dismiss();
        if (mDlgType != null)
            mDlgType.dismiss();
        if (mDlgPeriod != null)
            mDlgPeriod.dismiss();
        if (mDlgBell != null)
            mDlgBell.dismiss();
        if (sensorBroadcast != null)
            unregisterReceiver(sensorBroadcast);
        // Releases the lock-callback id that getDetectionData registered.
        if (0 != doorlockUserId) {
            FunSDK.UnRegUser(doorlockUserId);
        }
        super.onDestroy();
    }

    private void initData() {
        // Starts the load chain: the Detect.MotionDetect reply requests SystemFunction and
        // NetWork.PMS, and the NetWork.PMS reply runs getConfig. onSendMsg repeats this whole
        // chain.
        APP.ShowWait(FunSDK.TS("Waiting2"));
        mXMPushManager = new XMPushManager(this, this);
        mConfigData = new HandleConfigData<>();

        FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "Detect.MotionDetect", 1024, 0, 5000, 0);

        // The login type decides how the WeChat check starts. Types 6 and 7 fetch user info with
        // the stored WeChat credentials and type 1 with the normal ones; that reply requests
        // SystemInfo only for a WeChat-bound account. Type 5 requests SystemInfo directly, and any
        // other type skips the check.
        int sType = DataCenter.Instance().getLoginSType(this);
        switch (sType) {
            case 6:
            case 7: {
                //微信登陆
                String user_name = SPUtil.getInstance(this).getSettingParam("user_username_wechat", "");
                String user_password = SPUtil.getInstance(this).getSettingParam("user_password_wechat", "");
                FunSDK.SysGetUerInfo(GetId(), user_name, user_password, 0);
                break;
            }
            case 1: {
                //普通登陆
                String user = SPUtil.getInstance(this).getSettingParam("user_username", "");
                String psw = SPUtil.getInstance(this).getSettingParam("user_password", "");
                FunSDK.SysGetUerInfo(GetId(), user, psw, 0);

                break;
            }
            case 5: {
                //获取设备系统信息
                FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "SystemInfo", 8192, -1, 5000, 0);
                break;
            }
        }
        // The bell row is shown only for push type 1.
        if (DataCenter.Instance().getPushType() == 1) {
            mListBell.setVisibility(View.VISIBLE);
        } else {
            mListBell.setVisibility(View.GONE);
        }
    }

    private void checkWXAlarmNotifySupport(SystemInfoBean mSystemInfo) {
        String strKey = WX_ALARM_NOTIFY_SUPPORT;
        // Builds the ability query for the WeChat alarm key from the device's SystemInfo. Reply
        // case 5073 parses it into this object and shows the switch when the key is supported.
        mSysDevAbilityInfo = new SysDevAbilityInfoBean(mSystemInfo, GetCurDevId(), DataCenter.Instance().mDevType);
        // 服务器获取能力集
        FunSDK.SysGetDevAbilitySetFromServer(GetId(), mSysDevAbilityInfo.getSendJson(this, strKey), 0);
    }

    /***
     * 微信报警开关查询
     */
    private void getWeChatAlarmSate() {
        // Makes the row visible before the state query. The reply sets the check: error -604600
        // unchecks it, success checks it, and other errors are shown.
        mWeChatAlarm.setVisibility(View.VISIBLE);
        FunSDK.SysWXAlarmStateCheck(GetId(), GetCurDevId(), 0);
    }

    private void getConfig() {

        // Fills the controls from the shared alarm bean and mPmsInfo, and runs after each
        // NetWork.PMS reply. Its setChecked and setSelection calls are kept from writing back by
        // the byUser and SpinnerIsTouched guards.
        mAlarmInfo = DataCenter.Instance().mAlarmInfoBean;
        // Defaults to true. When it is on, the device is linked for push and the notice switch is
        // left unchecked, because a checked switch means muted.
        boolean isOpen = SPUtil.getInstance(DevDyncAlarmActivity.this).getSettingParam("device_push_" + GetCurDevId(), true);
        Log.d(TAG, "open  : " + isOpen);
        if (isOpen) {
            // Links or unlinks on every load, so the push registration follows the stored
            // preference.
            mXMPushManager.linkAlarm(GetCurDevId(), G.ToString(DataCenter.Instance().GetDBDeviceInfo(GetCurDevId()).st_1_Devname), 0);
            //总开关
            mMessageNoticeSwitch.setChecked(!isOpen);
            Log.d(TAG, "LinkDev  ");
        } else {
            mXMPushManager.unLinkAlarm(GetCurDevId(), 0);
            mMessageNoticeSwitch.setChecked(!isOpen);

            Log.d(TAG, "UnlinkDev  ");
        }

        if (mAlarmInfo != null) {
            // Door locks hide the master switch and the upload toggle and always show the detailed
            // options; their motion toggle lives in the lock list.
            if (isDoorLock) {
                //单独处理
                mMessageUpload.setVisibility(View.GONE);
                mAlarmOpenRl.setVisibility(View.GONE);
                mAlarmOpenInterfaceGone.setVisibility(View.VISIBLE);
            } else {
                mCbOpen.setEnabled(true);
                mAlarmOpenRl.setVisibility(View.VISIBLE);

                mCbOpen.setChecked(mAlarmInfo.Enable);
                if (mCbOpen.isChecked()) {
                    mAlarmOpenInterfaceGone.setVisibility(View.VISIBLE);
                } else {
                    mAlarmOpenInterfaceGone.setVisibility(View.GONE);
                }

                Log.d(TAG, "mAlarmInfo.Enable : " + mAlarmInfo.Enable);

                mMessageUpload.setChecked(mAlarmInfo.EventHandler.MessageEnable);
                if (mMessageUpload.isChecked()) {
                    mLlMessageUploadInterface.setVisibility(View.VISIBLE);
                } else {
                    mLlMessageUploadInterface.setVisibility(View.GONE);
                }

            }
            Log.d(TAG, "mAlarmInfo.EventHandler.MessageEnable : " + mAlarmInfo.EventHandler.MessageEnable);

            // Builds the type summary. For example, snapshots and recording on with no voice gives
            // the two labels with a trailing comma, which is then cut.
            StringBuilder sb = new StringBuilder();
            if (mAlarmInfo.EventHandler.SnapEnable) {
                sb.append(FunSDK.TS("type_img"));
                sb.append(",");
            }
            if (mAlarmInfo.EventHandler.RecordEnable) {
                sb.append(FunSDK.TS("type_video"));
                sb.append(",");
            }

            // The beep label is added only when the device ability value is positive and voice is
            // enabled in the bean.
            if (FunSDK.GetDevAbility(GetCurDevId(), "OtherFunction/SupportAlarmVoiceTips") > 0) {
                if (mAlarmInfo.EventHandler.VoiceEnable) {
                    sb.append(FunSDK.TS("Beep"));
                }
            }
            String mTypeText = sb.toString();

            if (mTypeText.endsWith(",")) {
                mTypeText = mTypeText.substring(0, mTypeText.length() - 1);
            }
            mListType.setRightText(mTypeText);

            // Points the cached entry for this device at the bean just loaded; only the first
            // entry with a matching device id is updated.
            if (DataCenter.Instance().getAlarmInfoMapEntityList() != null) {
                for (AlarmInfoMapEntity mapEntity : DataCenter.Instance().getAlarmInfoMapEntityList()) {
                    if (GetCurDevId().equals(mapEntity.getDevId())) {
                        mapEntity.setAlarmInfo(mAlarmInfo);
                        break;
                    }
                }
            }


            // Maps Level to the spinner order high, middle, low: up to 2 selects low, 3 to 4
            // middle, 5 to 6 high. For example, Level 5 selects index 0, while a Level above 6
            // leaves the selection unchanged.
            if (mAlarmInfo.Level <= 2) {
                mSpinnerSensitivity.setSelection(2);
            } else if (mAlarmInfo.Level <= 4) {
                mSpinnerSensitivity.setSelection(1);
            } else if (mAlarmInfo.Level <= 6) {
                mSpinnerSensitivity.setSelection(0);
            }

        }

        if (mPmsInfo != null) {
            // An interval of 0 or less hides the row. Values below 30 are raised to 30 inside
            // mPmsInfo itself, so a later configPMS write sends the raised value; for example, 15
            // is displayed and stored as 30.
            if (mPmsInfo.PushInterval <= 0) {
                mListInterval.setVisibility(View.GONE);
            } else {
                mListInterval.setVisibility(View.VISIBLE);

                if (mPmsInfo.PushInterval < 30)
                    mPmsInfo.PushInterval = 30;
                mListInterval.setRightText(TimeUtils.formatTimes(mPmsInfo.PushInterval));
            }
        }

        // Suspicious controls appear only when the device reports this ability and the PMS reply
        // includes a SuspiciousDetection block.
        if (FunSDK.GetDevAbility(GetCurDevId(), "OtherFunction/SupportSuspiciousDetection") > 0) {
            durationArray = new String[]{"10s", "20s", "30s", "60s", "90s", "120s"};
            InitSpinnerText(mSuspiciousTimeSpinner, durationArray, new int[]{10, 20, 30, 60, 90, 120});
            int[] Level = new int[]{3, 2, 1};
            InitSpinnerText(mSuspiciousLevel, SensitivityLevel, Level);
            if (mPmsInfo != null && null != mPmsInfo.getSuspiciousDetection()) {
                mSuspiciousSwitch.setVisibility(View.VISIBLE);
                mSuspiciousSwitch.setChecked(mPmsInfo.getSuspiciousDetection().getEnable());
                // The time and sensitivity rows are only shown here while the switch is on; hiding
                // them happens in onCheckedChanged.
                if (mSuspiciousSwitch.isChecked()) {
                    mSuspiciousTime.setVisibility(View.VISIBLE);
                    mSuspiciousSensitivity.setVisibility(View.VISIBLE);
                }
                int suspiciousTime = mPmsInfo.getSuspiciousDetection().getSuspiciousTime();
                // Each stored duration selects the first step not below it. For example, 25
                // selects 30s at index 2, and a value above 120 leaves the selection unchanged.
                if (suspiciousTime <= 10) {
                    mSuspiciousTimeSpinner.setSelection(0);
                } else if (suspiciousTime <= 20) {
                    mSuspiciousTimeSpinner.setSelection(1);
                } else if (suspiciousTime <= 30) {
                    mSuspiciousTimeSpinner.setSelection(2);
                } else if (suspiciousTime <= 60) {
                    mSuspiciousTimeSpinner.setSelection(3);
                } else if (suspiciousTime <= 90) {
                    mSuspiciousTimeSpinner.setSelection(4);
                } else if (suspiciousTime <= 120) {
                    mSuspiciousTimeSpinner.setSelection(5);
                }
                int suspiciousSensitivity = mPmsInfo.getSuspiciousDetection().getSuspiciousSensitivity();
                // A stored 3 selects high, 2 selects middle, and any other value selects low.
                if (suspiciousSensitivity == 3) {
                    mSuspiciousLevel.setSelection(0);
                } else if (suspiciousSensitivity == 2) {
                    mSuspiciousLevel.setSelection(1);
                } else {
                    mSuspiciousLevel.setSelection(2);
                }

            }
        }

        if (null != mainAdapter) {
            mainAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 改变只有开关触发的时候才保存
     */
    private void saveConfig() {
        // Sends the whole shared bean with Enable taken from the checkbox and seq -1. Its reply
        // updates the cached map entry and shows a toast but skips the door-lock row refresh.
        mAlarmInfo = DataCenter.Instance().mAlarmInfoBean;
        if (mAlarmInfo != null) {

            mAlarmInfo.Enable = mCbOpen.isChecked();
            Log.d(TAG, " mAlarmInfo.Enable :" + mAlarmInfo.Enable + "    mCbOpen.isChecked()  " + mCbOpen.isChecked());
            FunSDK.DevSetConfigByJson(GetId(), GetCurDevId(), "Detect.MotionDetect",
                    mConfigData.getSendData(getFullName("Detect.MotionDetect"), mAlarmInfo), 0, 5000, -1);
            //附属设备
            if (DataCenter.Instance().supportSensorAlarm) {
                if (DataCenter.Instance().sensorAlarmInfo != null && DataCenter.Instance().sensorAlarmInfo.SensorDevCfgList != null) {
                    for (int i = 0; i < DataCenter.Instance().sensorAlarmInfo.SensorDevCfgList.size(); i++) {
                        SensorDevCfgList devInfo = DataCenter.Instance().sensorAlarmInfo.SensorDevCfgList.get(i);
                        devInfo.ConsSensorAlarm.Enable = mAlarmInfo.Enable;
                        devInfo.ConsSensorAlarm.EventHandler.MessageEnable = mAlarmInfo.EventHandler.MessageEnable;

                        OPConsumerProCmdBean cmdInfo = new OPConsumerProCmdBean();
                        cmdInfo.Cmd = "SetConsSensorAlarm";
                        cmdInfo.Arg1 = devInfo.DevID;
                        cmdInfo.ConsSensorAlarm = devInfo.ConsSensorAlarm;
                        FunSDK.DevCmdGeneral(GetId(), GetCurDevId(), 2046, "SetConsSensorAlarm", -1, 5000,
                                HandleConfigData.getSendData("OPConsumerProCmd", "0x08", cmdInfo).getBytes(), -1, 0);
                    }
                }
            }
        }
        mainAdapter.notifyDataSetChanged();
    }

    public void setRingTongShow() {
        // Flag 1 is the system default, 2 buzz, 3 alarm, and 4 a picked ringtone whose title is in
        // ring_title. Any other value, including the unset default 0, resets the prefs to flag 1.
        int flag = SPUtil.getInstance(this).getSettingParam("ring_selcet_flag", 0);
        if (flag == 1) {
            mListBell.setRightText(FunSDK.TS("ring_sys_default"));
        } else if (flag == 2) {
            mListBell.setRightText(FunSDK.TS("ring_buzz"));
        } else if (flag == 3) {
            mListBell.setRightText(FunSDK.TS("ring_alarm"));
        } else if (flag == 4) {
            String tRingDefaul = SPUtil.getInstance(this).getSettingParam("ring_title", "");
            mListBell.setRightText(tRingDefaul);
        } else {
            mListBell.setRightText(FunSDK.TS("ring_sys_default"));
            SPUtil.getInstance(this).setSettingParam("RingTongUri", null);
            SPUtil.getInstance(this).setSettingParam("ring_selcet_flag", 1);
            SPUtil.getInstance(this).setSettingParam("ring_title", FunSDK.TS("ring_sys_default"));
        }
        // A new bell dialog is created on every call, replacing the previous one.
        mDlgBell = new AlarmBellDlg(this);
    }

    @Override
    public void OnClicked(int id) {
        // While the mode menu is open, any click only closes it, so the row actions below need a
        // second tap.
        if (null != menuAdapter) {
            if (!menuAdapter.isClosed) {
                openOrCloseMenu(false);
                return;
            }
        }
        switch (id) {
            case R.id.title:
                // The early return above already handles an open menu, so reaching this case means
                // the menu is closed and it is opened.
                if (menuAdapter.isClosed) {
                    openOrCloseMenu(true);
                } else {
                    openOrCloseMenu(false);
                }
                break;
            case R.id.alarm_open: {
                // The checkbox has already toggled when the click arrives, so the options block
                // follows its new state before saving.
                if (mCbOpen.isChecked()) {
                    mAlarmOpenInterfaceGone.setVisibility(View.VISIBLE);
                } else {
                    mAlarmOpenInterfaceGone.setVisibility(View.GONE);
                }
                saveConfig();
                break;
            }
            case R.id.alarm_detection_dev: {
                // The row count includes the motion row, so two rows means one lock is already
                // present.
                if (null != doorlockAdapter && doorlockAdapter.getCount() >= 2) {  // 列表首项为移动侦测，仅允许再添加一个门锁
                    Toast.makeText(this, FunSDK.TS("Only_Add_One_DoorLock"), Toast.LENGTH_LONG).show();
                    return;
                }
                Intent intent = new Intent(DevDyncAlarmActivity.this, AddAlarmDetectionActivity.class);
                // Passes type 1 for door locks and 0 otherwise. The result returns through
                // onActivityResult under ADD_DEV_RESULT_CODE.
                intent.putExtra("type", (isDoorLock) ? 1 : 0);
                startActivityForResult(intent, ADD_DEV_RESULT_CODE);
                break;
            }

            case R.id.alarm_preset:
                configPresetClick();
                break;
            case R.id.alarm_interval: {
                mDlgInterval.isSave = false;
                mDlgInterval.show();
                break;
            }
            case R.id.alarm_type: {
                mDlgType.show();
                break;
            }
            case R.id.alarm_time: {
                mDlgPeriod.isSave = false;

                mDlgPeriod.show();


                break;
            }
            case R.id.alarm_mess_ring: {
                mDlgBell.show();
                break;
            }
        }
    }

    private void openWeChatAlarm() {
        // Called directly once the no-reminder preference is set, and from both buttons of the
        // guide dialog.
        LoadingDialog.getInstance(DevDyncAlarmActivity.this).show();
        FunSDK.SysOpenWXAlarmListen(GetId(), GetCurDevId(), 0);
    }

    public void configPresetClick() {
        // Door lock wins over smart when both are set, and other devices do nothing. The
        // first-time preference picks the intro page over the preset page and is not changed here.
        int type = -1;
        if (isSmart) type = 0;
        if (isDoorLock) type = 1;
        if (type >= 0) {
            if (SPUtil.getInstance(this).getSettingParam("first_time_open_preset", true)) {
                PresetPreActivity.actionStart(this, type);
            } else {
                PresetActivity.actionStart(this, type);
            }
        }
    }

    private void openSmartTipsDlg() {
        // Built on first use and reused; the OK button only dismisses it.
        if (smartTipsDlg == null) {
            smartTipsDlg = new Dialog(this, R.style.SimpleDialog);
            View root = LayoutInflater.from(this).inflate(R.layout.smart_tips_dlg, null);
            smartTipsDlg.setContentView(root);
            BaseActivity.InitItemLaguage(GetRootLayout(root));
            TextView okBtn = (TextView) root.findViewById(R.id.ok_btn);
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    smartTipsDlg.dismiss();
                }
            });
        }
        smartTipsDlg.show();
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // Main reply handler for requests sent with GetId(), and for mode and sensor replies
        // handed on from the lock callback. It dispatches on msg.what and then ex.str, and every
        // path without an early return ends by redrawing mainAdapter.
        switch (msg.what) {
            case 5131: {
                APP.DismissWait();
                //错误处理
                if (msg.arg1 < 0) {
                    if (myListView != null && myListView.isRefresh()) {
                        myListView.stopRefresh();
                    }
                    // Only a NetWork.PMS failure passes true to ShowError; other failures in this
                    // case pass false.
                    if ("NetWork.PMS".equals(ex.str)) {
                        ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, true, this);
                    } else {
                        ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, false, this);
                    }
                    return 0;
                }
                if ("NetWork.PMS".equals(ex.str)) {
                    if (ex.pData != null) {
                        // A parsed PMS bean completes the load chain by running getConfig.
                        if (mConfigData.getDataObj(G.ToString(ex.pData), NetworkPmsBean.class)) {
                            mPmsInfo = (NetworkPmsBean) mConfigData.getObj();
                            getConfig();
                        }

                    } else {
                        Toast.makeText(this, FunSDK.TS("get_config_f"), Toast.LENGTH_LONG).show();
                    }

                } else if ("GetAllDevList".equals(ex.str)) {
                    if (ex.pData != null) {
                        if (mConfigData.getDataObj(G.ToString(ex.pData), GetAllDevListBean.class))
                            mDevListInfo = (List<GetAllDevListBean>) mConfigData.getObj();
                    }

                } else if ("DeleteDev".equals(ex.str)) {
                    // The push counter key is cleared before the row is removed, while its DevID
                    // can still be read.
                    SPUtil.getInstance(this).setSettingParam("sensor_push" + GetCurDevId() + mDevListInfo.get(ex.seq).DevID, 0);
                    mDevListInfo.remove(ex.seq);
                    updateDetectionLv();
                } else if ("ChangeDevName".equals(ex.str)) {
                    Log.d("ccy", "change name success  pos = " + ex.seq);
                    mDevListInfo.get(ex.seq).DevName = newDevName;
                    updateDetectionLv();
                } else if ("ChangeDevStatus".equals(ex.str)) {
                    APP.DismissWait();
                    Log.d("ccy", "status change success");
                    // Flips the row's alarm status between 1 and 0.
                    if (mDevListInfo.get(ex.seq).getAlarmStatus() == 1) {
                        mDevListInfo.get(ex.seq).setAlarmStatus(0);
                    } else {
                        mDevListInfo.get(ex.seq).setAlarmStatus(1);
                    }
                    updateDetectionLv();
                } else if ("GetAllModeList".equals(ex.str)) {
                    // A parsed mode list builds the menu first, because the GetModeConfig reply
                    // reads menuData for the title.
                    if (mConfigData.getDataObj(G.ToString(ex.pData), GetAllModeListBean.class)) {
                        mModeList = (List<GetAllModeListBean>) mConfigData.getObj();
                        initMenu();
                        APP.ShowWait();
                        getDetectionData("GetModeConfig", "");
                    }
                } else if ("GetModeConfig".equals(ex.str)) {
                    if (mConfigData.getDataObj(G.ToString(ex.pData), GetModeConfigBean.class)) {
                        GetModeConfigBean curModeObj = (GetModeConfigBean) mConfigData.getObj();
                        curMode = curModeObj.CurMode;
                        // Mode code to menu index: "002" parses to 2 and selects menuData index 1.
                        mTitle.setText(menuData.get(Integer.valueOf(curMode) - 1).title);
                        if (curModeObj.SensorDevCfgList != null) {
                            mDevListInfo = curModeObj.SensorDevCfgList;
                        } else {
                            mDevListInfo.clear();
                        }
                        // A Video_Motion row with DevType 0 goes first, with status 1 only when
                        // the alarm bean is loaded with Enable and MessageEnable on. Then the list
                        // view is rebuilt and each non-105 row is polled.
                        GetAllDevListBean devInfo = new GetAllDevListBean();
                        devInfo.DevName = FunSDK.TS("Video_Motion");
                        devInfo.DevType = 0;
                        if (null != mAlarmInfo && mAlarmInfo.EventHandler.MessageEnable && mAlarmInfo.Enable) {
                            devInfo.setAlarmStatus(1);
                        } else {
                            devInfo.setAlarmStatus(0);
                        }
                        mDevListInfo.add(0, devInfo);
                        initDetectionLv();
                        refreshSensor();
                    }
                } else if ("ChangeModeName".equals(ex.str)) {
                    menuData.get(2).title = customModeName;
                    mTitle.setText(customModeName);
                    menuAdapter.notifyDataSetChanged();
                } else if ("ChangeMode".equals(ex.str)) {
                    // After a mode switch, the config is reloaded to get the new mode's title and
                    // sensor rows.
                    APP.ShowWait();
                    getDetectionData("GetModeConfig", "");
                } else if ("GetLinkState".equals(ex.str)) {
                    // LinkState 1 marks the row as linked and asks for its status with the same
                    // seq; any other value marks it unlinked. detectionAdapter was created by
                    // initDetectionLv when GetModeConfig built the rows.
                    JSONObject jsonObject = JSON.parseObject(G.ToString(ex.pData));
                    if (jsonObject.getJSONObject("GetLinkState").getIntValue("LinkState") == 1) {
                        getDetectionData("InquiryStatus", jsonObject.getJSONObject("GetLinkState").getString("DevID"), "", ex.seq);
                        detectionAdapter.updateLeftImg(true, ex.seq);
                    } else {
                        detectionAdapter.updateLeftImg(false, ex.seq);
                    }
                } else if ("InquiryStatus".equals(ex.str)) {
                    RefreshSensorMsg(G.ToString(ex.pData), ex.seq);
                }
            }
            break;

            case 5128: {
                //错误处理
                if (msg.arg1 < 0) {
                    APP.DismissWait();
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, true, this);
                    return 0;
                }
                // The motion config is stored in DataCenter for this screen and others, then
                // SystemFunction and NetWork.PMS are requested. A parse failure closes the screen.
                if ("Detect.MotionDetect".equals(ex.str)) {
                    if (ex.pData != null) {
                        if (mConfigData.getDataObj(G.ToString(ex.pData), AlarmInfoBean.class)) {
                            DataCenter.Instance().mAlarmInfoBean = (AlarmInfoBean) mConfigData.getObj();
                            FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "SystemFunction", 8192, 0, 5000, 0);
                            // 获取推送信息设置
                            FunSDK.DevCmdGeneral(GetId(), GetCurDevId(), 1042, "NetWork.PMS", -1, 5000, null, -1, 0);
                        } else {
                            APP.DismissWait();
                            Toast.makeText(this, FunSDK.TS("Analyze_Config_Failed"), Toast.LENGTH_LONG).show();
                            finish();
                        }
                    } else {
                        APP.DismissWait();
                        Toast.makeText(this, FunSDK.TS("get_config_f"), Toast.LENGTH_LONG).show();
                    }
                } else if ("SystemFunction".equals(ex.str)) {
                    if (ex.pData != null) {
                        if (mConfigData.getDataObj(G.ToString(ex.pData), com.lib.sdk.bean.SystemFunctionBean.class)) {
                            sysFunctionBean = (SystemFunctionBean) mConfigData.getObj();
                            // Door-lock support takes precedence; the smart flag needs both
                            // ConsumerRemote and SensorAlarmCenter.
                            if (sysFunctionBean.OtherFunction.SupportDoorLock) {
                                isDoorLock = true;
                                initViewByDevType();
                            } else {
                                if (sysFunctionBean.AlarmFunction.ConsumerRemote
                                        && sysFunctionBean.AlarmFunction.SensorAlarmCenter) {
                                    isSmart = true;
                                    initViewByDevType();
                                }

                            }
                        }
                    }
                } else if ("Consumer.SensorAlarm".equals(ex.str)) {
                    if (ex.pData != null) {
                        // Stored for saveConfig, which pushes master-switch changes to each
                        // sensor.
                        if (mConfigData.getDataObj(G.ToString(ex.pData), ConsumerSensorAlarm.class)) {
                            ConsumerSensorAlarm bean = (ConsumerSensorAlarm) mConfigData.getObj();
                            DataCenter.Instance().sensorAlarmInfo = bean;
                        }
                    }
                } else if ("SystemInfo".equals(ex.str)) {
                    if (ex.pData != null) {
                        if (mConfigData.getDataObj(G.ToString(ex.pData), SystemInfoBean.class)) {
                            SystemInfoBean mSystemInfo = (SystemInfoBean) mConfigData.getObj();
                            if (null != mSystemInfo) {
                                checkWXAlarmNotifySupport(mSystemInfo);
                            }
                        }
                    }
                }
            }
            break;
            case 5049: {
                //错误处理
                if (msg.arg1 < 0) {
                    APP.DismissWait();
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, true, this);
                } else {
                    // The user info is JSON under data in ex.str. A missing result or a missing
                    // authorizes entity closes the screen; only a WeChat-bound account goes on to
                    // request SystemInfo.
                    String jsonData = JSON.parseObject(ex.str).getString("data");
                    Object object = JSONObject.parseObject(jsonData, UserInfoEntity.class);
                    if (object == null) {
                        Toast.makeText(DevDyncAlarmActivity.this, FunSDK.TS("request_data_error"), Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        UserInfoEntity userInfoEntity = (UserInfoEntity) object;
                        AuthorizesEntity authorizesEntity = userInfoEntity.getAuthorizesEntity();
                        if (userInfoEntity.getAuthorizesEntity() == null) {
                            Toast.makeText(DevDyncAlarmActivity.this, FunSDK.TS("request_data_error"), Toast.LENGTH_SHORT).show();
                            finish();
                        } else if (authorizesEntity.isWxBind()) {
                            FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "SystemInfo", 8192, -1, 5000, 0);
                        }
                    }
                }
            }
            break;
            case 5073: {
                // Errors are dropped silently. mSysDevAbilityInfo must already exist, which
                // checkWXAlarmNotifySupport ensures before the query is sent.
                if (msg.arg1 < 0) {
                    return 0;
                }
                if (mSysDevAbilityInfo.parseJson(ex.str)) {
                    if (mSysDevAbilityInfo.isConfigSupport(WX_ALARM_NOTIFY_SUPPORT)) {
                        getWeChatAlarmSate();
                    }
                }
                break;
            }

            case 5064: {
                APP.DismissWait();
                if (msg.arg1 < 0) {
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, false, this);
                } else {
                    // On success the switch is shown on and a save toast appears.
                    mWeChatAlarm.setChecked(true);
                    Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 5065: {
                APP.DismissWait();
                if (msg.arg1 < 0) {
                    // On failure the switch is put back on before the error is shown.
                    mWeChatAlarm.setChecked(true);
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, false, this);
                } else {
                    Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 5066: {
                APP.DismissWait();
                if (msg.arg1 < 0) {
                    // Error -604600 sets the switch off without showing an error; other errors are
                    // shown.
                    if (msg.arg1 == -604600) {
                        mWeChatAlarm.setChecked(false);
                    } else {
                        ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, true, this);
                    }
                } else {
                    mWeChatAlarm.setChecked(true);
                }
                break;
            }

            case 6000:
                if (msg.arg1 < 0) {
                    if (msg.arg1 == -221202) {
                        // 当前版本为最新版本
                        AlarmPushService.closeGooglePush(DevDyncAlarmActivity.this);
                    }
                }

                break;

            case 5129: {
                LoadingDialog.getInstance(DevDyncAlarmActivity.this).dismiss();
                if (msg.arg1 < 0) {
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, true, this);
                    return 0;
                }
                // The write is acknowledged. The cached entry takes Enable from the checkbox and
                // Level from the sensitivity spinner, or takes the whole bean when it had none.
                if ("Detect.MotionDetect".equals(ex.str)) {
                    if (DataCenter.Instance().getAlarmInfoMapEntityList() != null) {
                        for (AlarmInfoMapEntity mapEntity : DataCenter.Instance().getAlarmInfoMapEntityList()) {
                            if (GetCurDevId().equals(mapEntity.getDevId())) {
                                if (mapEntity.getAlarmInfo() != null) {
                                    mapEntity.getAlarmInfo().Enable = mCbOpen.isChecked();
                                    mapEntity.getAlarmInfo().Level = GetIntValue(mSpinnerSensitivity);
                                } else {
                                    mapEntity.setAlarmInfo(mAlarmInfo);
                                }
                                break;
                            }
                        }
                    }
                    if (isDoorLock) {
                        // For door locks, the ex.seq sent by change433DevDetect picks the motion
                        // row to refresh. Writes sent with seq -1 fail this range check and skip
                        // the refresh.
                        if (ex.seq >= 0 && ex.seq < doorLockBeans.size()) {
                            if (doorLockBeans.get(ex.seq).DevType == 0) {
                                doorLockBeans.get(ex.seq).LockStatus = (null == mAlarmInfo || !mAlarmInfo.EventHandler.MessageEnable || !mAlarmInfo.Enable) ? 0 : 1;
                                doorLockBeans.get(ex.seq).Enable = null == mAlarmInfo ? false : mAlarmInfo.Enable;
                                doorlockAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                } else if ("NetWork.PMS".equals(ex.str)) {
                    LoadingDialog.getInstance(DevDyncAlarmActivity.this).dismiss();
                    Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default:
                break;
        }
        // Runs after every case that did not return early, so the settings view reflects the
        // latest state.
        mainAdapter.notifyDataSetChanged();
        return 0;
    }

    private void RefreshSensorMsg(String json, int seq) {
        // Sets the row's tips from the status JSON through SensorCommon, and its message count
        // from the stored push counter for this device and sensor, which DeleteDev resets to 0.
        // seq must be a valid row index.
        SensorCommon mCommon = new SensorCommon();
        String tips = mCommon.getTips(json);
        mDevListInfo.get(seq).tips = tips;
        if (myListView.isRefresh()) {
            myListView.stopRefresh();
        }
        int pushFlag = SPUtil.getInstance(this).getSettingParam("sensor_push" + GetCurDevId() + mDevListInfo.get(seq).DevID, 0);
        mDevListInfo.get(seq).msgCount = pushFlag;

        APP.DismissWait();
        updateDetectionLv();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_SETTING_ALARM_TIME: {
                if (resultCode == Activity.RESULT_OK) {
                    // A RESULT_OK result must carry data with timeInfo. The position defaults to
                    // -1 when the mPosition extra is missing.
                    TimeItem timeInfo = (TimeItem) data.getSerializableExtra("timeInfo");
                    int position = data.getIntExtra("mPosition", -1);
                    mDlgPeriod.update(position, timeInfo);
                    timeInfo.setTimeSection(1 + position, mDlgPeriod.mAlarmInfo.EventHandler.TimeSection);
                }
                break;
            }
            case REQUEST_CODE_PICK_RINGTONE: {
                // Any result other than RESULT_OK (-1) restores the stored title and reloads the
                // bell dialog's config.
                if (resultCode != -1) {
                    String RingTongName = SPUtil.getInstance(this).getSettingParam("ring_title", "");
                    mListBell.setRightText(RingTongName);
                    mDlgBell.getConfig();
                    return;
                }
                Uri uri = data
                        .getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                // A URI with no ringtone behind it leaves the stored choice unchanged.
                if (RingtoneManager.getRingtone(this, uri) == null) {
                    return;
                }
                String ringTongName = RingtoneManager.getRingtone(this, uri).getTitle(
                        this);

                if (uri != null) {
                    // Stores the pick as flag 4 so setRingTongShow shows ring_title next time, and
                    // prepares the ringtone through AlarmRingManager.
                    SPUtil.getInstance(this).setSettingParam("RingTongUri", uri.toString());
                    SPUtil.getInstance(this).setSettingParam("ring_selcet_flag", 4);
                    SPUtil.getInstance(this).setSettingParam("ring_title", ringTongName);
                    mDlgBell.mShowRingTitle.setText(ringTongName);
                    mDlgBell.mShowRingTitle.setVisibility(View.VISIBLE);
                    mListBell.setRightText(ringTongName);
                    AlarmRingManager.getInstance(DevDyncAlarmActivity.this).createRingtone(uri.toString());
                }
                break;
            }
            case ADD_DEV_RESULT_CODE: {
                if (resultCode == Activity.RESULT_OK) {
                    String devId = data.getStringExtra("DevID");
                    if (null != devId) {
                        // Sets three first-add flags to true for the new sensor id.
                        SPUtil.getInstance(this).setSettingParam("sensor_first_add001" + devId, true);
                        SPUtil.getInstance(this).setSettingParam("sensor_first_add002" + devId, true);
                        SPUtil.getInstance(this).setSettingParam("sensor_first_add003" + devId, true);
                    }
                    // Clears the flag that onRestart checks and reloads the lock data directly;
                    // onResume sets the flag again.
                    needReInitDetection = false;
                    initViewByDevType();
                    if (DataCenter.Instance().supportSensorAlarm)
                        FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "Consumer.SensorAlarm", 1024, -1, 5000, 0);
                }
                break;
            }
        }
    }

    @Override
    public void onSendMsg(int _command) {
        // A repeat request from PwdErrorManager reruns the whole load chain from initData.
        initData();
    }

    @Override
    public void setType(String type) {
        // For door locks, copies record and snapshot settings from the shared bean into each lock
        // row whose EventHandler is non-null. It then sends one SetConsSensorAlarm per row with
        // its index as seq, and the replies only redraw.
        mListType.setRightText(type);

        AlarmInfoBean alarmInfoBean = DataCenter.Instance().mAlarmInfoBean;
        if (isDoorLock && null != alarmInfoBean) {
            for (int i = 0; i < doorLockBeans.size(); i++) {
                DoorLockBean bean = doorLockBeans.get(i);
                if (null != bean.EventHandler) {
                    bean.EventHandler.RecordMask = alarmInfoBean.EventHandler.RecordMask;
                    bean.EventHandler.RecordEnable = alarmInfoBean.EventHandler.RecordEnable;
                    bean.EventHandler.SnapShotMask = alarmInfoBean.EventHandler.SnapShotMask;
                    bean.EventHandler.SnapEnable = alarmInfoBean.EventHandler.SnapEnable;
                    // 发送指令到设备
                    OPDoorLockProCmd opDoorLockProCmd = new OPDoorLockProCmd();
                    opDoorLockProCmd.Cmd = "SetConsSensorAlarm";
                    opDoorLockProCmd.Arg1 = bean.DoorLockID;
                    AlarmInfoBean alarmInfo = new AlarmInfoBean();
                    alarmInfo.Enable = bean.Enable;
                    alarmInfo.EventHandler = bean.EventHandler;
                    opDoorLockProCmd.ConsSensorAlarm = alarmInfo;
                    FunSDK.DevCmdGeneral(doorlockUserId, GetCurDevId(), 2046, "SetConsSensorAlarm", -1, 5000,
                            HandleConfigData.getSendData("OPDoorLockProCmd", "0x08", opDoorLockProCmd).getBytes(), -1, i);
                }
            }
        }

    }

    @Override
    public void setInterval(String interval) {
        // Only updates the displayed text. The interval dialog was given this listener in
        // initListener.
        mListInterval.setRightText(interval);
    }

    @Override
    public void onBackPressed() {
        // Back closes an open mode menu first and leaves the screen only on the next press.
        if (null != menuAdapter && !menuAdapter.isClosed) {
            openOrCloseMenu(false);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onRestart() {
        // Reloads the lock list and modes on return, unless an add-detection result cleared the
        // flag.
        if (isDoorLock && needReInitDetection)
            initViewByDevType();
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        needReInitDetection = true;
    }

    @Override
    public void onCheckedChanged(ViewGroup parent, View view, boolean isChecked, boolean byUser) {
        // Ignores changes not made by the user, such as setChecked in getConfig, so loading never
        // writes settings back.
        if (!byUser || parent == null)
            return;
        switch (parent.getId()) {
            case R.id.weChat_alarm_switch:
                if (isChecked) {
                    // Once the no-reminder preference is set, switching on goes straight to
                    // openWeChatAlarm. Otherwise the guide dialog is shown; both its buttons open
                    // listening, and cancel also sets the preference.
                    if (SPUtil.getInstance(this).getSettingParam("wechat_alarm_not_reminded_tip", false)) {
                        openWeChatAlarm();
                    } else {
                        if (guideDialog == null) {
                            guideDialog = new AlarmGuideDialog();
                            guideDialog.setOperateListener(new AlarmGuideDialog.RespondResultListener() {
                                @Override
                                public void onConfirm() {
                                    openWeChatAlarm();
                                }

                                @Override
                                public void onCancel() {
                                    openWeChatAlarm();
                                    SPUtil.getInstance(DevDyncAlarmActivity.this).setSettingParam("wechat_alarm_not_reminded_tip", true);
                                }
                            });
                        }
                        // Keeps the same fragment from being shown twice.
                        if (!guideDialog.isAdded()
                                && (!SPUtil.getInstance(this).getSettingParam("wechat_alarm_not_reminded_tip", false))) {
                            guideDialog.show(getFragmentManager(), "guideDialog");
                        }
                    }
                } else {
                    LoadingDialog.getInstance(DevDyncAlarmActivity.this).show();
                    FunSDK.SysCloseWXAlarmListen(GetId(), GetCurDevId(), 0);
                }
                break;
            case R.id.suspicious_detection_switch:
                // Edits the PMS bean in place and sends it whole with configPMS. Without a loaded
                // SuspiciousDetection block the toggle changes nothing.
                if (null != mPmsInfo && null != mPmsInfo.getSuspiciousDetection()) {
                    mPmsInfo.getSuspiciousDetection().setEnable(isChecked);
                    if (isChecked) {
                        mSuspiciousTime.setVisibility(View.VISIBLE);
                        mSuspiciousSensitivity.setVisibility(View.VISIBLE);
                    } else {
                        mSuspiciousTime.setVisibility(View.GONE);
                        mSuspiciousSensitivity.setVisibility(View.GONE);
                    }
                    configPMS();
                }
                break;
            case R.id.not_message:
                if (isChecked) {//勾选上时解除绑定

                    mXMPushManager.unLinkAlarm(GetCurDevId(), 0);
                    // Stores the inverse of the check, so checked saves false, which getConfig
                    // reads as push off.
                    SPUtil.getInstance(DevDyncAlarmActivity.this).setSettingParam("device_push_" + GetCurDevId(), !isChecked);
                    Log.d(TAG, "UnlinkDev   isChecked()  :" + isChecked);
                } else {
                    mXMPushManager.linkAlarm(GetCurDevId(), G.ToString(DataCenter.Instance().GetDBDeviceInfo(GetCurDevId()).st_1_Devname), 0);
                    SPUtil.getInstance(DevDyncAlarmActivity.this).setSettingParam("device_push_" + GetCurDevId(), !isChecked);
                    Log.d(TAG, "LinkDev    isChecked()  :" + isChecked);
                }
                Toast.makeText(DevDyncAlarmActivity.this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                break;
            case R.id.message_upload: {
                if (isChecked) {
                    mLlMessageUploadInterface.setVisibility(View.VISIBLE);
                } else {
                    mLlMessageUploadInterface.setVisibility(View.GONE);
                }
                // Writes MessageEnable into the shared bean and sends the whole motion config with
                // seq -1.
                mAlarmInfo = DataCenter.Instance().mAlarmInfoBean;
                if (mAlarmInfo != null) {
                    mAlarmInfo.EventHandler.MessageEnable = isChecked;
                    Log.d(TAG, "MessageEnable :" + mAlarmInfo.EventHandler.MessageEnable + "    mMessageUpload.isChecked()  " + mMessageUpload.isChecked());
                    FunSDK.DevSetConfigByJson(GetId(), GetCurDevId(), "Detect.MotionDetect",
                            mConfigData.getSendData(getFullName("Detect.MotionDetect"), mAlarmInfo), 0, 5000, -1);
                }
                break;
            }
        }
    }

    @Override
    public void onItemSelected(ViewGroup parent, AdapterView<?> adapterView, View view, int position, long id, boolean byUser) {
        // Selections made by code, such as setSelection in getConfig, are ignored.
        if (!byUser)
            return;
        switch (parent.getId()) {
            case R.id.suspicious_detection_time:
                if (null != mPmsInfo && null != mPmsInfo.getSuspiciousDetection()) {
                    // The new value is read from the spinner with GetIntValue, and the full PMS
                    // bean is sent again.
                    mPmsInfo.getSuspiciousDetection().setSuspiciousTime(
                            GetIntValue(adapterView));
                    configPMS();
                }
                break;
            case R.id.suspicious_detection_sensitivity:
                if (null != mPmsInfo && null != mPmsInfo.getSuspiciousDetection()) {
                    mPmsInfo.getSuspiciousDetection().setSuspiciousSensitivity(
                            GetIntValue(adapterView));
                    configPMS();
                }
                break;
        }
    }

    private void configPMS() {
        LoadingDialog.getInstance(DevDyncAlarmActivity.this).show();
        // Sends the whole mPmsInfo, including any interval raised to 30 by getConfig. The reply
        // closes the loading dialog and shows a save toast.
        FunSDK.DevSetConfigByJson(GetId(), GetCurDevId(), "NetWork.PMS", mConfigData.getSendData(HandleConfigData.getFullName("NetWork.PMS", -1), mPmsInfo), -1, 5000, 0);
    }

    private AdapterView.OnItemSelectedListener onSensitivitySelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Only a selection that follows a touch is sent. The flag is cleared after sending and
            // stays set while the alarm bean is still null.
            if (SpinnerIsTouched) {
                if (mAlarmInfo != null) {
                    mAlarmInfo.Level = GetIntValue(mSpinnerSensitivity);
                    FunSDK.DevSetConfigByJson(GetId(), GetCurDevId(), "Detect.MotionDetect",
                            mConfigData.getSendData(getFullName("Detect.MotionDetect"), mAlarmInfo), 0, 5000, -1);
                    SpinnerIsTouched = false;
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    class SensorBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast re-polls the link state of every non-105 sensor row.
            refreshSensor();
        }
    }

    public class cArg2 {
        public String sceneId;
        public String status;
    }

}
