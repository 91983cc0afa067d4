/*
 * Shows the user's devices in two interchangeable lists, a detailed one and a simple drag-sortable
 * one, and sends taps, long presses and function buttons on to playback, settings, alarm, sharing
 * and cloud screens. Both lists show the device list held in mDevManager.mDeviceList, which is
 * reloaded from DataCenter on resume and through the DeviceManager update callbacks. Setup depends
 * on order: the view is inflated and the IDR presenter and update receiver are created first, then
 * onActivityCreated loads the cached sort order and display mode, builds the manager and adapters,
 * and sorts the list. IDR devices take an extra path in which the presenter's state decides
 * whether a tap plays, wakes the device, waits or falls back to cloud video. EventBus events and a
 * local broadcast keep that state and the list rows current.
 */
package com.sydevia.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.mobile.base.BaseFragment;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.mobile.utils.XUtils;
import com.ui.base.APP;
import com.ui.controls.XTitleBar;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.R;
import com.xm.device.idr.define.Define;
import com.xm.device.idr.entity.CallBack;
import com.xm.device.idr.entity.IDRReceiverCall;
import com.xm.device.idr.entity.IDRStateResult;
import com.xm.device.idr.entity.WeakUp;
import com.xm.device.idr.model.IDRModel;
import com.xm.device.idr.presenter.IDRDevListPresenter;
import com.sydevia.activity.AddDeviceActivity;
import com.sydevia.activity.SnAddDevActivity;
import com.sydevia.activity.doorlock.DoorLockMonitorActivity;
import com.sydevia.activity.monitor.view.MonitorActivity;
import com.sydevia.adapter.DeviceListAdapter;
import com.sydevia.adapter.DeviceListAdapterSimple;
import com.sydevia.data.MessageEvent;
import com.sydevia.devset.AlarmMessActivity;
import com.sydevia.devset.CloudWebActivity;
import com.sydevia.devset.DevDyncAlarmActivity;
import com.sydevia.devset.DevSettingActivity;
import com.sydevia.devset.IDR.Contacts.ContactsRepository;
import com.sydevia.devset.IDR.IDRCallback;
import com.sydevia.devset.IDR.IDRMainSetActivity;
import com.sydevia.devset.doorlock.DoorLockMainSetActivity;
import com.sydevia.devset.doorlock.message.DoorLockMsgPreActivity;
import com.sydevia.devset.panoramic.view.PanoramicPTZActivity;
import com.sydevia.dialog.DazzlingDlg;
import com.sydevia.dialog.ListFunctionDialog;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.manager.DeviceManager;
import com.sydevia.manager.PwdErrorManager;
import com.sydevia.manager.SysAbilityManager;
import com.sydevia.service.AlarmPushService;
import com.sydevia.utils.CacheConfigUtil;
import com.sydevia.utils.CacheUtil;
import com.sydevia.utils.MoreClickManager;
import com.sydevia.utils.ShareToPlatform;
import com.sydevia.widget.DeviceMainGuideHover;
import com.sydevia.widget.DragListView;
import com.sydevia.widget.MyListView;
import com.sydevia.xinterface.DevFunClickListener;
import com.sydevia.xinterface.DeviceRefreshListener;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as listener for manager updates, per-device function buttons, row clicks, list refresh
 * and the long-press function dialog, so most of its public methods are driven by the adapters,
 * the manager or the dialog rather than by the fragment lifecycle.
 */
