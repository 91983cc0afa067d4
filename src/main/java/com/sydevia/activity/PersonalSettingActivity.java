/*
 * A personal settings screen. It reads stored preferences through SPUtil into ListSelectItem
 * switches and writes each switch's value back when its right image is tapped. It can also clear
 * cached device-list files on a background thread and cancel the account through FunSDK. initView
 * must run before initData, because initData fills the views that initView looks up and wires. The
 * FunSDK user id registered in initData receives the cancellation result in OnFunSDKResult and is
 * unregistered in onDestroy. Turning face detection on goes through the camera permission
 * callbacks, then CameraActivity, then onActivityResult.
 */
package com.sydevia.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.decoder.DecoderManaer;
import com.mobile.base.BasePermissionActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.mobile.utils.SPUtil;
import com.mobile.utils.XUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.ui.base.APP;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.R;
import com.xm.linke.face.CameraActivity;
import com.sydevia.data.MessageEvent;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.utils.CacheConfigUtil;
import com.sydevia.utils.CacheUtil;
import com.sydevia.utils.FileUtils;
import com.sydevia.utils.MacroUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class PersonalSettingActivity extends BasePermissionActivity {

    private ListSelectItem mLsiNewPwd; //修改密码
    private ListSelectItem mLsiClearBuffer; //清除缓存
    private ListSelectItem mLsiOpenDecode; //开启硬解
    private ListSelectItem mGSensorSwitch; //重力感应
    private ListSelectItem mFaceDetectSwitch; //人脸检测开关

    private ListSelectItem mAutoPopUpAppSwitch; //是否自动弹出应用

    /**
     * Also serves as the preference key under which the face-detection state (0 or 1) is stored,
     * so each account keeps its own setting.
     */
    private String mUserName; //账号
    /**
     * Handle from FunSDK.RegUser. It is passed to the cancellation request, and it routes results
     * to OnFunSDKResult until UnRegUser in onDestroy.
     */
    private int mUserId; //用户ID

    private ListSelectItem mFaceCheckSwitch; //人脸识别开关

    private Button mCancelAccountBtn; //注销账号
    private int mLoginType;

    private XTitleBar mTitle;
    /**
     * Subscription of the clear-cache job. It is disposed as soon as its single value arrives, or
     * in onDestroy if the screen closes first.
     */
    private Disposable mDisposable;
    private int isSupportHardDecoding;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        // The layout must be set before init, since initView resolves every view with
        // findViewById.
        setContentView(R.layout.activity_personal_setting);
        init();
    }

    public void init() {
        // Views first, data second: initData calls setters on fields that only initView assigns.
        initView();
        initData();
    }

    /**
     * 初始化数据
     */
    public void initData() {
        // The login type selects which stored username key to read. For any type other than 1, 5,
        // 6 or 7, mUserName stays unset.
        mLoginType = DataCenter.Instance().getLoginSType(this);
        //获取账号
        if(mLoginType == 1){
            mUserName = (String) SPUtil.getInstance(this).getSettingParam("user_username","");
        }else if(mLoginType == 5 || mLoginType == 6 || mLoginType == 7){
            mUserName = (String) SPUtil.getInstance(this).getSettingParam("user_sys_username_wechat","");
        }

        // Registers this screen with FunSDK so that asynchronous results, such as account
        // cancellation, are delivered to OnFunSDKResult.
        mUserId = FunSDK.RegUser(this);

        //显示缓存
        mLsiClearBuffer.setRightText(getTotalCacheSize());

        //硬解开关
        isSupportHardDecoding = (int) SPUtil.getInstance(this).getSettingParam("device_decoding_type",0);
        // The stored 0/1 value sets the switch image. The right-click listener later reads the
        // same value back through getRightValue.
        mLsiOpenDecode.setRightImage(isSupportHardDecoding);

        //重力感应开关
        mGSensorSwitch.setRightImage((int) SPUtil.getInstance(this).getSettingParam("gsensor_switch",0));
        //自动弹出应用开关
        mAutoPopUpAppSwitch.setRightImage((int) SPUtil.getInstance(this).getSettingParam("is_auto_pop_app",0));

        //人脸检测开关
        mFaceDetectSwitch.setRightImage((int) SPUtil.getInstance(this).getSettingParam(mUserName,0));

        //注销账号按钮显示与隐藏
        int type = DataCenter.Instance().getLoginSType(this);
        // The cancel-account button is shown for the same login types that load a username above.
        if(type == 1 || type == 5 || type == 6 || type == 7){
            mCancelAccountBtn.setVisibility(View.VISIBLE);
        }else {
            mCancelAccountBtn.setVisibility(View.GONE);
        }

        //人脸识别开关
        mFaceCheckSwitch.setRightImage((int) SPUtil.getInstance(this).getSettingParam("Dev_Face_Check",0));
    }

    /**
     * 初始化view
     */
    public void initView() {
        mTitle = (XTitleBar) findViewById(R.id.personal_setting_title);
        mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {

            @Override
            public void onLeftclick() {
                finish();
            }

        });
        mLsiNewPwd = (ListSelectItem) findViewById(R.id.personal_modify_psd);
        if(DataCenter.Instance().getLoginSType(this) == 1){ //账号登录
            SetViewVisibility(R.id.personal_modify_psd, View.VISIBLE);
        }else {
            SetViewVisibility(R.id.personal_modify_psd, View.GONE);
        }
        mLsiNewPwd.setOnClickListener(this);

        mLsiOpenDecode = (ListSelectItem) findViewById(R.id.personal_open_hard_decoding);
        mLsiClearBuffer = (ListSelectItem) findViewById(R.id.personal_clear_cache);
        mLsiClearBuffer.setOnClickListener(this);
        mLsiOpenDecode.setOnRightClick(new ListSelectItem.OnRightImageClickListener() {
            @Override
            public void onClick(ListSelectItem item, View view) {
                // Reads the switch's value after the tap. A value of 1 enables hardware decoding
                // in DecoderManaer and 0 disables it, and the value is saved so initData restores
                // it next time.
                DecoderManaer.SetEnableHDec(1 == mLsiOpenDecode.getRightValue());
                SPUtil.getInstance(PersonalSettingActivity.this).setSettingParam("device_decoding_type", mLsiOpenDecode.getRightValue());
            }
        });

        //重力感应功能开关
        mGSensorSwitch = (ListSelectItem) findViewById(R.id.personal_gsensor_switch);
        mGSensorSwitch.setOnRightClick(new ListSelectItem.OnRightImageClickListener() {
            @Override
            public void onClick(ListSelectItem item, View view) {
                SPUtil.getInstance(getApplication())
                        .setSettingParam("gsensor_switch", mGSensorSwitch.getRightValue());
            }
        });

        //是否自动弹出应用设置
        mAutoPopUpAppSwitch = (ListSelectItem) findViewById(R.id.auto_pop_app_switch);
        mAutoPopUpAppSwitch.setOnRightClick(new ListSelectItem.OnRightImageClickListener() {
            @Override
            public void onClick(ListSelectItem item, View view) {
                SPUtil.getInstance(getApplication())
                        .setSettingParam("is_auto_pop_app", mAutoPopUpAppSwitch.getRightValue());
            }
        });

        //人脸检测开关
        mFaceDetectSwitch = (ListSelectItem) findViewById(R.id.switch_face_detect);
        int loginSType = DataCenter.Instance().getLoginSType(this);
        // The face-detection row appears only when all three conditions hold: login type is 5 or
        // 1, the locale passes isDefaultLocaleCH, and the FACE_DETECT_SWITCH macro is true.
        if ((loginSType == 5 || loginSType == 1) && isDefaultLocaleCH() && (MacroUtils.getBoolean(this, "FACE_DETECT_SWITCH"))) {
            mFaceDetectSwitch.setVisibility(View.VISIBLE);
        } else {
            mFaceDetectSwitch.setVisibility(View.GONE);
        }
        mFaceDetectSwitch.setOnRightClick(new ListSelectItem.OnRightImageClickListener() {
            @Override
            public void onClick(ListSelectItem item, View view) {
                // The toggle follows the stored state, not the switch image. With a stored 0,
                // camera permission is requested, and 1 is saved only after CameraActivity returns
                // RESULT_OK. With a stored 1, the state is reset to 0 at once.
                int lastState = (int) SPUtil.getInstance(PersonalSettingActivity.this).getSettingParam(mUserName, 0);
                if (lastState == 0) {
                    checkPermission(FunSDK.TS("No_Permission_CAMERA"), Manifest.permission.CAMERA);
                } else {
                    SPUtil.getInstance(PersonalSettingActivity.this)
                            .setSettingParam(mUserName, 0);
                }
            }
        });

        //注销账号
        mCancelAccountBtn = (Button) findViewById(R.id.cancel_account_btn);
        mCancelAccountBtn.setOnClickListener(this);

        //人脸识别
        mFaceCheckSwitch = (ListSelectItem) findViewById(R.id.switch_face_check);
        mFaceCheckSwitch.setOnRightClick(new ListSelectItem.OnRightImageClickListener() {
            @Override
            public void onClick(ListSelectItem item, View view) {
                SPUtil.getInstance(PersonalSettingActivity.this)
                        .setSettingParam("Dev_Face_Check", mFaceCheckSwitch.getRightValue());
            }
        });
    }


    /**
     * 判断语言环境是否是中文
     */
    private boolean isDefaultLocaleCH() {
        // Worked cases: zh-CN returns true, zh-TW and zh-HK return false, en-US returns false.
        // Chinese with an empty country also returns true.
        if (Locale.getDefault().getLanguage().compareToIgnoreCase("zh") == 0) {
            String country = Locale.getDefault().getCountry();
            if (country.compareToIgnoreCase("TW") == 0 || country.compareToIgnoreCase("HK") == 0) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 人脸识别activity回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked, since the only activity started for a result here uses
        // request code 0. Any other result code changes nothing.
        switch (resultCode) {
            case Activity.RESULT_CANCELED:
                // Only the image is reset here. The stored state is still 0, because 1 is written
                // only on RESULT_OK.
                mFaceDetectSwitch.setRightImage(0);
                Toast.makeText(this, FunSDK.TS("collect_face_information_fail"), Toast.LENGTH_SHORT).show();
                break;
            case Activity.RESULT_OK:
                SPUtil.getInstance(this).setSettingParam(mUserName, 1);
                Toast.makeText(this, FunSDK.TS("collect_face_information_success"), Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void OnClicked(int id) {
        // Ids come from the click listeners set in initView on the password item, the clear-cache
        // item and the cancel-account button.
        switch (id) {
            case R.id.personal_modify_psd:
                startActivity(new Intent(this, ModifyUserPwdActivity.class));
                break;
            case R.id.personal_clear_cache: {
                // The loading dialog stays up until the consumer below dismisses it, once the
                // background work has finished.
                LoadingDialog.getInstance(this).show();
                // The file deletion and size calculation run on a new thread. Their result is
                // delivered on the main thread, so the consumer can update views.
                mDisposable = Observable.create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(@NonNull ObservableEmitter<String> emitter) throws Exception {

                        //清除文件内存
                        MyApplication.clearCache();

                        //清除设备列表缓存
                        FileUtils.deleteFiles(
                                new File(CacheUtil.getCacheDir(PersonalSettingActivity.this),
                                CacheConfigUtil.getTempDeviceListCacheName(PersonalSettingActivity.this)));
                        // Deletes the same two cache files that getTotalCacheSize measures, so the
                        // recomputed size drops accordingly.
                        FileUtils.deleteFiles(new File(CacheUtil.getCacheDir(
                                PersonalSettingActivity.this),
                                CacheConfigUtil.getSortCacheFileName(PersonalSettingActivity.this)));

                        //清除设备信息
                        SPUtil.getInstance(PersonalSettingActivity.this).clearGeneralCache("_LedAbility", "_WhiteLight", "_support_double_light", "support_music_light", "is_fish_sw_360", "is_fish_sw_180", "is_low_lux", "SupportDoubleLightBoxCamera");

                        FunSDK.SetFunIntAttr(13, 0);

                        //返回文件大小
                        emitter.onNext(getTotalCacheSize());
                    }
                })
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String s) throws Exception {
                                // The subscription is disposed on the first value, because only
                                // one value is ever emitted. Clearing the field stops onDestroy
                                // from disposing it again.
                                if (mDisposable != null) {
                                    mDisposable.dispose();
                                    mDisposable = null;
                                }
                                mLsiClearBuffer.setRightText(s);
                                Toast.makeText(PersonalSettingActivity.this, FunSDK.TS("clear_tip"), Toast.LENGTH_SHORT).show();
                                LoadingDialog.getInstance(PersonalSettingActivity.this).dismiss();
                            }
                        });
                break;
            }
            case R.id.cancel_account_btn:
                // The cancellation request is sent only after the user confirms the prompt. Its
                // outcome arrives asynchronously as message 5075 in OnFunSDKResult, which
                // dismisses the wait indicator.
                XMPromptDlg.onShow(this, FunSDK.TS("If_Cancel_Account_Than_Delete_All_Devices"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        APP.ShowWait();
                        FunSDK.SysCancellationAccount(mUserId,"",0);
                    }
                });
                break;
        }
    }

    /**
     * FunSDK回调事件
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent param) {

        switch (msg.what){
            // Only this message is handled. Any other message is ignored, and the method returns 0
            // in all cases.
            case 5075://注销用户
                APP.DismissWait();
                // A non-negative arg1 means success. Stored credentials are cleared and
                // MessageEvent(3) is posted only when the user confirms the success dialog.
                if(msg.arg1 >= 0){
                    XMPromptDlg.onShow(this, FunSDK.TS("Cancel_Account_Success"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //清空账号密码
                            SPUtil.getInstance(PersonalSettingActivity.this).setSettingParam("user_username", "");
                            SPUtil.getInstance(PersonalSettingActivity.this).setSettingParam("user_password", "");
                            SPUtil.getInstance(PersonalSettingActivity.this).setSettingParam("user_username_wechat", null);
                            SPUtil.getInstance(PersonalSettingActivity.this).setSettingParam("user_password_wechat", null);
                            EventBus.getDefault().post(new MessageEvent(3));
                        }
                    });
                }else if(msg.arg1 == -604302){
                    // For this error code, the returned string is inspected. If it is a mobile
                    // number or an email, it goes to CancellationAccountActivity as code_info.
                    // Otherwise a failure toast is shown.
                    String str = param.str;
                    if(XUtils.isMobileNO(str) || XUtils.isEmail(str)){
                        Intent intent = new Intent(this,CancellationAccountActivity.class);
                        intent.putExtra("code_info",str);
                        startActivity(intent);
                    }else {
                        Toast.makeText(this, FunSDK.TS("Cancel_Account_Failed"), Toast.LENGTH_SHORT).show();
                    }
                }else {
                    // Every other negative result is handed to ErrorManager with the message code,
                    // error code and returned string.
                    ErrorManager.Instance().ShowError(msg.what,msg.arg1,param.str,false);
                }
                break;
        }
        return 0;
    }

    /**
     * 获取缓存大小
     */
    private String getTotalCacheSize() {
        long bufferSize = 0;
        // With no logged-in user (an empty string), the device-list cache files are skipped and
        // only MyApplication's cache size is counted.
        if (!DataCenter.Instance().getCurrentLoginUser().equals("")) {
            bufferSize = FileUtils
                    .getFileOrFilesSize(
                            new File(
                                    CacheUtil.getCacheDir(PersonalSettingActivity.this),
                                    CacheConfigUtil
                                            .getTempDeviceListCacheName(PersonalSettingActivity.this)));
            bufferSize += FileUtils
                    .getFileOrFilesSize(
                            new File(
                                    CacheUtil.getCacheDir(PersonalSettingActivity.this),
                                    CacheConfigUtil
                                            .getSortCacheFileName(PersonalSettingActivity.this)));
        }

        // The byte total is the two cache files plus the application cache, formatted into the
        // display string shown on the clear-cache item.
        return FileUtils.FormetFileSize(
                bufferSize + MyApplication.getCacheSize(), 0);
    }

    @Override
    public void onDestroy() {
        // Disposing the pending clear job stops its consumer from touching views or the dialog
        // after the activity is gone.
        if (mDisposable != null) {
            mDisposable.dispose();
            mDisposable = null;
        }
        // Unregistered before super.onDestroy, so FunSDK no longer delivers results to this
        // screen.
        FunSDK.UnRegUser(mUserId);
        super.onDestroy();
    }

    /**
     * Left empty: outcomes are handled in permissionForbidden and permissionGranted.
     */
    @Override
    protected void permissionResult(boolean hasPermission, Permission permission) {
    }

    @Override
    protected void permissionForbidden(Permission permission) {
        // A refused camera permission resets the face-detection image to off. The stored state
        // stays 0, because nothing was written.
        mFaceDetectSwitch.setRightImage(0);
    }

    @Override
    protected void permissionGranted(Permission permission) {
        // Request code 0 matches the single case handled in onActivityResult, where RESULT_OK
        // stores 1 under mUserName.
        startActivityForResult(new Intent(this, CameraActivity.class), 0);
    }
}
