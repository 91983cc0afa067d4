/*
 * Settings screen for a door lock's notifications: phone push alarm, WeChat alarm, ring tone, call
 * vibration, message statistics and push management. Every switch starts disabled. When the base
 * class calls createWeakResult, most switches are enabled, locally saved values are loaded and the
 * presenter fetches the device config, which arrives through the onUpdate* callbacks. The title
 * bar's right icon saves: local values go to SPUtil and Define, device values go through the
 * presenter, and onSaveSuccess closes the screen. Toggling any switch marks the screen as
 * modified, so leaving without saving asks for confirmation.
 */
package com.sydevia.devset.doorlock.notice;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.lib.FunSDK;
import com.mobile.utils.SPUtil;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.xm.device.idr.define.Define;
import com.xm.device.idr.utils.RingUtils;
import com.sydevia.devset.IDR.MVPBaseActivity;
import com.sydevia.devset.doorlock.pushmanager.PushManagerActivity;
import com.sydevia.dialog.AlarmGuideDialog;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.fragment.IDRSelectRingFragment;

import java.util.List;

public class DoorLockNoticeActivity extends MVPBaseActivity<NoticeContract.Presenter> implements NoticeContract.View {
    ListSelectItem lsiAlarm;
    ListSelectItem lsiWXAlarm;
    ListSelectItem lsiRing;
    ListSelectItem lsiShock;
    ListSelectItem lsiMsgStatistics;//设备存储消息统计
    ListSelectItem lsiPushManager;
    /**
     * Set by any right-image toggle and cleared only by onSaveSuccess; onBackPressed reads it to
     * decide whether to prompt.
     */
    private boolean hasModified = false;
    AlarmGuideDialog mAlarmGuideDialog;

    @Override
    protected void initActivity() {
        super.initActivity();
        setContentView(R.layout.doorlock_set_notice_act);
        initView();
    }

