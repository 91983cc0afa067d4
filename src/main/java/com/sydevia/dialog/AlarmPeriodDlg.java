/*
 * Lists the motion alarm's weekly time sections in a dialog and saves them to the device. show
 * deep-copies DataCenter's motion config and builds one TimeItem per column of the first
 * TimeSection row. It also registers with FunSDK. Tapping a row hands that item and its position
 * to AlarmPeriodSetActivity, and the owner brings the edited item back through update. The title's
 * right button sends mAlarmInfo as Detect.MotionDetect. On success, OnFunSDKResult copies the
 * sections back into DataCenter's bean and closes the dialog, and dismissing ends the registration
 * that show made.
 */
package com.sydevia.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.AlarmInfoBean;
import com.lib.sdk.bean.HandleConfigData;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.sydevia.devset.AlarmPeriodSetActivity;
import com.sydevia.entity.TimeItem;
import com.ui.controls.XTitleBar;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 报警时间段
 * The motion alarm's time sections (Detect.MotionDetect EventHandler.TimeSection), one line per
 * section. A line opens AlarmPeriodSetActivity for the owner's result (request code 5: extras
 * "timeInfo" and "mPosition"), which the owner hands back through update and writes into
 * mAlarmInfo. The dialog edits a copy of the motion config and saves it with its save button.
 **/
public class AlarmPeriodDlg extends BaseDlg implements AdapterView.OnItemClickListener {
    /**
     * The activity is started through mActivity, so its result arrives in the owning activity
     * rather than in this dialog.
     */
    public static final int REQUEST_CODE_SETTING_ALARM_TIME = 5;
    /**
     * Day keys indexed by their bit in the week mask, bit 0 for Sun through bit 6 for Sat;
     * daysText translates them with FunSDK.TS.
     */
    private static final String[] DAYS = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    private Activity mActivity;
    private Dialog mDlg;
    private XTitleBar mTitle;
    private PeriodAdapter mAdapter;
    private List<TimeItem> mItems = new ArrayList<>();
    private HandleConfigData<Object> mConfigData;
    private int mUserId;
    /**
     * True between RegUser in show and UnRegUser on dismiss, so a second show does not register
     * again.
     */
    private boolean mRegistered;
    /**
     * Set only after the device accepts a save; while false, the back button asks before closing,
     * and a later show recopies from DataCenter, dropping unsaved edits.
     */
    public boolean isSave = false;
    /** The motion config being edited (a copy of the alarm screen's until saved). */
    public AlarmInfoBean mAlarmInfo;

