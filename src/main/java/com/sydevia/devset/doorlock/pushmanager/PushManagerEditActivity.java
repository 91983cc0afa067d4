/*
 * Edits whether one door lock user receives push messages. initData rebuilds a MessagePushAuthBean
 * from the extras sent by PushManagerActivity and gives it to PushManagerEditPresenter, which
 * keeps it. The switch only tells the presenter the new flag, and the title bar's right button
 * saves it for the current device. The presenter calls back onPushSwitch to redraw the switch, and
 * on success it closes this screen with RESULT_OK.
 */
package com.sydevia.devset.doorlock.pushmanager;

import android.content.Intent;
import android.view.View;

import com.lib.sdk.bean.doorlock.DoorLockAuthManageBean;
import com.lib.sdk.bean.doorlock.MessagePushAuthBean;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.devset.IDR.MVPBaseActivity;

/**
 * 推送管理编辑中
 */
public class PushManagerEditActivity extends MVPBaseActivity<PushManagerEditContract.Presenter> implements PushManagerEditContract.View {
    private ListSelectItem pushMsgSwitchIt;

    @Override
    protected void initActivity() {
        super.initActivity();
        setContentView(R.layout.doorlock_push_manager_edit_act);
        // The order matters, because initData writes to the switch that initView looks up, and the
        // presenter must already exist when initData calls setData.
        initView();
        initData();
    }

    @Override
    protected void createWeakResult(boolean success) {

    }

    private void initView() {
        XTitleBar titleBar = findViewById(R.id.doorlock_push_manager_edit_title);
        titleBar.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
        titleBar.setRightTvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                // The device ID is read at click time, not stored when the screen opens.
                presenter.saveConfig(GetCurDevId());
            }
        });

        pushMsgSwitchIt = findViewById(R.id.doorlock_push_msg_switch);
        pushMsgSwitchIt.setOnRightClick(new ListSelectItem.OnRightImageClickListener() {
            @Override
            public void onClick(ListSelectItem v, View view) {
                // The switch's right value is read at click time, and 1 is taken as enabled.
                presenter.changePushEnable(pushMsgSwitchIt.getRightValue() == 1);
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            DoorLockAuthManageBean.UserListBean.UserBean userInfo = (DoorLockAuthManageBean.UserListBean.UserBean) intent.getSerializableExtra("userInfo");
            String doorLockId = intent.getStringExtra("doorLockId");
            // Without a user extra, no bean reaches the presenter, so the switch keeps its layout
            // state and toggles are ignored.
            if (userInfo != null) {
                MessagePushAuthBean bean = new MessagePushAuthBean();
                bean.setDoorLockID(doorLockId);
                bean.setDoorLockOpenType(userInfo.getOpenDoorType());
                bean.setDoorLockUserId(userInfo.Serial);
                bean.setDoorLockUserType(userInfo.getDoorLockUserType());
                bean.setMessagePushEnable(userInfo.MessagePushEnable);
                presenter.setData(bean);
                // A switch image of 1 means enabled and 0 means disabled, the same encoding that
                // is read back on click.
                pushMsgSwitchIt.setRightImage(bean.isMessagePushEnable()?1:0);
            }
        }
    }

    @Override
    public PushManagerEditContract.Presenter createPresenter() {
        return new PushManagerEditPresenter(this, this);
    }

    @Override
    public void onPushSwitch(boolean enable) {
        pushMsgSwitchIt.setRightImage(enable?1:0);
    }
}
