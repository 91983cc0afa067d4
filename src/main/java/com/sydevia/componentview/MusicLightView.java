/*
 * Replaces WhileLightView's white-light radio group with a roller of six modes and maps each
 * roller label to a work-mode string on mWhiteLight. Labels are translated through FunSDK.TS and
 * matched by that translated text in both directions, so the list built here and the comparisons
 * below must use the same keys. After the superclass handles each SDK result, the roller is
 * reselected from mWhiteLight's current work mode; choosing a roller item sets the mode and sends
 * it.
 */
package com.sydevia.componentview;

import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.ui.controls.rollerradiogroup.RollerRadioGroup;
import com.xm.csee.R;

import java.util.ArrayList;
import java.util.List;

public class MusicLightView extends WhileLightView implements RollerRadioGroup.OnRollerListener {
    private RollerRadioGroup mWhiteLightMusicSwitchRG;
    /**
     * Roller labels in display order; a label's index is its roller position.
     */
    private List<String> whiteLightMusicSwitchData;

    public MusicLightView(Context mContext, String devId) {
        super(mContext, devId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container) {
        // The superclass runs first so that mView and mWhiteLightSwitchRG exist before
        // initWhiteLightMusicSwitch looks them up.
        View view = super.onCreateView(inflater, container);
        initWhiteLightMusicSwitch();
        return view;
    }

    private void initWhiteLightMusicSwitch() {
        mWhiteLightMusicSwitchRG = mView.findViewById(R.id.switch_white_light_music_radio_group);
        mWhiteLightMusicSwitchRG.setOnRollerListener(this);
        // Six labels are added below; their order fixes the roller positions 0 to 5, and position
        // 0 ("Auto_model") is selected at first.
        whiteLightMusicSwitchData = new ArrayList(6);
        mWhiteLightMusicSwitchRG.setVisibility(View.VISIBLE);
        // The superclass mode group is hidden so only the roller selects the mode.
        mWhiteLightSwitchRG.setVisibility(View.GONE);
        whiteLightMusicSwitchData.add(FunSDK.TS("Auto_model"));
        whiteLightMusicSwitchData.add(FunSDK.TS("open"));
        whiteLightMusicSwitchData.add(FunSDK.TS("close"));
        whiteLightMusicSwitchData.add(FunSDK.TS("Atmosphere"));
        whiteLightMusicSwitchData.add(FunSDK.TS("Glint"));
        whiteLightMusicSwitchData.add(FunSDK.TS("timing"));
        mWhiteLightMusicSwitchRG.setData(whiteLightMusicSwitchData, 0);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Runs after every superclass result, whatever msg.what is, and returns early with 0 while
        // mWhiteLight is still null.
        super.OnFunSDKResult(msg, msgContent);
        if (mWhiteLight == null) {
            return 0;
        }
        if (mWhiteLight.getWorkMode().equals("Auto")) {
            mWhiteLightMusicSwitchRG.setSelectedId(FunSDK.TS("Auto_model"), true);
        } else if (mWhiteLight.getWorkMode().equals("KeepOpen")) {
            mWhiteLightMusicSwitchRG.setSelectedId(FunSDK.TS("open"), true);
        } else if (mWhiteLight.getWorkMode().equals("Timing")) {
            mWhiteLightMusicSwitchRG.setSelectedId(FunSDK.TS("timing"), true);
        } else if (mWhiteLight.getWorkMode().equals("Close")) {
            mWhiteLightMusicSwitchRG.setSelectedId(FunSDK.TS("close"), true);
        } else if (mWhiteLight.getWorkMode().equals("Intelligent") && mWhiteLight.getMoveTrigLight() != null) {
            mWhiteLightMusicSwitchRG.setSelectedId(FunSDK.TS("Intelligent_switch"), true);
        } else if (mWhiteLight.getWorkMode().equals("Atmosphere")) {
            mWhiteLightMusicSwitchRG.setSelectedId(FunSDK.TS("Atmosphere"), true);
        } else if (mWhiteLight.getWorkMode().equals("Glint")) {
            mWhiteLightMusicSwitchRG.setSelectedId(FunSDK.TS("Glint"), true);
        } else {
            // Any other work mode shows the toast on each result that reaches this point.
            Toast.makeText(mContext.getApplicationContext(), FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
        }
        return 0;
    }

    @Override
    public void onItemSelected(RollerRadioGroup parent, int newPosition, int oldPosition) {
        if (mWhiteLight == null) {
            return;
        }
        // The label at newPosition is compared with the same translated keys used to build the
        // list.
        String text = (String) parent.getData().get(newPosition);
        if (text.equals(FunSDK.TS("Auto_model"))) {
            mTimeSettingLayout.setVisibility(View.GONE);
            mIntelligentModelLayout.setVisibility(View.GONE);
            mWhiteLight.setWorkMode("Auto");
            sendData();
        } else if (text.equals(FunSDK.TS("open"))) {
            mTimeSettingLayout.setVisibility(View.GONE);
            mIntelligentModelLayout.setVisibility(View.GONE);
            mWhiteLight.setWorkMode("KeepOpen");
            sendData();
        } else if (text.equals(FunSDK.TS("close"))) {
            mTimeSettingLayout.setVisibility(View.GONE);
            mIntelligentModelLayout.setVisibility(View.GONE);
            mWhiteLight.setWorkMode("Close");
            sendData();
        } else if (text.equals(FunSDK.TS("timing"))) {
            // Timed mode first copies the stored work period into the open and close labels, then
            // shows the time layout and sends.
            String openTime = ParseTimeUtil.parseTime(mWhiteLight.getWorkPeriod().getSHour(), mWhiteLight.getWorkPeriod().getSMinute());
            String closeTime = ParseTimeUtil.parseTime(mWhiteLight.getWorkPeriod().getEHour(), mWhiteLight.getWorkPeriod().getEMinute());
            mWhiteLightOpenTime.setText(openTime);
            mWhiteLightCloseTime.setText(closeTime);
            mWhiteLight.setWorkMode("Timing");
            mTimeSettingLayout.setVisibility(View.VISIBLE);
            mIntelligentModelLayout.setVisibility(View.GONE);
            sendData();
        } else if (text.equals(FunSDK.TS("Atmosphere"))) {
            // Every mode other than timed hides both the time and intelligent layouts before
            // sending.
            mTimeSettingLayout.setVisibility(View.GONE);
            mIntelligentModelLayout.setVisibility(View.GONE);
            mWhiteLight.setWorkMode("Atmosphere");
            sendData();
        } else if (text.equals(FunSDK.TS("Glint"))) {
            mTimeSettingLayout.setVisibility(View.GONE);
            mIntelligentModelLayout.setVisibility(View.GONE);
            mWhiteLight.setWorkMode("Glint");
            sendData();
        }
    }
}
