/*
 * Runs the login screen, which signs the user in by account and password, by a third-party
 * provider through LoginByOtherWay, in local or device-hotspot mode, or by face unlock after a
 * camera permission check. Each login sends an asynchronous FunSDK device-list request tagged with
 * GetId(), and the reply arrives in OnFunSDKResult. A non-negative reply to message 5000 stores
 * credentials, loads the device list into DataCenter, restarts AlarmPushService and opens
 * MainActivity. The login type kept in DataCenter (1 account, 2 local, 3 device hotspot, 5/6/7
 * third-party) and the isLoginByOtherWay flag decide which branch runs and which credentials are
 * saved. init must run checkAppPrivacy before initView, because it can turn off auto-login before
 * initView acts on that flag.
 */
package com.sydevia.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.mobile.base.BasePermissionActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.mobile.utils.SPUtil;
import com.mobile.utils.XUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.ui.controls.BtnColorBK;
import com.ui.controls.ButtonCheck;
import com.ui.controls.UserPassEditText;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.R;
import com.xm.device.idr.define.Define;
import com.xm.linke.face.FaceUnlockActivity;
import com.sydevia.MainActivity;
import com.sydevia.dialog.AppPrivacyDlg;
import com.sydevia.loginotherway.LoginByOtherWay;
import com.sydevia.service.AlarmPushService;
import com.sydevia.utils.CacheConfigUtil;
import com.sydevia.utils.CheckNetWork;
import com.sydevia.utils.DeviceWifiManager;
import com.sydevia.utils.MacroUtils;

import java.util.Locale;
import java.util.Objects;

/**
 * Also receives checkbox toggles through ButtonCheck.OnButtonClickListener and third-party sign-in
 * outcomes through LoginByOtherWay.StateListener.
 */
