/*
 * Shows and edits a fish-eye camera's light settings: a work mode (timed, always on, off), a
 * timing window, a brightness seek bar and a day/night color spinner. showView requests the
 * "Camera.FishEye" config until a full load has succeeded. OnFunSDKResult parses that reply into
 * mFishEyeBean, updates the widgets, then requests "Camera.Param", whose reply fills
 * mCameraParamBean and the spinner and sets isSuccess. User actions change mFishEyeBean in place
 * and push the whole object back through sendData, so the fish-eye reply has to arrive before
 * those handlers can send anything.
 */
package com.sydevia.componentview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.CameraFishEyeBean;
import com.lib.sdk.bean.CameraParamBean;
import com.lib.sdk.bean.HandleConfigData;
import com.mobile.base.BaseActivity;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.ui.controls.ButtonCheck;
import com.xm.csee.R;
import com.sydevia.widget.FishEyePlatformBean;

public class FishEyeBulbView extends BaseView implements View.OnClickListener, ButtonCheck.OnButtonClickListener, AdapterView.OnItemSelectedListener, View.OnTouchListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Last fish-eye config parsed from the device. Handlers change single fields and sendData
     * serializes the whole object, so every send also carries the fields that were not touched.
     */
    protected CameraFishEyeBean mFishEyeBean;
    private RadioGroup mLightSwitchRG;
    private TextView mOpenTime;
    private TextView mCloseTime;
    private ButtonCheck mTimingSwitch;
    private SeekBar mChangeLight;
    private RelativeLayout mShowControlLight;
    /**
     * Assigned only from the "FishEyePlatform" reply, where its LedAbility decides whether the
     * fish-eye config is fetched.
     */
    private FishEyePlatformBean mFishEyePlatform;
    /**
     * Loaded after the fish-eye config. The spinner handler changes only DayNightColor and then
     * resends the whole object.
     */
    protected CameraParamBean mCameraParamBean;

    /**
     * onAttach runs first so the context is set before inflation, and onCreateView is called here
     * directly with a null container, so the widget tree exists as soon as the object is
     * constructed.
     */
    public FishEyeBulbView(Context mContext, String devId) {
        onAttach(mContext);
        this.devId = devId;
        onCreateView((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE), null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container) {
        // Inflated without a parent; the view is attached later by showView with the caller's
        // layout params.
        mView = inflater.inflate(R.layout.fish_eye_light, null);
        mLightSwitchRG = mView.findViewById(R.id.switch_radiogroup);
        mOpenTime = mView.findViewById(R.id.open_setting_text);
        mView.findViewById(R.id.setting_open_time_rl).setOnClickListener(this);
        mView.findViewById(R.id.setting_close_time_rl).setOnClickListener(this);
        mCloseTime = mView.findViewById(R.id.close_setting_text);
        mTimingSwitch = mView.findViewById(R.id.timing_switch);
        mTimingSwitch.setOnButtonClick(this);
        mChangeLight = mView.findViewById(R.id.change_light);
        mShowControlLight = mView.findViewById(R.id.show_control_light);

        ((Spinner) mView.findViewById(R.id.setting_expert_color)).setOnItemSelectedListener(this);
        // The touch listener sets SpinnerIsTouched on ACTION_DOWN, and onItemSelected ignores any
        // selection made without it. As a result, the setSelection call in OnFunSDKResult does not
        // echo a config write back to the device.
        mView.findViewById(R.id.setting_expert_color).setOnTouchListener(this);
        // The spinner positions 0, 1 and 2 match the indexes of the color codes used in
        // onItemSelected and parsed back in OnFunSDKResult.
        InitSpinnerText(R.id.setting_expert_color,
                new String[]{FunSDK.TS("Auto_Color"), FunSDK.TS("Setting_Color"), FunSDK.TS("Setting_White_Black")}, new int[]{0, 1, 2});
        mLightSwitchRG.setOnCheckedChangeListener(this);
        mChangeLight.setOnSeekBarChangeListener(this);
        BaseActivity.InitItemLaguage((ViewGroup) mView);

        return mView;
    }

    @Override
    protected void sendData() {
        // The fish-eye config is sent with channel -1, while the Camera.Param write in
        // onItemSelected uses DataCenter's nOptChannel.
        super.sendData();
        FunSDK.DevSetConfigByJson(mUserId, devId, "Camera.FishEye",
                HandleConfigData.getSendData("Camera.FishEye", "0x01", mFishEyeBean), -1, 5000, 0);
    }

    private void getFishEyeParam() {
        // The reply comes back through OnFunSDKResult with msgContent.str set to "Camera.FishEye".
        FunSDK.DevGetConfigByJson(mUserId, devId, "Camera.FishEye", 1024, -1, 5000, 0);
    }


    @Override
    public void showView(ViewGroup vGroup, ViewGroup.LayoutParams params) {
        super.showView(vGroup, params);
        // isSuccess becomes true only after the Camera.Param reply has been parsed, so showing the
        // view again before that starts the whole load chain again. The wait dialog shown here is
        // dismissed in OnFunSDKResult.
        if (!isSuccess) {
            if (mStateChangeListener != null)
                mStateChangeListener.showWaitDialog();
            getFishEyeParam();
        }
    }

    /**
     * The lifecycle overrides below only delegate to BaseView.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        super.onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        super.onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        super.onActivityPaused(activity);
    }


    @Override
    public void onActivityStopped(Activity activity) {
        super.onActivityStopped(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
    }


    @Override
    public int getDeviceType() {
        return 0;
    }


    @Override
    public boolean setTime(int hour, int minute, boolean isOpenTime) {
        if (isOpenTime) {
            mOpenTime.setText(ParseTimeUtil.combineTime(hour) + ":" + ParseTimeUtil.combineTime(minute));
            // These writes assume mFishEyeBean and its LightOnSec are already loaded.
            mFishEyeBean.LightOnSec.setSHour(hour);
            mFishEyeBean.LightOnSec.setSMinute(minute);
            sendData();
        } else {
            mCloseTime.setText(ParseTimeUtil.combineTime(hour) + ":" + ParseTimeUtil.combineTime(minute));
            mFishEyeBean.LightOnSec.setEHour(hour);
            mFishEyeBean.LightOnSec.setEMinute(minute);
            sendData();
        }
        return true;
    }

    /**
     * Reads the current label and passes it to mTimeSettingListener. For example, "07:30" gives
     * hour 7 (from substring(0, 2)) and minute 30 (from substring(3)), and the chosen value comes
     * back through setTime.
     */
    @Override
    public void onClick(View v) {
        String time;
        switch (v.getId()) {
            case R.id.setting_open_time_rl:
                time = mOpenTime.getText().toString().trim();
                mTimeSettingListener.updateTime(Integer.parseInt(time.substring(0, 2)), Integer.parseInt(time.substring(3)), true);
                break;
            case R.id.setting_close_time_rl:
                time = mCloseTime.getText().toString().trim();
                mTimeSettingListener.updateTime(Integer.parseInt(time.substring(0, 2)), Integer.parseInt(time.substring(3)), false);
                break;
        }
    }

    @Override
    public boolean onButtonClick(ButtonCheck view, boolean isChecked) {
        if (mFishEyeBean != null) {
            mFishEyeBean.setWorkMode(0);
            String openTime = ((TextView) mView.findViewById(R.id.open_setting_text)).getText().toString().trim();
            String closeTime = ((TextView) mView.findViewById(R.id.close_setting_text)).getText().toString().trim();
            mFishEyeBean.LightOnSec.setSHour(Integer.parseInt(openTime.substring(0, 2)));
            mFishEyeBean.LightOnSec.setSMinute(Integer.parseInt(openTime.substring(3)));
            mFishEyeBean.LightOnSec.setEHour(Integer.parseInt(closeTime.substring(0, 2)));
            mFishEyeBean.LightOnSec.setEMinute(Integer.parseInt(closeTime.substring(3)));
            // A progress of 0 is sent as duty 1 and any other value unchanged; for example, 0
            // gives 1 and 40 gives 40.
            mFishEyeBean.setDuty(mChangeLight.getProgress() == 0 ? 1 : mChangeLight.getProgress());
            // Enable is set to 1 when getBtnValue() reads 0 and to 0 otherwise; both paths then
            // send.
            if (mTimingSwitch.getBtnValue() == 0) {
                mFishEyeBean.LightOnSec.setEnable(1);
                sendData();
            } else {
                mFishEyeBean.LightOnSec.setEnable(0);
                sendData();
            }
        }
        return true;
    }

    /**
     * Besides hiding the timing rows, this copies the seek bar into duty using the same rule that
     * turns 0 into 1. It leaves mShowControlLight alone; callers set that themselves.
     */
    private void hideViewLayout() {
        mFishEyeBean.setDuty(mChangeLight.getProgress() == 0 ? 1 : mChangeLight.getProgress());
        mView.findViewById(R.id.setting_open_time_rl).setVisibility(View.GONE);
        mView.findViewById(R.id.setting_close_time_rl).setVisibility(View.GONE);
        mView.findViewById(R.id.timing_switch_rl).setVisibility(View.GONE);
    }

    /**
     * The reverse of hideViewLayout: it loads duty into the seek bar and shows the brightness row
     * and all timing rows.
     */
    private void showViewLayout() {
        mChangeLight.setProgress(mFishEyeBean.getDuty());
        mShowControlLight.setVisibility(View.VISIBLE);
        mView.findViewById(R.id.setting_open_time_rl).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.setting_close_time_rl).setVisibility(View.VISIBLE);
        mView.findViewById(R.id.timing_switch_rl).setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Drops selections the user did not start by touch, such as the setSelection call made in
        // OnFunSDKResult.
        if (!SpinnerIsTouched)
            return;

        switch (parent.getId()) {
            case R.id.setting_expert_color:
                if (mCameraParamBean != null) {
                    mStateChangeListener.showWaitDialog();
                    // The position indexes the hex code; for example, position 2
                    // ("Setting_White_Black") sends "0x2".
                    String[] color = new String[]{"0x0", "0x1", "0x2"};
                    mCameraParamBean.DayNightColor = color[position];
                    FunSDK.DevSetConfigByJson(mUserId, devId, "Camera.Param", HandleConfigData.getSendData(HandleConfigData.getFullName("Camera.Param", 0), "0x01", mCameraParamBean), DataCenter.Instance().nOptChannel, 5000, 0);
                    // The flag is cleared only after a send, so the next selection also needs a
                    // fresh touch.
                    SpinnerIsTouched = false;
                } else {
                    Toast.makeText(mContext.getApplicationContext(), "数据异常", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        switch (v.getId()) {
            case R.id.setting_expert_color:
                SpinnerIsTouched = true;
                return false;
            default:
                return false;
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        super.OnFunSDKResult(msg, msgContent);
        // Replies are told apart by msg.what and, within the first case, by the config name in
        // msgContent.str.
        switch (msg.what) {
            case 5128:
                if ("Camera.Param".equals(msgContent.str)) {
                    if (msgContent.pData != null && msgContent.pData.length > 0) {
                        if (mConfigData.getDataObj(G.ToString(msgContent.pData), CameraParamBean.class)) {
                            mCameraParamBean = (CameraParamBean) mConfigData.getObj();
                            if (mCameraParamBean != null) {
                                // Reverses the mapping in onItemSelected: "0x2" becomes "2" after
                                // substring(2), which parses in base 16 to 2, and that becomes
                                // spinner position 2.
                                int index = Integer.parseInt(mCameraParamBean.DayNightColor.substring(2), 16);
                                Spinner spinner = mView.findViewById(R.id.setting_expert_color);
                                spinner.setSelection(index);
                                isSuccess = true;
                            }
                        }
                        // This runs for any non-empty payload, even when parsing failed, so the
                        // dialog never stays open after a Camera.Param reply.
                        if (mStateChangeListener != null) {
                            mStateChangeListener.dismissDialog();
                        }
                    }
                } else if ("Camera.FishEye".equals(msgContent.str)) {
                    if (msgContent.pData != null && msgContent.pData.length > 0) {
                        if (mConfigData.getDataObj(G.ToString(msgContent.pData), CameraFishEyeBean.class)) {
                            mFishEyeBean = (CameraFishEyeBean) mConfigData.getObj();
                            if (mFishEyeBean != null) {
                                // Mode 0 is timed, 1 always on and 2 off; any other value leaves
                                // the widgets unchanged. The check() calls here are not pressed,
                                // so onCheckedChanged ignores them.
                                switch (mFishEyeBean.getWorkMode()) {
                                    case 0:
                                        // The timing rows are filled only when LightOnSec is
                                        // present.
                                        if (mFishEyeBean.LightOnSec != null) {
                                            mLightSwitchRG.check(R.id.switch_timing);
                                            mTimingSwitch.setBtnValue(mFishEyeBean.LightOnSec.getEnable());
                                            String startTime = ParseTimeUtil.parseTime(mFishEyeBean.LightOnSec.getSHour(), mFishEyeBean.LightOnSec.getSMinute());
                                            String endTime = ParseTimeUtil.parseTime(mFishEyeBean.LightOnSec.getEHour(), mFishEyeBean.LightOnSec.getEMinute());
                                            mOpenTime.setText(startTime);
                                            mCloseTime.setText(endTime);
                                            showViewLayout();
                                        }
                                        break;

                                    case 1:
                                        mLightSwitchRG.check(R.id.switch_open);
                                        mShowControlLight.setVisibility(View.VISIBLE);
                                        mChangeLight.setProgress(mFishEyeBean.getDuty());
                                        break;

                                    case 2:
                                        mLightSwitchRG.check(R.id.switch_close);
                                        mShowControlLight.setVisibility(View.GONE);
                                        break;
                                }

                            }

                            // The Camera.Param request is chained here, so it goes out only after
                            // a fish-eye reply parses, and the wait dialog stays open until its
                            // reply.
                            FunSDK.DevGetConfigByJson(mUserId, devId, "Camera.Param", 1024, 0, 5000, 0);
                        } else if (mStateChangeListener != null) {
                            mStateChangeListener.dismissDialog();
                        }
                    }
                }
                break;

            case 5129:
                // Only closes the wait dialog opened by an earlier write.
                if (mStateChangeListener != null) {
                    mStateChangeListener.dismissDialog();
                }
                break;
            case 5131:
                if ("FishEyePlatform".equals(msgContent.str)) {
                    // Stores LedAbility per device under devId + "_LedAbility", as 1 or -1. Only 1
                    // leads to loading the fish-eye config.
                    if (msgContent.pData != null) {
                        HandleConfigData<FishEyePlatformBean> configData = new HandleConfigData<>();
                        if (configData.getDataObj(G.ToString(msgContent.pData), FishEyePlatformBean.class)) {
                            mFishEyePlatform = configData.getObj();
                            if (mFishEyePlatform != null) {
                                if (mFishEyePlatform.LedAbility == 1) {
                                    SPUtil.getInstance(mContext.getApplicationContext()).setSettingParam(devId + "_LedAbility", 1);
                                    getFishEyeParam();
                                } else {
                                    SPUtil.getInstance(mContext.getApplicationContext()).setSettingParam(devId + "_LedAbility", -1);
                                }
                            }
                        }
                    }
                }
                break;
        }

        return 0;
    }


    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        // Only pressed buttons count. The check() calls in OnFunSDKResult change the selection
        // without a press, and skipping them keeps the device from being written while its config
        // is loading.
        if (!mView.findViewById(checkedId).isPressed()) {
            return;
        }
        if (mFishEyeBean != null)
            switch (checkedId) {
                case R.id.switch_open:
                    mFishEyeBean.setWorkMode(1);
                    // Duty is loaded into the seek bar before hideViewLayout copies it back, so a
                    // stored duty of 0 is sent as 1.
                    mChangeLight.setProgress(mFishEyeBean.getDuty());
                    mShowControlLight.setVisibility(View.VISIBLE);
                    hideViewLayout();
                    sendData();
                    break;

                case R.id.switch_close:
                    mFishEyeBean.setWorkMode(2);
                    mShowControlLight.setVisibility(View.GONE);
                    hideViewLayout();
                    sendData();
                    break;

                case R.id.switch_timing:
                    // The labels are refreshed from LightOnSec before the mode is set to 0, so the
                    // send carries the stored window as it is.
                    showViewLayout();
                    mTimingSwitch.setBtnValue(mFishEyeBean.LightOnSec.getEnable());
                    String startTime = ParseTimeUtil.parseTime(mFishEyeBean.LightOnSec.getSHour(), mFishEyeBean.LightOnSec.getSMinute());
                    String endTime = ParseTimeUtil.parseTime(mFishEyeBean.LightOnSec.getEHour(), mFishEyeBean.LightOnSec.getEMinute());
                    mOpenTime.setText(startTime);
                    mCloseTime.setText(endTime);
                    mFishEyeBean.setWorkMode(0);
                    sendData();
                    break;

            }
        else {
            // Shown when no fish-eye config has been loaded yet, and nothing is sent.
            Toast.makeText(mContext.getApplicationContext(), FunSDK.TS("no_data"), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mFishEyeBean != null) {
            if (mLightSwitchRG.getCheckedRadioButtonId() == R.id.switch_open) {
                mFishEyeBean.setDuty(mChangeLight.getProgress() == 0 ? 1 : mChangeLight.getProgress());
                sendData();
            } else if (mLightSwitchRG.getCheckedRadioButtonId() == R.id.switch_timing) {
                mFishEyeBean.setDuty(mChangeLight.getProgress() == 0 ? 1 : mChangeLight.getProgress());
                sendData();
            }
        }
    }
}
