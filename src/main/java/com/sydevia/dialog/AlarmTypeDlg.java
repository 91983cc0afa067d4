/*
 * Edits which actions a motion alarm triggers and saves them to the device. show takes
 * DataCenter's motion config bean itself, not a copy, and sets the snapshot and record boxes from
 * it. It shows the beep box only when the device reports the voice-tip ability. saveConfig
 * remembers the old handler values, writes the boxes into the shared bean and sends it as
 * Detect.MotionDetect. OnFunSDKResult restores the old values if the device refuses; on success it
 * closes the dialog and gives OnSetTypeLs the new type text.
 */
package com.sydevia.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.AlarmInfoBean;
import com.lib.sdk.bean.HandleConfigData;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.ui.controls.XTitleBar;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.R;

/**
 * 报警类型
 * What a motion alarm sets off (Detect.MotionDetect EventHandler): a picture, a recording and,
 * on devices with OtherFunction/SupportAlarmVoiceTips, a beep. Edits the motion config the alarm
 * screen holds in DataCenter and saves it; on success the owner gets the new type text.
 **/
public class AlarmTypeDlg extends BaseDlg {
    private Activity mActivity;
    private Dialog mDlg;
    private XTitleBar mTitle;
    private CheckBox mSnap;
    private CheckBox mRecord;
    private CheckBox mVoice;
    /**
     * The same object as DataCenter's mAlarmInfoBean, so edits change the alarm screen's data
     * directly.
     */
    private AlarmInfoBean mAlarmInfo;
    private HandleConfigData<Object> mConfigData;
    private int mUserId;
    private boolean mRegistered;
    /**
     * Handler values from before the last save, kept so a refused save can be undone.
     */
    private boolean mOldSnap, mOldRecord, mOldVoice;
    private String mOldSnapMask, mOldRecordMask;
    private OnSetTypeLs mOnSetTypeLs;

