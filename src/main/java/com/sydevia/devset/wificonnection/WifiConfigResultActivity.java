/*
 * Runs a device Wi-Fi setup session and shows its progress. It starts the SDK configuration with
 * the serial number, SSID and password passed in the Intent, and shows a radar animation with a
 * 120-second countdown. A Timer thread posts the remaining seconds to mHandler, which updates the
 * label on the UI thread. At 0 the handler stops the configuration, plays a failure sound and
 * closes the screen. A successful 5127 result in OnFunSDKResult stores the parsed network config
 * in DataCenter and returns to MainActivity after one second. onDestroy stops the timer and the
 * SDK configuration on every exit path.
 */
package com.sydevia.devset.wificonnection;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.ui.base.APP;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.MainActivity;
import com.sydevia.widget.RadarSearchLayout;

import java.util.Timer;
import java.util.TimerTask;

public class WifiConfigResultActivity extends BaseActivity {

    private XTitleBar mTitle;
    private RadarSearchLayout rectLoadingView;
    private TextView mTvTime, mBtnCancle;
    /**
     * Remaining seconds of the countdown. Each tick sends it as the handler message code and then
     * decrements it, so it also selects the timeout branch when it reaches 0.
     */
    private int N_MAX_TIME = 120;

    private AnimatorSet animatorSet;
    private String sn;
    private String wifiSsid, wifiPwd;

    /**
     * Puts the three values under the same keys that initData reads back.
     */
    public static void startActivity(Activity activity, String sn, String wifiSsid, String wifiPwd) {
        Intent intent = new Intent(activity, WifiConfigResultActivity.class);
        intent.putExtra("sn", sn);
        intent.putExtra("wifiSsid" , wifiSsid);
        intent.putExtra("wifiPwd" , wifiPwd);
        activity.startActivity(intent);
    }

    /**
     * initView must run before initListener and initData, because they use mTitle and
     * rectLoadingView. initView also starts the countdown timer.
     */
    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_quick_config_result);
        playSound(R.raw.connectting, FunSDK.TS("connecting_en"),"");
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initView();
        initListener();
        initData();
    }
    /**
     * Filled from the 5127 success payload and published through DataCenter.Instance().common for
     * later screens.
     */
    private SDK_CONFIG_NET_COMMON_V2 common;

    /**
     * Reads the Intent extras and starts the SDK configuration with a 120000 ms timeout, which
     * matches the 120-second countdown shown.
     */
    private void initData() {
        rectLoadingView.setSearching(true);
        sn = getIntent().getStringExtra("sn");
        wifiSsid = getIntent().getStringExtra("wifiSsid");
        wifiPwd = getIntent().getStringExtra("wifiPwd");
        //开始配置
        FunSDK.DevStartWifiConfig(GetId(), sn, wifiSsid, wifiPwd, 120000);
    }

    private void initView() {
        mTitle = findViewById(R.id.quick_page_title);
        mTitle.setViewVisibility(XTitleBar.ViewName.mRightIv, View.GONE);
        mTvTime = findViewById(R.id.tvSecond);
        // Shows the full time, e.g. "120'", before the first tick arrives.
        mTvTime.setText(N_MAX_TIME +"'");
        mBtnCancle = findViewById(R.id.quick_config_result_cancel);

        // The activity itself is the click listener, and OnClicked below handles this button's id.
        mBtnCancle.setOnClickListener(this);
        rectLoadingView = findViewById(R.id.radar);
        initAnimation();
        initTimer();
    }


    private void initAnimation() {
        animatorSet = new AnimatorSet();
        animatorSet.setDuration(400);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    private Timer mTimer;

    /**
     * Delay 0 and period 1000 ms, so ticks carry 120, 119 and so on down to 0, one per second. The
     * TimerTask runs off the UI thread, so it only posts a message and never touches views.
     */
    private void initTimer() {
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            public void run() {
                mHandler.sendEmptyMessage(N_MAX_TIME--);
            }
        }, 0, 1000);
    }

    /**
     * Created during construction on the main thread, so messages are handled there. Codes 0 and
     * up are countdown ticks, -1 closes the screen and -2 follows a successful configuration.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Negative codes are control messages and must not overwrite the time label.
            if (msg.what >= 0) {
                mTvTime.setText(msg.what + "'");
            }
            switch (msg.what) {

                // Timeout: cancels the timer so no further ticks arrive, then stops the
                // configuration, plays the failure sound and shows a wait dialog. The screen
                // closes 2.5 s later through message -1.
                case 0: {

                    if (null != mTimer) {
                        mTimer.cancel();
                        mTimer = null;
                    }
                    FunSDK.DevStopWifiConfig();

                    playSound(R.raw.connected_failed, FunSDK.TS("connected_failed"),"");
                    rectLoadingView.setSearching(false);
                    mHandler.sendEmptyMessageDelayed(-1,2500);
                    APP.ShowWait();
                }
                break;

                // Dismisses the wait dialog shown by the timeout branch before closing.
                case -1:
                    APP.DismissWait();
                    finish();
                    break;

                // Sent 1 s after a successful result; opens MainActivity and returns the task to
                // it.
                case -2:
                    APP.DismissWait();
                    openActivity(MainActivity.class);
                    MyApplication.getInstance().returnToActivity(MainActivity.class.getSimpleName());
                    break;

                default:
                    break;
            }
        }
    };

    private void initListener() {
        mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
    }

    @Override
    public void OnClicked(int id) {
        switch (id) {
            case R.id.quick_config_result_cancel:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Runs on every exit (back, cancel, timeout, success), so the timer and the SDK configuration
     * never outlive the screen.
     */
    @Override
    public void onDestroy() {
        if (null != mTimer) {
            mTimer.cancel();
            mTimer = null;
        }

        rectLoadingView.setSearching(false);
        //  停止WiFi配置
        FunSDK.DevStopWifiConfig();
        super.onDestroy();
    }

    /**
     * 5127 carries the Wi-Fi configuration result. arg1 of 1 is ignored and waiting continues.
     * Other values of 0 and up count as success, and negative values show an error.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            // WIFI配置结果
            case 5127: {
                if (msg.arg1 >= 0) {
                    if (msg.arg1 != 1) {
                        if (null != mTimer) {
                            mTimer.cancel();
                            mTimer = null;
                        }
                        // 数据解析
                        common = new SDK_CONFIG_NET_COMMON_V2();

                        // Fills the struct from the raw result bytes in pData.
                        G.BytesToObj(common, msgContent.pData);
                        DataCenter.Instance().common = common;


                        playSound(R.raw.connected, FunSDK.TS("bullet_connected_en"),"");
                        // Stops the configuration on a separate thread, so this callback does not
                        // wait for the call to return.
                        new Thread() {
                            public void run() {
                                //  停止WiFi配置
                                FunSDK.DevStopWifiConfig();
                            }
                        }.start();
                        rectLoadingView.setSearching(false);

                        // The 1 s delay lets the "connected" sound start before navigation.
                        mHandler.sendEmptyMessageDelayed((-2),1000);
                    }
                } else {
                    rectLoadingView.setSearching(false);
                    // The error is only shown. The timer keeps running, so the timeout path still
                    // closes the screen at 0.
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str,true);
                }
                break;
            }
            default:
                break;
        }
        return 0;
    }


}
