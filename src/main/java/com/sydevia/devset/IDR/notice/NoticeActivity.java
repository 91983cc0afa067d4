/*
 * Shows a device's notification settings as switch rows (app push, WeChat push, ring, vibration
 * and device ring), loads their state through the presenter and writes it back. The switches start
 * disabled. When createWeakResult runs, locally stored values fill the push, ring and vibration
 * rows, and then presenter.getConfig fetches the device-side state. That state comes back through
 * onUpdateWXAlarm and onUpdateDevRingCtrl. Tapping any switch marks the screen modified, and the
 * title bar's right icon calls saveConfig, which stores local values and passes the rest to the
 * presenter; onSaveSuccess then closes the screen.
 */
package com.sydevia.devset.IDR.notice;

import android.view.View;
import android.widget.Toast;

import com.lib.FunSDK;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.xm.device.idr.define.Define;
import com.xm.device.idr.utils.RingUtils;
import com.sydevia.devset.IDR.MVPBaseActivity;
import com.sydevia.dialog.AlarmGuideDialog;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.fragment.IDRSelectRingFragment;

import java.util.List;

/**
 * @decscription 设备通知设置界面
 */
public class NoticeActivity extends MVPBaseActivity<NoticeContract.Presenter> implements NoticeContract.View {

    ListSelectItem lsiAlarm;
    ListSelectItem lsiWXAlarm;
    /**
     * Set to true by any switch tap and cleared only in onSaveSuccess; onBackPressed reads it to
     * decide whether to ask before leaving.
     */
    private boolean hasModified = false;
    ListSelectItem lsiRing;
    ListSelectItem lsiShock;
    ListSelectItem lsiDevRing;
    /**
     * Created on the first WeChat enable that needs the guide, then reused for later taps.
     */
    AlarmGuideDialog mAlarmGuideDialog;

    @Override
    protected void initActivity() {
        super.initActivity();
        setContentView(R.layout.idrset_notice_act);
        initView();
    }

