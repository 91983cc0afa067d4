/*
 * Shows the current device's smart sub-devices in a list and an alarm-mode drop-down menu under
 * the title bar, with the presenter holding all data. The view builds the presenter first, then
 * gives the menu and list adapters the presenter's own lists. User actions (rename, delete, status
 * toggles, mode change) go to the presenter. The presenter calls back updateDevListView,
 * updateAlarmModeView, updateDevLinkStatus and showPresetView to refresh the widgets. onResume
 * reloads both lists, and onPause and onDestroy pass the lifecycle to the presenter.
 */
package com.sydevia.devset.smartdevice.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lib.MsgContent;
import com.lib.sdk.bean.GetAllDevListBean;
import com.mobile.base.BaseActivity;
import com.ui.controls.ListSelectItem;
import com.xm.csee.R;
import com.sydevia.activity.AlarmDetectionMsg;
import com.sydevia.adapter.AlarmModeMenuAdapter;
import com.sydevia.adapter.DetectionListAdapter;
import com.sydevia.devset.preset.view.PresetActivity;
import com.sydevia.devset.smartdevice.listener.SmartDeviceAlarmContract;
import com.sydevia.devset.smartdevice.presenter.SmartDeviceAlarmPresenter;
import com.sydevia.dialog.ModifyNameDlg;
import com.sydevia.widget.MyListView;

import java.util.List;

public class SmartDeviceAlarmActivity extends BaseActivity implements SmartDeviceAlarmContract.ISmartDeviceAlarmView, MyListView.IXListViewListener {

    private RelativeLayout titleParent;
    private AlarmModeMenuAdapter menuAdapter;
    private ListView menuListView;
    private MyListView smartDevListView;
    private DetectionListAdapter devListAdapter;
    private ImageView titleArrow;
    private ListSelectItem listAddSmartDev;
    private ListSelectItem listPreset;

