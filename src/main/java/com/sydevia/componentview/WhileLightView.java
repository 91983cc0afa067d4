/*
 * Shows a device's white-light settings and lets the user change them through radio buttons,
 * spinners and two time rows. Loading is a chain: showView requests the "Camera.WhiteLight"
 * config, OnFunSDKResult parses it into mWhiteLight, updates the widgets and then requests
 * "Camera.Param", whose result fills mCameraParamBean and sets isSuccess. After that, each user
 * change edits mWhiteLight (or mCameraParamBean for the colour spinner) and pushes the whole
 * object back to the device. Two guards keep the widget updates made while loading from echoing a
 * send: radio changes are ignored unless the button is pressed, and spinner selections are ignored
 * unless onTouch has set SpinnerIsTouched first.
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
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.CameraParamBean;
import com.lib.sdk.bean.HandleConfigData;
import com.mobile.base.BaseActivity;
import com.xm.csee.R;
import com.sydevia.data.WhiteLight;

/**
 * One instance serves as the radio, touch, spinner and click listener for its own layout, and each
 * callback dispatches on the view id.
 */
public class WhileLightView extends BaseView implements
        RadioGroup.OnCheckedChangeListener, View.OnTouchListener, AdapterView.OnItemSelectedListener, View.OnClickListener {

    /**
     * Each durationArray label is a number followed by one suffix character, and the seconds value
     * is read by dropping that last character, so new entries must keep that form.
     */
    private String[] levelArray, durationArray;
    /**
     * Stays null until the "Camera.Param" result is parsed, and the colour spinner refuses to send
     * while it is null.
     */
    public CameraParamBean mCameraParamBean;
    protected RadioGroup mWhiteLightSwitchRG;
    protected TextView mWhiteLightOpenTime;
    protected TextView mWhiteLightCloseTime;
    protected LinearLayout mTimeSettingLayout;
    protected LinearLayout mIntelligentModelLayout;
    /**
     * Stays null until the first "Camera.WhiteLight" result is parsed. Most handlers check for
     * null, but setTime does not, so time changes must only arrive after loading.
     */
    protected WhiteLight mWhiteLight;

    /**
     * Builds the view at once, with no parent container, so mView exists as soon as the object is
     * constructed.
     */
    public WhileLightView(Context context, String devId) {
        super();
        this.onAttach(context);
        this.devId = devId;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.onCreateView(inflater, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container) {
        // Inflated with a null root, so the layout is not attached until showView adds it to a
        // parent with the given params.
        mView = inflater.inflate(R.layout.white_light, null);
        mWhiteLightSwitchRG = mView.findViewById(R.id.switch_white_light_radio_group);

        mWhiteLightOpenTime = mView.findViewById(R.id.open_setting_text_white_light);
        mView.findViewById(R.id.setting_open_time_rl_white_light).setOnClickListener(this);
        mView.findViewById(R.id.setting_close_time_rl_white_light).setOnClickListener(this);
        mWhiteLightCloseTime = mView.findViewById(R.id.close_setting_text_white_light);
        mTimeSettingLayout = mView.findViewById(R.id.time_setting);
        mIntelligentModelLayout = mView.findViewById(R.id.intelligent_model_setting);

        // Spinner position i stands for durationArray[i]; for example, position 2 is "30s", which
        // means 30 seconds.
        durationArray = new String[]{"5s", "10s", "30s", "60s", "90s", "120s"};
        levelArray = new String[]{FunSDK.TS("Intelligent_level_Low"), FunSDK.TS("Intelligent_level_Middle"), FunSDK.TS("Intelligent_level_Height")};
        InitSpinnerText(R.id.setting_intelligent_sensitivity, levelArray, new int[]{0, 1, 2});
        InitSpinnerText(R.id.setting_Intelligent_duration, durationArray, new int[]{0, 1, 2, 3, 4, 5});
        InitSpinnerText(R.id.setting_expert_color_white_light, new String[]{FunSDK.TS("Auto_Color"), FunSDK.TS("Setting_Color"), FunSDK.TS("Setting_White_Black")}, new int[]{0, 1, 2});

        // The touch listeners on the intelligent radio button and the three spinners let later
        // callbacks tell real user input apart from the programmatic check() and setSelection()
        // calls made while loading.
        mWhiteLightSwitchRG.setOnCheckedChangeListener(this);
        mView.findViewById(R.id.switch_intelligent_white_light).setOnTouchListener(this);

        ((Spinner) mView.findViewById(R.id.setting_intelligent_sensitivity)).setOnItemSelectedListener(this);
        ((Spinner) mView.findViewById(R.id.setting_Intelligent_duration)).setOnItemSelectedListener(this);

        mView.findViewById(R.id.setting_intelligent_sensitivity).setOnTouchListener(this);
        mView.findViewById(R.id.setting_Intelligent_duration).setOnTouchListener(this);
        mView.findViewById(R.id.setting_expert_color_white_light).setOnTouchListener(this);
        ((Spinner) mView.findViewById(R.id.setting_expert_color_white_light)).setOnItemSelectedListener(this);

        BaseActivity.InitItemLaguage((ViewGroup) mView);

        return mView;
    }

    @Override
    public void showView(ViewGroup parent, ViewGroup.LayoutParams params) {
        // isSuccess only becomes true once "Camera.Param" has been parsed, so showing the view
        // before then starts the whole load chain again.
        if (!isSuccess) {
            if (mStateChangeListener != null) {
                mStateChangeListener.showWaitDialog();
            }
            FunSDK.DevGetConfigByJson(mUserId, devId, "Camera.WhiteLight", 1024, -1, 5000, 0);
        }
        super.showView(parent, params);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
    }

    /**
     * Writes the chosen time into the label and into the start or end of the work period, then
     * sends the config. The label has to stay in two-digit "HH:MM" form because onClick reads it
     * back from characters 0–1 and from index 3 onward. Always returns true.
     */
    @Override
    public boolean setTime(int hour, int minute, boolean isOpenTime) {
        if (isOpenTime) {
            mWhiteLightOpenTime.setText(ParseTimeUtil.combineTime(hour) + ":" + ParseTimeUtil.combineTime(minute));
            mWhiteLight.getWorkPeriod().setSHour(hour);
            mWhiteLight.getWorkPeriod().setSMinute(minute);
            sendData();
        } else {
            mWhiteLightCloseTime.setText(ParseTimeUtil.combineTime(hour) + ":" + ParseTimeUtil.combineTime(minute));
            mWhiteLight.getWorkPeriod().setEHour(hour);
            mWhiteLight.getWorkPeriod().setEMinute(minute);
            sendData();
        }
        return true;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // check() calls made by OnFunSDKResult also reach this method. Their button is not
        // pressed, so the method returns here and loading never triggers a send. If no view
        // matches checkedId, it carries on.
        View selectView = mView.findViewById(checkedId);
        if (selectView != null && !selectView.isPressed()) {
            return;
        }
        if (mWhiteLight != null) {
            WhiteLight.MoveTrigLight moveTrigLight;
            int level;
            int duration;
            String startTime;
            String endTime;
            // Each mode branch sets the work mode string, shows only the panel that mode needs,
            // and sends the full config.
            switch (checkedId) {
                case R.id.switch_close_white_light:
                    mTimeSettingLayout.setVisibility(View.GONE);
                    mIntelligentModelLayout.setVisibility(View.GONE);
                    mWhiteLight.setWorkMode("Close");
                    sendData();
                    break;
                case R.id.switch_auto_white_light:
                    mTimeSettingLayout.setVisibility(View.GONE);
                    mIntelligentModelLayout.setVisibility(View.GONE);
                    mWhiteLight.setWorkMode("Auto");
                    sendData();
                    break;
                case R.id.switch_open_white_light:
                    mTimeSettingLayout.setVisibility(View.GONE);
                    mIntelligentModelLayout.setVisibility(View.GONE);
                    mWhiteLight.setWorkMode("KeepOpen");
                    sendData();
                    break;
                case R.id.switch_timing_white_light:
                    // Refreshes both time labels from the stored period before showing the time
                    // panel, so the rows match the device values.
                    startTime = ParseTimeUtil.parseTime(mWhiteLight.getWorkPeriod().getSHour(), mWhiteLight.getWorkPeriod().getSMinute());
                    endTime = ParseTimeUtil.parseTime(mWhiteLight.getWorkPeriod().getEHour(), mWhiteLight.getWorkPeriod().getEMinute());
                    mWhiteLightOpenTime.setText(startTime);
                    mWhiteLightCloseTime.setText(endTime);
                    mWhiteLight.setWorkMode("Timing");
                    mTimeSettingLayout.setVisibility(View.VISIBLE);
                    mIntelligentModelLayout.setVisibility(View.GONE);
                    sendData();
                    break;
                case R.id.switch_intelligent_white_light:
                    // Acts only when the device config has a MoveTrigLight section. onTouch
                    // already stops the button from being pressed when that section is missing.
                    if (mWhiteLight.getMoveTrigLight() != null) {
                        mWhiteLight.setWorkMode("Intelligent");
                        mIntelligentModelLayout.setVisibility(View.VISIBLE);
                        mTimeSettingLayout.setVisibility(View.GONE);
                        moveTrigLight = mWhiteLight.getMoveTrigLight();
                        level = moveTrigLight.getLevel();
                        duration = moveTrigLight.getDuration();
                        // sensitivity levels 1, 3, 5 map to spinner positions 0, 1, 2
                        ((Spinner) mView.findViewById(R.id.setting_intelligent_sensitivity)).setSelection((level - 1) / 2);
                        // Selects the duration entry whose seconds equal the stored value; for
                        // example, a duration of 60 selects position 3. If no entry matches, the
                        // spinner keeps its current position.
                        for (int i = 0; i < durationArray.length; i++) {
                            if (Integer.parseInt(durationArray[i].substring(0, durationArray[i].length() - 1)) == duration) {
                                ((Spinner) mView.findViewById(R.id.setting_Intelligent_duration)).setSelection(i);
                            }
                        }
                        // The setSelection calls above do not send anything by themselves, because
                        // SpinnerIsTouched is only set by touching a spinner.
                        sendData();
                    }
                default:
                    break;
            }
        } else {
            // Reached when a mode is pressed before any config has loaded.
            Toast.makeText(mContext.getApplicationContext(), FunSDK.TS("no_data"), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the initial press is examined. Returning false lets the view handle the event as
        // usual.
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        switch (v.getId()) {
            case R.id.switch_intelligent_white_light:
                // Returning true consumes the press, so the radio button never becomes checked on
                // a device without MoveTrigLight. When mWhiteLight is still null, the press goes
                // through and onCheckedChanged shows its no-data toast.
                if (mWhiteLight != null && mWhiteLight.getMoveTrigLight() == null) {
                    Toast.makeText(mContext.getApplicationContext(), "当前灯泡不支持该模式", Toast.LENGTH_SHORT).show();
                    return true;
                }
                return false;
            case R.id.setting_intelligent_sensitivity:
            case R.id.setting_Intelligent_duration:
            case R.id.setting_expert_color_white_light:
                // Marks the next onItemSelected as coming from the user, and onItemSelected clears
                // the flag after it acts.
                SpinnerIsTouched = true;
                return false;

            default:
                return false;

        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (!SpinnerIsTouched) {
            return;
        }
        int sensitivity;
        if (parent.getId() == R.id.setting_intelligent_sensitivity) {
            if (mWhiteLight != null && mWhiteLight.getMoveTrigLight() != null) {
                // Maps positions 0, 1, 2 to levels 1, 3, 5, which is the inverse of the (level -
                // 1) / 2 used when loading; for example, position 1 gives level 3.
                sensitivity = position * 2 + 1;
                mWhiteLight.getMoveTrigLight().setLevel(sensitivity);
                sendData();
            } else {
                Toast.makeText(mContext.getApplicationContext(), "当前灯泡不支持该模式", Toast.LENGTH_SHORT).show();
            }
            SpinnerIsTouched = false;
        } else if (parent.getId() == R.id.setting_Intelligent_duration) {

            if (mWhiteLight != null && mWhiteLight.getMoveTrigLight() != null) {

                // For example, position 4 is "90s", so the duration is set to 90.
                mWhiteLight.getMoveTrigLight().setDuration(Integer.parseInt(durationArray[position]
                        .substring(0, durationArray[position].length() - 1)));
                sendData();
            } else {
                Toast.makeText(mContext.getApplicationContext(), "当前灯泡不支持该模式", Toast.LENGTH_SHORT).show();
            }
            SpinnerIsTouched = false;
        } else if (parent.getId() == R.id.setting_expert_color_white_light) {

            if (mCameraParamBean != null) {
                mStateChangeListener.showWaitDialog();
                // Position 2 becomes "0x2". OnFunSDKResult reverses this by parsing the text after
                // "0x" as hexadecimal.
                String[] mod = new String[]{"0x0", "0x1", "0x2"};
                mCameraParamBean.DayNightColor = mod[position];
                // Sends the whole edited Camera.Param object. The wait dialog shown above is
                // dismissed when the 5129 result arrives.
                FunSDK.DevSetConfigByJson(mUserId, devId, "Camera.Param",
                        HandleConfigData.getSendData(HandleConfigData.getFullName("Camera.Param", 0),
                                "0x01", mCameraParamBean), 0, 5000, 0);
                SpinnerIsTouched = false;
            } else {
                Toast.makeText(mContext.getApplicationContext(), "数据异常", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.setting_open_time_rl_white_light:
                String openTime = mWhiteLightOpenTime.getText().toString().trim();
                // Hands the current open time's hour and minute to mTimeSettingListener, with true
                // marking the open time and false the close time.
                mTimeSettingListener.updateTime(Integer.parseInt(openTime.substring(0, 2)),
                        Integer.parseInt(openTime.substring(3)), true);
                break;

            case R.id.setting_close_time_rl_white_light:
                String closeTime = mWhiteLightCloseTime.getText().toString().trim();
                mTimeSettingListener.updateTime(Integer.parseInt(closeTime.substring(0, 2)),
                        Integer.parseInt(closeTime.substring(3)), false);
                break;
        }
    }

    @Override
    protected void sendData() {
        // Every change sends the entire WhiteLight object, not just the field that changed.
        super.sendData();
        FunSDK.DevSetConfigByJson(mUserId, devId, "Camera.WhiteLight",
                HandleConfigData.getSendData("Camera.WhiteLight", "0x01", mWhiteLight),
                -1, 5000, 0);
    }


    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        super.OnFunSDKResult(msg, msgContent);
        switch (msg.what) {
            case 5128: // get config result
                // Parses the white-light config, syncs the widgets to its work mode, then requests
                // "Camera.Param". The wait dialog stays up until that second result arrives.
                if ("Camera.WhiteLight".equals(msgContent.str)) {
                    if (msgContent.pData != null) {
                        if (mConfigData.getDataObj(G.ToString(msgContent.pData), WhiteLight.class)) {
                            mWhiteLight = (WhiteLight) mConfigData.getObj();

                            if (mWhiteLight != null) {
                                // The work mode string picks the radio button. An unrecognised
                                // mode, or "Intelligent" without MoveTrigLight, leaves no button
                                // checked.
                                if (mWhiteLight.getWorkMode().equals("Auto")) {
                                    mWhiteLightSwitchRG.check(R.id.switch_auto_white_light);
                                } else if (mWhiteLight.getWorkMode().equals("KeepOpen")) {
                                    mWhiteLightSwitchRG.check(R.id.switch_open_white_light);
                                } else if (mWhiteLight.getWorkMode().equals("Timing")) {
                                    mWhiteLightSwitchRG.check(R.id.switch_timing_white_light);
                                    // The onCheckedChanged fired by check() returns early because
                                    // nothing was pressed, so this branch sets the panel
                                    // visibility and time labels itself.
                                    mTimeSettingLayout.setVisibility(View.VISIBLE);
                                    String startTime = ParseTimeUtil.parseTime(mWhiteLight.getWorkPeriod().getSHour(), mWhiteLight.getWorkPeriod().getSMinute());
                                    String endTime = ParseTimeUtil.parseTime(mWhiteLight.getWorkPeriod().getEHour(), mWhiteLight.getWorkPeriod().getEMinute());
                                    mWhiteLightOpenTime.setText(startTime);
                                    mWhiteLightCloseTime.setText(endTime);
                                } else if (mWhiteLight.getWorkMode().equals("Close")) {
                                    mWhiteLightSwitchRG.check(R.id.switch_close_white_light);
                                } else if ((mWhiteLight.getWorkMode().equals("Intelligent")) && mWhiteLight.getMoveTrigLight() != null) {
                                    mWhiteLightSwitchRG.check(R.id.switch_intelligent_white_light);
                                    int level;
                                    int duration;
                                    mIntelligentModelLayout.setVisibility(View.VISIBLE);
                                    level = mWhiteLight.getMoveTrigLight().getLevel();
                                    duration = mWhiteLight.getMoveTrigLight().getDuration();
                                    ((Spinner) mView.findViewById(R.id.setting_intelligent_sensitivity)).setSelection((level - 1) / 2);
                                    for (int i = 0; i < durationArray.length; i++) {
                                        if (Integer.parseInt(durationArray[i].substring(0, durationArray[i].length() - 1)) == duration) {
                                            ((Spinner) mView.findViewById(R.id.setting_Intelligent_duration)).setSelection(i);
                                        }
                                    }
                                }
                                // Chains the second request only after the white-light config
                                // parsed successfully.
                                FunSDK.DevGetConfigByJson(mUserId, devId, "Camera.Param", 1024, 0, 5000, 0);
                            } else {
                                // Dismisses the dialog on every failure path so the chain does not
                                // leave it hanging.
                                Toast.makeText(mContext.getApplicationContext(), FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
                                if (mStateChangeListener != null) {
                                    mStateChangeListener.dismissDialog();
                                }
                            }
                        } else if (mStateChangeListener != null) {
                            mStateChangeListener.dismissDialog();
                        }
                    } else {
                        if (mStateChangeListener != null) {
                            mStateChangeListener.dismissDialog();
                        }
                    }
                    break;
                } else if ("Camera.Param".equals(msgContent.str)) {
                    if (msgContent.pData != null && msgContent.pData.length > 0) {
                        if (mConfigData.getDataObj(G.ToString(msgContent.pData), CameraParamBean.class)) {
                            mCameraParamBean = (CameraParamBean) mConfigData.getObj();
                            if (mCameraParamBean != null) {
                                // For example, "0x1" becomes "1", which parses as 1 and selects
                                // position 1. The value must fall within the spinner's three
                                // positions.
                                int color = Integer.parseInt(mCameraParamBean.DayNightColor.substring(2), 16);
                                ((Spinner) mView.findViewById(R.id.setting_expert_color_white_light)).setSelection(color);
                                // Marks the load chain as complete so showView does not fetch the
                                // config again.
                                isSuccess = true;
                            }
                        }
                    }
                    // Dismissed whether or not parsing succeeded, which ends the wait started in
                    // showView.
                    if (mStateChangeListener != null) {
                        mStateChangeListener.dismissDialog();
                    }
                }
                break;
            case 5129: // set config result
                // Dismisses the dialog for every set result without checking whether the set
                // succeeded.
                if (mStateChangeListener != null) {
                    mStateChangeListener.dismissDialog();
                }
                break;
            default:
                break;
        }
        // Always returns 0, whatever the message.
        return 0;
    }

    @Override
    public int getDeviceType() {
        return 0;
    }

}