    private void initView() {
        ((XTitleBar)findViewById(R.id.dev_set_title)).setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                onBackPressed();
            }
        });
        ((XTitleBar)findViewById(R.id.dev_set_title)).setRightIvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                saveConfig();
            }
        });

        lsiAlarm = findViewById(R.id.notice_alarm);
        lsiWXAlarm = findViewById(R.id.notice_wx_alarm);
        lsiRing = findViewById(R.id.notice_ring);
        lsiShock = findViewById(R.id.notice_shock);
        lsiMsgStatistics = findViewById(R.id.msg_statistics);
        lsiPushManager = findViewById(R.id.push_manager);

        lsiRing.setOnClickListener(this);
        lsiPushManager.setOnClickListener(this);

        lsiAlarm.setOnRightClick(onRightImageClickListener);
        lsiWXAlarm.setOnRightClick(onRightImageClickListener);
        lsiRing.setOnRightClick(onRightImageClickListener);
        lsiShock.setOnRightClick(onRightImageClickListener);
        lsiPushManager.setOnRightClick(onRightImageClickListener);

        // Kept disabled until createWeakResult runs; the WeChat row is enabled later, only in
        // onUpdateWXAlarm.
        lsiAlarm.setEnabled(false);
        lsiWXAlarm.setEnabled(false);
        lsiRing.setEnabled(false);
        lsiShock.setEnabled(false);
        lsiMsgStatistics.setEnable(false);
        lsiPushManager.setEnable(false);

    }

    private void saveConfig() {
        // Stored per device under "device_push_" plus the device id; a right value of 1 means on.
        // initLocalSavedConfig reads the same key.
        SPUtil.getInstance(this).setSettingParam("device_push_" + GetCurDevId(), (lsiAlarm.getRightValue() == 1));
        Define.putCallShock(this, GetCurDevId(), (lsiShock.getRightValue() == 1));
        // The WeChat row is visible only after onUpdateWXAlarm reported support, so its visibility
        // doubles as the support flag that decides whether a WeChat request is sent.
        presenter.saveConfig(GetCurDevId(),
            lsiAlarm.getRightValue() == 1,
            lsiWXAlarm.getVisibility() == View.VISIBLE,
            lsiWXAlarm.getRightValue() == 1);
    }

    @Override
    protected void createWeakResult(boolean isRebuild) {
        lsiAlarm.setEnabled(true);
        lsiRing.setEnabled(true);
        lsiShock.setEnabled(true);
        lsiPushManager.setEnable(true);
        lsiMsgStatistics.setEnable(true);
        // Local values are shown first; device values then arrive from getConfig and may overwrite
        // the rows they concern.
        initLocalSavedConfig();
        presenter.getConfig(GetCurDevId(), 0);
    }

    public void initLocalSavedConfig() {
        // With nothing saved for this device, the push alarm switch defaults to on.
        boolean isLocalSaveEnable = SPUtil.getInstance(this).getSettingParam("device_push_" + GetCurDevId(), true);
        lsiAlarm.setRightImage(isLocalSaveEnable ? 1 : 0);

        initRings();

        boolean isCallShock = Define.getCallShock(this, GetCurDevId());
        lsiShock.setRightImage(isCallShock ? 1 : 0);
    }

    /**
     * Shows the title of the system ring whose position equals the one saved for this device. If
     * none matches, the ring row's text is left as it was.
     */
    public void initRings() {
        List<RingUtils.Ring> rings = RingUtils.getSystemRings(this);
        int saveRing = Define.getRing(this, GetCurDevId());
        for (int i = 0; i < rings.size(); i++) {
            if (rings.get(i).getPos() == saveRing) {
                lsiRing.setRightText(rings.get(i).getTitle());
                break;
            }
        }
    }

    @Override
    protected void restartWeakResult(boolean isRebuild) {
        super.restartWeakResult(isRebuild);
    }

    @Override
    public void OnClicked(int id) {
        switch (id) {
            case R.id.notice_ring:
                IDRSelectRingFragment selectRingFragment = new IDRSelectRingFragment();
                // The picker is laid over the whole content area and put on the back stack, so
                // back removes it; see onBackPressed.
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, selectRingFragment)
                                          .addToBackStack(IDRSelectRingFragment.class.getSimpleName()).commit();
                break;
            case R.id.push_manager:
                Intent intent = new Intent(this, PushManagerActivity.class);
                startActivity(intent);
                break;
            default:break;
        }
    }

    @Override
    public void onBackPressed() {
        // While the ring picker is on top, back re-reads the saved ring into the row and then lets
        // the base class pop the fragment.
        if (getSupportFragmentManager().findFragmentById(android.R.id.content) != null) {
            initRings();
            super.onBackPressed();
        } else if (hasModified) {
            // Confirming the prompt closes the screen without saving; the null listener leaves
            // cancel with no extra action.
            XMPromptDlg.onShow(this, FunSDK.TS("save_tip"), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            }, null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public NoticeContract.Presenter createPresenter() {
        // The presenter reports back to this activity through the NoticeContract.View callbacks.
        return new NoticePresenter(this, this);
    }

    @Override
    public void onUpdateWXAlarm(boolean isSupport, boolean enable) {
        lsiWXAlarm.setEnabled(true);
        // Hidden when the device or account does not support WeChat alarms, which also means
        // saveConfig skips them.
        lsiWXAlarm.setVisibility(isSupport ? View.VISIBLE : View.GONE);
        lsiWXAlarm.setRightImage(enable ? 1 : 0);
    }

    @Override
    public Boolean isMsgStatisticsEnable() {
        // Read by the presenter during a save, and again when that save fails to flip the row
        // back.
        return lsiMsgStatistics.getRightValue() == 1;
    }

    @Override
    public void onUpdateMsgStatistics(boolean enable) {
        lsiMsgStatistics.setRightImage(enable ? 1 : 0);
    }

    @Override
    public void onSaveSuccess() {
        // Cleared before finishing so a later back press would not prompt.
        hasModified = false;
        Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * Shared by every switch row: it marks the screen modified, then forwards the tap as a normal
     * click on the row.
     */
    private ListSelectItem.OnRightImageClickListener onRightImageClickListener = new ListSelectItem.OnRightImageClickListener() {

        @Override
        public void onClick(ListSelectItem item, View v) {
            hasModified = true;
            item.performClick();

            // 如果是手机微信报警开关，判断是否需要弹出Dialog
            if (item.getId() == R.id.notice_wx_alarm && item.getRightValue() == 1) {
                // The guide is skipped for good once the user has confirmed it, which stores
                // "WECHAT_ALARM_NO_AGAIN" as true.
                if (!SPUtil.getInstance(DoorLockNoticeActivity.this).getSettingParam("WECHAT_ALARM_NO_AGAIN", false)) {
                    // The dialog is created once and reused on later toggles.
                    if (mAlarmGuideDialog == null) {
                        mAlarmGuideDialog = new AlarmGuideDialog();
                        mAlarmGuideDialog.setOperateListener(new AlarmGuideDialog.RespondResultListener() {
                            @Override
                            public void onConfirm() {
                                SPUtil.getInstance(DoorLockNoticeActivity.this).setSettingParam("WECHAT_ALARM_NO_AGAIN", true);
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    }
                    // Avoids adding the same dialog fragment a second time while it is still
                    // showing.
                    if (!mAlarmGuideDialog.isAdded()) {
                        mAlarmGuideDialog.show(getFragmentManager(), "mAlarmGuideDialog");
                    }
                }
            }
        }
    };
}
