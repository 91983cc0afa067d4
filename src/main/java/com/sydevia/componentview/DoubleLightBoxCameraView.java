/*
 * Builds and drives a settings panel for a device's Camera.WhiteLight configuration: a radio group
 * picks the light work mode, two spinners set the intelligent-mode sensitivity and trigger
 * duration, and two rows ask a time picker for the start and end of a timed work period. showView
 * requests the configuration through FunSDK, and OnFunSDKResult parses the reply into the shared
 * mWhiteLight object and mirrors it in the widgets. User edits change mWhiteLight, and sendData
 * then pushes the whole object back while a wait dialog shows until message 5129 arrives. The
 * isPressed check and the SpinnerIsTouched flag stop programmatic widget updates from being sent
 * back as writes.
 */
package com.sydevia.componentview;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.mobile.base.BaseActivity;
import com.xm.csee.R;
import com.sydevia.data.WhiteLight;

public class DoubleLightBoxCameraView extends BaseView implements RadioGroup.OnCheckedChangeListener, View.OnTouchListener, AdapterView.OnItemSelectedListener, View.OnClickListener {

    protected LinearLayout mTimeSettingLayout, mIntelligentModelLayout;
    protected RadioGroup mWhiteLightSwitchRG;
    protected TextView mWhiteLightOpenTime, mWhiteLightCloseTime;
    /**
     * Null until the first Camera.WhiteLight reply is parsed; every handler that edits it and then
     * calls sendData depends on that reply having arrived.
     */
    protected WhiteLight mWhiteLight;
    /**
     * Each entry is a number followed by a one-character unit, because parsing strips the last
     * character: "30s" becomes 30. The array index is the duration spinner position.
     */
    private String[] durationArray;
    private String[] levelArray;

    /**
     * onAttach runs before devId is set, and the view is inflated at once with no parent, so mView
     * exists as soon as the object is built.
     */
    public DoubleLightBoxCameraView(Context context, String mDevId) {
        onAttach(context);
        this.devId = mDevId;
        onCreateView((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE), null);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup) {
        mView = layoutInflater.inflate(R.layout.layout_double_light_box_camera, null);
        mWhiteLightSwitchRG = (RadioGroup) mView.findViewById(R.id.switch_white_light_radio_group);
        mWhiteLightOpenTime = (TextView) mView.findViewById(R.id.open_setting_text_white_light);
        mView.findViewById(R.id.setting_open_time_rl_white_light).setOnClickListener(this);
        mView.findViewById(R.id.setting_close_time_rl_white_light).setOnClickListener(this);
        mWhiteLightCloseTime = (TextView) mView.findViewById(R.id.close_setting_text_white_light);
        mTimeSettingLayout = (LinearLayout) mView.findViewById(R.id.time_setting);
        mIntelligentModelLayout = (LinearLayout) mView.findViewById(R.id.intelligent_model_setting);

        // Changing these labels changes both the values sent to the device and which stored
        // duration can be matched to a spinner row.
        durationArray = new String[]{"5s", "10s", "30s", "60s", "90s", "120s"};
        levelArray = new String[]{FunSDK.TS("Intelligent_level_Low"), FunSDK.TS("Intelligent_level_Middle"),
                FunSDK.TS("Intelligent_level_Height")};

        // The index arrays pair each spinner row with its position, so position 0 is the first
        // label.
        InitSpinnerText(R.id.setting_intelligent_sensitivity, levelArray, new int[]{0, 1, 2});
        InitSpinnerText(R.id.setting_Intelligent_duration, durationArray, new int[]{0, 1, 2, 3, 4, 5});
        mWhiteLightSwitchRG.setOnCheckedChangeListener(this);
        // The touch listener lets onTouch block this mode before the radio button is checked when
        // the loaded config has no MoveTrigLight.
        mView.findViewById(R.id.switch_intelligent_white_light).setOnTouchListener(this);

        ((Spinner) mView.findViewById(R.id.setting_intelligent_sensitivity))
                .setOnItemSelectedListener(this);
        ((Spinner) mView.findViewById(R.id.setting_Intelligent_duration))
                .setOnItemSelectedListener(this);

        // Touching a spinner sets SpinnerIsTouched, which is how onItemSelected tells a user's
        // choice from setSelection calls made while loading.
        mView.findViewById(R.id.setting_intelligent_sensitivity).setOnTouchListener(this);
        mView.findViewById(R.id.setting_Intelligent_duration).setOnTouchListener(this);

        ((RadioButton) mView.findViewById(R.id.switch_intelligent_white_light)).setText(FunSDK.TS("Double_Light_Vision"));
        ((RadioButton) mView.findViewById(R.id.switch_close_white_light)).setText(FunSDK.TS("General_Night_Vision"));
        ((RadioButton) mView.findViewById(R.id.switch_auto_white_light)).setText(FunSDK.TS("Full_Color_Vision"));

        BaseActivity.InitItemLaguage((ViewGroup) mView);
        //智能双光
        mView.findViewById(R.id.switch_intelligent_white_light).setVisibility(View.VISIBLE);
        //隐藏定时
        mView.findViewById(R.id.switch_timing_white_light).setVisibility(View.GONE);
        //隐藏开启
        mView.findViewById(R.id.switch_open_white_light).setVisibility(View.GONE);
        BaseActivity.InitItemLaguage((ViewGroup) mView);
        return mView;
    }