    private void initView() {
        ((XTitleBar) findViewById(R.id.dev_set_title)).setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                onBackPressed();
            }
        });
        ((XTitleBar) findViewById(R.id.dev_set_title)).setRightIvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                saveConfig();
            }
        });

        lsiAlarm = findViewById(R.id.notice_alarm);
        lsiWXAlarm = findViewById(R.id.notice_wx_alarm);
        lsiRing = findViewById(R.id.notice_ring);
        lsiShock = findViewById(R.id.notice_shock);
        lsiDevRing = findViewById(R.id.notice_dev_ring_ctrl);
        lsiRing.setOnClickListener(this);
        lsiAlarm.setOnRightClick(onRightImageClickListener);
        lsiWXAlarm.setOnRightClick(onRightImageClickListener);
        lsiRing.setOnRightClick(onRightImageClickListener);
        lsiShock.setOnRightClick(onRightImageClickListener);
        lsiDevRing.setOnRightClick(onRightImageClickListener);

        //开关默认不可用直到获取配置后再设置为可用
        lsiAlarm.setEnabled(false);
        lsiWXAlarm.setEnabled(false);
        lsiRing.setEnabled(false);
        lsiShock.setEnabled(false);
        // For this device type the ring and vibration rows are hidden, but saveConfig still reads
        // lsiShock's value and stores it.
        if (DataCenter.Instance().mDevType == 285409282) {
            lsiRing.setVisibility(View.GONE);
            lsiShock.setVisibility(View.GONE);
        }
    }

    private void saveConfig() {
        // The key is "device_push_" plus the device id; the presenter's getConfig reads the same
        // key on load to decide whether to re-open device alarms.
        SPUtil.getInstance(this).setSettingParam("device_push_" + GetCurDevId(), lsiAlarm.getRightValue() == 1);
        Define.putCallShock(this, GetCurDevId(), lsiShock.getRightValue() == 1);
        // wxSupport is taken from the row's visibility, which onUpdateWXAlarm sets from the
        // presenter's support result, so a GONE row means WeChat push is not written at all.
        presenter.saveConfig(GetCurDevId(),
                lsiAlarm.getRightValue() == 1,
                lsiWXAlarm.getVisibility() == View.VISIBLE,
                lsiWXAlarm.getRightValue() == 1,
                lsiDevRing.getRightValue() == 1);
    }

    @Override
    protected void createWeakResult(boolean isSuccess) {
        // The WeChat row is not enabled here; it waits for onUpdateWXAlarm. The device ring row
        // was never disabled.
        lsiAlarm.setEnabled(true);
        lsiRing.setEnabled(true);
        lsiShock.setEnabled(true);
        initLocalSavedConfig();
        // Local values are shown first, so the rows have a state while the device request is still
        // running.
        presenter.getConfig(GetCurDevId(), 0);
    }

    private void initLocalSavedConfig() {
        // When nothing is stored, the default is on (1).
        int alarmEnable = SPUtil.getInstance(this).getSettingParam("device_push_" + GetCurDevId(), true) ? 1 : 0;
        lsiAlarm.setRightImage(alarmEnable);
        initRings();
        int shockState = Define.getCallShock(this, GetCurDevId()) ? 1 : 0;
        lsiShock.setRightImage(shockState);
    }

    /**
     * Looks up the stored ring position among the system rings by getPos and shows that ring's
     * title; if no ring matches, the row text stays as it was.
     */
    public void initRings() {
        List<RingUtils.Ring> ringArray = RingUtils.getSystemRings(this);
        int ringPositon = Define.getRing(NoticeActivity.this, GetCurDevId());
        for (int i = 0; i < ringArray.size(); i++) {
            if (ringArray.get(i).getPos() == ringPositon) {
                lsiRing.setRightText(ringArray.get(i).getTitle());
                break;
            }
        }
    }

    @Override
    protected void restartWeakResult(boolean arg1) {
        super.restartWeakResult(arg1);
    }

    @Override
    public void OnClicked(int id) {
        // The picker is added over the whole content and put on the back stack, so onBackPressed
        // sees it as the current fragment and pops it.
        if (id == R.id.notice_ring) {
            IDRSelectRingFragment fragment = new IDRSelectRingFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, fragment)
                    .addToBackStack(IDRSelectRingFragment.class.getSimpleName())
                    .commit();
        }
    }

    @Override
    public void onBackPressed() {
        // While the ring picker is open, back refreshes the ring title from the stored choice and
        // pops the picker, without the unsaved-changes prompt.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) != null){
            initRings();
            super.onBackPressed();
        } else if (hasModified) {
            // Confirming the prompt finishes without saving; passing null as the other listener
            // means that choice keeps the screen open.
            XMPromptDlg.onShow(this, FunSDK.TS("save_tip"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }, null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public NoticeContract.Presenter createPresenter() {
        return new NoticePresenter(this, this);
    }

    @Override
    public void onUpdateWXAlarm(boolean isSupport, boolean wxOn) {
        lsiWXAlarm.setEnabled(true);
        // The row is only shown when the presenter reports support; wxOn sets the switch image to
        // 1 or 0.
        lsiWXAlarm.setVisibility(isSupport ? View.VISIBLE : View.GONE);
        lsiWXAlarm.setRightImage(wxOn ? 1 : 0);
    }

    @Override
    public void onSaveSuccess() {
        // Cleared first so that no unsaved-changes prompt can appear while the screen finishes.
        hasModified = false;
        Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onUpdateDevRingCtrl(boolean enable) {
        // This row starts hidden and becomes visible only when the presenter has loaded the
        // device's ring control setting.
        lsiDevRing.setVisibility(View.VISIBLE);
        lsiDevRing.setRightImage(enable ? 1 : 0);
    }

    private ListSelectItem.OnRightImageClickListener onRightImageClickListener = new ListSelectItem.OnRightImageClickListener() {
        @Override
        public void onClick(ListSelectItem item, View view) {
            // hasModified is set before the click is forwarded, and the value check below reads
            // the row after performClick has run.
            hasModified = true;
            item.performClick();
            //选中才需显示弹窗
            if (item.getId() == R.id.notice_wx_alarm && item.getRightValue() == 1) {
                // The guide appears only while "WECHAT_ALARM_NO_AGAIN" is unset. Confirming sets
                // that key, so the guide stops showing. Cancelling writes a different key, so the
                // guide shows again on the next enable.
                if (!SPUtil.getInstance(NoticeActivity.this).getSettingParam("WECHAT_ALARM_NO_AGAIN", false)) {
                    if (mAlarmGuideDialog == null) {
                        mAlarmGuideDialog = new AlarmGuideDialog();
                        mAlarmGuideDialog.setOperateListener(new AlarmGuideDialog.RespondResultListener() {
                            @Override
                            public void onConfirm() {
                                SPUtil.getInstance(NoticeActivity.this).setSettingParam("WECHAT_ALARM_NO_AGAIN", true);
                            }

                            @Override
                            public void onCancel() {
                                SPUtil.getInstance(NoticeActivity.this).setSettingParam("wechat_alarm_not_reminded_tip", true);
                            }
                        });
                    }
                    // The isAdded check stops the same dialog instance from being shown twice when
                    // the row is tapped quickly.
                    if (!mAlarmGuideDialog.isAdded()) {
                        mAlarmGuideDialog.show(getFragmentManager(), "mAlarmGuideDialog");
                    }
                }
            }
        }
    };
}