    public AlarmTypeDlg(Activity activity) {
        this.mActivity = activity;
        mDlg = new Dialog(mActivity, R.style.MyDialog);
        View view = LayoutInflater.from(mActivity).inflate(R.layout.dlg_alarm_type, null);
        mTitle = (XTitleBar) view.findViewById(R.id.alarm_type_title);
        mSnap = (CheckBox) view.findViewById(R.id.type_snap);
        mRecord = (CheckBox) view.findViewById(R.id.type_record);
        mVoice = (CheckBox) view.findViewById(R.id.type_voice);
        BaseActivity.InitItemLaguage(GetRootLayout(view));
        mDlg.setContentView(view);
        mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                mDlg.dismiss();
            }
        });
        mTitle.setRightIvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                saveConfig();
            }
        });
        mDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on each dismiss and clears mRegistered so the next show registers again.
                FunSDK.UnRegUser(mUserId);
                mRegistered = false;
            }
        });
        mConfigData = new HandleConfigData<Object>();
    }

    public void show() {
        mAlarmInfo = DataCenter.Instance().mAlarmInfoBean;
        // Without a loaded config there is nothing to edit, so a toast is shown instead of the
        // dialog.
        if (mAlarmInfo == null || mAlarmInfo.EventHandler == null) {
            Toast.makeText(mActivity, FunSDK.TS("get_config_f"), Toast.LENGTH_LONG).show();
            return;
        }
        mSnap.setChecked(mAlarmInfo.EventHandler.SnapEnable);
        mRecord.setChecked(mAlarmInfo.EventHandler.RecordEnable);
        // A positive ability value means beeps are supported; otherwise the box is hidden and
        // unchecked, and saveConfig leaves VoiceEnable as it was.
        boolean voice = FunSDK.GetDevAbility(DataCenter.Instance().strOptDevID, "OtherFunction/SupportAlarmVoiceTips") > 0;
        mVoice.setVisibility(voice ? View.VISIBLE : View.GONE);
        mVoice.setChecked(voice && mAlarmInfo.EventHandler.VoiceEnable);
        if (!mRegistered) {
            mUserId = FunSDK.RegUser(this);
            mRegistered = true;
        }
        mDlg.show();
    }

    public void dismiss() {
        mDlg.dismiss();
    }

    /** A switched-on action records the channel at work (its bit in the mask). */
    private void saveConfig() {
        // Bit of the current channel, a negative channel counting as 0; e.g. channel 2 gives 1 <<
        // 2 = 4, turned into text by G.getHexFromInt.
        String mask = G.getHexFromInt(1 << Math.max(DataCenter.Instance().nOptChannel, 0));
        AlarmInfoBean.EventHandlerBean handler = mAlarmInfo.EventHandler;
        // The old values must be taken before the shared bean changes, since the failure branch of
        // OnFunSDKResult puts them back.
        mOldSnap = handler.SnapEnable;
        mOldSnapMask = handler.SnapShotMask;
        mOldRecord = handler.RecordEnable;
        mOldRecordMask = handler.RecordMask;
        mOldVoice = handler.VoiceEnable;
        handler.SnapEnable = mSnap.isChecked();
        // A switched-off action gets mask 0, so no channel is kept for it.
        handler.SnapShotMask = handler.SnapEnable ? mask : G.getHexFromInt(0);
        handler.RecordEnable = mRecord.isChecked();
        handler.RecordMask = handler.RecordEnable ? mask : G.getHexFromInt(0);
        // VoiceEnable changes only when the beep box is shown.
        if (mVoice.getVisibility() == View.VISIBLE) {
            handler.VoiceEnable = mVoice.isChecked();
        }
        LoadingDialog.getInstance(mActivity).show();
        FunSDK.DevSetConfigByJson(mUserId, DataCenter.Instance().strOptDevID, "Detect.MotionDetect",
                mConfigData.getSendData(BaseActivity.getFullName("Detect.MotionDetect"), mAlarmInfo), 0, 5000, 0);
    }

    /** The type as the alarm screen shows it: "picture,video,beep" for what is on. */
    private String getTypeText() {
        StringBuilder sb = new StringBuilder();
        // E.g. snapshot and beep on give the type_img and Beep texts joined by a comma; the
        // trailing comma is cut, and nothing on gives an empty string.
        if (mAlarmInfo.EventHandler.SnapEnable) {
            sb.append(FunSDK.TS("type_img")).append(",");
        }
        if (mAlarmInfo.EventHandler.RecordEnable) {
            sb.append(FunSDK.TS("type_video")).append(",");
        }
        // Beep counts only when the box was shown, matching saveConfig.
        if (mVoice.getVisibility() == View.VISIBLE && mAlarmInfo.EventHandler.VoiceEnable) {
            sb.append(FunSDK.TS("Beep")).append(",");
        }
        return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
    }

    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
        // Only the answer to this config's set request (what 5129 with name Detect.MotionDetect)
        // is handled.
        if (message.what != 5129 || !"Detect.MotionDetect".equals(msgContent.str)) {
            return 0;
        }
        LoadingDialog.getInstance(mActivity).dismiss();
        if (message.arg1 < 0) {
            // Refused: the shared bean gets its pre-save values back so DataCenter does not keep
            // settings the device rejected, and the dialog stays open.
            AlarmInfoBean.EventHandlerBean handler = mAlarmInfo.EventHandler;
            handler.SnapEnable = mOldSnap;
            handler.SnapShotMask = mOldSnapMask;
            handler.RecordEnable = mOldRecord;
            handler.RecordMask = mOldRecordMask;
            handler.VoiceEnable = mOldVoice;
            ErrorManager.Instance().ShowError(message.what, message.arg1, msgContent.str, true);
            return 0;
        }
        Toast.makeText(mActivity, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
        mDlg.dismiss();
        // Called after dismiss, with text built from the saved bean.
        if (mOnSetTypeLs != null) {
            mOnSetTypeLs.setType(getTypeText());
        }
        return 0;
    }

    @Override
    public void onClick(View v) {
    }

    public interface OnSetTypeLs {
        void setType(String type);
    }

    /**
     * Optional; without it a successful save only closes the dialog.
     */
    public void setTypeLs(OnSetTypeLs ls) {
        mOnSetTypeLs = ls;
    }
}