public class LoginPageActivity extends BasePermissionActivity implements ButtonCheck.OnButtonClickListener,
        LoginByOtherWay.StateListener {

    /**
     * Request code for RegisterAccountActivity; a RESULT_OK reply fills the username and password
     * fields in onActivityResult.
     */
    public static final int RegisterRequestCode = 1001;
    /**
     * Request code for BindOtherAccount, which OnFunSDKResult starts for three error codes and for
     * the anonymous-account case; onActivityResult reacts to the reply's action string.
     */
    public static final int BIND_ACCOUNT_REQUEST_CODE = 1004;
    /**
     * Username and password last typed or loaded; an account login (type 1) that succeeds saves
     * these exact values, so they must match what was sent to the SDK.
     */
    private String mUserName = "";
    private String mPwd = "";
    /**
     * "Users" preferences map each username to its saved password; the keys fill the dropdown and
     * the values fill the password field when a name is picked.
     */
    private SharedPreferences mUserSp;
    private AutoCompleteTextView mActUser;
    private UserPassEditText mEtPassword;
    private LinearLayout mLoginOtherWayContent;
    private ButtonCheck mBcShowPsd;
    private ButtonCheck mBcRememberPsd;
    private ButtonCheck mBcAutoLogin;
    private BtnColorBK mBcbLogin;
    private TextView mTvRegisterPsd;
    private TextView mTvForgetPsd;
    private Button mBtnVisit;
    /**
     * True while a third-party request is pending. The 5000 handler reads it to choose between
     * parsing provider fields from the reply and saving the typed account.
     */
    private boolean isLoginByOtherWay = false;
    private LoginByOtherWay mLoginByOtherWay;
    /**
     * Snapshot of the saved usernames taken once in initData; names saved later appear only after
     * the activity is created again.
     */
    private String[] mUsers;
    /**
     * Saved checked state of the auto-login box; when true, focusing the username field does not
     * open the dropdown.
     */
    private boolean isShowAutoLoginBtn;
    /**
     * Saved flag for automatic login on launch; checkAppPrivacy clears it for this launch when the
     * privacy terms are not yet agreed.
     */
    private boolean isAutoLogin;
    private ImageView mImageFaceDetect;
    private boolean isRememberMe;
    /**
     * Simple class name of the launching activity, or null if the extra is missing; in that case
     * neither branch of initView runs and no fields are pre-filled.
     */
    private String fromActivity = "";
    /**
     * Set when the user skips binding on BindOtherAccount, so later anonymous logins are not sent
     * back to the binding screen.
     */
    private boolean isJumpOverBind = false;
    private boolean isBindAnonymousAccount = false; // check action bind account or login to ignore bind action
    private DeviceWifiManager mDevWifiManager;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        Log.i("compile time:   ", "2020-06-182 07:18:27");
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_login_page);

        fromActivity = getIntent().getStringExtra("fromActivity");
        init();
    }

    /**
     * initData runs first because findAllViewById needs mUsers and isShowAutoLoginBtn, and
     * initView runs last because it needs the views and the possibly cleared isAutoLogin.
     */
    private void init() {
        initData();
        findAllViewById();
        checkAppPrivacy();
        initView();
    }

    private void initData() {
        // Sets up SDK networking with a semicolon-separated server list and a port before any
        // login request is sent.
        FunSDK.SysInitNet("203.0.113.1;203.0.113.2;203.0.113.3", 15010);
        mUserSp = getSharedPreferences("Users", MODE_PRIVATE);
        // An empty preferences file gives an empty array, so the dropdown just has no entries.
        mUsers = mUserSp.getAll().keySet().toArray(new String[0]);
        // Defaults to true when nothing has been saved, so the auto-login box starts checked on
        // first run.
        isShowAutoLoginBtn = SPUtil.getInstance(this).getSettingParam("user_is_checked_auto_login", true);
        isAutoLogin = SPUtil.getInstance(this).getSettingParam("user_is_auto_login", false);
        // Registers this activity for provider callbacks; onSuccess and onFailure are driven by
        // this object.
        mLoginByOtherWay = new LoginByOtherWay(LoginPageActivity.this);
        mLoginByOtherWay.setStateListener(this);
        mDevWifiManager = DeviceWifiManager.getInstance(this);
    }

    private void findAllViewById() {
        final View view = findViewById(R.id.layoutRoot);
        final TextView username = (TextView) findViewById(R.id.username);
        final TextView psd = (TextView) findViewById(R.id.psd);
        // After the first layout pass, widens the narrower of the username and password labels to
        // the wider one's measured width so both fields line up. Example: username 120 px and
        // password 90 px set the password label to 120 px. The listener removes itself first,
        // because setLayoutParams triggers another layout that would fire it again.
        view.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        int usernameWidth = username.getMeasuredWidth();
                        int psdWidth = psd.getMeasuredWidth();
                        if (usernameWidth > psdWidth) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) psd.getLayoutParams();
                            layoutParams.width = usernameWidth;
                            psd.setLayoutParams(layoutParams);
                        } else {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) username.getLayoutParams();
                            layoutParams.width = psdWidth;
                            username.setLayoutParams(layoutParams);
                        }
                        // When either checkbox label is longer than 20 characters, the auto-login
                        // box is placed to the right of the remember-password box instead of in
                        // its layout position.
                        if (mBcRememberPsd.getRightText().length() > 20 || mBcAutoLogin.getRightText().length() > 20) {
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mBcAutoLogin.getLayoutParams();
                            layoutParams.addRule(RelativeLayout.RIGHT_OF, mBcRememberPsd.getId());
                            mBcAutoLogin.setLayoutParams(layoutParams);
                            mBcAutoLogin.getParent().requestLayout();
                        }
                        username.requestLayout();
                        psd.requestLayout();
                    }
                });

        findViewById(R.id.wechat_login).setOnClickListener(this);
        mImageFaceDetect = (ImageView) findViewById(R.id.face_detect);
        mImageFaceDetect.setOnClickListener(this);
        findViewById(R.id.qq_login).setOnClickListener(this);
        findViewById(R.id.weibo_login).setOnClickListener(this);
        findViewById(R.id.facebook_login).setOnClickListener(this);

        mActUser = (AutoCompleteTextView) findViewById(R.id.login_page_username);
        mEtPassword = (UserPassEditText) findViewById(R.id.password);
        mBcShowPsd = (ButtonCheck) findViewById(R.id.psd_show);
        // Toggles masking of the password field; returning true lets the check button accept the
        // change.
        mBcShowPsd.setOnButtonClick((v, isChecked) -> {
            SetShowPsd(R.id.password);
            return true;
        });
        mActUser.setThreshold(1); // Minimum number for triggering output prompt
        mBcRememberPsd = (ButtonCheck) findViewById(R.id.login_page_rem_psd);
        mBcRememberPsd.setOnButtonClick(this);
        mBcAutoLogin = (ButtonCheck) findViewById(R.id.login_page_auto_login);
        mBcAutoLogin.setOnButtonClick(this);

        // Remember-password defaults to checked when no setting is stored.
        boolean bRemPsd = SPUtil.getInstance(this).getSettingParam("user_is_remember_pwd", true);
        if (bRemPsd) {
            mBcRememberPsd.setBtnValue(1);
        } else {
            mBcRememberPsd.setBtnValue(0);
        }
        if (isShowAutoLoginBtn) {
            mBcAutoLogin.setBtnValue(1);
        } else {
            mBcAutoLogin.setBtnValue(0);
        }

        mBcbLogin = (BtnColorBK) findViewById(R.id.login_page_btn_login);
        mBcbLogin.setOnClickListener(this);

        mTvRegisterPsd = (TextView) findViewById(R.id.login_page_tv_register);
        mTvRegisterPsd.setOnClickListener(this);

        mTvForgetPsd = (TextView) findViewById(R.id.login_page_tv_forget);
        mTvForgetPsd.setOnClickListener(this);

        mBtnVisit = (Button) findViewById(R.id.login_page_btn_visit);
        mBtnVisit.setOnClickListener(this);

        AutoCompleteTextView actv = InitAutoCompleteTextView(R.id.login_page_username, R.layout.item_login_dropdown, mUsers);
        // When a saved name is picked, its stored password is filled in only if remember-password
        // is checked. A name with no entry gives an empty string, and with the box unchecked the
        // field is cleared.
        actv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mBcRememberPsd.getBtnValue() == 1) {
                    mEtPassword.setText(mUserSp.getString(mActUser.getText().toString().trim(), ""));
                    mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    mEtPassword.setText("");
                }
            }
        });
        // Opens the suggestion list as soon as the field gains focus, but only when the auto-login
        // box was not saved as checked.
        mActUser.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                AutoCompleteTextView ac = (AutoCompleteTextView) v;
                if (hasFocus && !isShowAutoLoginBtn) {
                    ac.showDropDown();
                }
            }
        });

        // Clears the password whenever the username changes at any position other than 0. Example:
        // typing a second character (start 1) clears it. A change starting at 0, such as a setText
        // that replaces the whole text, keeps the password that the dropdown handler or initView
        // just set.
        mActUser.addTextChangedListener(new TextWatcher() {
            private boolean clear;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                clear = start != 0;
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (clear) {
                    mEtPassword.setText("");
                }
            }
        });
        mLoginOtherWayContent = (LinearLayout) findViewById(R.id.login_other_way_content);
    }

    @SuppressLint("DefaultLocale")
    private boolean isDefaultLocaleCH() {
        boolean isCHLanguage = false;
        String language = Locale.getDefault().getLanguage();
        int isZH = language.compareToIgnoreCase("zh");
        if (0 == isZH) {
            String country = Locale.getDefault().getCountry();
            int isCHCountry = country.compareToIgnoreCase("TW");
            int isHKCountry = country.compareToIgnoreCase("HK");
            if (0 != isCHCountry && 0 != isHKCountry) {
                isCHLanguage = true;
            }
        }
        return isCHLanguage;
    }

    private void initView() {
        mLoginOtherWayContent.setVisibility(View.VISIBLE);

        // The face-unlock icon appears only for that locale and when the FACE_DETECT_SWITCH macro
        // is on.
        if (isDefaultLocaleCH() && MacroUtils.getBoolean(this, "FACE_DETECT_SWITCH"))
            mImageFaceDetect.setVisibility(View.VISIBLE);

        // The Facebook button is hidden unless the build supports it and the Facebook app package
        // is installed.
        if (!MacroUtils.isSupportFacebookLogin(this) || !XUtils.isApplicationAvilible(this, "com.facebook.katana"))
            findViewById(R.id.facebook_login).setVisibility(View.GONE);
        else
            findViewById(R.id.facebook_login).setVisibility(View.VISIBLE);
        // Coming back from MainActivity only pre-fills the saved username, and the password if
        // remember-password is set; it never starts an automatic login.
        if (Objects.equals(MainActivity.class.getSimpleName(), fromActivity)) {
            if (SPUtil.getInstance(this).getSettingParam("user_is_remember_pwd", false)) {
                mPwd = SPUtil.getInstance(this).getSettingParam("user_password", "");
            }
            mEtPassword.setText(mPwd);
            mUserName = SPUtil.getInstance(this).getSettingParam("user_username", "");
            mActUser.setText(mUserName);
        } else if (Objects.equals(WelcomePageActivity.class.getSimpleName(), fromActivity)) {
            if (isDefaultLocaleCH() && MacroUtils.getBoolean(this, "FACE_DETECT_SWITCH")) {
                String key = "";
                // Last login type 1 reads the flag under the account username; any other type
                // reads it under the stored third-party system username. A value of 1 under that
                // key, together with auto-login, requests the camera and returns early, so the
                // fields are not filled and no other automatic login starts.
                if (SPUtil.getInstance(this).getSettingParam("last_login_type", 0) == 1)
                    key = SPUtil.getInstance(getApplication()).getSettingParam("user_username", "");
                else
                    key = SPUtil.getInstance(getApplication()).getSettingParam("user_sys_username_wechat", "");

                if (SPUtil.getInstance(this).getSettingParam(key, 0) == 1 && isAutoLogin) {
                    String tip = FunSDK.TS("No_Permission_CAMERA");
                    checkPermission(tip, Manifest.permission.CAMERA);
                    return;
                }
            }

            // isWantToWXLogin may already have sent a third-party login; the saved account is
            // filled in only when it has not.
            if (!isWantToWXLogin()) {
                if (SPUtil.getInstance(this).getSettingParam("user_is_remember_pwd", false)) {
                    mPwd = SPUtil.getInstance(this).getSettingParam("user_password", "");
                }
                mEtPassword.setText(mPwd);
                mUserName = SPUtil.getInstance(this).getSettingParam("user_username", "");
                mActUser.setText(mUserName);

                // Auto-login is sent only when both fields are non-empty and the last login was an
                // account login (type 1); after other types the fields are only filled.
                if (isAutoLogin) {
                    if (XUtils.isEmpty(mUserName)) {
                        Toast.makeText(this, FunSDK.TS("noempty_username"), Toast.LENGTH_SHORT).show();
                    } else if (XUtils.isEmpty(mPwd)) {
                        Toast.makeText(this, FunSDK.TS("password_error2"), Toast.LENGTH_SHORT).show();
                    } else {
                        if (SPUtil.getInstance(this).getSettingParam("last_login_type", 0) == 1) {
                            cloudXMLogin(mUserName, mPwd);
                        }
                    }
                }
            }
        }
    }

    /**
     * Does nothing when NetWorkUseful reports 0 (no network), so the dialog and the auto-login
     * reset are skipped while offline.
     */
    private void checkAppPrivacy() {
        if (CheckNetWork.NetWorkUseful(this) == 0) return;

        if (!SPUtil.getInstance(this).getSettingParam("is_agree_app_privacy", false)) {
            // Turned off before initView runs, so the first launch before agreement never logs in
            // automatically.
            isAutoLogin = false;
            AppPrivacyDlg dlg = new AppPrivacyDlg();
            dlg.setOnAppPrivacyResultListener(new AppPrivacyDlg.OnAppPrivacyResultListener() {
                @Override
                public void onResult(boolean isAgree) {
                    // Only an agreement is stored; declining leaves the setting false, so the
                    // dialog appears again on the next launch.
                    if (!isFinishing()) {
                        if (isAgree) {
                            SPUtil.getInstance(LoginPageActivity.this).setSettingParam("is_agree_app_privacy", true);
                        }
                    }
                }
            });
            dlg.show(getSupportFragmentManager(), "AppPrivacy");
        }
    }

    /**
     * Repeats the last third-party login (type 5, 6 or 7) by sending the stored provider username
     * and password through SysGetDevList. Both values must be non-empty. It sets isLoginByOtherWay
     * and the login type so the 5000 handler parses and stores the provider fields again. Returns
     * true only when the request was sent.
     */
    private boolean isWantToWXLogin() {
        int loginType = SPUtil.getInstance(this).getSettingParam("last_login_type", 0);
        if (isAutoLogin && (loginType == 5 || loginType == 6 || loginType == 7)) {
            String userNameWeiXin = SPUtil.getInstance(this).getSettingParam("user_username_wechat", "");
            String userPasswordWeiXin = SPUtil.getInstance(this).getSettingParam("user_password_wechat", "");
            if (!StringUtils.isStringNULL(userNameWeiXin) && !StringUtils.isStringNULL(userPasswordWeiXin)) {
                isLoginByOtherWay = true;
                // The remember-password choice is saved on every attempt, before the reply
                // arrives.
                isRememberMe = mBcRememberPsd.getBtnValue() == 1;
                SPUtil.getInstance(this).setSettingParam("user_is_remember_pwd", isRememberMe);
                getLoadingDlg().show();
                getLoadingDlg().setCanceledOnTouchOutside(false);
                FunSDK.SysGetDevList(GetId(), userNameWeiXin, userPasswordWeiXin, 0);
                DataCenter.Instance().setLoginSType(loginType);
                return true;
            }
        }
        return false;
    }

    /**
     * Sends an account login (type 1). The reply comes back as message 5000, where the typed
     * credentials are stored only if it succeeds.
     */
    private void cloudXMLogin(String username, String password) {
        isLoginByOtherWay = false;
        isRememberMe = mBcRememberPsd.getBtnValue() == 1;
        SPUtil.getInstance(this).setSettingParam("user_is_remember_pwd", isRememberMe);
        getLoadingDlg().show();
        getLoadingDlg().setCanceledOnTouchOutside(false);
        FunSDK.SysGetDevList(GetId(), username, password, 0);
        DataCenter.Instance().setLoginSType(1);
    }

    /**
     * Two offline modes: when the current Wi-Fi SSID is recognised as a device hotspot, AP mode
     * (type 3) with the device list cleared; otherwise local mode (type 2) under a fixed local
     * user name. Both stop the push service and request the device list with empty credentials
     * from the CSFile.db database in the media folder.
     */
    private void localLogin() {
        String pathCSFile = XUtils.getMediaPath(LoginPageActivity.this) + "/CSFile.db";
        if (DeviceWifiManager.isXMDeviceWifi(mDevWifiManager.getSSID())) {
            clearAllCookie();
            // 退出推送
            stopService(new Intent(LoginPageActivity.this, AlarmPushService.class));
            DataCenter.Instance().setLoginSType(3);
            DataCenter.Instance().GetDevList().clear();
            FunSDK.SysInitAsAPModle(pathCSFile);
            LoadingDialog.getInstance(this).show();
            FunSDK.SysGetDevList(GetId(), "", "", 0);
            return;
        }
        isLoginByOtherWay = false;
        DataCenter.Instance().setLoginSType(2);
        DataCenter.Instance().setCurrentLoginUser("local_login_user");
        LoadingDialog.getInstance(this).show();
        // 退出推送（本地不推送消息）
        stopService(new Intent(LoginPageActivity.this, AlarmPushService.class));
        FunSDK.SysInitLocal(pathCSFile);
        FunSDK.SysGetDevList(GetId(), "", "", 0);
    }

    /**
     * Handles clicks on the screen's buttons, routed here by view id.
     */
    @Override
    public void OnClicked(int id) {
        switch (id) {
            // Asks for the camera; if it is granted, permissionGranted opens FaceUnlockActivity.
            case R.id.face_detect:
                String tip = FunSDK.TS("No_Permission_CAMERA");
                checkPermission(tip, Manifest.permission.CAMERA);
                break;
            // Logs out of the Facebook session before starting a new sign-in; the outcome comes
            // back through onSuccess or onFailure.
            case R.id.facebook_login:
                showDialog();
                DataCenter.Instance().setLoginSType(7);
                mLoginByOtherWay.logoutByFacebook();
                mLoginByOtherWay.loginByFaceBook();
                break;
            case R.id.wechat_login:
                showDialog();
                DataCenter.Instance().setLoginSType(5);
                mLoginByOtherWay.loginByWeChat();
                break;
            case R.id.login_page_btn_login:
                // The auto-login choice is saved on every press of the login button, even when
                // validation below stops the login.
                SPUtil.getInstance(this).setSettingParam("user_is_checked_auto_login", mBcAutoLogin.getBtnValue() != 0);

                // The username is trimmed but the password is not, so leading or trailing spaces
                // in the password are sent as typed.
                mUserName = mActUser.getText().toString().trim();
                mPwd = mEtPassword.getText().toString();

                // 无网络
                if (CheckNetWork.NetWorkUseful(this) == 0) {
                    Toast.makeText(this, FunSDK.TS("network_disabled"), Toast.LENGTH_SHORT).show();
                    break;
                }
                if (XUtils.isEmpty(mUserName))
                    Toast.makeText(this, FunSDK.TS("noempty_username"), Toast.LENGTH_SHORT).show();
                else if (XUtils.isEmpty(mPwd))
                    Toast.makeText(this, FunSDK.TS("password_error2"), Toast.LENGTH_SHORT).show();
                else {
                    cloudXMLogin(mUserName, mPwd);
                }
                break;
            case R.id.login_page_tv_register:
                Intent intent = new Intent(this, RegisterAccountActivity.class);
                startActivityForResult(intent, RegisterRequestCode);
                break;
            case R.id.login_page_tv_forget:
                startActivity(new Intent(this, ForgetPwdActivity.class));
                break;
            case R.id.login_page_btn_visit:
                localLogin();
                break;
            default:
                break;
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        getLoadingDlg().dismiss();

        if (msg.arg1 == -213630) {
            Toast.makeText(this, FunSDK.TS("EE_CLOUD_AUTHENTICATION_FAILURE"), Toast.LENGTH_LONG).show();
            return 0;
        }

        // Three specific negative codes open BindOtherAccount with login type 5, 6 or 7; all
        // others are shown by ErrorManager.
        if (msg.arg1 < 0) {
            if (msg.arg1 == -604034) { //arg1 = -604034,Jump to the binding account page
                Intent intent = new Intent(this, BindOtherAccount.class);
                intent.putExtra("Login_type", 5);
                startActivityForResult(intent, BIND_ACCOUNT_REQUEST_CODE);
            } else if (msg.arg1 == -604044) { //arg1 = -604044,Jump to the binding account page
                Intent intent = new Intent(this, BindOtherAccount.class);
                intent.putExtra("Login_type", 6);
                startActivityForResult(intent, BIND_ACCOUNT_REQUEST_CODE);
            } else if (msg.arg1 == -604042) { //arg1 = -604042,Jump to the binding account page
                Intent intent = new Intent(this, BindOtherAccount.class);
                intent.putExtra("Login_type", 7);
                startActivityForResult(intent, BIND_ACCOUNT_REQUEST_CODE);
            } else {
                ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false);
            }
            return 0;
        }
        switch (msg.what) {
            case 5000: // device list result of a login
                if (msg.arg1 >= 0) {
                    // Account and third-party logins share this path; local and hotspot logins (2
                    // and 3) take the branch below.
                    if (DataCenter.Instance().getLoginSType(this) == 1 || DataCenter.Instance().getLoginSType(this) == 5 || DataCenter.Instance().getLoginSType(this) == 6 || DataCenter.Instance().getLoginSType(this) == 7) {
                        if (isLoginByOtherWay) {
                            // Third-party replies must carry the provider fields in
                            // msgContent.str; without them the login stops here with the loading
                            // dialog already hidden.
                            if (msgContent.str == null) {
                                Toast.makeText(getApplicationContext(), FunSDK.TS("Data_exception"), Toast.LENGTH_SHORT).show();
                                return 0;
                            }
                            //Clear the saved account password
                            SPUtil.getInstance(this).setSettingParam("user_username", "");
                            SPUtil.getInstance(this).setSettingParam("user_password", "");

                            String userNameSources = "";
                            String userWx = "";
                            String pwdWx = "";
                            String nickName = "";
                            // Splits the reply on ';' and picks each field by a case-sensitive
                            // substring test, checked in the order name, uaes, paes, sysUserName,
                            // keeping the text after the first '='. Example:
                            // "name=Tom;uaes=a1;paes=b2;sysUserName=wx_c" gives nickName Tom,
                            // userWx a1, pwdWx b2, userNameSources wx_c. A segment with no '=' is
                            // kept whole, because indexOf gives -1 and the substring starts at 0.
                            String[] temps = msgContent.str.split("\\;");
                            for (int i = 0; i < temps.length; i++) {
                                String temp = temps[i];
                                if (temp != null) {
                                    if (temp.contains("name")) {
                                        nickName = temp.substring(temp.indexOf("=") + 1, temp.length());
                                        continue;
                                    }
                                    if (temp.contains("uaes")) {
                                        userWx = temp.substring(temp.indexOf("=") + 1, temp.length());
                                        continue;
                                    }
                                    if (temp.contains("paes")) {
                                        pwdWx = temp.substring(temp.indexOf("=") + 1, temp.length());
                                        continue;
                                    }
                                    if (temp.contains("sysUserName")) {
                                        userNameSources = temp.substring(temp.indexOf("=") + 1, temp.length());
                                        continue;
                                    }
                                }
                            }
                            //If the user logs in with an anonymous account
                            // and this check option is false, jump to the login account interface to bind the account
                            if (isCheckAnonymousAccount(userNameSources) && !isJumpOverBind) {
                                isBindAnonymousAccount = true;
                                Intent intent = new Intent(this, BindOtherAccount.class);
                                intent.putExtra("Login_type", DataCenter.Instance().getLoginSType(this));
                                startActivityForResult(intent, BIND_ACCOUNT_REQUEST_CODE);
                                return 0;
                            }

                            Define.isFirstLogin(this, userWx);
                            Define.putName(this, userWx, "");

                            // These provider values are what isWantToWXLogin sends on the next
                            // automatic launch.
                            SPUtil.getInstance(this).setSettingParam("user_username_wechat", userWx);
                            SPUtil.getInstance(this).setSettingParam("user_password_wechat", pwdWx);//Stored for automatic login under WeChat
                            SPUtil.getInstance(this).setSettingParam("nick_name", nickName);

                            // WeChat login
                            if (!userNameSources.equals(userWx) || userNameSources.length() <= 128) {
                                SPUtil.getInstance(this).setSettingParam("user_sys_username_wechat", userNameSources);
                            }

                            DataCenter.Instance().setCurrentLoginUser(userWx);
                            DataCenter.Instance().setCurrentUserPassword(pwdWx);

                        } else {
                            // Stores the typed account as the last user and writes it into the
                            // Users map; commit writes synchronously, and an existing entry for
                            // the same name is overwritten.
                            Define.isFirstLogin(this, mUserName);
                            Define.putName(this, mUserName, "");

                            SPUtil.getInstance(this).setSettingParam("user_username", mUserName);
                            SPUtil.getInstance(this).setSettingParam("user_password", mPwd);
                            mUserSp.edit().putString(mUserName, mPwd).commit();
                            DataCenter.Instance().setCurrentLoginUser(mUserName);
                            DataCenter.Instance().setCurrentUserPassword(mPwd);
                            /**
                             * Video login, skipped for neutral builds
                             */
                            if (!com.sydevia.utils.Define.IS_NEUTRAL) {
                                FunSDK.XMVideoLogin(GetId(), mUserName, mPwd, 0);
                            }
                        }

                        // Loads the device list carried by the reply into DataCenter before
                        // MainActivity reads it.
                        DataCenter.Instance().UpdateData(msgContent.pData);

                        // Stops and then starts the push service, so an instance already running
                        // is restarted after this login.
                        Intent service = new Intent(LoginPageActivity.this, AlarmPushService.class);
                        stopService(service);
                        startService(service);

                        CacheConfigUtil.addTempDev(getApplicationContext());

                        // Auto-login and the login type are saved only after a successful login;
                        // initView and isWantToWXLogin read them on the next launch.
                        SPUtil.getInstance(this).setSettingParam(
                                "user_is_auto_login", mBcAutoLogin.getBtnValue() == 1 ? true : false);

                        SPUtil.getInstance(this).setSettingParam(
                                "last_login_type", DataCenter.Instance().getLoginSType(this));//Remember the last login type

                        // finish removes the login screen, so Back from MainActivity does not
                        // return here.
                        startActivity(new Intent(LoginPageActivity.this, MainActivity.class));
                        finish();
                    } else if (DataCenter.Instance().getLoginSType(this) == 2 || DataCenter.Instance().getLoginSType(this) == 3) { // 本地登录
                        Toast.makeText(this,
                                FunSDK.TS("Local_Login_Alarm_Msg_Tip"),
                                Toast.LENGTH_LONG).show();
                        clearAllCookie();
                        DataCenter.Instance().UpdateData(msgContent.pData);
                        startActivity(new Intent(LoginPageActivity.this, MainActivity.class));
                        finish();
                    }
                }
                break;
            // After a successful bind, the third-party sign-in is run again for WeChat (type 5) or
            // Facebook (type 7); other types only show the loading dialog.
            case 8504: // account binding result
                if (msg.arg1 < 0) {
                    ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false);
                    return 0;
                } else {
                    showDialog();
                    if (DataCenter.Instance().getLoginSType(this) == 5)
                        mLoginByOtherWay.loginByWeChat();
                    else if (DataCenter.Instance().getLoginSType(this) == 7)
                        mLoginByOtherWay.loginByFaceBook();
                }
                break;
            default:
                break;
        }
        return 0;
    }

    @Override
    protected void onResume() {
        FunSDK.MyInitNetSDK();
        super.onResume();
    }

    @Override
    public boolean onButtonClick(ButtonCheck btnCheck, boolean bValue) {
        switch (btnCheck.getId()) {
            case R.id.login_page_rem_psd:
                if (mBcAutoLogin.getBtnValue() == 1) {
                    Toast.makeText(getApplicationContext(), FunSDK.TS("Cancel_Auto_Login"), Toast.LENGTH_SHORT).show();
                    return false;
                }
                return true;
            case R.id.login_page_auto_login:
                boolean auto_login = mBcAutoLogin.getBtnValue() != 0;
                SPUtil.getInstance(this).setSettingParam("user_is_checked_auto_login", auto_login);
                if (auto_login) {
                    mBcRememberPsd.setBtnValue(1);
                }
                return true;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RegisterRequestCode:
                    String username = data.getStringExtra("username");
                    String password = data.getStringExtra("password");
                    mActUser.setText(username);
                    mEtPassword.setText(password);
                    break;
                case BIND_ACCOUNT_REQUEST_CODE:
                    if (data != null) {
                        if ("JumpOverBindAccount".equals(data.getAction())) {
                            isJumpOverBind = true;
                            if (isBindAnonymousAccount) {
                                if (DataCenter.Instance().getLoginSType(this) == 5)
                                    mLoginByOtherWay.loginByWeChat();
                                else if (DataCenter.Instance().getLoginSType(this) == 7)
                                    mLoginByOtherWay.loginByFaceBook();
                            } else {
                                showDialog();
                                FunSDK.SysBindingAccount(GetId(), "", "", 0);
                            }
                        } else if ("BindAccountSuccessfully".equals(data.getAction())) {
                            Toast.makeText(LoginPageActivity.this, FunSDK.TS("bind_account_success"), Toast.LENGTH_SHORT).show();
                            showDialog();
                            if (DataCenter.Instance().getLoginSType(this) == 5)
                                mLoginByOtherWay.loginByWeChat();
                            else if (DataCenter.Instance().getLoginSType(this) == 7)
                                mLoginByOtherWay.loginByFaceBook();
                        }
                    }
                    break;
                default:
                    break;
            }
        } else if (resultCode == RESULT_CANCELED) {
            if (requestCode == BIND_ACCOUNT_REQUEST_CODE)
                Toast.makeText(LoginPageActivity.this, FunSDK.TS("cancel_bind_account"), Toast.LENGTH_SHORT).show();
        }
        // Every result, whatever its request code, is also passed to LoginByOtherWay so it can
        // finish a provider sign-in that is in progress.
        mLoginByOtherWay.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSuccess(int action, String openId, String maskName) {
        switch (action) {
            case 1: // WeChat
                FunSDK.SysGetDevListEx(GetId(), openId, "wx", 4, 0);
                mActUser.setText("");
                mEtPassword.setText("");
                isLoginByOtherWay = true;
                showDialog();
                break;
            case 3: // Google

                // The Google branch is posted to the UI thread because it changes views.
                LoginPageActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActUser.setText("");
                        mEtPassword.setText("");
                        isLoginByOtherWay = true;
                        FunSDK.SysGetDevListEx(LoginPageActivity.this.GetId(), openId, "gg_" + maskName, 4, 100);
                        showDialog();
                        Log.e("login_dbg", "google_login: openId" + openId);
                    }
                });

                break;
            case 4: // Facebook
                mActUser.setText("");
                mEtPassword.setText("");
                isLoginByOtherWay = true;
                FunSDK.SysGetDevListEx(GetId(), openId, "fb_" + maskName, 4, 100);
                showDialog();
                Log.e("login_dbg", "FACEBOOK_login: openId" + openId);
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailure() {
        getLoadingDlg().dismiss();
    }

    @Override
    public void onDestroy() {
        if (mLoginByOtherWay != null) {
            mLoginByOtherWay.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Shows the shared loading dialog and stops a touch outside it from closing it while a request
     * is pending.
     */
    public void showDialog() {
        getLoadingDlg().show();
        getLoadingDlg().setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (LoadingDialog.IsSameDialog(this)) {
            getLoadingDlg().dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        if (!isFinishing())
            super.onBackPressed();
        MyApplication.getInstance().exit();
    }

    private boolean isCheckAnonymousAccount(String accountSys) {
        // check is Android or IOS
        if (!(accountSys.contains("wx_Android_") && accountSys.length() == 37) && accountSys.contains("wx_IOS_")) {
            accountSys.length();
        }
        return false;
    }

    @Override
    protected void permissionGranted(Permission permission) {
        startActivity(new Intent(LoginPageActivity.this, FaceUnlockActivity.class));
    }

    @Override
    protected void permissionForbidden(Permission permission) {

    }

    @Override
    protected void permissionResult(boolean isSuccess, Permission permission) {

    }
}