    public AlarmPeriodDlg(Activity activity) {
        this.mActivity = activity;
        mDlg = new Dialog(mActivity, R.style.MyDialog);
        View view = LayoutInflater.from(mActivity).inflate(R.layout.dlg_alarm_period, null);
        mTitle = (XTitleBar) view.findViewById(R.id.alarm_period_title);
        ListView list = (ListView) view.findViewById(R.id.alarm_period_list);
        mAdapter = new PeriodAdapter();
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(this);
        BaseActivity.InitItemLaguage(GetRootLayout(view));
        mDlg.setContentView(view);
        mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                if (!isSave) {
                    XMPromptDlg.onShow(mActivity, FunSDK.TS("save_tip"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mDlg.dismiss();
                        }
                    }, null);
                } else {
                    mDlg.dismiss();
                }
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
                // The guard keeps a repeated dismiss from unregistering the same id twice.
                if (mRegistered) {
                    FunSDK.UnRegUser(mUserId);
                    mRegistered = false;
                }
            }
        });
        mConfigData = new HandleConfigData<Object>();
    }

    public void show() {
        AlarmInfoBean info = DataCenter.Instance().mAlarmInfoBean;
        // Without a loaded motion config holding at least one TimeSection row there is nothing to
        // list, so a toast is shown instead of the dialog.
        if (info == null || info.EventHandler == null || info.EventHandler.TimeSection == null
                || info.EventHandler.TimeSection.length == 0) {
            Toast.makeText(mActivity, FunSDK.TS("get_config_f"), Toast.LENGTH_LONG).show();
            return;
        }
        // Deep copy by a JSON round trip, so edits and a refused save leave DataCenter's bean
        // untouched until a save succeeds.
        mAlarmInfo = JSON.parseObject(JSON.toJSONString(info), AlarmInfoBean.class);
        mItems.clear();
        // One item per column of the first row, with a 1-based section number; e.g. a first row of
        // 6 entries gives items for sections 1 to 6, after items from an earlier show are cleared.
        for (int section = 1; section <= mAlarmInfo.EventHandler.TimeSection[0].length; section++) {
            mItems.add(new TimeItem(mAlarmInfo.EventHandler.TimeSection, section));
        }
        mAdapter.notifyDataSetChanged();
        if (!mRegistered) {
            mUserId = FunSDK.RegUser(this);
            mRegistered = true;
        }
        mDlg.show();
    }

    public void dismiss() {
        mDlg.dismiss();
    }

    /** The section at position as edited. */
    public void update(int position, TimeItem timeInfo) {
        // Positions outside the list are ignored, so a stale result cannot throw.
        if (position >= 0 && position < mItems.size()) {
            mItems.set(position, timeInfo);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(mActivity, AlarmPeriodSetActivity.class);
        // The position travels with the item so that the result can name the same row for update.
        intent.putExtra("timeInfo", mItems.get(position));
        intent.putExtra("mPosition", position);
        mActivity.startActivityForResult(intent, REQUEST_CODE_SETTING_ALARM_TIME);
    }

    private void saveConfig() {
        // Null only when show returned before copying a config.
        if (mAlarmInfo == null) {
            return;
        }
        LoadingDialog.getInstance(mActivity).show();
        // Sends the whole copied config; the answer arrives later in OnFunSDKResult, which also
        // hides the loading dialog.
        FunSDK.DevSetConfigByJson(mUserId, DataCenter.Instance().strOptDevID, "Detect.MotionDetect",
                mConfigData.getSendData(BaseActivity.getFullName("Detect.MotionDetect"), mAlarmInfo), 0, 5000, 0);
    }

    @Override
    public int OnFunSDKResult(Message message, MsgContent msgContent) {
        // Only the answer to this config's set request (what 5129 with name Detect.MotionDetect)
        // is handled; other results pass through.
        if (message.what != 5129 || !"Detect.MotionDetect".equals(msgContent.str)) {
            return 0;
        }
        LoadingDialog.getInstance(mActivity).dismiss();
        // A negative arg1 is an error code: it is shown, and the dialog stays open with isSave
        // unchanged so the save can be retried.
        if (message.arg1 < 0) {
            ErrorManager.Instance().ShowError(message.what, message.arg1, msgContent.str, true);
            return 0;
        }
        isSave = true;
        // Only TimeSection is written back, as a shared array reference, so the alarm screen sees
        // the new sections without reloading.
        if (DataCenter.Instance().mAlarmInfoBean != null) {
            DataCenter.Instance().mAlarmInfoBean.EventHandler.TimeSection = mAlarmInfo.EventHandler.TimeSection;
        }
        Toast.makeText(mActivity, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
        mDlg.dismiss();
        return 0;
    }

    @Override
    public void onClick(View v) {
    }

    /** "Every day", "Never", or the days' short names. */
    static String daysText(int weekMask) {
        // Bits beyond ALL_DAYS are masked out, so they do not stop the every-day text.
        if ((weekMask & TimeItem.ALL_DAYS) == TimeItem.ALL_DAYS) {
            return FunSDK.TS("every_day");
        }
        StringBuilder sb = new StringBuilder();
        // Set days are joined by single spaces, Sunday first; e.g. mask 34 (bits 1 and 5) gives
        // the Mon and Fri names, and no day bit gives Never.
        for (int day = 0; day < 7; day++) {
            if ((weekMask & (1 << day)) != 0) {
                sb.append(sb.length() > 0 ? " " : "").append(FunSDK.TS(DAYS[day]));
            }
        }
        return sb.length() > 0 ? sb.toString() : FunSDK.TS("Never");
    }

    private class PeriodAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled; a view is inflated from the platform's two-line layout only when
            // none is passed in.
            if (convertView == null) {
                convertView = LayoutInflater.from(mActivity).inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            // Line one shows start-end time, line two the day text from daysText.
            TimeItem item = mItems.get(position);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(item.getStartTime() + "-" + item.getEndTime());
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(daysText(item.getWeekMask()));
            return convertView;
        }
    }
}
