/*
 * Runs the device network-setup page: it sends the phone's Wi-Fi credentials to a device, counts
 * down from 180 seconds, and reacts to FunSDK results until the device reports in or the time runs
 * out. initData reads the Wi-Fi extras, and onResume calls startSearch, which both starts the
 * countdown in mHandler and sends the data, either through DevStartAPConfig and a QR code or
 * through a device hotspot login. When the device answers, OnFunSDKResult parses common, stores it
 * in DataCenter and either calls addDevice or finishes with RESULT_OK. An add then fetches
 * SystemInfo, which leads to the password page. mDevInfo, common, mIsAddSuccess and the QR flags
 * carry state between clicks, handler ticks, SDK callbacks and onDestroy.
 */
package com.sydevia.activity;

import android.animation.AnimatorSet;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.basic.G;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.lib.FunSDK;
import com.lib.Mps.MpsClient;
import com.lib.MsgContent;
import com.lib.sdk.bean.DevAppBindFlagBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.SystemFunctionBean;
import com.lib.sdk.bean.SystemInfoBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2;
import com.mobile.base.APBaseActivity;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.mobile.utils.SPUtil;
import com.mobile.utils.XUtils;
import com.ui.controls.BtnColorBK;
import com.ui.controls.XTitleBar;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.R;
import com.xm.device.idr.define.Define;
import com.xm.device.idr.model.IDRModel;
import com.sydevia.MainActivity;
import com.sydevia.devset.DevNetWorkSettingActivity;
import com.sydevia.widget.RadarSearchLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备快速配置结果页面
 * 配置成功后添加设备，并跳转到设置设备密码页面
 */

public class QuickConfigResultActivity extends APBaseActivity {
    private static final String TAG = "zyy-------";
    private XTitleBar mTitle ;//标题栏
    private TextView  mTvTime ;//倒计时文字
    private ImageView   mSquareCode,dlgClose;
    private TextView mQuickTipText,mQuickDescription,mBtnCancle,mSquareCodeBtn,mRetry,mAPconfig ;//进度条文字和快速配置文字说明、取消快速配置按钮，二维码按钮，重试，ap配置
    private RelativeLayout   mSquareCodeContent;//二维码内容布局
    private RadarSearchLayout mRadar;//雷达
    private ScanResult wifiResult;

    /**
     * Countdown length in seconds. Each start posts arg1 = N_MAX_TIME - 1 one second later, so 180
     * gives ticks 179' down to 0', and the tick at 0' calls configFailed about 180 seconds after
     * the start.
     */
    private int N_MAX_TIME = 180;//总时长 3分钟
    private DhcpInfo wifiDhcp;//wifiDHCP

    private AlertDialog mWifiDialogTip ;
    private AnimationDrawable  drawable;