    private SmartDeviceAlarmPresenter presenter;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.devset_smart_device);

        // Order matters: initMenu and initSmartDevList both read from the presenter, so initData
        // must run before them or they would hit a null presenter.
        initView();
        initData();
        initMenu();
        initSmartDevList();
    }

    private void initView() {
        titleParent = (RelativeLayout) findViewById(R.id.devset_smart_device_title);

        findViewById(R.id.left_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title toggles the menu from the adapter's own isClosed flag, so the flag and
                // the arrow icon set in openOrCloseMenu stay in step.
                if (menuAdapter.isClosed) {
                    openOrCloseMenu(true);
                } else {
                    openOrCloseMenu(false);
                }
            }
        });

        titleArrow = (ImageView) findViewById(R.id.iv_arrow);
        titleArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow forwards to the title's click, so both views share one toggle path.
                findViewById(R.id.title).performClick();
            }
        });

        listAddSmartDev = (ListSelectItem) findViewById(R.id.list_add_smart_device);
        listPreset = (ListSelectItem) findViewById(R.id.list_preset);

        // The activity is the listener here, and OnClicked below handles this row's id.
        listAddSmartDev.setOnClickListener(this);

        listAddSmartDev.setOnRightClick(new ListSelectItem.OnRightImageClickListener() {
            @Override
            public void onClick(ListSelectItem object, View view) {
                // The row's right-side image repeats the row click, so it opens the same selection
                // screen.
                listAddSmartDev.performClick();
            }
        });

        listPreset.setOnClickListener(this);

        menuListView = (ListView) findViewById(R.id.mode_menu_lv);
        smartDevListView = (MyListView) findViewById(R.id.smart_device_list_view);
        // Pull refresh starts off and updateDevListView turns it on once the list has items;
        // load-more stays off, which is why onLoadMore is empty.
        smartDevListView.setPullRefreshEnable(false);
        smartDevListView.setPullLoadEnable(false);
        smartDevListView.setXListViewListener(this);
    }

    private void initMenu() {
        // Raises the title container in its parent's z-order, so the title is drawn over the
        // drop-down menu list.
        titleParent.bringToFront();
        // The default menu data must exist before the adapter is built with getMenuData().
        presenter.initDefaultMenuData();
        menuAdapter = new AlarmModeMenuAdapter(this, presenter.getMenuData());
        menuListView.setAdapter(menuAdapter);

        // Deferred to the UI message queue, so the adapter gets the list view and starts closed
        // only after the current setup pass has finished.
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
                // Picking an entry changes the mode in the presenter, then collapses the menu.
                presenter.changeAlarmMode(position);

                openOrCloseMenu(false);
            }

            @Override
            public void onNameChanged(String name, int id) {
                // The id argument is not used; the presenter gets only the new name.
                presenter.changeAlarmModeName(name);
            }
        });
    }

    private void initSmartDevList() {
        devListAdapter = new DetectionListAdapter(this, presenter.getAllDevListBeans());
        devListAdapter.setOnDetectionListener(new DetectionListAdapter.OnDetectionListener() {
            @Override
            public void onLongClick(View v, final int pos) {
                final List<GetAllDevListBean> alarmDevInfoList = presenter.getAllDevListBeans();
                // The bounds check stops a long-press on a stale row, after the list has shrunk,
                // from indexing past the end.
                if (null != alarmDevInfoList && pos < alarmDevInfoList.size()) {
                    ModifyNameDlg modifyNameDlg = new ModifyNameDlg(SmartDeviceAlarmActivity.this,
                            alarmDevInfoList.get(pos).DevName);
                    modifyNameDlg.setHitText(alarmDevInfoList.get(pos).DevName);
                    modifyNameDlg.setDevNameListener(new ModifyNameDlg.OnSetDevNameListener() {
                        @Override
                        public void onSetDevName(String devName) {
                            // pos is captured as final, so the rename goes to the row that was
                            // long-pressed when the dialog opened.
                            presenter.changeDevName(pos, devName);
                        }
                    });

                    modifyNameDlg.show();
                }
            }

            @Override
            public void onDelete(View v, int pos) {
                // 删除设备
                presenter.deleteDev(pos);
            }

            @Override
            public void onClick(View v, int pos) {
                // While the menu is open, a tap on a device only closes the menu and does not open
                // the details.
                if (menuAdapter != null && !menuAdapter.isClosed) {
                    openOrCloseMenu(false);
                    return;
                }
                final List<GetAllDevListBean> svrList = presenter.getAllDevListBeans();
                if (null != svrList && pos < svrList.size()) {
                    GetAllDevListBean allDevListBean = svrList.get(pos);
                    if (allDevListBean != null) {
                        if (allDevListBean.DevType != 102
                                && allDevListBean.DevType != 103)   // 开关、窗帘类型不进入详情
                        {
                            Intent alarmDtlIt = new Intent(SmartDeviceAlarmActivity.this,
                                    AlarmDetectionMsg.class);
                            // For example, a row with DevType 111 opens AlarmDetectionMsg with its
                            // DevID as the subSn extra.
                            alarmDtlIt.putExtra("subSn", svrList.get(pos).DevID);
                            startActivity(alarmDtlIt);
                        }
                    }
                }
            }

            @Override
            public void onStatusClick(View v, int pos, int status) {
                // 对应的位置设备状态变换
                presenter.changeDevStatus(pos, status);
            }

            @Override
            public void onRelationStatusClick(View v, int pos, int status, int relationStatus) {
                presenter.changeDevRelationStatus(pos, status, relationStatus);
            }
        });

        smartDevListView.setAdapter(devListAdapter);
    }

    private void initData() {
        // The activity is passed both as context and as the view that gets the update callbacks,
        // together with the current device id.
        presenter = new SmartDeviceAlarmPresenter(this, GetCurDevId(), this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the screen, for example after SmartDeviceSelectActivity adds a
        // device, so both lists are reloaded.
        if (presenter != null) {
            presenter.onConfigViewReStart();
            presenter.updateDevListData();
            presenter.updateAlarmModeList();
        }
    }

    private void openOrCloseMenu(Boolean isOpen) {
        // Returns silently if the arrow or the menu adapter has not been created yet.
        if (null == titleArrow || null == menuAdapter) {
            return;
        }
        if (isOpen) {
            titleArrow.setImageResource(R.drawable.ic_up_arrow);
            menuAdapter.openMenu();
        } else {
            titleArrow.setImageResource(R.drawable.ic_down_arrow);
            menuAdapter.closeMenu();
        }
    }

    @Override
    public void OnClicked(int id) {
        switch (id) {
            case R.id.list_add_smart_device:
                // 设备选择界面
                startActivity(new Intent(this, SmartDeviceSelectActivity.class));
                break;
            case R.id.list_preset:
                PresetActivity.actionStart(this, 0);
                break;
        }
    }

    @Override
    public void updateDevListView() {
        devListAdapter.notifyDataSetChanged();
        // Ends any pull-refresh animation started by onRefresh. Pull refresh is only switched on
        // here and never switched off again.
        smartDevListView.stopRefresh();
        if (devListAdapter.getCount() > 0) {
            smartDevListView.setPullRefreshEnable(true);
        }
    }

    @Override
    public void updateAlarmModeView() {
        // 更新报警模式UI
        menuAdapter.notifyDataSetChanged();
        // The title text shows the name of the current alarm mode.
        SetValue(R.id.title, presenter.getCurAlarmMode());
    }

    @Override
    public void updateDevLinkStatus(int pos, boolean isLink) {
        // Note the argument order: link state first, then row position.
        devListAdapter.updateLeftImg(isLink, pos);
    }

    @Override
    public void showPresetView() {
        // The preset row stays hidden until the presenter asks for it, and nothing here hides it
        // again.
        listPreset.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (presenter != null) {
            presenter.onConfigViewStop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (presenter != null) {
            presenter.onConfigViewDestroy();
        }
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh reloads the same two lists that onResume reloads.
        presenter.updateDevListData();
        presenter.updateAlarmModeList();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // No SDK results are handled here, and 0 is always returned.
        return 0;
    }
}
