/*
 * Shows a device's developer settings, loading four device configs one after another and writing
 * them back in the same order. createWeakResult requests NetWork.PMS; each config reply in
 * OnFunSDKResult fills one JSONObject field, updates its widgets, and requests the next:
 * System.ManageShutDown, Alarm.PIR, then System.OpenBreathLamp. Widgets edit those held objects in
 * place, and nothing reaches the device until the title bar's right button calls saveConfig. Each
 * set reply then sends the next config, and the activity closes after the last one. The no-disturb
 * switch is the exception: it is stored locally through IDRMsgPushModel as soon as it is clicked.
 */
package com.sydevia.devset;

import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.base.ErrorManager;
import com.mobile.main.MyApplication;
import com.ui.controls.XTitleBar;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.R;
import com.xm.device.idr.model.IDRMsgPushModel;
import com.sydevia.service.AlarmPushService;

public class DeveloperActivity extends IDRBaseActivity implements AdapterView.OnItemSelectedListener {
    private static final String TAG = "zyy---------";
    // Set on touch so that only selections made by the user are applied to the config
    private boolean isPressItem = false;
    private CheckBox mCheckBoxOpenBreath;
    private JSONObject mOpenBreathObject;
    private JSONObject mMessagePush;
    private JSONObject mAutoSleepObject;
    private JSONObject mAlarmFirObject;
    private SeekBar mSeekBarPirTime;
    private TextView mTxtPirTime;

