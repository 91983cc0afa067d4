/*
 * Splash screen that gates startup on storage permission, routes launch intents, shows an optional
 * advert with a countdown, and then hands over to the login screen. onStart asks for
 * WRITE_EXTERNAL_STORAGE. The permission callbacks then finish the screen or call init, on a
 * task-root start only after a second request for READ_PHONE_STATE. init first runs initRoot and
 * dealWithIntentData, which may forward a push alarm or device serial to a running MainActivity
 * and finish. Otherwise they park it in DataCenter and let startup go on. The rest of init drives
 * a Handler countdown that ends in inLogin, which opens LoginPageActivity; the skip label jumps
 * there at once.
 */
package com.sydevia.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lib.ClientMessage;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.PushMsgBean;
import com.mobile.base.BasePermissionActivity;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.mobile.utils.SPUtil;
import com.mobile.utils.XUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.xm.csee.R;
import com.sydevia.MainActivity;
import com.sydevia.service.StartAppCheckService;
import com.sydevia.utils.Define;

import org.greenrobot.eventbus.EventBus;

public class WelcomePageActivity extends BasePermissionActivity {
    /**
     * Delay in milliseconds between countdown ticks.
     */
    private static final int DELAY_TIME = 500;
    private static final int AD_TIME = 3;
    private ImageView iv;
    private TextView skipAdTv;
    /**
     * init posts this value as the first countdown message and shows it on the skip label.
     */
    private int adTime = 3;
    private boolean isOpening = false;
    private boolean shouldOpenDirect = false;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_welcome_page);
    }

    /**
     * Returns true when the screen has been finished and startup must stop; false means init
     * continues. Without an intent it always continues.
     */
    private boolean initRoot() {
        Intent intent = getIntent();
        if (null != intent) {
            String action = intent.getAction();
            // A launcher start while this is not the task root has screens already under it, so
            // this extra splash just finishes and reveals them.
            if (!isTaskRoot()) {
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return true;
                } else {
                    return dealWithIntentData(intent);
                }
            } else {
                // As task root, the "isShowAPP" extra (true when missing) decides between
                // processing the intent and closing at once.
                if (intent.getBooleanExtra("isShowAPP", true)) {
                    return dealWithIntentData(intent);
                } else {
                    finish();
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns true only after forwarding to an existing MainActivity and finishing. When
     * MainActivity does not exist yet, the alarm or serial is stored in DataCenter and false lets
     * normal startup continue.
     */
    private boolean dealWithIntentData(Intent intent) {
        String action = intent.getAction();
        // Push alarms arrive either as this action with extras or, below, as a VIEW link whose
        // query carries the same action and field names.
        if ("xm.intent.action.Push".equals(action)) {
            MyApplication application = (MyApplication) getApplication();
            if (application.isActivityExist(MainActivity.class)) {
                dealWithPushMsg(intent);
                finish();
                return true;
            } else {
                String sn = intent.getStringExtra("alarmSn");
                String alarmId = intent.getStringExtra("alarmId");
                String alarmEvent = intent.getStringExtra("alarmEvent");
                String alarmTime = intent.getStringExtra("alarmTime");
                PushMsgBean pushMsgBean = new PushMsgBean();
                pushMsgBean.setSn(sn);
                pushMsgBean.setAlarmID(alarmId);
                pushMsgBean.setAlarmEvent(alarmEvent);
                pushMsgBean.setAlarmTime(alarmTime);
                // Kept as the pending push in DataCenter; any field missing from the extras stays
                // null.
                DataCenter.Instance().mToBeTreatedPushMsg = pushMsgBean;
            }
        } else if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            if (uri != null) {
                MyApplication application = (MyApplication) getApplication();
                String weakUpAction = uri.getQueryParameter("action");
                boolean hasStartMainActivity = application.isActivityExist(MainActivity.class);
                if ("xm.intent.action.Push".equals(weakUpAction)) {
                    if (hasStartMainActivity) {
                        dealWithPushMsg(uri);
                        finish();
                        return true;
                    } else {
                        String sn = uri.getQueryParameter("alarmSn");
                        String alarmId = uri.getQueryParameter("alarmId");
                        String alarmEvent = uri.getQueryParameter("alarmEvent");
                        String alarmTime = uri.getQueryParameter("alarmTime");
                        PushMsgBean pushMsgBean = new PushMsgBean();
                        pushMsgBean.setSn(sn);
                        pushMsgBean.setAlarmID(alarmId);
                        pushMsgBean.setAlarmEvent(alarmEvent);
                        pushMsgBean.setAlarmTime(alarmTime);
                        DataCenter.Instance().mToBeTreatedPushMsg = pushMsgBean;
                    }
                } else {
                    // Other links may carry a device serial. Only one passing XUtils.isSn is kept,
                    // and the add-device screen opens at once only if MainActivity already exists;
                    // otherwise startup continues with the serial stored.
                    String dealSN = uri.getQueryParameter("sn");
                    if ((null != dealSN &&  XUtils.isSn(dealSN))) {
                        DataCenter.Instance().mTurnToAddDevSN = dealSN;
                        if (hasStartMainActivity) {
                            openActivity(SnAddDevActivity.class);
                            finish();
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
    @Override
    protected void onPause() {
        isOpening = true;
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Dropping all pending messages stops the countdown, so leaving the screen early does not
        // open the login page from the background.
        mHandler.removeCallbacksAndMessages(null);
        shouldOpenDirect = true;
        super.onStop();
    }

    private void inLogin() {
        // A running StartAppCheckService is stopped before the SDK is initialised and login opens.
        if (XUtils.isServiceRunning(this, StartAppCheckService.class.getName())) {
            Intent killApp = new Intent(this, StartAppCheckService.class);
            this.stopService(killApp);
        }

        //初始化net_sdk
        FunSDK.MyInitNetSDK();
        // 设置升级类型
        FunSDK.SetIntAttr(GetId(), 5, SPUtil.getInstance(this).getSettingParam("auto_dl_upgrade_type", 1));

        // The login screen gets this class's simple name under "fromActivity", and the splash
        // finishes so back cannot return to it.
        Intent it = new Intent(this, LoginPageActivity.class);
        it.putExtra("fromActivity", getClass().getSimpleName());
        startActivity(it);
        finish();
    }

    /**
     * Countdown driver, where msg.what is the number to show. With adTime 3, message 3 arrives
     * after 500 ms, then 2, 1 and 0 at 500 ms steps, so login opens about 2 s after init. Each
     * tick writes its number after the skip text; 0 hides the label and calls inLogin.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what != 0) {
                mHandler.sendEmptyMessageDelayed(msg.what - 1, DELAY_TIME);
            } else {
                skipAdTv.setVisibility(View.GONE);
                inLogin();
            }
            skipAdTv.setText(FunSDK.TS("skip_ad") + msg.what);
        }
    };

    /**
     * Posts the alarm on EventBus one second later, after this screen has finished; the runnable
     * holds the intent itself. Nothing is posted when "alarmSn" is missing.
     */
    private void dealWithPushMsg(final Intent intent) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String sn = intent.getStringExtra("alarmSn");
                if (sn != null) {
                    String alarmId = intent.getStringExtra("alarmId");
                    String alarmEvent = intent.getStringExtra("alarmEvent");
                    String alarmTime = intent.getStringExtra("alarmTime");
                    PushMsgBean pushMsgBean = new PushMsgBean();
                    pushMsgBean.setSn(sn);
                    pushMsgBean.setAlarmID(alarmId);
                    pushMsgBean.setAlarmEvent(alarmEvent);
                    pushMsgBean.setAlarmTime(alarmTime);
                    EventBus.getDefault().post(pushMsgBean);
                }
            }
        }, 1000);
    }

    /**
     * Same as the Intent version but reads the fields from the link's query; a null Uri does
     * nothing.
     */
    private void dealWithPushMsg(final Uri uri) {
        if (uri == null) {
            return;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String sn = uri.getQueryParameter("alarmSn");
                if (sn != null) {
                    String alarmId = uri.getQueryParameter("alarmId");
                    String alarmEvent = uri.getQueryParameter("alarmEvent");
                    String alarmTime = uri.getQueryParameter("alarmTime");
                    PushMsgBean pushMsgBean = new PushMsgBean();
                    pushMsgBean.setSn(sn);
                    pushMsgBean.setAlarmID(alarmId);
                    pushMsgBean.setAlarmEvent(alarmEvent);
                    pushMsgBean.setAlarmTime(alarmTime);
                    EventBus.getDefault().post(pushMsgBean);
                }
            }
        }, 1000);
    }


    private void init() {
        // 解析Push消息
        if (initRoot()) {
            // Returning here skips the advert and countdown, since the intent was fully handled or
            // the screen is closing.
            finish();
            return;
        }

        iv = (ImageView) findViewById(R.id.iv_logo);
        skipAdTv = (TextView) findViewById(R.id.skip_ad);
        if (!Define.IS_NEUTRAL) {// 非中性版显示广告
            getAdvertise(MyApplication.adName);
            // An advert image is shown only when its local path is non-empty. Otherwise the skip
            // label is not made visible here, but the countdown still runs.
            String adPath = ClientMessage.GetPicPath();
            if (XUtils.notEmpty(adPath)) {
                iv.setImageBitmap(BitmapFactory.decodeFile(adPath));
                skipAdTv.setVisibility(View.VISIBLE);
                skipAdTv.setText(FunSDK.TS("skip_ad") + adTime);
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the advert opens its link through any app handling ACTION_VIEW.
                        // An empty link does nothing, and a failure to start is caught, so the
                        // countdown carries on.
                        final String linkUrl = ClientMessage.GetADUrl();
                        if (TextUtils.isEmpty(linkUrl)) {
                            return;
                        }
                        final Uri myUri = Uri.parse(linkUrl);
                        if (myUri != null) {
                            try {
                                isOpening = true;
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(myUri);
                                startActivity(intent);
                            } catch (Exception e) {
                                isOpening = false;
                                e.printStackTrace();
                            }
                        }

                    }
                });
            }
        }
        // The postfix decrement posts the current value, 3, and only then lowers the field.
        mHandler.sendEmptyMessageDelayed(adTime--, DELAY_TIME);
        skipAdTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pending ticks are cleared first so inLogin cannot run a second time from the
                // countdown.
                mHandler.removeCallbacksAndMessages(null);
                inLogin();
            }
        });
    }

    @Override
    public void OnClicked(int id) {

    }

    @Override
    protected void onStart() {
        // Every start asks for storage permission again; the callbacks below decide whether init
        // runs.
        checkPermission(FunSDK.TS("No_Permission_WRITE_EXTERNAL_STORAGE"),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        super.onStart();
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        return 0;
    }

    @Override
    protected void permissionResult(boolean isAllGranted, Permission permission) {
        // Only refusals are handled here. A refused storage permission closes the screen; any
        // other refused permission still lets startup continue.
        if (!isAllGranted) {
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission.name)) {
                //没有SD卡权限禁止使用App
                finish();
            } else {
                init();
            }
        }
    }

    @Override
    protected void permissionForbidden(Permission permission) {

    }

    @Override
    protected void permissionGranted(Permission permission) {
        // Once storage is granted, a task-root start also asks for READ_PHONE_STATE, whose answer
        // then reaches init through this method or permissionResult. A non-root start goes
        // straight to init.
        if (permission.name.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (isTaskRoot()) {
                checkPermission(FunSDK.TS("No_Permission_READ_PHONE_STATE"),
                        Manifest.permission.READ_PHONE_STATE);
            } else {
                init();
            }

        } else {
            init();
        }

    }

}
