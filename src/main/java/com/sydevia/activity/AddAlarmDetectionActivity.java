/*
 * Adds a sensor or door lock to the current device and hands the paired sub-device's ID back to
 * the caller. MyOnCreate sets up the title, picture and tip for the chosen type, then calls
 * startAdd. startAdd sends the "StartAddDev" command at once and again on each retry.
 * OnFunSDKResult reacts only to that command's reply: on failure it shows the retry button; on
 * success it ends the screen with the result.
 */
package com.sydevia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.doorlock.OPDoorLockProCmd;
import com.lib.sdk.bean.smartdevice.OPConsumerProCmdBean;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;

/**
 * Adds a sub-device to the device at work: extra "type" 0 a sensor (OPConsumerProCmd), 1 a door
 * lock (OPDoorLockProCmd). The device waits for the sub-device to pair ("StartAddDev"); the one
 * paired comes back as RESULT_OK with its "DevID". A failure can be tried again; leaving answers
 * RESULT_CANCELED.
 */
public class AddAlarmDetectionActivity extends BaseActivity {
    public static final int TYPE_SENSOR = 0;
    public static final int TYPE_DOOR_LOCK = 1;
    /** How long the device waits for the sub-device (ms). */
    private static final int PAIRING_TIME = 60000;
    /**
     * Either TYPE_SENSOR or TYPE_DOOR_LOCK. A missing "type" extra counts as a sensor.
     */
    private int mType;
    private TextView mState;
    private View mRetry;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_alarm_detection);
        mType = getIntent().getIntExtra("type", TYPE_SENSOR);
        XTitleBar title = findViewById(R.id.add_detection_title);
        title.setTitleText(FunSDK.TS(mType == TYPE_DOOR_LOCK ? "Add_Door_Lock" : "Add_Sensor"));
        title.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
        ((ImageView) findViewById(R.id.add_detection_img)).setImageResource(
                mType == TYPE_DOOR_LOCK ? R.drawable.doorlock_on : R.drawable.dev_door_sensor_on);
        ((TextView) findViewById(R.id.add_detection_tip)).setText(
                FunSDK.TS(mType == TYPE_DOOR_LOCK ? "Add_Door_Lock_Tip" : "Add_Sensor_Tip"));
        mState = findViewById(R.id.add_detection_state);
        mRetry = findViewById(R.id.add_detection_retry);
        mRetry.setOnClickListener(this);
        // Pairing starts as soon as the screen opens, with no button press needed.
        startAdd();
    }

    /**
     * Resets the screen to its waiting state and sends the pairing command built for mType. It
     * runs once on opening and again each time retry is tapped.
     */
    private void startAdd() {
        mRetry.setVisibility(View.GONE);
        mState.setText(FunSDK.TS("Add_Dev_Waiting"));
        String json;
        if (mType == TYPE_DOOR_LOCK) {
            OPDoorLockProCmd cmd = new OPDoorLockProCmd();
            cmd.Cmd = "StartAddDev";
            cmd.Arg1 = "";
            cmd.Arg2 = "";
            // The door lock command is wrapped by HandleConfigData under
            // OPDoorLockProCmd.JSON_NAME with the "0x08" argument. The sensor command comes
            // ready-made from OPConsumerProCmdBean.
            json = HandleConfigData.getSendData(OPDoorLockProCmd.JSON_NAME, "0x08", cmd);
        } else {
            json = OPConsumerProCmdBean.getCmdJson("StartAddDev", "", "");
        }
        // The device is given PAIRING_TIME (60 s) to find the sub-device. OnFunSDKResult acts only
        // on replies whose str is this same "StartAddDev" name.
        FunSDK.DevCmdGeneral(GetId(), GetCurDevId(), 2046, "StartAddDev", -1, PAIRING_TIME, json.getBytes(), -1, 0);
    }

    @Override
    public void OnClicked(int id) {
        if (id == R.id.add_detection_retry) {
            startAdd();
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // Any other message or command is ignored, so unrelated SDK results cannot end the screen.
        if (msg.what != 5131 || !"StartAddDev".equals(ex.str)) {
            return 0;
        }
        // A negative arg1 means the pairing failed. The screen stays open with the retry button
        // showing and the error on display.
        if (msg.arg1 < 0) {
            mState.setText(FunSDK.TS("add_failed"));
            mRetry.setVisibility(View.VISIBLE);
            ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, true);
            return 0;
        }
        // On success the reply's pData is read as JSON and its "StartAddDev" object is taken. If
        // that object is missing, the result is still RESULT_OK, but with a null "DevID".
        JSONObject answer = JSON.parseObject(G.ToString(ex.pData)).getJSONObject("StartAddDev");
        Intent data = new Intent();
        data.putExtra("DevID", answer == null ? null : answer.getString("DevID"));
        setResult(Activity.RESULT_OK, data);
        finish();
        return 0;
    }
}
