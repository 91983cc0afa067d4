/*
 * Traces a doorbell call from start to end. startActivity packs the call into extras, and
 * MyOnCreate reads them back, starts the ring, fetches the caller's picture and asks the doorbell
 * to wake. The SDK's answers then arrive in OnFunSDKResult by msg.what, each step started by the
 * one before it: the wake result (5142) starts the live view, its result (5501) updates the state
 * text, and Answer's talk result (5540) records the call. onDestroy stops whatever of the ring,
 * talk and live view was started, going by the handles kept.
 */
package com.xm.device.idr.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.FunSDK;
import com.lib.Mps.MpsClient;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.base.BaseActivity;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.sydevia.manager.AlarmRingManager;
import com.video.opengl.GLSurfaceView20;
import com.xm.csee.R;
import com.xm.device.idr.model.IDRCallRecordModel;

import java.io.File;

/**
 * The doorbell's call screen, opened by the push of a doorbell call (IDRMsgPushModel): it rings,
 * shows the caller's picture, wakes the doorbell and shows it live. Answer stops the ring, opens
 * the talk with the doorbell and records the call as answered (the alarm list then shows it so);
 * hang up ends the call and closes the screen.
 */
public class IDRVisitorActivity extends BaseActivity {
    private String mSn;
    private String mPic;
    private long mAlarmId;
    private String mTime;
    private GLSurfaceView20 mVideo;
    private int mPlayHandle;
    private int mTalkHandle;

    /**
     * @param pic     the alarm's picture name, empty when it has none
     * @param alarmId the call's alarm message id
     * @param time    the call's time ("yyyy-MM-dd HH:mm:ss")
     */
    public static void startActivity(Context context, String sn, String snPrefix, String pic, long alarmId, String time) {
        Intent intent = new Intent(context, IDRVisitorActivity.class);
        // The context may be a push handler's and not an activity, and starting an activity from
        // such a context without a new task throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("sn", sn);
        intent.putExtra("snPrefix", snPrefix);
        intent.putExtra("pic", pic);
        intent.putExtra("alarmId", alarmId);
        intent.putExtra("time", time);
        context.startActivity(intent);
    }

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_idr_visitor);
        mSn = getIntent().getStringExtra("sn");
        mPic = getIntent().getStringExtra("pic");
        // A missing id reads as 0, and it then goes into the picture request, the picture's file
        // name and the call record alike.
        mAlarmId = getIntent().getLongExtra("alarmId", 0);
        mTime = getIntent().getStringExtra("time");
        SDBDeviceInfo info = DataCenter.Instance().GetDBDeviceInfo(mSn);
        // A device not in the local list is named by its serial number.
        String name = info == null ? mSn : G.ToStringByHtml(info.st_1_Devname);
        String prefix = getIntent().getStringExtra("snPrefix");
        // A missing prefix shows as nothing, so only the name is shown.
        SetTextView(R.id.tv_visitor_dev_name, (prefix == null ? "" : prefix) + name);
        mVideo = findViewById(R.id.visitor_video);
        ListenButtons(new int[]{R.id.btn_visitor_answer, R.id.btn_visitor_hang_up});
        // The ring runs until Answer or until the screen is destroyed; wake failure alone does not
        // stop it.
        AlarmRingManager.getInstance(getApplicationContext()).play();
        // Without a picture name nothing is fetched, and the picture view keeps its layout
        // content.
        if (mPic != null && !mPic.isEmpty()) {
            JSONObject alarm = new JSONObject();
            alarm.put("ID", String.valueOf(mAlarmId));
            alarm.put("Pic", mPic);
            // The alarm is named by its id as a string plus the picture name; the download's
            // answer comes back as 6004 with the saved file's path.
            MpsClient.DownloadAlarmImage(GetId(), mSn, getPicPath(), alarm.toJSONString(), 0, 0, 0);
        }
        SetTextView(R.id.tv_visitor_state, FunSDK.TS("Wake_Up_DoorBell"));
        // Live view cannot start yet; it waits for this wake's answer (5142).
        FunSDK.DevWakeUp(GetId(), mSn, 0);
    }

    private String getPicPath() {
        // Serial number, alarm id and time together give each call its own temporary file.
        return MyApplication.PATH_PHOTO_TEMP + File.separator + mSn + "_" + mAlarmId + "_" + mTime + "_1_alarm_temp.jpg";
    }

    @Override
    public void OnClicked(int id) {
        if (id == R.id.btn_visitor_answer) {
            AlarmRingManager.getInstance(getApplicationContext()).stopPlay();
            // The ring stops on the click, even if opening the talk then fails.
            FunSDK.DevStarTalk(GetId(), mSn, 0);
        } else if (id == R.id.btn_visitor_hang_up) {
            // Closing runs onDestroy, which stops the ring, talk and live view.
            finish();
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        switch (msg.what) {
            case 6004: // the caller's picture
                if (msg.arg1 >= 0) {
                    ((ImageView) findViewById(R.id.iv_visitor_pic)).setImageBitmap(BitmapFactory.decodeFile(ex.str));
                }
                break;
            case 5142: // the doorbell is awake: live view
                if (msg.arg1 < 0) {
                    SetTextView(R.id.tv_visitor_state, FunSDK.TS("Wake_DoorBell_Failed"));
                } else {
                    // The handle is kept only so onDestroy can stop the stream.
                    mPlayHandle = FunSDK.MediaRealPlay(GetId(), mSn, 0, 1, mVideo, 0);
                }
                break;
            case 5501: // live view started
                SetTextView(R.id.tv_visitor_state, msg.arg1 < 0 ? FunSDK.TS("Wake_DoorBell_Failed") : FunSDK.TS("Caller"));
                if (msg.arg1 >= 0) {
                    // The live video replaces the still picture only once it really plays.
                    SetViewVisibility(R.id.iv_visitor_pic, View.GONE);
                }
                break;
            case 5540: // talk opened: the call is answered
                if (msg.arg1 < 0) {
                    SetTextView(R.id.tv_visitor_state, FunSDK.TS("Open_Talk_Failed"));
                } else {
                    // The talk is stopped later by this sender handle, since DevStartTalk's return
                    // value is not kept.
                    mTalkHandle = ex.sender;
                    SetTextView(R.id.tv_visitor_state, FunSDK.TS("IDR_MSG_RECEIVED_CALL"));
                    SetViewVisibility(R.id.btn_visitor_answer, View.GONE);
                    // The call counts as answered only once the talk really opened, not on the
                    // click.
                    new IDRCallRecordModel(mSn).saveReceivedCalls(getApplicationContext(), mAlarmId, mTime);
                }
                break;
        }
        return 0;
    }

    @Override
    public void onDestroy() {
        AlarmRingManager.getInstance(getApplicationContext()).stopPlay();
        // A zero handle means that step never succeeded, so there is nothing to stop.
        if (mTalkHandle != 0) {
            FunSDK.DevStopTalk(mTalkHandle);
        }
        if (mPlayHandle != 0) {
            FunSDK.MediaStop(mPlayHandle);
        }
        super.onDestroy();
    }
}
