/*
 * Edits the logging settings kept in SPUtil: a server address, a port and three output switches,
 * plus a shortcut to the system's notification-access screen. MyOnCreate runs initView, initData
 * and initListener in that order, so the views exist before initData fills them with stored values
 * or defaults. This screen writes the settings only when the title bar's right button is pressed,
 * which saves all five values and closes it; leaving through the left button discards edits. The
 * notification switch is never saved here and is refreshed from the system state on each onResume.
 */
package com.sydevia.activity.log;

import android.os.Bundle;
import android.os.Message;
import android.widget.EditText;
import android.widget.ImageView;

import com.lib.MsgContent;
import com.mobile.base.BaseActivity;
import com.mobile.utils.SPUtil;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.utils.AppPermissionUtils;

public class LoggingSettingActivity extends BaseActivity {

    private EditText server;
    private EditText port;
    private ImageView uiShow;
    private ImageView fileShow;
    private ImageView netShow;
    private ImageView notificationShow;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_logging_setting);
        initView();
        initData();
        initListener();
    }

    private void initView(){
        server = (EditText) findViewById(R.id.et_logging_setting_server);
        port = (EditText) findViewById(R.id.et_logging_setting_port);
        uiShow = (ImageView) findViewById(R.id.iv_ui_show);
        fileShow = (ImageView) findViewById(R.id.iv_file_show);
        netShow = (ImageView) findViewById(R.id.iv_net_show);
        notificationShow = (ImageView) findViewById(R.id.iv_notification);

        XTitleBar loggingTitle = (XTitleBar)findViewById(R.id.log_setting);
        loggingTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
        loggingTitle.setRightIvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                // These locals shadow the server and port fields; the values are read again by
                // view id rather than through the fields.
                String server = GetStringValue(R.id.et_logging_setting_server);
                String port = GetStringValue(R.id.et_logging_setting_port);
                SPUtil settingSp = SPUtil.getInstance(LoggingSettingActivity.this);
                settingSp.setSettingParam("logging_server",server);
                // The port is stored as an int, so the field's text must be a decimal integer for
                // it to be saved; otherwise the stored port is kept.
                try {
                    settingSp.setSettingParam("logging_port",Integer.parseInt(port));
                } catch (NumberFormatException e) {
                    // Keep the previously stored port.
                }
                // Each switch is saved as the int that GetIntValue returns for its view.
                settingSp.setSettingParam("logging_ui",GetIntValue(R.id.iv_ui_show));
                settingSp.setSettingParam("logging_file",GetIntValue(R.id.iv_file_show));
                settingSp.setSettingParam("logging_net",GetIntValue(R.id.iv_net_show));
                finish();
            }
        });
    }

    private void initData(){
        // Each switch is registered with two drawables, each followed by an int; the int after the
        // open drawable differs per switch (1, 2 or 4), and the defaults passed to SetValue below
        // use those same ints.
        InitImageCheck(R.id.iv_ui_show,R.drawable.icon_off,0,R.drawable.icon_open,1);
        InitImageCheck(R.id.iv_file_show,R.drawable.icon_off,0,R.drawable.icon_open,2);
        InitImageCheck(R.id.iv_net_show,R.drawable.icon_off,0,R.drawable.icon_open,4);
        // The notification switch uses the same pairing, but its shown state comes from onResume
        // rather than from SPUtil.
        InitImageCheck(R.id.iv_notification,R.drawable.icon_off,0,R.drawable.icon_open,1);


        SPUtil settingSp = SPUtil.getInstance(this);
        server.setText(settingSp.getSettingParam("logging_server","203.0.113.61"));
        // The stored port is an int, so it is turned back into text for the field; 9911 is used
        // when nothing has been saved.
        port.setText(String.valueOf(settingSp.getSettingParam("logging_port",9911)));
        SetValue(R.id.iv_ui_show,settingSp.getSettingParam("logging_ui",1));
        SetValue(R.id.iv_file_show,settingSp.getSettingParam("logging_file",2));
        SetValue(R.id.iv_net_show,settingSp.getSettingParam("logging_net",0));
    }

    private void initListener(){
        uiShow.setOnClickListener(this);
        fileShow.setOnClickListener(this);
        netShow.setOnClickListener(this);
        notificationShow.setOnClickListener(this);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    @Override
    public void OnClicked(int id) {
        switch (id){
            // Only the notification switch has an action in this method; clicks on the other ids
            // fall through to the empty default case.
            case R.id.iv_notification:
                AppPermissionUtils.goToNotificationAccessSetting(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
       // Re-read on every resume, including the return from the notification-access settings
       // opened in OnClicked, so the switch follows whatever the user chose there.
       SetValue(R.id.iv_notification, AppPermissionUtils.notificationListenerEnable(this)? 1 : 0);
    }
}