    @Override
    protected void initActivity() {
        setContentView(R.layout.activity_developer);
        ((XTitleBar)findViewById(R.id.developer_title)).setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                DeveloperActivity.this.finish();
            }
        });

        ((XTitleBar)findViewById(R.id.developer_title)).setRightTvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                saveConfig();
            }
        });


        // Each spinner gets its text array plus one int per entry, one value per item.
        InitSpinnerText(R.id.sleep_time,sleepArray,new int[]{0,1});
        InitSpinnerText(R.id.message_push_interval,pushArray,new int[]{0,1,2});

        ((Spinner)findViewById(R.id.sleep_time)).setOnItemSelectedListener(this);
        ((Spinner)findViewById(R.id.message_push_interval)).setOnItemSelectedListener(this);

        // Both spinners get touch listeners so that onTouch can mark the next selection as coming
        // from the user.
        findViewById(R.id.sleep_time).setOnTouchListener(this);
        findViewById(R.id.message_push_interval).setOnTouchListener(this);
        findViewById(R.id.no_disturb_mode_switch).setOnClickListener(this);
        findViewById(R.id.body_trigger_switch).setOnClickListener(this);
        mCheckBoxOpenBreath=(CheckBox)findViewById(R.id.checkBoxOpenBreath);
        mCheckBoxOpenBreath.setOnClickListener(this);
        ((CheckBox)findViewById(R.id.no_disturb_mode_switch)).setChecked(!IDRMsgPushModel.isOpenCallUI(this,GetCurDevId()));
        mTxtPirTime= (TextView) findViewById(R.id.txtPirTime);
        mSeekBarPirTime= (SeekBar) findViewById(R.id.seekBarPirTime);
        // The seek bar runs from 0, so progress p is shown as p+1 seconds; for example, progress 0
        // reads "1s".
        mTxtPirTime.setText("1s");
        mSeekBarPirTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                mTxtPirTime.setText((progress+1)+"s");

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

                if (null == mAlarmFirObject){
                    return;
                }

                // The value is written only when the thumb is released, into the inner object
                // whose key is held in the config's "Name" field. Releasing at progress 4 stores
                // PIRCheckTime 5.
                mAlarmFirObject.getJSONObject(mAlarmFirObject.getString("Name")).put("PIRCheckTime",seekBar.getProgress()+1);

            }
        });



    }

    @Override
    protected void createWeakResult(boolean success) {


        // This starts the load chain with the NetWork.PMS request; the success flag is not read.
        LoadingDialog.getInstance(this).show();
        FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "NetWork.PMS", 1024, -1, 5000, 0);
    }

    private void saveConfig() {
        // The first three configs must be loaded before saving. The breath-lamp config is
        // optional, since devices that reject it leave mOpenBreathObject null.
        if (mMessagePush==null||mAutoSleepObject==null||null==mAlarmFirObject){
            Toast.makeText(this, FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
            return;
        }
        LoadingDialog.getInstance(this).show();
        // Only NetWork.PMS is sent here; the 5129 branch of OnFunSDKResult sends each remaining
        // config after the previous one is acknowledged.
        FunSDK.DevSetConfigByJson(GetId(), GetCurDevId(), "NetWork.PMS", mMessagePush.toJSONString(), -1, 5000, 0);
    }

    @Override
    public void OnClicked(int vid) {
        switch (vid){
            case R.id.no_disturb_mode_switch:
                // Unchecked means the call UI is open, so the stored flag is the negation of the
                // checkbox.
                boolean noDisturbMode = !((CheckBox)findViewById(R.id.no_disturb_mode_switch)).isChecked();
                IDRMsgPushModel.setOpenCallUI(this,GetCurDevId(),noDisturbMode);
                Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();

                break;
            case R.id.body_trigger_switch:
                if (null==mAlarmFirObject){
                    Toast.makeText(this, FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Like the PIR time, Enable is written under the key named by "Name" and is sent
                // only on save.
                mAlarmFirObject.getJSONObject(mAlarmFirObject.getString("Name")).put("Enable",((CheckBox)findViewById(R.id.body_trigger_switch)).isChecked());
                break;
            case R.id.checkBoxOpenBreath:{
                if (null==mOpenBreathObject){
                    Toast.makeText(this, FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
                    break;
                }
                // Unlike Alarm.PIR, this config is read and written under the fixed key
                // "System.OpenBreathLamp".
                mOpenBreathObject.getJSONObject("System.OpenBreathLamp").put("OpenLamp",mCheckBoxOpenBreath.isChecked());
            }
            break;
        }
    }

    private String[] pushArray = {"10s", "30s", "120s"};
    private String[] sleepArray = {"15s", "30s"};
    private String[] bodyTriggerArray = {FunSDK.TS("Immediately_execute"), "10s"};
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Selections made by setSelection while configs load arrive here with the flag false, so
        // they do not overwrite the loaded values.
        if (!isPressItem) return;

        switch (parent.getId()) {
            case R.id.body_trigger_time:
                if (mAlarmFirObject != null) {
                    int time;
                    // Position 0 maps to 0 seconds and position 1 to 10; any other position falls
                    // back to 0.
                    if (position == 0) {
                        time = 0;
                    } else if (position == 1) {
                        time = 10;
                    } else {
                        time = 0;
                    }
                    mAlarmFirObject.getJSONObject(mAlarmFirObject.getString("Name")).getJSONObject("EventHandler").put("EventLatch", time);
                }
                break;
            case R.id.message_push_interval:
                if (mMessagePush != null) {
                    // The label is turned into seconds by removing "s" and parsing, so position 2
                    // ("120s") stores 120.
                    int sec = Integer.parseInt(pushArray[position].replace("s", ""));
                    mMessagePush.getJSONObject("NetWork.PMS").put("PushInterval", sec);
                }
                break;
            case R.id.sleep_time:
                if (mAutoSleepObject != null) {
                    int sec = Integer.parseInt(sleepArray[position].replace("s", ""));
                    mAutoSleepObject.getJSONObject("System.ManageShutDown").put("ShutDownMode", sec);
                }
                break;
        }
        // The flag is cleared after each handled selection, so each touch permits only one config
        // change.
        isPressItem = false;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.message_push_interval:
            case R.id.body_trigger_time:
            case R.id.sleep_time:
                isPressItem = true;
                break;
        }
        // Returning false leaves the touch unconsumed, so the spinner still opens its dropdown.
        return false;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // A negative arg1 ends the current get or set chain, and the loading dialog is dismissed.
        // For what 6000 with arg1 -221202, Google push is closed instead of showing an error.
        if (msg.arg1 < 0) {
            LoadingDialog.getInstance(this).dismiss();
            if (msg.what == 6000 && msg.arg1 == -221202) {
                AlarmPushService.closeGooglePush(this);
            } else {
                ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, true);
            }
            return 0;
        }
        switch (msg.what) {
            case 5128: {
                // An empty payload for any config closes the activity, because later steps need
                // every object.
                if (msgContent.pData == null || msgContent.pData.length <= 0) {
                    Toast.makeText(MyApplication.getInstance(), FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
                    finish();
                    return 0;
                }
                // msgContent.str names the config this reply belongs to, and pData holds its JSON
                // text.
                if ("NetWork.PMS".equals(msgContent.str)) {
                    if (msgContent.pData != null) {
                        try {
                            mMessagePush = JSON.parseObject(G.ToString(msgContent.pData));
                        } catch (Exception e) {
                            Toast.makeText(MyApplication.getInstance(), "数据异常", Toast.LENGTH_SHORT).show();
                            finish();
                            return 0;
                        }
                        JSONObject jsonObject = (JSONObject) mMessagePush.get("NetWork.PMS");
                        int pushInterval = jsonObject.getInteger("PushInterval");
                        // The spinner is selected only if the device's PushInterval equals one of
                        // the labels. For example, 30 selects index 1, while 60 leaves the
                        // selection unchanged.
                        for (int i = 0; i < pushArray.length; i++) {
                            int sec = Integer.parseInt(pushArray[i].replace("s", ""));
                            if (sec == pushInterval) {
                                ((Spinner) findViewById(R.id.message_push_interval)).setSelection(i);
                                break;
                            }
                        }
                        // The next config is requested only after this one has parsed, which keeps
                        // the load strictly in order.
                        FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "System.ManageShutDown", 1024, -1, 5000, 0);
                    } else {
                        Toast.makeText(MyApplication.getInstance(), "数据异常", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                } else if ("System.ManageShutDown".equals(msgContent.str)) {
                    mAutoSleepObject = JSON.parseObject(G.ToString(msgContent.pData));
                    // If the System.ManageShutDown key is missing, the chain stops here with the
                    // dialog dismissed, and mAutoSleepObject is left without that key.
                    if (mAutoSleepObject.get("System.ManageShutDown") != null) {
                        JSONObject jsonObject = (JSONObject) mAutoSleepObject.get("System.ManageShutDown");
                        int shutDownMode = jsonObject.getInteger("ShutDownMode");
                        // ShutDownMode is matched against sleepArray's seconds the same way, so 15
                        // selects index 0 and 30 selects index 1.
                        for (int i = 0; i < sleepArray.length; i++) {
                            int sec = Integer.parseInt(sleepArray[i].replace("s", ""));
                            if (sec == shutDownMode) {
                                ((Spinner) findViewById(R.id.sleep_time)).setSelection(i);
                                break;
                            }
                        }
                        FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "Alarm.PIR", 1024, 0, 5000, 0);
                    } else {
                        LoadingDialog.getInstance(this).dismiss();
                        Toast.makeText(this, FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
                    }
                }else if ("Alarm.PIR".equals(msgContent.str)){
                    LoadingDialog.getInstance(this).dismiss();

                    try {
                        mAlarmFirObject = JSON.parseObject(G.ToString(msgContent.pData));
                        // Alarm.PIR keeps its settings under the key given by its own "Name"
                        // field, so that field is read first.
                        int value=mAlarmFirObject.getJSONObject(mAlarmFirObject.getString("Name")).getIntValue("PIRCheckTime");
                        ((CheckBox)findViewById(R.id.body_trigger_switch)).setChecked(mAlarmFirObject.getJSONObject(mAlarmFirObject.getString("Name")).getBooleanValue("Enable"));

                        // A stored time of zero or less is replaced by 10 in both the view and the
                        // held object. That default reaches the device on the next save.
                        if (value<=0){
                            value=10;
                            mAlarmFirObject.getJSONObject(mAlarmFirObject.getString("Name")).put("PIRCheckTime",10);

                        }


                    // Seconds are mapped back to progress, so 10 becomes progress 9, and the
                    // listener then shows "10s".
                    mSeekBarPirTime.setProgress(value-1);
                        FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "System.OpenBreathLamp", 1024, -1, 5000, 0);
                    }catch (Exception e){
                        e.printStackTrace();
                        Toast.makeText(this, FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
                        finish();
                    }


                }else if ("System.OpenBreathLamp".equals(msgContent.str)){
                    LoadingDialog.getInstance(this).dismiss();
                    try {
                        mOpenBreathObject = JSON.parseObject(G.ToString(msgContent.pData));
                        // A Ret other than 100 means the lamp config is treated as unsupported.
                        // The object is cleared, its row stays hidden, and save skips it.
                        if (mOpenBreathObject.getInteger("Ret")!=100){
                            mOpenBreathObject=null;
                            break;
                        }
                        // The lamp row and its divider are shown only after a successful reply.
                        findViewById(R.id.relaLayoutOpenBreath).setVisibility(View.VISIBLE);
                        findViewById(R.id.lineOpenBreath).setVisibility(View.VISIBLE);

                        JSONObject jsonObject = (JSONObject) mOpenBreathObject.get("System.OpenBreathLamp");
                        boolean isOpen= jsonObject.getBooleanValue("OpenLamp");
                        mCheckBoxOpenBreath.setChecked(isOpen);
                    }catch (Exception e){
                        e.printStackTrace();
                        Toast.makeText(this, FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
                        finish();
                    }

                }
            }
            break;
            case 5129: {
                if ("NetWork.PMS".equals(msgContent.str)) {
                    // The NetWork.PMS acknowledgement triggers the System.ManageShutDown set,
                    // continuing the order that saveConfig started.
                    FunSDK.DevSetConfigByJson(GetId(), GetCurDevId(), "System.ManageShutDown", mAutoSleepObject.toJSONString(), -1, 5000, 0);
                } else if ("System.ManageShutDown".equals(msgContent.str)) {
                    FunSDK.DevSetConfigByJson(GetId(), GetCurDevId(), "Alarm.PIR", mAlarmFirObject.toJSONString(), -1, 5000, 0);
                }else if ("Alarm.PIR".equals(msgContent.str)){

                    // Without a lamp config, the save finishes at Alarm.PIR. Otherwise the lamp
                    // config is sent, and its own acknowledgement shows success and closes the
                    // activity.
                    if (null==mOpenBreathObject){
                        LoadingDialog.getInstance(this).dismiss();
                        Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                        finish();
                    }else {
                        FunSDK.DevSetConfigByJson(GetId(), GetCurDevId(), "System.OpenBreathLamp", mOpenBreathObject.toJSONString(), -1, 5000, 0);
                    }

                }else if ("System.OpenBreathLamp".equals(msgContent.str)){
                    LoadingDialog.getInstance(this).dismiss();
                    Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        }
        return 0;
    }
}