public class DeviceFragment extends BaseFragment implements
        DeviceManager.OnUpdateUIListener, DevFunClickListener,
        AdapterView.OnItemClickListener, DeviceRefreshListener,
        ListFunctionDialog.ItemOnClickListener {
    /**
     * Detailed list; mSimpleDeviceList is the compact, drag-sortable alternative, and
     * mSimpleViewMode decides which of the two is visible.
     */
    private MyListView mLvDev;
    private DragListView mSimpleDeviceList;
    private Activity mActivity;
    private XTitleBar mTitle;
    private DeviceManager mDevManager;
    private DeviceListAdapter mDevAdapter;
    private DeviceListAdapterSimple mSimpleDevAdapter;
    private RelativeLayout mAddDevTip;
    /**
     * Read from preferences in onActivityCreated before init runs, so that initListener can pick
     * the visible list; it is flipped by the title's left button and written back each time.
     */
    private boolean mSimpleViewMode = false;
    private TextView mDeleteDevTip;
    private AnimatorSet mRightOutSet;
    private AnimatorSet mLeftInSet;
    private AnimatorSet mRightInSet;
    private AnimatorSet mLeftOutSet;
    /**
     * Gap in pixels between rows of the detailed list, applied in initData together with a null
     * divider drawable.
     */
    private int mOrgDivHeight = 10;
    /**
     * True while the simple list is in edit mode; while it is set, taps and long presses on the
     * simple list are ignored so that a drag is not taken as a click.
     */
    private boolean mDragEnable = false;
    /**
     * Row index of a device to scroll to, set by locateDevice and used once by scrollListView on
     * the next resume; -1 means no scroll is pending.
     */
    private int mShowPosition = -1;
    private ListFunctionDialog mListFunctionDialog;
    private DragSortController mController;
    private String mCacheSortFileName;
    /**
     * Cached device serials in the user's saved order; a serial's index in this list is its sort
     * rank in DeviceComparator, and saveSortInfo rewrites it.
     */
    private List<String> mDevIdList;

    private static final String CLOUD_STORAGE_BASE_URL = "https://cloudstorage.vendor.example/index.do";
    private static final int OPEN_CLOULD_STORAGE_SEQ = 1;

    /**
     * mActivity is used throughout for dialogs, toasts and intents; setting it at attach makes it
     * available before initRotateAnimation and initData run.
     */
    @Override
    public void onAttach(Activity activity) {
        mActivity = activity;
        super.onAttach(activity);
    }

    /**
     * Only binds views and starts IDR tracking; adapters, listeners and the device manager are
     * created later in onActivityCreated, so none of the lists has an adapter when this returns.
     */
    @Override
    public View MyOnCreate(LayoutInflater inflater,
                           ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device, container,
                false);
        mSimpleDeviceList = view.findViewById(R.id.main_lv_simple);
        mLvDev = view.findViewById(R.id.main_lv);
        mTitle = view.findViewById(R.id.device_title);
        mAddDevTip = view.findViewById(R.id.add_device_tip);
        mDeleteDevTip = view.findViewById(R.id.delete_device_tip);
        idrInit();
        return view;
    }

    public void idrInit() {
        // 获取DataCenter里面的所有设备
        List<SDBDeviceInfo> devMacs = DataCenter.Instance().GetDevList();

        // 创建一个新的String数组，长度为总共的设备数量
        String[] devMacs2 = new String[devMacs.size()];

        // 筛选出IDR设备的序列号
        int k = 0;
        // Packs the serials of IDR devices at the front of devMacs2, counting them in k. Example:
        // five devices with IDR types at indices 1 and 3 give devMacs2 = [sn1, sn3, null, null,
        // null] and k = 2.
        for (int i = 0; i < devMacs2.length; i++) {
            if (Define.isIDR(devMacs.get(i).st_7_nType)) {
                devMacs2[k] = G.ToString(devMacs.get(i).st_0_Devmac);
                k++;
            }
        }

        // Trims to exactly k entries so the presenter gets no null slots; with no IDR devices it
        // gets an empty array.
        String[] idrNewMacs = new String[k];
        System.arraycopy(devMacs2, 0, idrNewMacs, 0, k);

        // The presenter is built from the IDR serials known at view creation; later additions and
        // removals reach it through mDeviceUpdateReceiver.
        mIDRDevListPresenter = new IDRDevListPresenter(getActivity(), idrNewMacs);
        // 监听更新设备
        IntentFilter updateDevFilter = new IntentFilter("com.sydevia.update_device");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent by this app. The flag set next
        // lets onDestroyView unregister only a receiver that was actually registered.
        getActivity().registerReceiver(mDeviceUpdateReceiver, updateDevFilter,
                Context.RECEIVER_NOT_EXPORTED);
        mIsRegisterDevReceiver = true;
    }

    /**
     * Depends on onActivityCreated having built mDevManager and both adapters. The list is pushed
     * to the adapters first so that checkListEmpty sees the current list and scrollListView's
     * pending row refers to rows already shown.
     */
    @Override
    public void onResume() {
        super.onResume();
        onUpdateListView(DataCenter.Instance().GetDevList());
        dealWithUntreatedPushMsg();
        dealWithWebOpen();
        checkListEmpty();
        scrollListView();
    }

    /**
     * Builds data, views and listeners, then, only when there are devices, shows a loading dialog
     * and asks the manager for device states; the dialog is skipped when the activity is finishing
     * so it is not shown on a closing window.
     */
    private void init() {
        initData();
        initView();
        initListener();
        if (mDevManager.mDeviceList == null
                || mDevManager.mDeviceList.size() == 0) {
            return;
        }

        if (mActivity != null && !mActivity.isFinishing()) {
            LoadingDialog.getInstance(mActivity).show(FunSDK.TS("Get_Device_Status"));
        }
        mDevManager.initDevState();
    }

    private void initData() {
        // A new DeviceManager per init; its mDeviceList starts as DataCenter's list, and the same
        // list object is handed to both adapter constructors below. onUpdateListView and
        // sortDeviceList later replace it as a whole.
        mDevManager = new DeviceManager(mActivity);
        mDevManager.setDeviceListRefreshListener(this);
        mDevManager.mDeviceList = DataCenter.Instance().GetDevList();
        mDevAdapter = new DeviceListAdapter(mActivity, mLvDev,
                mDevManager.mDeviceList);
        mDevAdapter.setIDRListener(mIDRListener);
        mLvDev.setAdapter(mDevAdapter);
        mLvDev.setDivider(null);
        mLvDev.setDividerHeight(mOrgDivHeight);
        // Pull-to-refresh on the detailed list runs mPullDownRefresh, which refreshes the manager
        // and also resets the adapter's ability data.
        mLvDev.setXListViewListener(mPullDownRefresh);
        mLvDev.setOnItemClickListener(this);
        mDevAdapter.mListView.setOnItemLongClickListener(mOnItemLongClickListener);// 设置设备item长按
        mDevManager.setOnUpdateUIListener(this);
        mDevAdapter.setDevFunClickListener(this);
        // 拖动
        mController = buildController(mSimpleDeviceList);
        mSimpleDeviceList.setFloatViewManager(mController);
        mSimpleDeviceList.setOnTouchListener(mController);
        mSimpleDeviceList.setDragEnabled(true);

        // 简单模式
        mSimpleDevAdapter = new DeviceListAdapterSimple(mActivity, mSimpleDeviceList,
                mDevManager.mDeviceList);
        mSimpleDevAdapter.setIDRListener(mIDRListener);
        mSimpleDeviceList.setAdapter(mSimpleDevAdapter);
        // An opaque divider of 1 px for the simple list, unlike the detailed list's null divider
        // with an mOrgDivHeight gap.
        mSimpleDeviceList.setDivider(new ColorDrawable(0xffb0b0b0));
        mSimpleDeviceList.setDividerHeight(1);
        mSimpleDeviceList.setOnItemClickListener(this);

        mListFunctionDialog = new ListFunctionDialog();
        mListFunctionDialog.setOnItemOnClickListener(this);

        mSimpleDeviceList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Ignored while editing so a long press can start a drag, and ignored while the
                // dialog is already added so a second press does not show it twice. setPosition
                // records the row that the dialog's callbacks (shareWithFamily, set, delete and so
                // on) receive back.
                if (!mDragEnable && !mListFunctionDialog.isAdded()) {
                    mListFunctionDialog.setAlarmState(mDevManager.getCurrentAlarmState(position));
                    mListFunctionDialog.show(getActivity().getSupportFragmentManager(), "mListFunctionDialog");
                    // The alarm-state entry is offered only for devices that are not IDR.
                    mListFunctionDialog.setShowAlarmState(!Define.isIDR(mDevManager.mDeviceList.get(position).st_7_nType));
                    mListFunctionDialog.initCloudState(getActivity(), G.ToString(mDevManager.mDeviceList.get(position).st_0_Devmac));
                    mListFunctionDialog.setPosition(position);
                }
                // Returning true consumes the long press, so no row click follows it.
                return true;
            }
        });
        mSimpleDeviceList.setXListViewListener(new DragListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh on the simple list only refreshes the manager; unlike
                // mPullDownRefresh it does not reset the detailed adapter's ability data.
                mDevManager.refreshList();
            }

            @Override
            public void onLoadMore() {
            }
        });
        mSimpleDeviceList.setDropListener(new DragSortListView.DropListener() {

            @Override
            public void drop(int from, int to) {
                // A drop onto its own row changes nothing. Otherwise the item is moved inside the
                // simple adapter and the detailed adapter is told to redraw; the new order is
                // saved only when editing ends, through saveSortInfo.
                if (from != to) {
                    SDBDeviceInfo item = (SDBDeviceInfo) mSimpleDevAdapter.getItem(from);
                    mSimpleDevAdapter.remove(from);
                    mSimpleDevAdapter.insert(to, item);
                    mDevAdapter.notifyDataSetChanged();
                }
            }
        });

        checkListEmpty();
    }

    private void initView() {
        // The second right title button toggles by its current value: 1 enters editing, any other
        // value finishes it.
        mTitle.setSecondRightTvClick(new XTitleBar.OnSecondRightClickListener() {
            @Override
            public void onSecondRightClick() {
                // 编辑
                if (mTitle.getSecondRightValue() == 1) {
                    mSimpleDeviceList.setDragEnabled(true);
                    mSimpleDevAdapter.setDragEnable(true);
                    // Pull-to-refresh is off while editing so a downward drag moves a row instead
                    // of starting a refresh.
                    mSimpleDeviceList.setPullRefreshEnable(false);
                    mDragEnable = true;
                } else {
                    // 完成
                    mSimpleDeviceList.setDragEnabled(false);
                    mSimpleDevAdapter.setDragEnable(false);
                    mSimpleDeviceList.setPullRefreshEnable(true);
                    mDragEnable = false;
                    // Finishing writes the current order to the cache, so DeviceComparator
                    // restores it the next time sortDeviceList runs.
                    saveSortInfo();
                }
                mSimpleDevAdapter.notifyDataSetChanged();
            }
        });
        // Neither list loads more on pull-up; both refresh on pull-down.
        mLvDev.setPullLoadEnable(false);
        mLvDev.setPullRefreshEnable(true);

        mSimpleDeviceList.setPullLoadEnable(false);
        mSimpleDeviceList.setPullRefreshEnable(true);

        initRotateAnimation();
    }

    /**
     * The subclass only calls the default float view. The handle id makes drags start from the
     * row's show_drag_view child, and the white background keeps the floating row opaque over the
     * list.
     */
    public DragSortController buildController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv) {
            @Override
            public View onCreateFloatView(int position) {
                return super.onCreateFloatView(position);
            }
        };
        controller.setDragHandleId(R.id.show_drag_view);
        controller.setDragInitMode(0);
        controller.setSortEnabled(true);
        controller.setBackgroundColor(Color.WHITE);
        return controller;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The sort cache and the saved display mode are read before init, because DeviceComparator
        // reads mDevIdList and initListener reads mSimpleViewMode.
        mCacheSortFileName = CacheConfigUtil.getSortCacheFileName(getContext());
        mSimpleViewMode = SPUtil.getInstance(getContext()).getDeviceListDisplayAsSimple();
        // When no cached list is returned, getSortOrderNum gives -1 for every device and the
        // comparator falls back to online state and serial.
        mDevIdList = (List<String>) CacheUtil.getObjectFromFile(getContext().getApplicationContext(), mCacheSortFileName);
        // init builds the manager from DataCenter's unsorted list; sortDeviceList then stores a
        // sorted copy in DataCenter and the manager, and onResume passes it to the adapters.
        init();
        sortDeviceList();
        // The first-use guide points at the title's "+" and the list, so it waits for their layout.
        mLvDev.post(new Runnable() {
            @Override
            public void run() {
                showFirstUseGuidePage();
            }
        });
    }

    /**
     * Puts devices that have a cached rank first, ordered by that rank, then the rest, online
     * before offline and then by serial string. Example: with mDevIdList = [B, A], devices A (rank
     * 1) and B (rank 0), offline C and online D (both unranked) sort as B, A, D, C.
     */
    private class DeviceComparator implements Comparator<Object> {

        @Override
        public int compare(Object lhs, Object rhs) {

            SDBDeviceInfo info1 = (SDBDeviceInfo) lhs;
            SDBDeviceInfo info2 = (SDBDeviceInfo) rhs;

            int order1 = getSortOrderNum(info1);
            int order2 = getSortOrderNum(info2);

            // Both unranked: online state decides first, and when both are online or both offline
            // the serial strings decide.
            if ((order1 < 0) && (order2 < 0)) {

                if (info1.isOnline) {
                    if (!info2.isOnline) {
                        return -1;
                    }
                } else {
                    if (info2.isOnline) {
                        return 1;
                    }
                }
                String id1 = G.ToString(info1.st_0_Devmac);
                String id2 = G.ToString(info2.st_0_Devmac);
                return id1.compareTo(id2);

            } else if ((order1 >= 0) && (order2 < 0)) {
                return -1;
            } else if ((order1 < 0) && (order2 >= 0)) {
                return 1;
            }

            // Both ranked: the lower index comes first; equal indices can only come from equal
            // serials, so they compare as 0.
            if (order1 < order2) {
                return -1;
            } else if (order1 > order2) {
                return 1;
            }

            return 0;
        }
    }

    /**
     * Loads four animator sets, two for each direction, and chains each outgoing set to its
     * incoming set. No targets are set here; switchViewMode assigns them before each start.
     */
    private void initRotateAnimation() {
        mRightOutSet = (AnimatorSet) AnimatorInflater.loadAnimator(mActivity,
                R.animator.right_out_animation);
        mRightInSet = (AnimatorSet) AnimatorInflater.loadAnimator(mActivity,
                R.animator.right_in_animation);
        mLeftOutSet = (AnimatorSet) AnimatorInflater.loadAnimator(mActivity,
                R.animator.left_out_animation);
        mLeftInSet = (AnimatorSet) AnimatorInflater.loadAnimator(mActivity,
                R.animator.left_in_animation);

        // setCameraDistance affects views drawn with rotationX or rotationY, and scaling by
        // density keeps the depth the same across screens; on a density of 2.0 the distance is
        // 32000.
        final float scale = getResources().getDisplayMetrics().density;
        float distance = scale * 16000;
        mLvDev.setCameraDistance(distance);
        mSimpleDeviceList.setCameraDistance(distance);

        mRightOutSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            // When the detailed list has finished leaving, the two lists swap visibility and the
            // simple list's entry animation starts, so the two halves run one after the other.
            @Override
            public void onAnimationEnd(Animator animator) {
                mLvDev.setVisibility(View.INVISIBLE);
                mSimpleDeviceList.setVisibility(View.VISIBLE);
                mRightInSet.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }
        });

        mLeftOutSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }

            // Mirror of the right-out listener: when the simple list has left, the detailed list
            // is shown and its entry animation starts.
            @Override
            public void onAnimationEnd(Animator animator) {
                mLvDev.setVisibility(View.VISIBLE);
                mSimpleDeviceList.setVisibility(View.INVISIBLE);
                mLeftInSet.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }
        });
    }

    /**
     * true animates from the detailed list to the simple list through mRightOutSet, false animates
     * back through mLeftOutSet. The edit button is shown only in simple mode, since only the
     * simple list can be reordered. The outgoing list is made visible and the incoming one hidden
     * until the outgoing animation ends.
     */
    private void switchViewMode(boolean simple) {
        if (simple) {
            mTitle.setSecondRightIvVisible(View.VISIBLE);
            mTitle.setLeftBtnResource(R.drawable.device_list_view_mode_simple, R.drawable.device_list_view_mode_simple_normal);
            mLvDev.setVisibility(View.VISIBLE);
            mSimpleDeviceList.setVisibility(View.INVISIBLE);
            mRightOutSet.setTarget(mLvDev);
            mRightInSet.setTarget(mSimpleDeviceList);
            mRightOutSet.start();
        } else {
            mTitle.setSecondRightIvVisible(View.GONE);
            mTitle.setLeftBtnResource(R.drawable.device_list_view_mode, R.drawable.device_list_view_mode_simple_normal);
            mSimpleDeviceList.setVisibility(View.VISIBLE);
            mLvDev.setVisibility(View.INVISIBLE);
            mSimpleDeviceList.setVisibility(View.VISIBLE);
            mLeftOutSet.setTarget(mSimpleDeviceList);
            mLeftInSet.setTarget(mLvDev);
            mLeftOutSet.start();
        }
    }

    /**
     * 设置监听器
     */
    private void initListener() {

        // The view-mode toggle exists only when IS_NEUTRAL is set; otherwise no list visibility is
        // changed here. The saved mode hides the unused list with GONE, while animated switches
        // use INVISIBLE.
        if (com.sydevia.utils.Define.IS_NEUTRAL) {
            if (mSimpleViewMode) {
                mLvDev.setVisibility(View.GONE);
                mSimpleDeviceList.setVisibility(View.VISIBLE);
                mTitle.setLeftBtnResource(R.drawable.device_list_view_mode_simple, R.drawable.device_list_view_mode_normal);
                mTitle.setSecondRightIvVisible(View.VISIBLE);
            } else {
                mLvDev.setVisibility(View.VISIBLE);
                mSimpleDeviceList.setVisibility(View.GONE);
                mTitle.setLeftBtnResource(R.drawable.device_list_view_mode, R.drawable.device_list_view_mode_simple_normal);
                mTitle.setSecondRightIvVisible(View.GONE);
            }

            mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
                @Override
                public void onLeftclick() {
                    // Flips the mode, animates the switch, then saves the mode so the next
                    // onActivityCreated opens in the same mode.
                    mSimpleViewMode = !mSimpleViewMode;
                    switchViewMode(mSimpleViewMode);
                    SPUtil.getInstance(getContext()).setDeviceListDisplayAsSimple(mSimpleViewMode);
                }
            });
        }

        mTitle.setRightIvClick(new XTitleBar.OnRightClickListener() {

            @Override
            public void onRightClick() {
                startActivity(new Intent(mActivity, AddDeviceActivity.class));
                mTitle.setRightBtnValue(0);
            }
        });

        mAddDevTip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startActivity(new Intent(mActivity, AddDeviceActivity.class));
            }
        });
    }

    /**
     * Handles a serial left in DataCenter.mTurnToAddDevSN: if it is a valid serial already in the
     * device list, live view opens for that device alone; if it is not in the list, the serial-add
     * screen opens instead.
     */
    private void dealWithWebOpen() {
        if (XUtils.isSn(DataCenter.Instance().mTurnToAddDevSN)) {
            SDBDeviceInfo tempInfo = null;
            // Set only when the serial is found in the device list; the device's own online state
            // is not read.
            boolean isOnline = false;
            for (SDBDeviceInfo info : DataCenter.Instance().GetDevList()) {
                if (StringUtils.contrast(G.ToString(info.st_0_Devmac), DataCenter.Instance().mTurnToAddDevSN)) {
                    tempInfo = info;
                    isOnline = true;
                    break;
                }
            }

            if (!isOnline) {
                mActivity.startActivity(new Intent(mActivity, SnAddDevActivity.class));
                return;
            }

            if (tempInfo != null) {

                // Same four-slot layout as dealWithMoreChnPlay, with only slot 0 filled, so the
                // monitor opens this device on its own and gets no review handles.
                String[] devIds = new String[4];
                int[] devTypes = new int[4];
                devIds[0] = DataCenter.Instance().mTurnToAddDevSN;
                devTypes[0] = tempInfo.st_7_nType;

                this.openChannel(devIds, devTypes, tempInfo, null);
                // Cleared after opening so the next onResume does not open the same device again.
                DataCenter.Instance().mTurnToAddDevSN = null;
            }
        }
    }

    /**
     * A pending push message in DataCenter is posted again through EventBus 500 ms later and then
     * cleared. The field is read inside the runnable, so whatever is stored when the delay ends is
     * what gets posted.
     */
    private void dealWithUntreatedPushMsg() {
        if (DataCenter.Instance().mToBeTreatedPushMsg != null) {

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(DataCenter.Instance().mToBeTreatedPushMsg);
                    DataCenter.Instance().mToBeTreatedPushMsg = null;
                }
            }, 500);

        }
    }

    /**
     * Replaces the manager's list and passes the same list to both adapters, so all three work
     * from one list object.
     */
    public void onUpdateListView(List<SDBDeviceInfo> devList) {
        mDevManager.mDeviceList = devList;
        mDevAdapter.updateData(devList);
        mSimpleDevAdapter.updateData(devList);
    }

    /**
     * 设备引导页
     */
    private void showFirstUseGuidePage() {
        // Shown only while the preference still reports first use; the hover points at the title's
        // right button and the detailed list.
        SPUtil preferences = SPUtil.getInstance(mActivity);
        boolean firstUse = preferences.isFirstTimeUseXWorld();
        if (firstUse) {
            DeviceMainGuideHover dialog = new DeviceMainGuideHover(mActivity, mTitle.getRightBtn(), mLvDev);
            dialog.showHover();
        }
    }

    /**
     * Dispatches manager notifications by arg0: 0 and 3 reload the list from DataCenter (3 also
     * updates the empty tip), 1 updates both adapters and starts AlarmPushService with
     * refreshBindDev set, and 2 ends both refresh animations. Other codes, along with arg1 and
     * arg2, are ignored.
     */
    @Override
    public void onUpdate(int arg0, int arg1, Object arg2) {
        switch (arg0) {
            case 0:
                onUpdateListView(DataCenter.Instance().GetDevList());

                break;
            case 1:
                mDevAdapter.updateData(DataCenter.Instance().GetDevList());
                mSimpleDevAdapter.updateData(DataCenter.Instance().GetDevList());
                Intent intent = new Intent(getActivity(), AlarmPushService.class);
                intent.putExtra("refreshBindDev", true);
                getActivity().startService(intent);
                break;
            case 2:
                mLvDev.stopRefresh();
                mSimpleDeviceList.stopRefresh();
                break;
            case 3:
                onUpdateListView(DataCenter.Instance().GetDevList());
                checkListEmpty();
                break;
            default:
                break;
        }
    }

    /**
     * The delete tip is hidden only when the list is empty; a non-empty list leaves it as it was.
     */
    private void checkListEmpty() {
        if (mDevManager.mDeviceList == null
                || mDevManager.mDeviceList.size() == 0) {
            mAddDevTip.setVisibility(View.VISIBLE);
            mDeleteDevTip.setVisibility(View.GONE);
        } else {
            mAddDevTip.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResetRefreshLayout(boolean isReset) {
        if (isReset) {
            mLvDev.stopRefresh();
            mSimpleDeviceList.stopRefresh();
        }
    }

    /**
     * arg0 picks the action: 0 family sharing, 1 DevDyncAlarmActivity, 2 alarm messages, 3
     * settings, 4 cloud storage, 5 the panoramic PTZ screen. The list-dialog callbacks below call
     * it with the same codes.
     */
    @Override
    public void onFunClick(int arg0, int position) {
        // Device id, type and info are stored in DataCenter before any branch, because most
        // intents started below carry no device id and the choice of device is left in these
        // fields.
        String id = G.ToString(mDevManager.mDeviceList.get(position).st_0_Devmac);
        DataCenter.Instance().mDevType = mDevManager.mDeviceList.get(position).st_7_nType;
        DataCenter.Instance().strOptDevID = id;
        DataCenter.Instance().setCurrentSDBDeviceInfo(mDevManager.mDeviceList.get(position));

        switch (arg0) {
            case 0:// 家人分享
                int loginSType = DataCenter.Instance().getLoginSType(getContext());
                if (loginSType == 3) {// ap连接
                    Toast.makeText(getActivity().getApplicationContext(), FunSDK.TS("AP_CONNECT_IS_NOT_SUPPORT"), Toast.LENGTH_SHORT).show();
                } else {
                    String devPass = FunSDK.DevGetLocalPwd(id);
                    // The share key encodes the device id, the user name admin and the locally
                    // stored password together with the device type.
                    String encodedStr = FunSDK.EncDevInfo(DataCenter.Instance().strOptDevID, "admin",
                            devPass, DataCenter.Instance().mDevType);

                    // Map entries become query parameters; a HashMap gives them no fixed order.
                    Map<String, String> paramsMap = new HashMap<>();
                    paramsMap.put("key", encodedStr);
                    try {
                        ApplicationInfo appInfo = mActivity.getPackageManager()
                                .getApplicationInfo(mActivity.getPackageName(),
                                        PackageManager.GET_META_DATA);

                        // The share page address comes from the manifest meta-data
                        // DEVICE_SHARE_URL; if the package lookup throws, the url parameter is
                        // left out.
                        paramsMap.put("url", appInfo.metaData.getString("DEVICE_SHARE_URL"));
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    paramsMap.put("ico", "https://app.vendor.example/icon/" + mActivity.getPackageName());
                    try {
                        paramsMap.put("appName", URLEncoder.encode(mActivity.getString(R.string.app_name_beta), "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    StringBuilder shareUrl = new StringBuilder("http://mi.vendor.example/pshare/index.html");
                    shareUrl.append("?");
                    // Each entry is appended as key=value&, then the last character is removed.
                    // The map always holds key and ico, so that character is an ampersand, never
                    // the question mark. Example: {key=K, ico=I} gives ?key=K&ico=I, or the same
                    // pairs in the other order.
                    for (Map.Entry entry : paramsMap.entrySet()) {
                        shareUrl.append(entry.getKey());
                        shareUrl.append('=');
                        shareUrl.append(entry.getValue());
                        shareUrl.append('&');
                    }
                    shareUrl.deleteCharAt(shareUrl.length() - 1);

                    ShareToPlatform.getInstance(mActivity).shareWeb1(shareUrl.toString());
                }
                break;
            case 1:
                // Reuses the loginSType declared in case 0, since all cases of a Java switch share
                // one scope.
                loginSType = DataCenter.Instance().getLoginSType(getContext());
                if (loginSType == 2) {// 局域网
                    Toast.makeText(mActivity, FunSDK.TS("func_tip_local"),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!mDevManager.mDeviceList.get(position).isOnline) {
                    Toast.makeText(mActivity, FunSDK.TS("func_tip"), Toast.LENGTH_SHORT).show();
                    return;
                }

                Intent intent2 = new Intent(mActivity, DevDyncAlarmActivity.class);
                startActivity(intent2);
                break;
            case 2:// 设备报警和通知
                loginSType = DataCenter.Instance().getLoginSType(getContext());
                if (loginSType == 3) {// ap连接
                    Toast.makeText(getActivity().getApplicationContext(), FunSDK.TS("AP_CONNECT_IS_NOT_SUPPORT"), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (loginSType == 2) {// 局域网
                    Toast.makeText(mActivity, FunSDK.TS("func_tip_local"), Toast.LENGTH_SHORT).show();
                    return;
                }

                SDBDeviceInfo info = mDevManager.mDeviceList.get(position);
                // Online devices of type 7 ask the manager whether a door lock is supported: a
                // true flag with a non-null second value opens the door-lock message screen with
                // that value, while any other result or a failure opens the plain alarm message
                // screen.
                if (info.st_7_nType == 7) {
                    if (info.isOnline) {
                        LoadingDialog.getInstance(mActivity).show(FunSDK.TS("Waiting2"));
                        mDevManager.checkSupportDoorlock(id, new IDRCallback<Pair<Boolean, String>>() {
                            @Override
                            public void onSuccess(@Nullable Pair<Boolean, String> result) {
                                LoadingDialog.getInstance(mActivity).dismiss();
                                if (result.first && result.second != null) {// 支持门锁
                                    DoorLockMsgPreActivity.actionStart(mActivity, id, result.second,
                                            DataCenter.Instance().mDevType, !Define.isDoor(DataCenter.Instance().mDevType));
                                } else {
                                    Intent intent = new Intent(mActivity, AlarmMessActivity.class);
                                    intent.putExtra("devType", DataCenter.Instance().mDevType);
                                    startActivity(intent);
                                }
                            }

                            @Override
                            public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String errorMsg) {
                                LoadingDialog.getInstance(mActivity).dismiss();
                                Intent intent = new Intent(mActivity, AlarmMessActivity.class);
                                intent.putExtra("devType", DataCenter.Instance().mDevType);
                                startActivity(intent);
                            }
                        });
                    } else {// 离线状态下，直接进入报警消息界面
                        Intent intent = new Intent(mActivity, AlarmMessActivity.class);
                        intent.putExtra("devType", DataCenter.Instance().mDevType);
                        startActivity(intent);
                    }
                } else if (Define.isDoor(info.st_7_nType)) {
                    // Door types go straight to the door-lock message screen with an empty second
                    // value; since the type is a door, the last argument is false.
                    DoorLockMsgPreActivity.actionStart(mActivity, id, "", DataCenter.Instance().mDevType, !Define.isDoor(DataCenter.Instance().mDevType));
                } else {
                    Intent intent = new Intent(mActivity, AlarmMessActivity.class);
                    intent.putExtra("devType", DataCenter.Instance().mDevType);
                    startActivity(intent);
                }
                break;
            case 3:// 设置
                // Settings need an online device.
                if (!mDevManager.mDeviceList.get(position).isOnline) {
                    Toast.makeText(mActivity, FunSDK.TS("func_tip"), Toast.LENGTH_SHORT).show();
                    return;
                }

                // IDR devices skip DevSettingActivity: door types open DoorLockMainSetActivity,
                // others stop the presenter's preload for the device and open IDRMainSetActivity.
                // When IDRModel reports that the device cannot be woken, the server state is
                // checked first, and only an Integer result of 1 goes on; any other result, error
                // or failure shows Can_Not_Wake_Up.
                if (Define.isIDR(mDevManager.mDeviceList.get(position).st_7_nType)) {
                    if (IDRModel.isUnWeakUp(id)) {
                        LoadingDialog.getInstance(mActivity).show(FunSDK.TS("Waiting2"));
                        mIDRDevListPresenter.getDevStateFromServer(id, new CallBack() {
                            @Override
                            public void onError(Message msg, MsgContent arg) {
                                Toast.makeText(DeviceFragment.this.getContext().getApplicationContext(),
                                        FunSDK.TS("Can_Not_Wake_Up"), Toast.LENGTH_SHORT).show();
                                LoadingDialog.getInstance(mActivity).dismiss();
                            }

                            @Override
                            public void onFail(int arg) {
                                Toast.makeText(DeviceFragment.this.getContext().getApplicationContext(),
                                        FunSDK.TS("Can_Not_Wake_Up"), Toast.LENGTH_SHORT).show();
                                LoadingDialog.getInstance(mActivity).dismiss();
                            }

                            @Override
                            public void onSuccess(Object arg) {
                                LoadingDialog.getInstance(mActivity).dismiss();
                                if (arg instanceof Integer) {
                                    if ((int) arg == 1) {
                                        if (Define.isDoor(mDevManager.mDeviceList.get(position).st_7_nType)) {
                                            startActivity(new Intent(mActivity, DoorLockMainSetActivity.class));
                                        } else {
                                            mIDRDevListPresenter.stopPreload(G.ToString(mDevManager.mDeviceList.get(position).st_0_Devmac));
                                            IDRMainSetActivity.actionStart(mActivity, Integer.MIN_VALUE, true);
                                        }
                                    } else {
                                        Toast.makeText(DeviceFragment.this.getContext().getApplicationContext(),
                                                FunSDK.TS("Can_Not_Wake_Up"), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(DeviceFragment.this.getContext().getApplicationContext(),
                                            FunSDK.TS("Can_Not_Wake_Up"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                        return;
                    }

                    if (Define.isDoor(mDevManager.mDeviceList.get(position).st_7_nType)) {
                        startActivity(new Intent(mActivity, DoorLockMainSetActivity.class));
                    } else {
                        mIDRDevListPresenter.stopPreload(G.ToString(mDevManager.mDeviceList.get(position).st_0_Devmac));
                        IDRMainSetActivity.actionStart(mActivity, Integer.MIN_VALUE, true);
                    }
                    return;
                }

                Intent intent3 = new Intent(mActivity, DevSettingActivity.class);
                startActivity(intent3);
                break;
            case 4:
                // Marks the cloud entry as seen before any check, so the flag is cleared even when
                // a check below stops with a toast.
                SPUtil.getInstance(mActivity).setSettingParam("is_first_show_cloud", false);
                // 判断是否支持云存储
                boolean isSupportPic = SysAbilityManager.getInstance().isSupport(getContext(), id, "xmc.css.pic.support", false, null);
                boolean isSupportVid = SysAbilityManager.getInstance().isSupport(getContext(), id, "xmc.css.vid.support", false, null);
                // 判断是否为主账号
                boolean isMasterAccount = ContactsRepository.isMasterAccount(id);
                // 被分享设备且支持云存储时弹出提示，否则进入云存储
                if (isMasterAccount || !isSupportPic && !isSupportVid) {
                    Intent cloudIntent = null;
                    // Hardware and software strings cached per device id; both must be present for
                    // an offline device, and for an online IDR device that IDRModel does not
                    // report awake.
                    String hardWare = SPUtil.getInstance(mActivity).getSettingParam("device_hardware" + id, null);
                    String software = SPUtil.getInstance(mActivity).getSettingParam("device_software" + id, null);
                    SDBDeviceInfo info1 = mDevManager.mDeviceList.get(position);
                    if (info1.isOnline) {
                        if (Define.isIDR(info1.st_7_nType)
                                && !IDRModel.isWeak(id)
                                && (hardWare == null
                                || software == null)) {
                            Toast.makeText(mActivity, FunSDK.TS("cloud_need_weak_up"), Toast.LENGTH_LONG).show();
                            return;
                        }
                        cloudIntent = new Intent(mActivity, CloudWebActivity.class);
                        cloudIntent.putExtra("is_activity_destroy_sleep_dev", true);
                    } else {
                        // 离线设备无法获取唤醒数据
                        if (hardWare != null && software != null) {
                            cloudIntent = new Intent(mActivity, CloudWebActivity.class);
                            cloudIntent.putExtra("is_activity_destroy_sleep_dev", true);
                        } else {
                            Toast.makeText(mActivity, FunSDK.TS("cloud_need_sys_info"), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    if (cloudIntent != null) {
                        startActivity(cloudIntent);
                    }
                } else {
                    Toast.makeText(mActivity, FunSDK.TS("Cloud_Storage_Tip"), Toast.LENGTH_LONG).show();
                }
                break;
            case 5:
                // 跳转全景云台界面
                Intent ptzIntent = new Intent(mActivity, PanoramicPTZActivity.class);
                startActivity(ptzIntent);
                break;
            default:
                break;
        }
    }

    /**
     * 弹出密码错误对话框，重新发送时再次唤醒设备
     *
     * @param devSn devSn
     * @param msg   msg
     */
    private void passError(String devSn, Message msg) {
        XMPromptDlg.onShowPasswordErrorDialog(
                APP.CurActive(),
                DataCenter.Instance().GetDBDeviceInfo(devSn),
                msg.what,
                new PwdErrorManager.OnRepeatSendMsgListener() {
                    @Override
                    public void onSendMsg(int seq) {
                        weakUp(devSn);
                    }
                }, false);
    }

    /**
     * Starts an IDR wake-up through the presenter. Both adapters redraw the row on success and on
     * error, and each override calls super last, after the fragment's own updates.
     */
    private void weakUp(String devSn) {
        // 唤醒设备
        mIDRDevListPresenter.weakUp(devSn, new IDRDevListPresenter.WeakUpCallBack(getActivity().getApplicationContext()) {
            @Override
            public void onError(Message msg, MsgContent arg) {
                // msg.obj is cast to the WeakUp request, whose serial selects the rows to redraw.
                WeakUp weakUp = (WeakUp) msg.obj;
                // On that code the password dialog opens; every error still redraws the row and
                // asks the manager for a new state.
                if (msg.arg1 == -11301) {// 密码错误
                    DeviceFragment.this.passError(weakUp.getSN(), msg);
                }
                mDevAdapter.refreshIDRItem(weakUp.getSN());
                mSimpleDevAdapter.refreshIDRItem(weakUp.getSN());
                mDevManager.refreshState(weakUp.getSN());
                super.onError(msg, arg);
            }

            @Override
            public void onFail(int seq) {
                super.onFail(seq);
            }

            @Override
            public void onSuccess(WeakUp weakUp) {
                mDevAdapter.refreshIDRItem(weakUp.getSN());
                mSimpleDevAdapter.refreshIDRItem(weakUp.getSN());
                // A woken device not already in Define's play set is preloaded;
                // dealWithMoreChnPlay later asks the presenter for that device's preload review
                // handle.
                if (!Define.playDevicesContains(weakUp.getSN())) {
                    mIDRDevListPresenter.preload(weakUp.getSN());
                }
                super.onSuccess(weakUp);
            }
        });
    }

    /**
     * Row taps from either list end in dealWithMoreChnPlay unless a guard or the IDR state stops
     * them. Positions at or past the list size are ignored, which guards the get calls below.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
        if (position >= mDevManager.mDeviceList.size())
            return;

        // Taps on the simple list are ignored while it is in edit mode; mDragEnable never blocks
        // the detailed list.
        if (arg0.getId() == mSimpleDeviceList.getId() && mDragEnable) {
            return;
        }

        SDBDeviceInfo info = mDevManager.mDeviceList.get(position);
        String id = G.ToString(info.st_0_Devmac);

        if (!info.isOnline) {
            Toast.makeText(mActivity, FunSDK.TS("func_tip"), Toast.LENGTH_SHORT).show();
            return;
        }

        // addClick counts taps under a key made of the view hash and position; any count above 1
        // is treated as a repeat and dropped.
        if (MoreClickManager.getInstance().addClick(getActivity(), view.hashCode() + "_" + position) > 1) {
            return;
        }

        // IDR handling is skipped when the login type is 3 (AP connection, as noted in
        // onFunClick), and such devices play directly.
        if (Define.isIDR(info.st_7_nType)
                && DataCenter.Instance().getLoginSType(getContext()) != 3) {
            // A power reading from 0 to 2 shows a low-battery warning but does not stop playback;
            // negative readings show nothing.
            int electricity = Define.getPower(getContext(), id);
            if (electricity >= 0 && electricity <= 2) {
                Toast.makeText(getContext(), FunSDK.TS("Door_Bell_Low_Electric"), Toast.LENGTH_LONG).show();
            }
            // The presenter state picks the path: 10000 ignores the tap, 10002 starts a wake-up
            // with the row animation, 10003 plays only when IDRModel reports the device awake and
            // otherwise wakes it or checks the server, 10004 shows Wake_Up_Later, and any other
            // state plays.
            switch (mIDRDevListPresenter.getIDRState(id)) {
                case 10000:
                    return;
                case 10002:
                    weakUp(G.ToString(info.st_0_Devmac));
                    mSimpleDevAdapter.idrWeakAnim(position);
                    mDevAdapter.idrWeakAnim(position);
                    return;
                case 10003:
                    if (!IDRModel.isWeak(id)) {
                        // For a device that cannot be woken, a server state of Integer 1 plays;
                        // any other result, error or failure tries cloud video instead.
                        if (IDRModel.isUnWeakUp(id)) {
                            // 无法唤醒时先查询服务器上的设备状态
                            LoadingDialog.getInstance(mActivity).show(FunSDK.TS("Waiting2"));
                            mIDRDevListPresenter.getDevStateFromServer(id, new CallBack() {
                                @Override
                                public void onError(Message msg, MsgContent arg) {
                                    openCloudVideo(id);
                                    LoadingDialog.getInstance(mActivity).dismiss();
                                }

                                @Override
                                public void onFail(int arg) {
                                    openCloudVideo(id);
                                    LoadingDialog.getInstance(mActivity).dismiss();
                                }

                                @Override
                                public void onSuccess(Object arg) {
                                    LoadingDialog.getInstance(mActivity).dismiss();
                                    if (arg instanceof Integer) {
                                        if ((int) arg == 1) {
                                            dealWithMoreChnPlay(info, position);
                                        } else {
                                            openCloudVideo(id);
                                        }
                                    } else {
                                        openCloudVideo(id);
                                    }
                                }
                            });
                            return;
                        }
                        // 休眠时先唤醒设备
                        weakUp(G.ToString(info.st_0_Devmac));
                        mSimpleDevAdapter.idrWeakAnim(position);
                        mDevAdapter.idrWeakAnim(position);
                        return;
                    }
                    // 已唤醒则正常播放
                    break;
                case 10004:
                    Toast.makeText(getContext().getApplicationContext(), FunSDK.TS("Wake_Up_Later"), Toast.LENGTH_SHORT).show();
                    return;
                default:
                    break;
            }
        }

        dealWithMoreChnPlay(info, position);
    }

    /**
     * Collects up to four devices for multi-channel play: the tapped one in slot 0, then the
     * following rows that are online and not IDR, in list order, stopping at the end of the list.
     * Example: tapping row 2 of seven, with row 3 offline, row 4 IDR and rows 5 and 6 online,
     * gives devIds [id2, id5, id6, null] and size 3; unused slots stay null and 0.
     */
    private void dealWithMoreChnPlay(SDBDeviceInfo info, int position) {
        DataCenter.Instance().mDevType = info.st_7_nType;

        String[] devIds = new String[4];
        int[] devTypes = new int[4];
        devIds[0] = G.ToString(mDevManager.mDeviceList.get(position).st_0_Devmac);
        devTypes[0] = mDevManager.mDeviceList.get(position).st_7_nType;
        int size = 1;
        for (int j = position + 1; j < mDevManager.mDeviceList.size()
                && size < 4; j++) {
            SDBDeviceInfo info2 = mDevManager.mDeviceList.get(j);
            if (!info2.isOnline) {
                continue;
            }
            if (Define.isIDR(info2.st_7_nType)) {// 门铃-不做多通道播放
                continue;
            }
            devIds[size] = G.ToString(mDevManager.mDeviceList.get(j).st_0_Devmac);
            devTypes[size] = mDevManager.mDeviceList.get(j).st_7_nType;
            size++;
        }


        // Only an IDR first device passes review handles, with its preloaded handle in slot 0 and
        // zeros after it; other devices pass null.
        if (Define.isIDR(devTypes[0])) {
            int[] idrReviewHandles = new int[4];
            idrReviewHandles[0] = mIDRDevListPresenter.getPreloadReviewHandle(devIds[0]);
            openChannel(devIds, devTypes, info, idrReviewHandles);
        } else {
            openChannel(devIds, devTypes, info, null);
        }
    }

    /**
     * Sets the current device in DataCenter, then opens the door-lock monitor for door types and
     * the general monitor otherwise; all three arrays go as extras, and reviewHandles may be null.
     */
    private void openChannel(String[] devIds, int[] devTypes, SDBDeviceInfo info, int[] idrReviewHandles) {
        DataCenter.Instance().strOptDevID = devIds[0];
        DataCenter.Instance().setCurrentSDBDeviceInfo(info);

        Intent intent = null;
        if (Define.isDoor(devTypes[0])) {
            intent = new Intent(mActivity, DoorLockMonitorActivity.class);
        } else {
            intent = new Intent(mActivity, MonitorActivity.class);
        }
        intent.putExtra("devIds", devIds);
        intent.putExtra("devTypes", devTypes);
        intent.putExtra("reviewHandles", idrReviewHandles);
        startActivity(intent);
    }

    /**
     * 打开云录像
     */
    private void openCloudVideo(String devId) {
        // Reached when an IDR device cannot be woken or is not reported ready. Only the master
        // account with a cached software string reaches the asynchronous ability check; the
        // software string is what is read into hardWare2.
        String hardWare2 = SPUtil.getInstance(mActivity).getSettingParam("device_software" + devId, null);
        if (hardWare2 == null || !ContactsRepository.isMasterAccount(devId)) {// 不存在设备软件信息或者是被分享设备，则提示无法唤醒
            Toast.makeText(getContext().getApplicationContext(), FunSDK.TS("Can_Not_Wake_Up"), Toast.LENGTH_SHORT).show();
        } else {// 存在设备软件信息
            // 查询是否支持云服务
            SysAbilityManager.getInstance().isSupport(getContext(), devId, "xmc.service.support", false, new SysAbilityManager.OnSysAbilityResultLisener<Boolean>() {
                @Override
                public void onSupportResult(Boolean isSupport) {
                    // When cloud service is supported, the device is made current in DataCenter
                    // and the manager searches for its latest cloud recording.
                    if (isSupport) {// 支持则提示并查找最近的云录像
                        Toast.makeText(DeviceFragment.this.getContext(), FunSDK.TS("Turn_To_Cloud_Video_Tip"), Toast.LENGTH_LONG).show();
                        DataCenter.Instance().strOptDevID = devId;
                        mDevManager.searchLastCloudVideo(devId);
                    } else {
                        Toast.makeText(DeviceFragment.this.getContext(), FunSDK.TS("Can_Not_Wake_Up"), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Sorts a copy of DataCenter's list, stores it back in DataCenter and points the manager at
     * DataCenter's list. The adapters are not updated here; the next onUpdateListView passes the
     * sorted list to them.
     */
    @Override
    public void sortDeviceList() {
        List<SDBDeviceInfo> list = new ArrayList<>();
        list.addAll(DataCenter.Instance().GetDevList());
        Collections.sort(list, new DeviceComparator());

        DataCenter.Instance().setDevList(list);
        mDevManager.mDeviceList = DataCenter.Instance().GetDevList();

    }

    @Override
    public void UpdateDeviceAlarmState() {
        // Only the detailed adapter is redrawn for alarm state changes.
        mDevAdapter.notifyDataSetChanged();
    }

    /**
     * -1 marks a device with no cached rank, which is every device when no cache was loaded.
     */
    private int getSortOrderNum(SDBDeviceInfo info) {
        if (mDevIdList != null) {
            // 在mDevIdList中查找info.mDevMac,并且返回在列表中的位置
            return mDevIdList.indexOf(G.ToString(info.st_0_Devmac));
        }
        return -1;
    }

    /**
     * The file name is looked up again on each save. The list is rebuilt in the manager's current
     * order, so the saved ranks are the positions then held, and the same list object is the one
     * DeviceComparator reads.
     */
    public void saveSortInfo() {
        mCacheSortFileName = CacheConfigUtil.getSortCacheFileName(getContext());
        if (null == mDevIdList) {
            mDevIdList = new ArrayList<String>();
        }
        mDevIdList.clear();
        for (SDBDeviceInfo item : mDevManager.mDeviceList) {
            mDevIdList.add(G.ToString(item.st_0_Devmac));
        }
        CacheUtil.saveObjectToFile(getContext(), (Serializable) mDevIdList, mCacheSortFileName);
    }

    /**
     * The dialog callbacks map onto onFunClick codes: share 0, look-home 1, messages 2, settings
     * 3, cloud 4; delete goes straight to the manager.
     */
    @Override
    public void shareWithFamily(int position) {
        onFunClick(0, position);
    }

    @Override
    public void notifactionMessage(int position) {
        onFunClick(2, position);
    }

    @Override
    public void set(int position) {
        onFunClick(3, position);
    }

    @Override
    public void delete(int position) {
        mDevManager.removeDev(position);
    }

    @Override
    public void lookHome(int position) {
        onFunClick(1, position);
    }

    @Override
    public void cloud(int position) {
        onFunClick(4, position);
    }

    /**
     * Pull refresh on the detailed list also resets every device's ability data in the detailed
     * adapter, which the simple list's refresh does not do.
     */
    private MyListView.IXListViewListener mPullDownRefresh = new MyListView.IXListViewListener() {

        @Override
        public void onLoadMore() {
        }

        @Override
        public void onRefresh() {
            mDevManager.refreshList();
            mDevAdapter.resetAllDevSysAbilityData();
        }
    };

    /**
     * Long press on the detailed list opens DazzlingDlg in mode 3; its second option asks for
     * confirmation and then removes the device at the pressed position. Returning true consumes
     * the press.
     */
    AdapterView.OnItemLongClickListener mOnItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View arg1,
                                       final int position, long arg3) {

            final DazzlingDlg dazDlg = new DazzlingDlg(mActivity);
            dazDlg.setText2Listener(new DazzlingDlg.OnSetText2Listener() {

                @Override
                public void onText2() {
                    dazDlg.dismiss();
                    XMPromptDlg.onShow(mActivity,
                            FunSDK.TS("Delete_dev_tip"),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View arg0) {
                                    mDevManager.removeDev(position);
                                }
                            }, null, false);
                }
            });
            dazDlg.setSelectDlg(3);
            dazDlg.show();

            return true;
        }
    };

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView, so the @Subscribe methods get events
        // only while the view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters only if idrInit registered; the presenter is destroyed last, after event
        // delivery has stopped.
        if (mIsRegisterDevReceiver) {
            getActivity().unregisterReceiver(mDeviceUpdateReceiver);
        }
        EventBus.getDefault().unregister(this);
        mIDRDevListPresenter.destroy();
    }

    /**
     * Adapters ask this for a row's IDR state; it returns 0 when no presenter exists.
     */
    private DeviceListAdapter.IDRListener mIDRListener = new DeviceListAdapter.IDRListener() {
        @Override
        public int getState(String devSn) {
            if (mIDRDevListPresenter == null) {
                return 0;
            }
            return mIDRDevListPresenter.getIDRState(devSn);
        }
    };

    @Override
    public void idrStateChange(String devSn, int state) {
        // The server state is stored in the presenter before the rows redraw, so getState above
        // already returns the new value.
        mIDRDevListPresenter.refreshFromServerState(devSn, state);
        mDevAdapter.refreshIDRItem(devSn);
        mSimpleDevAdapter.refreshIDRItem(devSn);
    }

    private IDRDevListPresenter mIDRDevListPresenter;

    /**
     * Delivered on the main thread; the rows redraw at once, and the manager's state refresh
     * follows after the delay the event carries, in milliseconds.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receiverIDRSleep(IDRStateResult result) {
        mDevAdapter.refreshIDRItem(result.getSN());
        mSimpleDevAdapter.refreshIDRItem(result.getSN());
        final String sn = result.getSN();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                mDevManager.refreshState(sn);
            }
        }, result.getDelayUpdateDevStateTimes());
    }

    /**
     * Runs on the posting thread, the EventBus default; an incoming call stops the preload for
     * that serial, and the event is ignored before the presenter exists.
     */
    @Subscribe
    public void receiverIDRCall(IDRReceiverCall call) {
        if (mIDRDevListPresenter == null) {
            return;
        }
        mIDRDevListPresenter.stopPreload(call.getSN());
    }

    private boolean mIsRegisterDevReceiver = false;
    /**
     * 设备更新监听广播
     */
    public BroadcastReceiver mDeviceUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing flag gives -1, which matches no case and does nothing; devSn is null when
            // the extra is missing.
            int updateFlag = intent.getIntExtra(
                    "device_update_flag",
                    -1);
            String devSn = intent
                    .getStringExtra("device_sn");
            int type = intent.getIntExtra("device_type", 0);
            switch (updateFlag) {
                case 0:// 添加设备
                    // Only IDR additions are registered with the presenter and get a state
                    // refresh; other added types are not handled here.
                    if (Define.isIDR(type)) {
                        mIDRDevListPresenter.addIDR(devSn);
                        mDevManager.refreshState(devSn);
                    }
                    break;
                case 2:// 刷新单个设备
                    mDevManager.refreshState(devSn);
                    break;
                case 1:// 删除设备
                    if (Define.isIDR(type)) {
                        mIDRDevListPresenter.delIDR(devSn);
                    }
                    break;
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The delete tip is hidden whenever the fragment stops.
        mDeleteDevTip.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Checked for null because mDevManager is created only in onActivityCreated.
        if (mDevManager != null) {
            mDevManager.onDestroy();
        }
    }

    @Subscribe
    public void locateDevice(MessageEvent event) {
        if (event == null) {
            return;
        }
        if (mDevManager == null) {
            return;
        }
        if (event.getMessageId() == 1) {
            String devId = event.getDevId();
            int showPosition = -1;
            for (int i = 0; i < mDevManager.mDeviceList.size(); i++) {
                if (mDevManager.mDeviceList.get(i) == null) {
                    continue;
                }
                String id = G.ToString(mDevManager.mDeviceList.get(i).st_0_Devmac);
                if (devId.equals(id)) {
                    showPosition = i;
                    break;
                }
            }
            mShowPosition = showPosition;
        }
    }

    /**
     * Scrolls the visible list to the recorded row, marks it through setLocation, then clears the
     * request so it runs once. The list is addressed at mShowPosition + 1 with a 200 px offset
     * from the top; a device at index 4 is scrolled to as position 5.
     */
    private void scrollListView() {
        if (mShowPosition >= 0) {
            if (mSimpleViewMode) {
                mSimpleDevAdapter.setLocation(mShowPosition);
                mSimpleDeviceList.smoothScrollToPositionFromTop(
                        mShowPosition + 1, 200);
                mSimpleDeviceList.setSelection(mShowPosition + 1);
            } else {
                mDevAdapter.setLocation(mShowPosition);
                mLvDev.smoothScrollToPositionFromTop(
                        mShowPosition + 1, 200);
                mLvDev.setSelection(mShowPosition + 1);
            }
            mShowPosition = -1;
        }
    }
}