    /**
     * wifiPwd is overwritten in place when the hex conversion runs, so every later send and the QR
     * payload use the converted value.
     */
    private String ssid,wifiPwd,mDefaultName;
    private SDBDeviceInfo mDevInfo ;
    /**
     * isStartQRConfig is set by the square-code button and consumed by the dialog's OK, which then
     * resends and sets isQRConfigMode. isQRConfigMode tells a tap on the code area to stop the QR
     * configuration.
     */
    private boolean isQRConfigMode = false ;
    private boolean isStartQRConfig = false ;
    /**
     * Read from the AP_CONFIG_NETWORK_MODE extra, which defaults to false. It chooses
     * sendAPConfigData over sendConfigData, hides the QR parts and selects the branch in
     * configFailed.
     */
    private boolean isAPConfigNetWork = false ;
    private AnimatorSet animatorSet;
    /**
     * Compared by simple class name in the device-linked branch of OnFunSDKResult to decide
     * whether the device is added or the page just returns RESULT_OK.
     */
    private String fromActivity = null ;
    private int pwdType;
    private String mWifiName = "";
    /**
     * Defaults to true when the extra is absent. It then selects the fixed-address hotspot login
     * in sendAPConfigData instead of the current-device call.
     */
    private boolean linkDeviceByAP = true;
    private TextView dlgTitle, dlgTv1, dlgTv2,dlgTv3;
    private BtnColorBK dlgBtn;
    /**
     * Reused only for parsing SystemInfo replies. The SystemFunction and AppBindFlag branches each
     * build their own HandleConfigData.
     */
    private HandleConfigData handleConfigData = new HandleConfigData();
    /**
     * dlgView is inflated once in initView. dialog stays null until the first failure, when
     * createDlg builds it; later failures only show it again.
     */
    private View dlgView;
    private AlertDialog dialog;
    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        super.MyOnCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_config_result);
        playSound( R.raw.connectting, FunSDK.TS("connecting_en"), "Network is connecting, please wait a moment" );
        initView();//初始化视图
        initListener();//初始化监听事件

        initWifiStateListener();
        initData();//初始化数据
    }

    private void initView() {
        // Keeps the screen awake for the whole countdown, so the page stays visible while the
        // device is being configured.
        getWindow().addFlags(WindowManager.LayoutParams
                .FLAG_KEEP_SCREEN_ON);
        mTitle = findViewById(R.id.quick_page_title);

        mTvTime = findViewById(R.id.tvSecond);
        mSquareCodeContent = findViewById(R.id.square_code_content);
        mSquareCodeContent.setOnClickListener(this);
        mQuickDescription =findViewById(R.id.tv_description);
        mRetry = findViewById(R.id.retry);
        mRetry.setOnClickListener(this);
        mAPconfig = findViewById(R.id.ap_config);
        mAPconfig.setOnClickListener(this);
        mSquareCodeBtn = findViewById(R.id.square_code_button);
        mSquareCodeBtn.setOnClickListener(this);
        mSquareCode = findViewById(R.id.square_code);//二维码

        mQuickTipText = findViewById(R.id.quickConfigTextView);//快速配置提示文本框
        mBtnCancle = findViewById(R.id.quick_config_result_cancel);//取消快速配置
        mBtnCancle.setOnClickListener(this);
        mRadar = findViewById(R.id.radar);//雷达

        initDlg();//弹框界面
        dlgTitle = dlgView.findViewById(R.id.trouble_title);

        initAnimation();
    }
    //关于弹框界面
    private void initDlg() {
        // The trouble dialog's view is built and its texts are translated ahead of time. createDlg
        // attaches it to a dialog only on the first failure.
        dlgView = getLayoutInflater().inflate(R.layout.dlg_connect_trouble, null);

        dlgBtn = dlgView.findViewById(R.id.trouble_btn);
        dlgClose = dlgView.findViewById(R.id.trouble_close);

        dlgTv1 = dlgView.findViewById(R.id.trouble_tv_1);
        dlgTv2 = dlgView.findViewById(R.id.trouble_tv_2);
        dlgTv3 = dlgView.findViewById(R.id.trouble_tv_3);

        dlgTitle = dlgView.findViewById(R.id.trouble_title);

        dlgTitle.setText(FunSDK.TS("remind_trouble_title"));
        dlgTv1.setText(FunSDK.TS("remind_trouble_1"));
        dlgTv2.setText(FunSDK.TS("remind_trouble_2"));
        dlgTv2.setText(FunSDK.TS("remind_trouble_2"));
        dlgTv3.setText(FunSDK.TS("remind_trouble_3"));
        dlgBtn.setText(FunSDK.TS("remind_ok"));
    }

    /**
     * Builds the dialog around the prepared dlgView and makes both the button and the close icon
     * dismiss it. It is called only while dialog is null, so the view is attached to a single
     * dialog.
     */
    private void createDlg() {
        dialog = new AlertDialog.Builder(this).setView(dlgView).create();
        dlgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dlgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    private void initListener() {
        // Back opens MainActivity and then unwinds the app's activity stack to it, dropping this
        // page and any setup pages above it.
        mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {//返回监听
            @Override
            public void onLeftclick() {
                openActivity(MainActivity.class);
                MyApplication.getInstance().returnToActivity(MainActivity.class
                        .getSimpleName());
            }
        });
        mTitle.setRightIvClick(new XTitleBar.OnRightClickListener() {//二维码图标监听
            @Override
            public void onRightClick() {
                 // Shows the QR code at full window brightness. A tap on the code area
                 // (square_code_content) sets brightness back to BRIGHTNESS_OVERRIDE_NONE and
                 // hides the code.
                 WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
                getWindow().setAttributes(lp);
                mSquareCodeContent.setVisibility(View.VISIBLE);

                //透明动画，进入透明度为0.0，1.0代表不透明，  比例
                AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
                alphaAnimation.setDuration(250l);
                mSquareCodeContent.startAnimation(alphaAnimation);
                //透明动画，退出透明度为1.0，1.0代表不透明，  比例
                AlphaAnimation alphaAnimation2=new AlphaAnimation(1f, 0f);
                alphaAnimation2.setDuration(250l);
                alphaAnimation2.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Checks only the first character of the countdown text. For "45'" the
                        // check passes and the tip text mirrors it; "0'" is not copied.
                        if(!mTvTime.getText().toString().substring(0,1).equals("0")) {
                            mQuickTipText.setText(mTvTime.getText());
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mQuickTipText.startAnimation(alphaAnimation2);
                // The tip dialog is built on first use; its builder starts the frame animation. On
                // later openings the animation, which the OK button stops, is restarted before
                // showing. This path does not set isStartQRConfig, so OK here sends nothing.
                if(mWifiDialogTip == null){
                    mWifiDialogTip = buildDialog ();
                } else if(drawable!=null) {
                    drawable.start();
                }
                mWifiDialogTip.show();
            }
        });
    }
    //初始化数据信息
    private void initData() {
        // Extras must be put by the starting page under these exact keys. wifiInfo, wifiResult and
        // wifiDhcp are dereferenced later without null checks.
        wifiInfo = getIntent().getParcelableExtra("wifiInfo");//wifi信息
        wifiResult =  getIntent().getParcelableExtra("wifiResult"); //结果
        wifiDhcp = getIntent().getParcelableExtra("wifiDhcp");
        wifiPwd = getIntent().getStringExtra("password");//密码
        mWifiName = getIntent().getStringExtra("WifiName");
        isAPConfigNetWork  = getIntent().getBooleanExtra("AP_CONFIG_NETWORK_MODE",false);//APconfig网络
        linkDeviceByAP  = getIntent().getBooleanExtra("linkDeviceByAP",true);
        fromActivity = getIntent().getStringExtra("fromActivity");
        // The AP path has no QR code, so the QR icon and tip text are hidden. Otherwise the code
        // is generated now from the same extras that sendConfigData sends.
        if(isAPConfigNetWork){
            mTitle.setViewVisibility(XTitleBar.ViewName.mRightIv,View.GONE);//AP配置，不需要
            mQuickTipText.setVisibility(View.GONE);

        }else{
            initSquareCode();//如果不是AP配置，生成二维码
        }
    }
    //生成二维码格式
    private void initSquareCode() {
        // The payload is newline-separated lines S:ssid, P:password, E:encryption type, M:phone
        // MAC without colons, and I:last IP octet. Encryption type 3 with a 10- or 26-character
        // password is converted through asciiToString first.
        String ssid =  XUtils.initSSID( wifiInfo.getSSID());//wifi名字
        int type =  XUtils.getEncrypPasswordType( wifiResult.capabilities );//密码加密类型
        if(type == 3 && (wifiPwd.length()==10 || wifiPwd.length()==26)){//十六进制密码转换
            wifiPwd = XUtils.asciiToString(wifiPwd);
        }
        String ips[] = Formatter.formatIpAddress( wifiDhcp.ipAddress).split("\\.");
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append("S:" + ssid+ "\n");
        sBuilder.append("P:" + wifiPwd+ "\n");
        sBuilder.append("E:" + type+ "\n");
        sBuilder.append("M:" + wifiInfo.getMacAddress().replace( ":" , "" )+ "\n");
        sBuilder.append("I:" + ips[ips.length -1] + "\n");
        try {
            // The code is rendered at 800 pixels with the Wi-Fi icon as logo, and the logo bitmap
            // is recycled once the code bitmap exists. On WriterException the trace is printed and
            // mSquareCode keeps whatever image it had.
            Bitmap logoBmp = BitmapFactory.decodeResource(getResources(),
                    R.drawable.icon_wifi);
            Bitmap bitmap = createCode (sBuilder.toString(),logoBmp,
                    BarcodeFormat.QR_CODE, 800);
            mSquareCode.setImageBitmap(bitmap);
            logoBmp.recycle();

        } catch (WriterException e) {
            e.printStackTrace();
        }
    }
    private void initAnimation() {//初始化动画
        // Sets a 400 ms duration and ease-in-out interpolation. No animators are added to the set
        // here.
        animatorSet = new AnimatorSet();
        animatorSet.setDuration(400);//指明动画时间
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Until the device has answered (common holds its answer), every resume restarts the
        // countdown from full and resends the config data. After that the add under way or done
        // is kept.
        if (common == null) {
            startSearch();
        }
    }

    /**
     * Clearing the handler first leaves a single countdown chain running, even when onResume
     * repeats. The first tick arrives after one second showing 179'. The radar animates until
     * configFailed or a device answer stops it.
     */
    private void startSearch() {//开始搜索
        Message msg = Message.obtain();
        msg.what = 1;
        msg.arg1 =  N_MAX_TIME - 1 ;
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendMessageDelayed(msg,1000);
        mRadar.setSearching(true);

        if(!isAPConfigNetWork) {
            sendConfigData();
        } else{
            sendAPConfigData();
        }
    }
    private static final int DEVICE_LINK_ROUTER_SUCCESS = 244;
    /**
     * 配置WiFi信息
     * */
    public void sendConfigData(){

        ssid = XUtils.initSSID(wifiInfo.getSSID ());
        pwdType = XUtils.getEncrypPasswordType(wifiResult.capabilities);
        if( pwdType == 3 && (wifiPwd.length()==10 || wifiPwd.length()==26) ){
            wifiPwd = XUtils.asciiToString( wifiPwd );
        }
        // The credential string has no separators. For example, ssid "Home", password "abc12345"
        // and type 2 give "S:HomeP:abc12345T:2".
        StringBuffer sbf = new StringBuffer();
        sbf.append("S:");
        sbf.append(ssid).toString();
        sbf.append("P:");
        sbf.append(wifiPwd).toString();
        sbf.append("T:");
        sbf.append(pwdType).toString();
        //直接发指令
        String netmask = wifiDhcp.netmask == 0 ? "255.255.255.0" : Formatter.formatIpAddress(wifiDhcp.netmask);
        String gateway = Formatter.formatIpAddress(wifiDhcp.gateway);
        String ip = Formatter.formatIpAddress(wifiDhcp.ipAddress);
        String dns1 = Formatter.formatIpAddress(wifiDhcp.dns1);
        String dns2 = Formatter.formatIpAddress(wifiDhcp.dns2);
        String mac = wifiInfo.getMacAddress();

        StringBuffer ctx = new StringBuffer();
        ctx.append("gateway:").append(gateway);
        ctx.append("ip:").append(ip);
        ctx.append("submask:").append(netmask);
        ctx.append("dns1:").append(dns1);
        ctx.append("dns2:").append(dns2);
        ctx.append("mac:").append(mac);
        ctx.append(" ");
        System.out.println("data.toString()-->S:" + ssid + "T:" + pwdType);
        FunSDK.DevStartAPConfig(GetId(), 2,ssid, sbf.toString(), ctx.toString(),gateway
                , pwdType,0, mac, -1);
    }

    /**
     * Sends over the device's own network. The SSID comes from the WifiName extra rather than from
     * wifiInfo, and the password goes as plain text rather than in the S:/P:/T: form.
     */
    private void sendAPConfigData(){
        ssid = XUtils.initSSID(mWifiName);
        if( pwdType == 3 && (wifiPwd.length()==10 || wifiPwd.length()==26) ){
            wifiPwd = XUtils.asciiToString( wifiPwd );
        }
        if(linkDeviceByAP){
            //和设备热点直连，使用以下接口
            FunSDK.DevStartWifiConfigByAPLogin(GetId(),"192.168.10.1",ssid, wifiPwd, -1);
            Log.d(TAG, "msg   :ssid  :  " + ssid);

        } else{
            FunSDK.DevStartWifiConfig(GetId(),GetCurDevId(),ssid, wifiPwd, -1);
            Log.d(TAG, "msg   :  GetCurDevId() :"+ GetCurDevId()+ "ssid  :  " + ssid);

        }
    }

    /**
     * Stays null until the device reports its network info, either from the device-linked result
     * or from the quick-config result. onResume checks it to decide whether to restart the search.
     */
    private SDK_CONFIG_NET_COMMON_V2 common ;
    @Override
    public void onDestroy() {
        // mIsAddSuccess is set only in the add-result branch, after mDevInfo has been built, so
        // mDevInfo is not null here. The broadcast uses update flag 2, while the result handler
        // sends 0.
        if(mIsAddSuccess) {
            //添加设备成功后，更新设备页面的设备列表
            Intent intent = new Intent("com.sydevia.update_device");
            String sn = G.ToString( mDevInfo.st_0_Devmac );
            intent.putExtra("device_sn",sn);
            intent.putExtra("device_update_flag", 2);
            intent.putExtra("device_type", mDevInfo.st_7_nType);
            sendBroadcast( intent );

            // IDR-type devices go back into the sleep queue that addDevice took them out of.
            if (Define.isIDR(mDevInfo.st_7_nType)) {
                String acc_id = G.ToString( mDevInfo.st_0_Devmac );
                IDRModel.addToSleepQueue(this, acc_id);
            }
        }
        // Undoes the setNotShowCall made after an add result.
        Define.clearNotShowCall();
        // The handler is emptied and set to null so no tick or pending add reaches views after
        // destroy.
        if(mHandler!=null){
            mHandler.removeCallbacksAndMessages( null );
            mHandler = null ;
        }
        // Both configuration modes are stopped whichever one was used, so nothing keeps sending
        // after the page closes.
        mRadar.setSearching( false );
        FunSDK.DevStopAPConfig();
        FunSDK.DevStopWifiConfig();
        super.onDestroy();
    }

    @Override
    public boolean isDevAPToRouter() {
        return false;
    }

    @Override
    public void OnClicked(int id) {
        switch (id){
            case R.id.ap_config:
                // Opens the AP-mode tip page, finishes this page, and removes the two route setup
                // pages from the stack, so going back from the tip page does not land on them.
                Intent intent = new Intent(QuickConfigResultActivity.this,APConfigNetWorkTip.class);
                startActivity(intent);
                QuickConfigResultActivity.this.finish();
                List< String > activityList = new ArrayList<String>();
                activityList.add( RouteSettingActivity.class.getSimpleName() );
                activityList.add( RouteRemindActivity.class.getSimpleName() );
                MyApplication.getInstance().removeActivityFromTaskStack( activityList );
                break;
            case R.id.quick_config_result_cancel:
                this.finish();
                break ;
            case R.id.retry:
                reStartConfig();
                break;
            // Shows the code and the tip dialog, and flags isStartQRConfig so that the dialog's OK
            // resends the configuration.
            case R.id.square_code_button:
                mSquareCodeContent.setVisibility(View.VISIBLE);
                isStartQRConfig= true;
                if(mWifiDialogTip == null){
                    mWifiDialogTip = buildDialog ();
                } else if(drawable!=null) {
                    drawable.start();
                }
                mWifiDialogTip.show();
                break;
            // Stops the tip animation and closes the dialog. Only when the dialog was opened from
            // the square-code button does it send the data again and enter QR mode.
            case R.id.square_code_ok:
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
                getWindow().setAttributes(lp);
                if(drawable!=null&&drawable.isRunning()){
                    drawable.stop();
                }
                mWifiDialogTip.dismiss();
                if(isStartQRConfig) {
                    sendConfigData();
                    isQRConfigMode = true;
                    isStartQRConfig = false;
                }
                break ;
            // Hides the code, restores normal brightness and, after the fade, puts the standard
            // tip text back. The countdown keeps running; only a QR-mode send is stopped.
            case R.id.square_code_content:
                WindowManager.LayoutParams lp2 = getWindow().getAttributes();
                lp2.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
                getWindow().setAttributes(lp2);
                mSquareCodeContent.setVisibility(View.GONE);

                //透明动画，由不透明变为透明
                AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
                alphaAnimation.setDuration(250l);
                mSquareCodeContent.startAnimation(alphaAnimation);
                //透明动画，退出透明度为1.0，1.0代表不透明，  比例
                AlphaAnimation alphaAnimation2 = new AlphaAnimation(1f, 0f);
                alphaAnimation2.setDuration(250l);
                alphaAnimation2.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mQuickTipText.setText(FunSDK.TS("Quick_config_tip"));
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                mQuickTipText.startAnimation(alphaAnimation2);
                if (isQRConfigMode) {
                    FunSDK.DevStopAPConfig();
                    isQRConfigMode = false;
                }
                break;
            default:
                break;

        }
    }
    /**
     * Inflates the QR tip layout, translates its texts and routes its OK button to OnClicked
     * through this activity. The dialog cannot be cancelled, so OK is the only way out. The frame
     * animation is taken from the image background the first time only.
     */
    private AlertDialog buildDialog (){
        View view = getLayoutInflater().inflate(R.layout.quick_config_square_code_tip, null);
        BaseActivity.InitItemLaguage((ViewGroup) view);
        ImageView animation_view = (ImageView) view.findViewById(R.id.animation_view);
        AlertDialog dialog = new AlertDialog.Builder(this, com.ui.libs.R.style.wifi_config_dialog)
                .setView(view).create();
        view.findViewById(R.id.square_code_ok).setOnClickListener(this);
        dialog.setCancelable(false );
        if(drawable == null) {
            drawable = (AnimationDrawable) animation_view.getBackground();
            drawable.start();
        }
        return dialog ;
    }

    private static final int RECEIVE_ROUTER_INFORMATION_SUCCESS =1 ;
    /**
     * Each tick carries the seconds left in arg1. It shows N', mirrors it into the tip text while
     * the code is visible, clears the queue and posts N-1 one second later. For example, 1 shows
     * 1' and posts 0, and 0 shows 0' and calls configFailed. A negative value fails at once.
     */
    private  Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RECEIVE_ROUTER_INFORMATION_SUCCESS:
                    if(msg.arg1 >= 0 ){
                         mTvTime.setText(msg.arg1+"'");
                        if(mSquareCodeContent.getVisibility() == View.VISIBLE){
                            mQuickTipText.setText(msg.arg1+"'");
                        }
                        // This clears every pending message and runnable, not only ticks, so
                        // nothing else is posted on mHandler while the countdown runs.
                        removeCallbacksAndMessages( null );
                        if(msg.arg1 > 0) {
                            Message msg1 = Message.obtain();
                            msg1.what = 1;
                            msg1.arg1 = msg.arg1 - 1;
                            sendMessageDelayed(msg1, 1000);
                        }else {
                            configFailed();
                        }
                    }else{
                        removeCallbacksAndMessages( null );
                        configFailed();
                    }
                    break;
            }
        }
    };
    //重新配置
    private void reStartConfig(){
         mTvTime.setText("180'");
        Message msg = Message.obtain();
        msg.what = 1;
        msg.arg1 =  N_MAX_TIME -1 ;
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendMessageDelayed(msg,1000);
        mQuickDescription.setText(FunSDK.TS("quick_set_tip"));
        mBtnCancle.setVisibility(View.VISIBLE);
        mRetry.setVisibility(View.GONE);
        mSquareCodeBtn.setVisibility(View.GONE);
        mRadar.setSearching(true);
        if(isAPConfigNetWork)
            sendAPConfigData();
        else
            sendConfigData();
    }
    //配置失败
    private void configFailed() {
         if(isAPConfigNetWork) {
             FunSDK.DevStopWifiConfig();
                 mQuickDescription.setText(FunSDK.TS(""));
                 mRadar.setSearching(false);
                 mBtnCancle.setVisibility(View.GONE);
                 mRetry.setVisibility(View.VISIBLE);
             } else{
             FunSDK.DevStopAPConfig();
             mRadar.setSearching( false);
             mQuickDescription.setText(FunSDK.TS(""));
             if(mSquareCodeContent.getVisibility() == View.VISIBLE ) {
                 mSquareCodeContent.setVisibility(View.GONE);
             }
             mBtnCancle.setVisibility(View.GONE);
             mRetry.setVisibility(View.VISIBLE);
             mSquareCodeBtn.setVisibility(View.VISIBLE);

             playSound(R.raw.connected_failed,FunSDK.TS("connected_failed"),"Connection router failed, please reconnect");

                 if(dialog == null){
                     createDlg();
                 } else{
                     dialog.show();
                 }
         }

     }
     //快速配置成功后，调用此方法进行添加设备
    private void addDevice(){
        IDRModel.removeFromSleepQueue(this,G.ToString(DataCenter.Instance().common.st_14_sSn));
        LoadingDialog.getInstance(this).setCanceledOnTouchOutside( false );
        LoadingDialog.getInstance(this).show(FunSDK.TS("Adding_device"));
        mDevInfo = new SDBDeviceInfo();
        G.SetValue(mDevInfo.st_0_Devmac, DataCenter.Instance().common.st_14_sSn);
        G.SetValue(mDevInfo.st_1_Devname,getDeviceDefaultName(DataCenter.Instance().common.st_15_DeviceType));
        G.SetValue(mDevInfo.st_4_loginName, "admin");
        G.SetValue(mDevInfo.st_5_loginPsw, "");
        mDevInfo.st_6_nDMZTcpPort = 34567;
        mDevInfo.st_7_nType = DataCenter.Instance().common.st_15_DeviceType;
        // IDR devices set up outside AP mode also get a stored local password and push enabled
        // under a key built from their serial.
        if (Define.isIDR(mDevInfo.st_7_nType) && !isAPConfigNetWork) {
            FunSDK.DevSetLocalPwd(G.ToString(mDevInfo.st_0_Devmac), "admin","");
            SPUtil.getInstance(this).setSettingParam("device_push_"+G.ToString(mDevInfo.st_0_Devmac),true);
        }
        com.xm.device.idr.define.Log.quickConfig("AddDevice_start_" + G.ToString(mDevInfo.st_0_Devmac));
        //根据账户类型选择添加方式
        int type = DataCenter.Instance().getLoginSType(this);
        if(type == 1||type == 5||type == 6||type == 7){
            FunSDK.DevGetConfigByJson(GetId(),G.ToString(mDevInfo.st_0_Devmac),"SystemFunction",1024,-1,5000,0);
        }else{
            FunSDK.SysAddDevice(GetId(), G.ObjToBytes(mDevInfo),"","",0);
        }
    }
    //获取设备默认名称
    private String getDeviceDefaultName(int type) {
        String customName = null;
        try {
            ApplicationInfo appInfo = this.getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);

            customName = appInfo.metaData.getString("DEFAULT_DEVICE_NAME");
            if(customName!=null) {
                customName = customName.trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(customName!=null && customName.length() > 0) {
            mDefaultName = customName ;
        }else if (type == 6 || type == 601) {
            mDefaultName = FunSDK.TS("xiao_yu_dian");//"小宇点";
        } else if (type == 7) {
            mDefaultName = FunSDK.TS("ji_qi_ren");//"机器人";
        } else if (type == 11 ){
            mDefaultName = FunSDK.TS("xiao_huang_ren");
        } else if (type == 9){
             mDefaultName = FunSDK.TS("device_feye");
        } else if (type == 10){
             mDefaultName = FunSDK.TS("device_fbulb");
        } else if (type == 5){
             mDefaultName = FunSDK.TS("device_beye");
        } else if (type == 23){
            mDefaultName = FunSDK.TS("device_drum");//门铃
        } else if (type == 21) {// 门前机
            mDefaultName = FunSDK.TS("Device_door_bell");
        } else if (type == 26) {//	可视猫眼
            mDefaultName = FunSDK.TS("PEEPHOLE");
        } else if (type == 286457857) {// CZ
            mDefaultName = FunSDK.TS("DEV_CZ_IDR");
        } else if(Define.isDoor(type)){//门锁设备名称
            mDefaultName = FunSDK.TS("DEV_DOORLOCK");
        } else if (type == 22) {//	网络枪
            mDefaultName = FunSDK.TS("BULLET_ED");
        } else if (type == 288423984) {//	网络枪
            mDefaultName = FunSDK.TS("BULLET_EB");
        } else if (type == 288423977) {//	网络枪
            mDefaultName = FunSDK.TS("BULLET_EC");
        } else if (type == 288423976) {//	网络枪
            mDefaultName = FunSDK.TS("BULLET_EG");
        } else {
            mDefaultName = FunSDK.TS("device");//"设备";
        }

        // Appends the first free number to the base name, checking the names in DataCenter's
        // device list. If the serial is already listed, that device's current name is reused and
        // the search stops.
        String sn = G.ToString(DataCenter.Instance().common.st_14_sSn);
        String name = null ;
        boolean diff = true;
        int cSize = DataCenter.Instance().GetDevList().size() ;
        // Trace with base "device" and two other devices named device1 and device2: j=1 and j=2
        // each hit a name and retry, and j=3 matches nothing, so the result is device3. With an
        // empty list the result is device1. At most cSize names can collide, so cSize + 1 tries
        // always find one.
        for (int j=1;diff&&j<=cSize + 1 /* 过滤越多就需要越多次，所以加 1 */ ; ++j ){
            name = mDefaultName + j;
            for (int i = 0; i < cSize; i++) {
                if (sn.equals(G.ToString(DataCenter.Instance().GetDevList().get(i).st_0_Devmac))) {
                    name = G.ToString(DataCenter.Instance().GetDevList().get(i).st_1_Devname);
                    diff = false;
                    break;
                }
                if (name.equals(G.ToString(DataCenter.Instance().GetDevList().get(i).st_1_Devname))) {
                    diff = true;
                    break;
                }
                diff = false;
            }
        }
        mDefaultName = name;
        // The chosen name is also stored in DataCenter for other pages.
        DataCenter.Instance().setSnName(mDefaultName);
        return name ;
    }
    private WifiInfo wifiInfo;
    /**
     * Set on any accepted add result and read by onDestroy to broadcast the update and re-queue
     * IDR devices.
     */
    private boolean mIsAddSuccess = false;
    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        Log.d(TAG, "msg  :  " + msg.toString());
        Log.d(TAG, "ex   :  " + ex.toString());
        switch (msg.what) {
            //添加设备结果
            case 5004:
                com.xm.device.idr.define.Log.quickConfig("SYS_ADD_DEVICE_result_" + msg.arg1);
                String devID = G.ToString(mDevInfo.st_0_Devmac);
                // Codes -200004 and -99992, like -604101 below, are treated as added: the local
                // password and master account are set, but mDevInfo is not appended to the local
                // list. Only a non-negative result appends it.
                if (msg.arg1 < 0 && msg.arg1 != -604101) {
                    if (-200004 == msg.arg1 || msg.arg1 == -99992) {
                        mIsAddSuccess = true;
                        FunSDK.DevSetLocalPwd(devID, "admin", "");
                        FunSDK.SysSetDevMasterAccount(GetId(), devID, FunSDK.GetFunStrAttr(12), 0);
                    } else {
                        // Other failures are retried with seq + 1 until seq reaches 3, so an add
                        // is tried at most four times (seq 0 to 3) before the error is shown. The
                        // early return skips the SystemInfo request.
                        if (ex.seq < 3) {
                            int type = DataCenter.Instance().getLoginSType(this);
                            if(type == 1||type == 5||type == 6||type == 7){
                                FunSDK.SysAddDevice(GetId(), G.ObjToBytes(mDevInfo),"ma=true&ext=just_test_ext&delOth=true","",ex.seq + 1);
                            }else{
                                FunSDK.SysAddDevice(GetId(), G.ObjToBytes(mDevInfo),"","",ex.seq + 1);
                            }

                        } else {
                            ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, true);
                        }
                        return 0;
                    }
                } else if (msg.arg1 == -604101) {
                    mIsAddSuccess = true;
                    FunSDK.DevSetLocalPwd(devID, "admin", "");
                    FunSDK.SysSetDevMasterAccount(GetId(), devID, FunSDK.GetFunStrAttr(12), 0);
                } else {
                    mIsAddSuccess=true;
                    DataCenter.Instance().GetDevList().add(mDevInfo);
                }
                // All accepted results continue here. The device becomes the current one, its
                // broadcast goes out with flag 0, and SystemInfo is requested; that reply opens
                // the next page.
                DataCenter.Instance().strOptDevID = devID;
                Define.setNotShowCall(devID);
                /*发送广播，在设备列表界面添加设备*/
                Intent intent = new Intent("com.sydevia.update_device");
                intent.putExtra("device_sn", devID);
                intent.putExtra("device_update_flag", 0);
                intent.putExtra("SDKCONST.DEVICE_TYPE", mDevInfo.st_7_nType);
                intent.putExtra("device_type", mDevInfo.st_7_nType);
                sendBroadcast(intent);

                com.xm.device.idr.define.Log.quickConfig("SYSTEM_INFO_start");
                FunSDK.DevGetConfigByJson(GetId(), devID, "SystemInfo", 1024, -1, 5000, 0);
                syncDevTimeZone(GetId(), devID);
                syncDevTime(GetId(), devID);


                break;

            //获取设备信息并同步设备时间
            case 5005:
                FunSDK.DevGetConfigByJson(GetId(), G.ToString(mDevInfo.st_0_Devmac), "SystemInfo", 1024, -1, 5000, 0);
                syncDevTimeZone(GetId(), G.ToString(mDevInfo.st_0_Devmac));
                syncDevTime(GetId(), G.ToString(mDevInfo.st_0_Devmac));
                break;

            // arg1 1 means the phone should join the saved router network, with a loading dialog
            // that onNetWorkState dismisses once it connects. arg1 244 carries the device's
            // network info.
            case 5127:
                if (msg.arg1 < 0) {
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, true);
                } else if (msg.arg1 == 1) {
                    //添加wifi到手机，连上路由器
                    String ssid = SPUtil.getInstance( getApplicationContext() ).getSettingParam
                            ("Available_Network_SSID","");
                    String pwd = SPUtil.getInstance( getApplicationContext() ).getSettingParam
                            ("Available_Network_Password","");
                    getWiFiManager().addNetwork(getWiFiManager().createWifiInfo(ssid, pwd ));
                    LoadingDialog.getInstance(this).show(FunSDK.TS("Connect_router_network"));
                } else if (msg.arg1 == 244) {
                    //设备连接路由器成功
                    mHandler.removeCallbacksAndMessages(null);
                    common = new SDK_CONFIG_NET_COMMON_V2();
                    G.BytesToObj(common, ex.pData);
                    DataCenter.Instance().common =common;
                    FunSDK.DevStopWifiConfig();
                    FunSDK.DevSetLocalPwd("192.168.10.1","admin", "");
                    // Coming from RouteSettingActivity, the device is added after a 2000 ms delay,
                    // unless the page is destroyed first. Every other entry just reports success
                    // and returns RESULT_OK without adding a device.
                    if (StringUtils.contrast(RouteSettingActivity.class.getSimpleName(), fromActivity)) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mRadar.setSearching(false);

                                addDevice();
                            }
                        }, 2000);

                    } else {
                        if (StringUtils.contrast(DevNetWorkSettingActivity.class.getSimpleName(), fromActivity)) {//设备设置入口过来用保存接口
                            mRadar.setSearching(false);

                            Toast.makeText(getApplicationContext(), FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                            setResult(RESULT_OK);
                            finish();
                        } else {//其他入口
                            mRadar.setSearching(false);

                            Toast.makeText(getApplicationContext(), FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                }
                break;
            //更新设备状态
            case 5069:
                // On success, re-broadcasts the device update with flag 0, the same extras as
                // after an add.
                if (msg.arg1 >= 0) {
                    Intent intent1 = new Intent("com.sydevia.update_device");
                    intent1.putExtra("device_sn", G.ToString(mDevInfo.st_0_Devmac));
                    intent1.putExtra("device_update_flag", 0);
                    intent1.putExtra("SDKCONST.DEVICE_TYPE", mDevInfo.st_7_nType);
                    intent1.putExtra("device_type", mDevInfo.st_7_nType);
                    sendBroadcast( intent1 );
                }
                break;
            //快速配置结果
            case 5106:
                // Stops the countdown and hides the code, stores the parsed common, stops QR
                // configuration on a separate thread and adds the device at once, with no delay. A
                // failure is only logged and the countdown continues.
                if(msg.arg1 >=0) {
                    mHandler.removeCallbacksAndMessages( null );
                    mSquareCodeContent.setVisibility( View.GONE );
                    common = new SDK_CONFIG_NET_COMMON_V2();
                    G.BytesToObj(common, ex.pData);
                    DataCenter.Instance().common =common;
                    System.out.println("add_sn--->" + G.ToString(common.st_14_sSn));
                    new Thread() {
                        public void run() {
                            FunSDK.DevStopAPConfig();
                        };
                    }.start();
                    mRadar.setSearching( false );
                    addDevice();
                } else {
                    com.xm.device.idr.define.Log.quickConfig("DEV_AP_CONFIG_f_" + msg.arg1);
                }
                break ;
            //重新添加设备
            case 6001:
                // Re-adds with the extended options string and seq 0, so the retry count in the
                // add-result branch starts again.
                FunSDK.SysAddDevice(GetId(), G.ObjToBytes(mDevInfo),"ma=true&ext=just_test_ext&delOth=true","",0);
                break;
            case 5128:
                // When the device supports the app-bind flag, its value is fetched next and the
                // inner break leaves the switch. Every other outcome, including an error or a
                // parse failure, unlinks all accounts of the device.
                if("SystemFunction".equals(ex.str)){
                    if((msg.arg1>=0)&&(ex.pData!=null)){
                        HandleConfigData data = new HandleConfigData();
                        boolean isSystemInfoSuccess = data.getDataObj(G.ToString(ex.pData),SystemFunctionBean.class);
                        if(isSystemInfoSuccess) {
                            SystemFunctionBean obj = (SystemFunctionBean)data.getObj();
                            if(obj!=null&&obj.OtherFunction.SupportAppBindFlag){
                                FunSDK.DevGetConfigByJson(GetId(),G.ToString(mDevInfo.st_0_Devmac),"General.AppBindFlag",1024,-1,5000,0);
                                break;
                            }
                        }
                    }
                    MpsClient.UnlinkAllAccountsOfDev(GetId(), G.ToString( mDevInfo.st_0_Devmac ), 0);
                } else if("General.AppBindFlag".equals(ex.str)){
                    HandleConfigData data = new HandleConfigData();
                    if((msg.arg1>=0)&&(ex.pData!=null)) {
                        boolean isSystemInfoSuccess = data.getDataObj(G.ToString(ex.pData), DevAppBindFlagBean.class);
                        if (isSystemInfoSuccess) {
                            DevAppBindFlagBean obj = (DevAppBindFlagBean) data.getObj();
                            // A device not yet bound is marked bound by writing the flag back, and
                            // its accounts are unlinked. An already bound device is added directly
                            // with seq 0.
                            if (obj!=null && !obj.isBeBinded()) {
                                obj.setBeBinded(true);
                                FunSDK.DevSetConfigByJson(GetId(),G.ToString(mDevInfo.st_0_Devmac),"General.AppBindFlag",HandleConfigData.getSendData("General.AppBindFlag","0x08",obj),-1,5000,0);
                                MpsClient.UnlinkAllAccountsOfDev(GetId(), G.ToString( mDevInfo.st_0_Devmac ), 0);
                            } else {
                                FunSDK.SysAddDevice(GetId(), G.ObjToBytes(mDevInfo),"","",0);
                            }
                        } else {
                            MpsClient.UnlinkAllAccountsOfDev(GetId(), G.ToString( mDevInfo.st_0_Devmac ), 0);

                        }
                    } else {
                        MpsClient.UnlinkAllAccountsOfDev(GetId(), G.ToString( mDevInfo.st_0_Devmac ), 0);

                    }
                } else if ("SystemInfo".equals(ex.str)) {
                    com.xm.device.idr.define.Log.quickConfig("SYSTEM_INFO_result_" + msg.arg1);
                    //保存设备固件信息
                    LoadingDialog.getInstance(this).dismiss();
                    // On a successful parse, the firmware info is saved in DataCenter and in
                    // hardware and software settings keyed by the serial number.
                    if (ex.pData != null){
                        boolean needOk = handleConfigData.getDataObj(G.ToString(ex.pData), SystemInfoBean.class);
                        if (needOk) {
                            SystemInfoBean bean = (SystemInfoBean) handleConfigData.getObj();
                            DataCenter.Instance().UpdateDeviceInfo(bean.getSerialNo(), bean, msg.arg2);
                            SPUtil.getInstance(this).setSettingParam("device_hardware" + bean.getSerialNo(), bean.getHardWare());
                            SPUtil.getInstance(this).setSettingParam("device_software" + bean.getSerialNo(), bean.getSoftWareVersion());
                        }
                    }

                    // Success syncs time zone and time for the current device and moves to
                    // SetDevPsdActivity; -11301 asks for the device password instead. Any other
                    // code still reports the device as added and returns to MainActivity.
                    if (msg.arg1 >= 0) {
                        syncDevTimeZone(GetId(), GetCurDevId());//更新设备时区
                        syncDevTime(GetId(), GetCurDevId());//同步设备时间
                        openActivity(SetDevPsdActivity.class);
                    } else if(msg.arg1 == -11301) {
                        openActivity(InputDevicePsdActivity.class);
                    } else {
                        Toast.makeText(this, FunSDK.TS("Add_dev_s"), Toast.LENGTH_SHORT).show(); //设备添加成功
                        MyApplication.getInstance().returnToActivity(MainActivity.class
                                .getSimpleName());
                    }
                }
                break;
            default:
                break;
        }
        return 0;
    }
    //本地设备列表中是否已存在该序列号的设备
    private boolean checkIsExistInLocalList(@NonNull String sn){
        boolean isExist=false;
        for (SDBDeviceInfo dev: DataCenter.Instance().GetDevList()) {
            if(dev!=null){
                if(dev.getSN().equals(sn)){
                    isExist=true;
                }
            }
        }
        return isExist;
    }
    @Override
    public void onNetWorkState(NetworkInfo.DetailedState state, int netId, String ssid) {
        switch (state) {
            case CONNECTED:
                if (netId == 1) {
                    String name = ssid.substring( 1, ssid.length() - 1);
                    if(SPUtil.getInstance( getApplicationContext() ).getSettingParam
                            ("Available_Network_SSID","")
                            .equals(name)){
                        //连上路由器
                        LoadingDialog.getInstance(this).dismiss();
                    }
                }
                break;
        }
    }

    @Override
    public void onIsWiFiAvailable(boolean available) {
    }


}
