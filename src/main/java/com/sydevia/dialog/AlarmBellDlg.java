/*
 * Dialog for choosing the alarm sound: system default, buzz, alarm, or any ringtone from the
 * system picker. The choice is stored through SPUtil under "ring_selcet_flag" (type), "ring_title"
 * and "RingTongUri". show() restores the saved radio button through getConfig, using isfirst so
 * that the restore is not treated as a user choice. Later radio changes save the choice, play a
 * preview and refresh the host, which must be a DevDyncAlarmActivity because of the casts. The
 * "more" button launches the system ringtone picker from the host activity, so the picked result
 * goes to that activity.
 */
package com.sydevia.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.base.BaseActivity;
import com.mobile.utils.SPUtil;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.devset.DevDyncAlarmActivity;
import com.sydevia.manager.AlarmRingManager;

/**
 * 警报音
 * 选择铃声
 **/
public class AlarmBellDlg extends BaseDlg implements RadioGroup.OnCheckedChangeListener {
    private Activity mActivity;
    private Dialog mDlg;
    private RadioButton mRadioMore;
    /**
     * Type codes stored under "ring_selcet_flag" and matched by getConfig: 1 default, 2 buzz, 3
     * alarm, 4 picker ringtone.
     */
    public static final int RING_DEFAULT = 1;
    public static final int RING_BUZZ = 2;
    public static final int RING_ALARM = 3;
    public static final int RING_MORE = 4;
    private XTitleBar mTitle;
    public TextView mShowRingTitle;
    private View view;
    private RadioGroup mRadioRing;
    /**
     * Existing ringtone passed to the picker. It is loaded from preferences only when the saved
     * type is RING_MORE.
     */
    private String mRingToneUrl = null;
    /**
     * Current type. It is 0 when nothing has been saved yet, and then no radio button is checked.
     */
    private int mBellType;
    /**
     * On every show, isfirst is false while getConfig checks the saved button. That check
     * therefore neither saves nor plays a sound.
     */
    private boolean isfirst = false;

    public AlarmBellDlg(Activity activity) {
        this.mActivity = activity;
        initView();

    }

    private void initView() {
        mDlg = new Dialog(mActivity, R.style.MyDialog);
        view = LayoutInflater.from(mActivity).inflate(R.layout.dlg_alarm_bell,
                null);
        mTitle = (XTitleBar) view.findViewById(R.id.alarm_bell_title);
        mRadioRing = (RadioGroup) view.findViewById(R.id.ring);
        mRadioMore = (RadioButton) view.findViewById(R.id.ring_more);
        // This button only opens the picker. onCheckedChanged has no branch for it, so checking it
        // saves nothing here.
        mRadioMore.setOnClickListener(this);

        mShowRingTitle = (TextView) view.findViewById(R.id.ring_tong_title);

        BaseActivity.InitItemLaguage(GetRootLayout(view));
        mDlg.setContentView(view);
        initListener();
    }

