/*
 * Dialog that reads and edits the device's alarm push interval, the "NetWork.PMS" config. show()
 * sends get command 1042, and the 5131 reply is parsed into mPmsInfo, which enables the SeekBar.
 * Slider moves write straight into mPmsInfo, and the title's right button sends it back with set
 * command 1040. Get and set replies both arrive as 5131, and isGet tells them apart. A set reply
 * shows a success toast and passes the displayed interval text to the OnSetIntervalLs listener.
 */
package com.sydevia.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.NetworkPmsBean;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.utils.TimeUtils;
import com.ui.controls.XTitleBar;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.R;

/**
 * 报警间隔
 **/
public class AlarmIntervalDlg extends BaseDlg implements SeekBar.OnSeekBarChangeListener {
    private Activity mActivity;
    private XTitleBar mTitle;
    private Dialog mDlg;
    private int interval;
    private SeekBar mInterval;
    private TextView mIntervalTv;
    private NetworkPmsBean mPmsInfo;
    private HandleConfigData<Object> mConfigData;
    /**
     * True after a save; while false, the back button asks for confirmation before closing.
     */
    public boolean isSave = false;
    /**
     * Reset to true by show() and cleared after a successful parse. Any later 5131 "NetWork.PMS"
     * reply is then treated as the result of a save.
     */
    private boolean isGet = true;
    /**
     * Handle from FunSDK.RegUser. It is passed to each DevCmdGeneral call and released in
     * dismiss().
     */
    private int mUserId;

    /**
     * Called without a null check on a successful save, so it must be set before saving.
     */
    private OnSetIntervalLs mOnSetTypeLs;

    public AlarmIntervalDlg(Activity activity) {
        this.mActivity = activity;
        initView();
        initData();
    }

    private void initView() {
        mDlg = new Dialog(mActivity, R.style.MyDialog);
        View view = LayoutInflater.from(mActivity).inflate(
                R.layout.dlg_alarm_interval, null);
        mTitle = (XTitleBar) view.findViewById(R.id.alarm_interval_title);
        mInterval = (SeekBar) view.findViewById(R.id.interval);
        mIntervalTv = (TextView) view.findViewById(R.id.interval_tv);

        mInterval.setOnSeekBarChangeListener(this);
        // Stays disabled until the config is loaded, so the user cannot move it while mPmsInfo is
        // null.
        mInterval.setEnabled(false);

        BaseActivity.InitItemLaguage(GetRootLayout(view));
        mDlg.setContentView(view);
        initListener();
    }

    private void initListener() {
        mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                // Unsaved changes: only the prompt's positive action closes the dialog.
                if (!isSave) {
                    XMPromptDlg.onShow(mActivity, FunSDK.TS("save_tip"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mDlg.dismiss();
                            mTitle.setLeftBtnValue(0);
                        }
                    }, null);
                } else {
                    mDlg.dismiss();
                    mTitle.setLeftBtnValue(0);
                }
            }
        });

        // Sends the set command and closes right away. mDlg.dismiss() keeps mUserId registered, so
        // the save reply still reaches OnFunSDKResult.
        mTitle.setRightIvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                saveConfig();
                isSave = true;
                mDlg.dismiss();
            }
        });
    }

    private void initData() {
        mUserId = FunSDK.RegUser(this);
        mConfigData = new HandleConfigData<Object>();
    }

    /**
     * The slider is offset by 30: progress = PushInterval − 30. For example, PushInterval 90 gives
     * progress 60, and the label shows formatTimes(90).
     */
    private void getConfig() {
        if (mPmsInfo != null) {
            mInterval.setEnabled(true);
            interval = mPmsInfo.PushInterval - 30;
            mInterval.setProgress(interval);
            mIntervalTv.setText(TimeUtils.formatTimes(mPmsInfo.PushInterval));
        }
    }

    /**
     * Serializes the current mPmsInfo as "NetWork.PMS" JSON and sends it with command 1040 and a
     * 5000 ms timeout. It needs mPmsInfo to have been loaded.
     */
    private void saveConfig() {
        byte[] szJason = mConfigData.getSendData("NetWork.PMS", mPmsInfo)
                .getBytes();
        FunSDK.DevCmdGeneral(mUserId, DataCenter.Instance().strOptDevID, 1040,
                "NetWork.PMS", -1, 5000, szJason, -1, 0);
    }

    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
        // Every reply closes the loading dialog. A negative arg1 shows the error and stops further
        // handling.
        LoadingDialog.getInstance(mActivity).dismiss();
        if (message.arg1 < 0) {
            ErrorManager.Instance().ShowError(message.what, message.arg1,
                    msgContent.str, true);
            return 0;
        }
        switch (message.what) {
            case 5131: {
                // 获取配置(告警推送时间间隔)
                if ("NetWork.PMS".equals(msgContent.str)) {
                    if (isGet) {
                        // 获取配置(告警推送时间间隔GET数据处理)
                        if (null != msgContent.pData) {
                            if (mConfigData.getDataObj(
                                    G.ToString(msgContent.pData),
                                    NetworkPmsBean.class)) {
                                // Stores the parsed bean and fills the UI before isGet is cleared,
                                // so a later reply is read as a save result.
                                mPmsInfo = (NetworkPmsBean) mConfigData.getObj();
                                getConfig();
                                isGet = false;
                            }
                        } else {
                            // Without a payload there is nothing to edit, so the dialog closes.
                            Toast.makeText(mActivity,
                                    FunSDK.TS("get_config_f"),
                                    Toast.LENGTH_LONG).show();
                            mDlg.dismiss();
                        }
                    } else {
                        // 设置配置成功的处理
                        Toast.makeText(mActivity, FunSDK.TS("Save_Success"),
                                Toast.LENGTH_LONG).show();
                        // Reports the formatted label text, not the raw number of seconds.
                        mOnSetTypeLs.setInterval(mIntervalTv.getText().toString());
                    }
                }
                break;
            }
            default:
                break;
        }
        return 0;
    }

    /**
     * Also releases the SDK handle, after which no further replies reach this instance.
     */
    public void dismiss() {
        mDlg.dismiss();
        FunSDK.UnRegUser(mUserId);
    }

    /**
     * isGet is set before sending the null-payload get request, so the reply is parsed as config.
     * The loading dialog stays up until any reply arrives.
     */
    public void show() {
        isGet = true;

        LoadingDialog.getInstance(mActivity).show("");
        FunSDK.DevCmdGeneral(mUserId, DataCenter.Instance().strOptDevID, 1042,
                "NetWork.PMS", -1, 5000, null, -1, 0);
        mDlg.show();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.interval: {
                // Inverse of getConfig: progress 0 stores 30 and progress 60 stores 90. This also
                // runs for the setProgress call in getConfig.
                mPmsInfo.PushInterval = progress + 30;
                int min = mPmsInfo.PushInterval;
                String sMin = TimeUtils.formatTimes(min);
                mIntervalTv.setText(sMin);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Receives the formatted interval text after a save succeeds.
     */
    public interface OnSetIntervalLs {
        void setInterval(String str);
    }

    public void setIntervalLs(OnSetIntervalLs ls) {
        mOnSetTypeLs = ls;
    }

}
