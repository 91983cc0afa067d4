/*
 * Entry screen for door lock messages. Three rows lead to the notification list, the exception
 * list and, only when isShowMotion is set, a device alarm screen. It reads the same launch extras
 * as DoorLockMsgActivity and passes devId, doorlockId and devType on to it. The title's right
 * button asks for confirmation and then requests deletion of the device's "MSG" media through
 * MpsClient. The result arrives in OnFunSDKResult, which closes the wait indicator and shows
 * success or failure.
 */
package com.sydevia.devset.doorlock.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.Mps.MpsClient;
import com.lib.MsgContent;
import com.mobile.base.BaseActivity;
import com.ui.base.APP;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.devset.AlarmMessActivity;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.manager.XMPushManager;

public class DoorLockMsgPreActivity extends BaseActivity {

    private RelativeLayout rlNotify;
    private RelativeLayout rlAlarm;
    private RelativeLayout rlDevMsg;   //设备消息按钮

    private String devId;
    private String doorlockId;
    private int devType;
    private boolean isShowMotion;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets the start work from a Context that is not an Activity. After the
     * start, XMPushManager.setHaveNewPushMsg is called with false for this device.
     */
    public static void actionStart(Context context,
                                   String devId,
                                   String doorlockId,
                                   int devType,
                                   boolean isShowMotion) {
        Intent intent = new Intent(context, DoorLockMsgPreActivity.class);
        intent.putExtra("sn_val", devId);
        intent.putExtra("subSn", doorlockId);
        intent.putExtra("devType", devType);
        intent.putExtra("isShowMotion", isShowMotion);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        XMPushManager.setHaveNewPushMsg(context, devId, false);

    }

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.doorlock_pre_msg_act);
        handleIntent();

        initView();
    }

    private void initView() {
        XTitleBar title = (XTitleBar) findViewById(R.id.dev_set_title);
        title.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });

        title.setRightTvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                // Nothing is deleted unless the "continue_clear" button is pressed. Its handler
                // sends the delete for GetCurDevId() and shows the wait indicator that
                // OnFunSDKResult dismisses.
                XMPromptDlg.onShow(DoorLockMsgPreActivity.this, FunSDK.TS("clear_alarm_mess_tip"),
                        FunSDK.TS("click_later"), FunSDK.TS("continue_clear"),
                        null, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                MpsClient.DeleteMediaFile(GetId(), GetCurDevId(), "MSG", "", 0);
                                APP.ShowWait();
                            }
                        });
            }
        });


        rlNotify = (RelativeLayout) findViewById(R.id.dl_notify);
        rlAlarm = (RelativeLayout) findViewById(R.id.dl_alarm);
        rlDevMsg = (RelativeLayout) findViewById(R.id.dl_dev_mess);

        // All three rows use this activity as their listener, and OnClicked tells them apart by
        // view id.
        rlNotify.setOnClickListener(this);
        rlAlarm.setOnClickListener(this);
        rlDevMsg.setOnClickListener(this);

        // The device message row stays hidden unless the caller passed isShowMotion as true.
        rlDevMsg.setVisibility(isShowMotion ? View.VISIBLE : View.GONE);

    }

    private void handleIntent() {
        devId = getIntent().getStringExtra("sn_val");
        doorlockId = getIntent().getStringExtra("subSn");
        devType = getIntent().getIntExtra("devType", 0);
        isShowMotion = getIntent().getBooleanExtra("isShowMotion", false);
        // Without a device id there is nothing to show, so the screen is closed.
        if (devId == null) {
            finish();
        }
    }

    @Override
    public void OnClicked(int resId) {
        switch (resId) {
            case R.id.dl_notify:
                //通知消息
                DoorLockMsgActivity.actionStart(this, devId, doorlockId, devType, false, DoorLockMsgActivity.TYPE_NOTIFY);
                break;
            case R.id.dl_alarm:
                //异常消息
                DoorLockMsgActivity.actionStart(this, devId, doorlockId, devType, false, DoorLockMsgActivity.TYPE_ALARM);
                break;
            // Only devType is passed to AlarmMessActivity; devId and doorlockId are not.
            case R.id.dl_dev_mess:
                //报警消息
                Intent intent = new Intent(this, AlarmMessActivity.class);
                intent.putExtra("devType", devType);
                startActivity(intent);
                break;
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // Only reply 6012 is handled here. An arg1 below zero is shown as a failed delete, and
        // zero or more as a successful one.
        if (msg.what == 6012) {
            APP.DismissWait();
            if (msg.arg1 < 0) {
                Toast.makeText(this, FunSDK.TS("delete_f"), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, FunSDK.TS("Delete_S"), Toast.LENGTH_SHORT).show();
            }
        }
        return 0;
    }
}