    private void initListener() {
        mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                mDlg.dismiss();
                mTitle.setLeftBtnValue(0);
            }
        });

        mRadioRing.setOnCheckedChangeListener(this);
    }

    /**
     * Reads the saved type (default 0) and title (default ""). Values outside 1 to 4 leave the
     * group as it is. For example, a saved 2 checks ring_buzz.
     */
    public void getConfig() {

        isfirst = false;
        mBellType = SPUtil.getInstance(mActivity).getSettingParam("ring_selcet_flag", 0);
        String mRingTong = SPUtil.getInstance(mActivity).getSettingParam("ring_title", "");
        if (mBellType == 1) {
            RadioGroup group = (RadioGroup) view.findViewById(R.id.ring);
            group.check(R.id.ring_sys_default);
        } else if (mBellType == 2) {
            RadioGroup group = (RadioGroup) view.findViewById(R.id.ring);
            group.check(R.id.ring_buzz);
        } else if (mBellType == 3) {
            RadioGroup group = (RadioGroup) view.findViewById(R.id.ring);
            group.check(R.id.ring_alarm);
        } else if (mBellType == 4) {
            RadioGroup group = (RadioGroup) view.findViewById(R.id.ring);
            group.check(R.id.ring_more);

            // The title is shown only for a picker ringtone, because the built-in choices clear it
            // on selection.
            mShowRingTitle.setText(mRingTong.toString());

        }
        // From here on, every check change comes from the user and is saved and played.
        isfirst = true;
    }

    public void dismiss() {
        mDlg.dismiss();
    }

    public void show() {
        getConfig();
        mDlg.show();
    }

    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
        return 0;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int id) {
        // The default sound is saved with a null URI, and the same null is passed to
        // createRingtone for the preview.
        if (id == R.id.ring_sys_default) {
            if (isfirst) {
                saveEditor(null, RING_DEFAULT, FunSDK.TS("ring_sys_default"));
                playSound(mActivity, null);
                mShowRingTitle.setText("");
                ((DevDyncAlarmActivity) mActivity).setRingTongShow();
            }
        } else if (id == R.id.ring_buzz) {
            // Resource URI inside this app's package. It is built on every check, but only saved
            // and played when isfirst is set.
            String ringTongUrl = "android.resource://" + mActivity.getPackageName() + "/2131558401";
            if (isfirst) {
                saveEditor(ringTongUrl, RING_BUZZ, FunSDK.TS("蜂鸣声"));
                playSound(mActivity, ringTongUrl);
                mShowRingTitle.setText("");
                ((DevDyncAlarmActivity) mActivity).setRingTongShow();
            }
        } else if (id == R.id.ring_alarm) {
            String ringTongUrl = "android.resource://" + mActivity.getPackageName() + "/2131558400";
            if (isfirst) {
                saveEditor(ringTongUrl, RING_ALARM, FunSDK.TS("警报声"));
                playSound(mActivity, ringTongUrl);
                mShowRingTitle.setText("");
                ((DevDyncAlarmActivity) mActivity).setRingTongShow();
            }
        }
    }

    /**
     * Request code the host activity receives back with the picker result.
     */
    private static final int REQUEST_CODE_PICK_RINGTONE = 1;

    /**
     * The picker lists ringtones, includes a "default" entry, hides "silent" and pre-selects the
     * current sound. Without a stored URI it pre-selects the system default ringtone.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ring_more) {
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
                    RingtoneManager.TYPE_RINGTONE);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
            if (mBellType == RING_MORE) {
                mRingToneUrl = SPUtil.getInstance(mActivity).getSettingParam("RingTongUri", "");
            }
            if (mRingToneUrl != null) {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(mRingToneUrl));
            } else
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));

            mActivity.startActivityForResult(intent, REQUEST_CODE_PICK_RINGTONE);

        }
    }

    /**
     * Also updates mBellType, so a later onClick sees the new type without rereading preferences.
     */
    public void saveEditor(String RingTongUri, int flag, String title) {
        mBellType = flag;
        SPUtil.getInstance(mActivity).setSettingParam("RingTongUri", RingTongUri);
        SPUtil.getInstance(mActivity).setSettingParam("ring_selcet_flag", flag);
        SPUtil.getInstance(mActivity).setSettingParam("ring_title", title);
    }

    /**
     * Plays nothing when the context is null or AlarmRingManager returns no Ringtone. It is
     * synchronized on this dialog, so concurrent calls run one at a time.
     */
    public synchronized void playSound(Context context, String RingTongUri) {
        if (context != null) {//如果Context对象有效
            Ringtone mRingtone = AlarmRingManager
                    .getInstance(context).createRingtone(RingTongUri);//根据RingTongUri创建系统报警铃声对象
            if (mRingtone != null) {
                mRingtone.play();//播放系统报警铃声
            }
        }
    }
}
