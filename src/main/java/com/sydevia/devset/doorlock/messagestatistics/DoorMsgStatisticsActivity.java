/*
 * Shows how many times each lock user opened the door, using a DoorLockOpenCountBean that the
 * caller passes in the launching Intent under "doorLockOpenCountInfo". initView wires the title
 * bar and finds the list, then initData reads the extra and hands its user list to
 * DoorMsgStatisticsAdapter. If the extra is absent, the screen shows an error toast and closes
 * itself.
 */
package com.sydevia.devset.doorlock.messagestatistics;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.ListView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.doorlock.DoorLockOpenCountBean;
import com.mobile.base.BaseActivity;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;

public class DoorMsgStatisticsActivity extends BaseActivity {

    private ListView lv;
    private DoorMsgStatisticsAdapter adapter;

    /**
     * Set only from the Intent extra; stays null if the extra is missing or the Intent is null.
     */
    private DoorLockOpenCountBean doorLockOpenCountBean;

    @Override
    public void MyOnCreate(Bundle bundle) {
        setContentView(R.layout.doorlock_msg_statistics_act);

        initView();
        // Must run after initView, because it sets the adapter on lv, which initView looks up.
        initData();
    }

    private void initView() {
        XTitleBar titleBar = findViewById(R.id.doorlock_msg_statistics_title);
        titleBar.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
        titleBar.setTitleText(FunSDK.TS("Message_Statistics"));

        lv = findViewById(R.id.doorlock_msg_statistics_lv);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // The extra must hold a DoorLockOpenCountBean; any other Serializable makes this cast
            // throw.
            doorLockOpenCountBean = (DoorLockOpenCountBean) intent.getSerializableExtra("doorLockOpenCountInfo");
        }

        if (doorLockOpenCountBean != null) {
            adapter = new DoorMsgStatisticsAdapter(this, doorLockOpenCountBean.getAllMsgUserInfo());
            lv.setAdapter(adapter);
        } else {
            // Missing data is not recoverable here, so the user is told and the screen is closed
            // rather than showing an empty list.
            Toast.makeText(this, FunSDK.TS("Data_exception"), Toast.LENGTH_LONG).show();
            this.finish();
        }
    }

    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
        // This screen starts no FunSDK requests of its own, so there is no result to handle.
        return 0;
    }

    @Override
    public void OnClicked(int i) {

    }
}
