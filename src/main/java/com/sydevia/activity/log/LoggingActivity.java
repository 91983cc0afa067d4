/*
 * Displays the app's text log file as a list of entries and hosts push-related debug controls.
 * MyOnCreate reads log.txt under MyApplication.PATH_LOGO, splits it into entries and binds them
 * through an ArrayAdapter over mDatas. OnClicked later clears or scrolls that same list, and mAA
 * stays null whenever the file was missing at creation. The screen also toggles a ROM-dependent
 * push flag in SPUtil, opens AlarmPushLogActivity and LoggingSettingActivity, and shows a label
 * chosen from DataCenter's current push type.
 */
package com.sydevia.activity.log;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lib.MsgContent;
import com.mobile.base.BaseActivity;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.mobile.utils.SPUtil;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.data.MessageEvent;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.utils.OSUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LoggingActivity extends BaseActivity {

    /**
     * Log entries, with index 0 holding the last entry read from the file; shared by the adapter
     * and the clear action.
     */
    List<String> mDatas = new ArrayList<>();
    /**
     * Assigned only when log.txt existed during MyOnCreate, so other code must check it for null.
     */
    ArrayAdapter mAA = null;
    private RelativeLayout title;
    private ImageView back;
    private ListView mContent;
    private BaseAdapter contentAdapter;

    private ListSelectItem pushSwitch;
    private ListSelectItem alarmPushLog;

    private TextView pushTypeTv;

    private int titleClickCount;
    private long titleclick;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        Log.e(TAG, "LoggingActivity MyOnCreate");

        setContentView(R.layout.activity_logging);

        mContent = (ListView) findViewById(R.id.listLog);

        pushSwitch = (ListSelectItem) findViewById(R.id.huaweipush);

        alarmPushLog = (ListSelectItem) findViewById(R.id.alarm_push_log);

        pushTypeTv = (TextView)findViewById(R.id.pushType);

        // Clicks on these three views are dispatched by id in OnClicked.
        findViewById(R.id.tv_logging_clear).setOnClickListener(this);
        findViewById(R.id.tv_Head).setOnClickListener(this);
        findViewById(R.id.tv_End).setOnClickListener(this);
        String strLogs = "";
        File file = new File(MyApplication.PATH_LOGO + "/log.txt");
        if (file.exists()) {
            FileInputStream fin = null;
            try {
                fin = new FileInputStream(file);
                // The file is decoded as GBK, so text written in another encoding would show
                // garbled.
                InputStreamReader reader = new InputStreamReader(fin, "gbk");
                BufferedReader buffReader = new BufferedReader(reader);
                String line = "";
                // Each entry starts with a line beginning with ">>"; newest entries go first
                while ((line = buffReader.readLine()) != null) {
                    // Each line starting with ">>" moves the entry collected so far to the front
                    // of mDatas and starts a new one. For the lines ">>a", "x", ">>b", the text
                    // ">>a\nx\n" is inserted at index 0 when ">>b" is reached. Lines before the
                    // first ">>" form an entry of their own.
                    if (line.startsWith(">>")) {
                        if (strLogs.length() > 0) {
                            mDatas.add(0, strLogs);
                        }
                        strLogs = line + "\n";
                    } else {
                        strLogs += (line + "\n");
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fin != null) {
                    try {
                        fin.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // The last entry is still pending when the loop ends and is added here, giving
            // [">>b\n", ">>a\nx\n"] for the example above.
            if (strLogs.length() > 0) {
                mDatas.add(0, strLogs);
            }
            mAA = new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_1, mDatas);
            mContent.setAdapter(mAA);
            // Scrolls to the bottom, which holds the first entry in the file.
            mContent.smoothScrollToPosition(mContent.getCount() - 1);
        }

        XTitleBar xTitleBar = (XTitleBar)findViewById(R.id.log_title);
        xTitleBar.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
        xTitleBar.setRightIvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                startActivity(new Intent(LoggingActivity.this, LoggingSettingActivity.class));
            }
        });

        OSUtils.ROM_TYPE romType = OSUtils.getRomType();
        boolean enable;

        // Every ROM other than EMUI uses the XG key and retitles the row; both keys default to
        // enabled when nothing has been stored.
        if (romType != OSUtils.ROM_TYPE.EMUI) {
            enable = SPUtil.getInstance(this).getSettingParam("is_support_xg_push", true);
            pushSwitch.setTitle("信鸽推送");

        } else {
            enable = SPUtil.getInstance(this).getSettingParam("is_support_huawei_push", true);

        }
        pushSwitch.setRightImage(enable ? 1 : 0);
        pushSwitch.setOnRightClick(new ListSelectItem.OnRightImageClickListener() {
            @Override
            public void onClick(ListSelectItem view, View clickView) {
                // Reads the value the switch shows when clicked, where 1 means on, and saves it
                // under the key picked by the same ROM check as above, using the romType captured
                // from MyOnCreate.
                boolean isEnable = pushSwitch.getRightValue() == 1;
                if (romType != OSUtils.ROM_TYPE.EMUI) {
                    SPUtil.getInstance(LoggingActivity.this).setSettingParam("is_support_xg_push", isEnable);
                } else {
                    SPUtil.getInstance(LoggingActivity.this).setSettingParam("is_support_huawei_push", isEnable);
                }
                // The flag is already saved at this point; the prompt's button only posts
                // MessageEvent(3) on the default EventBus.
                XMPromptDlg.onShow(LoggingActivity.this, "需要重新登录账号才能生效!", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new MessageEvent(3));
                    }
                });
            }
        });


        alarmPushLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoggingActivity.this, AlarmPushLogActivity.class));
            }
        });


        // Values 1 to 4 each select a label; any other value leaves the TextView with its layout
        // text.
        if (DataCenter.Instance().getPushType() == 1){
            pushTypeTv.setText("雄迈推送");
        } else if (DataCenter.Instance().getPushType() == 3){
            pushTypeTv.setText("华为推送和雄迈推送");
        } else if (DataCenter.Instance().getPushType() == 2){
            pushTypeTv.setText("Google推送和雄迈推送");
        } else if (DataCenter.Instance().getPushType() == 4){
            pushTypeTv.setText("信鸽推送和雄迈推送");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    @Override
    public void OnClicked(int id) {

        switch (id) {
            // Deletes the file and empties the list; if the file was missing at creation, there is
            // no adapter and only mDatas is cleared.
            case R.id.tv_logging_clear:
                File file = new File(MyApplication.PATH_LOGO + "/log.txt");
                if (file.exists()) {
                    file.delete();
                }
                mDatas.clear();
                if (mAA != null) {
                    mAA.notifyDataSetChanged();
                }
                break;
            case R.id.tv_Head:
                mContent.setSelection(0);
                break;
            case R.id.tv_End:
                // Jumps to the last row, which holds the oldest entry because of the reversed
                // order built in MyOnCreate.
                mContent.setSelection(mContent.getCount() - 1);
                break;
        }
    }

}