    @Override
    public void showView(ViewGroup mViewRoot, ViewGroup.LayoutParams params) {
        // The configuration is fetched only while the base class's isSuccess is false, so showing
        // the panel again does not re-query.
        if (!isSuccess) {
            FunSDK.DevGetConfigByJson(mUserId, devId, "Camera.WhiteLight", 1024, -1, 5000, 0);
        }
        super.showView(mViewRoot, params);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
    }

    @Override
    protected void sendData() {
        // The wait dialog opened here is closed in OnFunSDKResult when message 5129 arrives.
        if (mStateChangeListener != null) {
            mStateChangeListener.showWaitDialog();
        }
        // The whole mWhiteLight object is serialized, so any field changed before this call is
        // sent along with the mode.
        FunSDK.DevSetConfigByJson(mUserId, devId, "Camera.WhiteLight",
                HandleConfigData.getSendData("Camera.WhiteLight", "0x01", mWhiteLight), -1, 5000, 0);
    }

    @Override
    public boolean setTime(int hour, int minute, boolean isOpenTime) {
        if (isOpenTime) {
            mWhiteLightOpenTime.setText(ParseTimeUtil.combineTime(hour) + ":" +
                    ParseTimeUtil.combineTime(minute));
            mWhiteLight.getWorkPeriod().setSHour(hour);
            mWhiteLight.getWorkPeriod().setSMinute(minute);
            sendData();
        } else {
            mWhiteLightCloseTime.setText(ParseTimeUtil.combineTime(hour) + ":" +
                    ParseTimeUtil.combineTime(minute));
            mWhiteLight.getWorkPeriod().setEHour(hour);
            mWhiteLight.getWorkPeriod().setEMinute(minute);
            sendData();
        }
        return true;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, @IdRes int i) {
        // i is the id of the newly checked button. Only a button the user is pressing gets past
        // this guard, so the check() calls in OnFunSDKResult do not send the config back to the
        // device.
        View radioButton = mView.findViewById(i);
        if (null != radioButton && !radioButton.isPressed()) {
            return;
        }
        // A tap before any config has loaded only shows a toast, and the radio group stays on the
        // new button.
        if (mWhiteLight != null) {
            switch (i) {
                case R.id.switch_auto_white_light:
                    mTimeSettingLayout.setVisibility(View.GONE);
                    mIntelligentModelLayout.setVisibility(View.GONE);
                    mWhiteLight.setWorkMode("Auto");
                    sendData();
                    break;
                case R.id.switch_close_white_light:
                    mTimeSettingLayout.setVisibility(View.GONE);
                    mIntelligentModelLayout.setVisibility(View.GONE);
                    mWhiteLight.setWorkMode("Close");
                    sendData();
                    break;
                case R.id.switch_intelligent_white_light:
                    // Without MoveTrigLight the mode is not changed or sent. onTouch normally
                    // blocks the tap before it gets here.
                    if (mWhiteLight.getMoveTrigLight() != null) {
                        mWhiteLight.setWorkMode("Intelligent");
                        mIntelligentModelLayout.setVisibility(View.VISIBLE);
                        mTimeSettingLayout.setVisibility(View.GONE);
                        int level = mWhiteLight.getMoveTrigLight().getLevel();
                        int duration = mWhiteLight.getMoveTrigLight().getDuration();
                        ((Spinner) mView.findViewById(R.id.setting_intelligent_sensitivity)).setSelection((level - 1) / 2);
                        // This finds the row whose label number equals the stored duration, so 30
                        // selects row 2 ("30s"). If no label matches, the spinner keeps its
                        // current row.
                        for (int tmp = 0; tmp < durationArray.length; tmp++) {
                            if (Integer.parseInt(durationArray[tmp].substring(0, durationArray[tmp].length() - 1)) == duration) {
                                ((Spinner) mView.findViewById(R.id.setting_Intelligent_duration)).setSelection(tmp);
                            }
                        }
                        sendData();
                    }

                    break;
                case R.id.switch_open_white_light:
                    mTimeSettingLayout.setVisibility(View.GONE);
                    mIntelligentModelLayout.setVisibility(View.GONE);
                    mWhiteLight.setWorkMode("KeepOpen");
                    sendData();
                    break;
                case R.id.switch_timing_white_light:
                    // Both times are shown before the mode is sent, so the open and close rows
                    // hold text that onClick can parse.
                    String openTime = ParseTimeUtil.parseTime(mWhiteLight.getWorkPeriod().getSHour(), mWhiteLight
                            .getWorkPeriod().getSMinute());
                    String closeTime = ParseTimeUtil.parseTime(mWhiteLight.getWorkPeriod().getEHour(), mWhiteLight
                            .getWorkPeriod().getEMinute());

                    mWhiteLightOpenTime.setText(openTime);
                    mWhiteLightCloseTime.setText(closeTime);
                    mWhiteLight.setWorkMode("Timing");
                    mTimeSettingLayout.setVisibility(View.VISIBLE);
                    mIntelligentModelLayout.setVisibility(View.GONE);
                    sendData();
                    break;
            }
        } else {
            Toast.makeText(mContext.getApplicationContext(), FunSDK.TS("no_data"), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // The base class handles the message first; this class then only reacts to codes 5128 and
        // 5129.
        super.OnFunSDKResult(msg, msgContent);
        switch (msg.what) {
            case 5128:
                // A 5128 message is handled only when it names Camera.WhiteLight and carries a
                // payload that mConfigData can parse into a WhiteLight.
                if ("Camera.WhiteLight".equals(msgContent.str)) {
                    if (null != msgContent.pData) {
                        if (mConfigData.getDataObj(G.ToString(msgContent.pData),
                                WhiteLight.class)) {
                            mWhiteLight = (WhiteLight) mConfigData.getObj();
                            if (mWhiteLight != null) {
                                // The parsed object replaces mWhiteLight, and the matching radio
                                // button is checked in code. Because that button is not pressed,
                                // onCheckedChanged returns early and nothing is sent back.
                                if (mWhiteLight.getWorkMode().equals("Auto")) {
                                    mWhiteLightSwitchRG.check(R.id.switch_auto_white_light);
                                } else if (mWhiteLight.getWorkMode().equals("KeepOpen")) {
                                    mWhiteLightSwitchRG.check(R.id.switch_open_white_light);
                                } else if (mWhiteLight.getWorkMode().equals("Timing")) {
                                    mWhiteLightSwitchRG.check(R.id.switch_timing_white_light);
                                    mTimeSettingLayout.setVisibility(View.VISIBLE);
                                    String openTmp = ParseTimeUtil.parseTime(mWhiteLight.getWorkPeriod().getSHour(), mWhiteLight
                                            .getWorkPeriod().getSMinute());
                                    String closeTmp = ParseTimeUtil.parseTime(mWhiteLight.getWorkPeriod().getEHour(), mWhiteLight
                                            .getWorkPeriod().getEMinute());
                                    mWhiteLightOpenTime.setText(openTmp);
                                    mWhiteLightCloseTime.setText(closeTmp);

                                } else if (mWhiteLight.getWorkMode().equals("Close")) {
                                    mWhiteLightSwitchRG.check(R.id.switch_close_white_light);
                                } else if (mWhiteLight.getWorkMode().equals("Intelligent")
                                        && mWhiteLight.getMoveTrigLight() != null) {
                                    mWhiteLightSwitchRG.check(R.id.switch_intelligent_white_light);
                                    mIntelligentModelLayout.setVisibility(View.VISIBLE);
                                    int level = mWhiteLight.getMoveTrigLight().getLevel();
                                    int duration = mWhiteLight.getMoveTrigLight().getDuration();
                                    ((Spinner) mView.findViewById(R.id.setting_intelligent_sensitivity)).setSelection((level - 1) / 2);
                                    for (int tmp = 0; tmp < durationArray.length; tmp++) {
                                        if (Integer.parseInt(durationArray[tmp].substring(0, durationArray[tmp].length() - 1)) == duration) {
                                            ((Spinner) mView.findViewById(R.id.setting_Intelligent_duration)).setSelection(tmp);
                                        }
                                    }
                                } else {
                                    Toast.makeText(mContext.getApplicationContext(), FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                }
                break;
            case 5129:
                if (mStateChangeListener != null) {
                    mStateChangeListener.dismissDialog();
                }
                break;

            default:
                break;
        }
        return 0;
    }

    @Override
    public int getDeviceType() {
        // Always 0 for this panel.
        return 0;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only the press-down is handled, which is early enough to set flags or block the click
        // before the radio group or spinner reacts.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (view.getId()) {
                case R.id.setting_intelligent_sensitivity:
                case R.id.setting_Intelligent_duration:
                    // This flag lets exactly one following onItemSelected through. That handler
                    // clears it again.
                    SpinnerIsTouched = true;
                    break;
                case R.id.switch_intelligent_white_light:
                    if (mWhiteLight != null) {
                        if (mWhiteLight.getMoveTrigLight() == null) {
                            Toast.makeText(mContext.getApplicationContext(), "当前灯泡不支持该模式", Toast.LENGTH_SHORT).show();
                            // Returning true consumes the touch, so the radio button never gets
                            // checked and onCheckedChanged never runs for a config without
                            // MoveTrigLight. If mWhiteLight is still null, the touch passes
                            // through.
                            return true;
                        }

                    }
                    break;
            }
        }
        return false;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // Selections made by setSelection or at first layout come with the flag false and are
        // ignored.
        if (!SpinnerIsTouched) {
            return;
        } else {
            if (adapterView.getId() == R.id.setting_intelligent_sensitivity) {
                if (mWhiteLight != null && mWhiteLight.getMoveTrigLight() != null) {
                    // This is the reverse of the load mapping: row 0 sends level 1, row 1 sends 3,
                    // row 2 sends 5.
                    mWhiteLight.getMoveTrigLight().setLevel(i * 2 + 1);
                    sendData();
                } else {
                    Toast.makeText(mContext.getApplicationContext(), "当前灯泡不支持该模式", Toast.LENGTH_SHORT).show();
                }
                // The flag is cleared whether or not the write went out, so the next programmatic
                // selection is ignored again.
                SpinnerIsTouched = false;
            } else if (adapterView.getId() == R.id.setting_Intelligent_duration) {
                if (mWhiteLight != null && mWhiteLight.getMoveTrigLight() != null) {
                    // Row i sends the number in its label, for example row 4 ("90s") sends 90.
                    mWhiteLight.getMoveTrigLight().setDuration(Integer.parseInt(durationArray[i].substring(0, durationArray[i].length() - 1)));
                    sendData();
                } else {
                    Toast.makeText(mContext.getApplicationContext(), "当前灯泡不支持该模式", Toast.LENGTH_SHORT).show();
                }
                SpinnerIsTouched = false;
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_open_time_rl_white_light:
                String openTime = mWhiteLightOpenTime.getText().toString().trim();
                // The label must be in HH:MM form with a two-digit hour. For "08:30", substring(0,
                // 2) gives 8 and substring(3) gives 30.
                mTimeSettingListener.updateTime(Integer.parseInt(openTime.substring(0, 2)), Integer.parseInt(openTime.substring(3)), true);
                break;

            case R.id.setting_close_time_rl_white_light:
                String closeTime = mWhiteLightCloseTime.getText().toString().trim();
                mTimeSettingListener.updateTime(Integer.parseInt(closeTime.substring(0, 2)), Integer.parseInt(closeTime.substring(3)), false);
                break;
        }

    }
}
