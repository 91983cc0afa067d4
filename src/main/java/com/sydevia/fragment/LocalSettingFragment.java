/*
 * Runs the personal center screen: it shows the current user name and avatar, opens other screens,
 * handles logout and exit, and lets some third-party logins rename their account. onCreate
 * registers with FunSDK, and the returned mUserId routes every SDK reply to OnFunSDKResult, which
 * branches on msg.what. onResume shows a name or requests user info depending on the login type.
 * The info reply decides whether the phone-binding item is visible and sets mBind, which stops
 * further info requests. The rename dialog asks the SDK to check each valid name as it is typed,
 * then submits the rename. A successful rename stores the new name and calls onResume again;
 * onDestroy unregisters.
 */
package com.sydevia.fragment;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.mobile.base.BaseFragment;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.mobile.utils.SPUtil;
import com.mobile.utils.XUtils;
import com.ui.base.APP;
import com.ui.controls.ListSelectItem;
import com.ui.controls.dialog.LoadingDialog;
import com.utils.VerificationUtils;
import com.xm.csee.R;
import com.sydevia.activity.AboutAppActivity;
import com.sydevia.activity.BindngPhoneActivity;
import com.sydevia.activity.FeedbackActivity;
import com.sydevia.activity.HelpWebActivity;
import com.sydevia.activity.PersonalSettingActivity;
import com.sydevia.activity.WebMallActivity;
import com.sydevia.data.MessageEvent;
import com.sydevia.dialog.EditTextDialog;
import com.sydevia.service.AlarmPushService;
import com.sydevia.utils.CheckNetWork;
import com.sydevia.widget.MarqueeView;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalSettingFragment extends BaseFragment implements View.OnClickListener, IFunSDKResult {
    /**
     * Saved in onAttach and used as the context for intents, toasts, dialogs and SPUtil.
     */
    private Activity mActivity;

    private ImageView mIvUser;
    private MarqueeView mTvName;
    private ListSelectItem mListFeedback;
    private ListSelectItem mLsiPersonalPhone;
    private ListSelectItem mLsiPersonalXM;
    private ListSelectItem mLsiPersonalAbout;
    private ListSelectItem mLsiPersonalSet;
    private ListSelectItem mLsiPresonalHelp;

    private TextView mTvExitLogin, mTvExitApp;
    /**
     * Becomes true when a user-info reply contains a valid phone number or email; while it is
     * true, onResume skips the info request.
     */
    private Boolean mBind = false;

    /**
     * Passed to every FunSDK call so that replies reach OnFunSDKResult; it is released in
     * onDestroy.
     */
    private int mUserId;

    /**
     * Built on the first tap of the name or avatar and reused after that.
     */
    private EditTextDialog dialog;

    @Override
    public void onAttach(Activity activity) {
        mActivity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before any view exists, so the request in onResume has a valid
        // handle.
        mUserId = FunSDK.RegUser(this);
    }

    @Override
    public View MyOnCreate(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_personal_center, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mIvUser = (ImageView) view.findViewById(R.id.userhead);
        mIvUser.setOnClickListener(this);

        mTvName = (MarqueeView) view.findViewById(R.id.local_user);
        mTvName.setOnClickListener(this);

        mLsiPersonalXM = (ListSelectItem) view.findViewById(R.id.local_xm_mall);
        mLsiPersonalPhone = (ListSelectItem) view.findViewById(R.id.binding_mobile);
        mLsiPersonalSet = (ListSelectItem) view.findViewById(R.id.personal_set);
        mListFeedback = (ListSelectItem) view.findViewById(R.id.personal_feedback);
        mLsiPersonalAbout = (ListSelectItem) view.findViewById(R.id.personal_about);
        mLsiPresonalHelp = (ListSelectItem) view.findViewById(R.id.personal_help);

        mTvExitLogin = (TextView) view.findViewById(R.id.logout_account);
        mTvExitApp = (TextView) view.findViewById(R.id.exit_app);

        // Both items start hidden. The phone item can reappear after a user-info reply; nothing in
        // this class shows the mall item again.
        mLsiPersonalXM.setVisibility(View.GONE);
        mLsiPersonalPhone.setVisibility(View.GONE);
        mLsiPersonalXM.setOnClickListener(this);
        mLsiPersonalPhone.setOnClickListener(this);
        mLsiPersonalSet.setOnClickListener(this);
        mListFeedback.setOnClickListener(this);
        mLsiPersonalAbout.setOnClickListener(this);
        mLsiPresonalHelp.setOnClickListener(this);
        mTvExitLogin.setOnClickListener(this);
        mTvExitApp.setOnClickListener(this);

        mTvExitLogin.setVisibility(View.VISIBLE);

        updateUserHead();
    }

    /**
     * Login types 5, 6 and 7 each get their own avatar image, and every other type gets the
     * generic one.
     */
    private void updateUserHead() {
        switch (DataCenter.Instance().getLoginSType(getContext())) {
            case 5:
                mIvUser.setImageResource(R.drawable.userhead_logo_wechat);
                break;
            case 6:
                mIvUser.setImageResource(R.drawable.userhead_logo_google);
                break;
            case 7:
                mIvUser.setImageResource(R.drawable.userhead_logo_facebook);
                break;
            default:
                mIvUser.setImageResource(R.drawable.userhead_logo_big);
                break;
        }
    }

    /**
     * Holds the last name sent for a registration check, so a reply for older text can be
     * recognised and dropped.
     */
    private String checkUserName = "";
    /**
     * Holds the name submitted for renaming; it is applied locally only when the rename reply
     * arrives.
     */
    private String newName = "";
    /**
     * Added to the sequence number of registration-check requests; e.g. the text "abcdef" is sent
     * with 6 + 69905 = 69911. OnFunSDKResult uses this threshold to tell check replies from other
     * replies.
     */
    private final int InitValue = 69905;

    @Override
    public void onResume() {
        super.onResume();
        // Type 1 shows the stored user at once and, if not yet bound, requests info with the
        // stored password. Types 5–7 use credentials saved in SPUtil, and their name appears only
        // when the reply arrives. Type 2 shows a guest label. Type 3 hides logout.
        if (DataCenter.Instance().getLoginSType(getContext()) == 1) {
            String user = DataCenter.Instance().getCurrentLoginUser();
            String str = DataCenter.Instance().getCurrentUserPassword();
            mTvName.setDrawText(user);
            if (mBind == false) FunSDK.SysGetUerInfo(mUserId, user, str, 0);
        } else if (DataCenter.Instance().getLoginSType(getContext()) == 2) {
            mTvName.setDrawText(FunSDK.TS("login_visit"));
        } else if (DataCenter.Instance().getLoginSType(getContext()) == 5
                || DataCenter.Instance().getLoginSType(getContext()) == 6
                || DataCenter.Instance().getLoginSType(getContext()) == 7
        ) {
            if (mBind == false) {
                String sn = SPUtil.getInstance(mActivity).getSettingParam("user_username_wechat", "");
                String psw = SPUtil.getInstance(mActivity).getSettingParam("user_password_wechat", "");
                FunSDK.SysGetUerInfo(mUserId, sn, psw, 0);
            }
        } else if (DataCenter.Instance().getLoginSType(getContext()) == 3) {
            mTvName.setDrawText(FunSDK.TS("Current_link_model_ap"));
            mTvExitLogin.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.binding_mobile:
                startActivity(new Intent(mActivity, BindngPhoneActivity.class));
                break;
            case R.id.local_xm_mall:
                // A result of 0 from the network check shows a toast and stays on this screen.
                if (CheckNetWork.NetWorkUseful(mActivity) == 0) {
                    Toast.makeText(mActivity, FunSDK.TS("network_disabled"), Toast.LENGTH_SHORT).show();
                    break;
                }
                startActivity(new Intent(mActivity, WebMallActivity.class));
                break;
            case R.id.personal_set:
                startActivity(new Intent(mActivity, PersonalSettingActivity.class));
                break;
            case R.id.personal_feedback:
                Intent feedIntent = new Intent(mActivity, FeedbackActivity.class);
                startActivity(feedIntent);
                break;
            case R.id.personal_about:
                Intent aboutIntent = new Intent(mActivity, AboutAppActivity.class);
                startActivity(aboutIntent);
                break;
            case R.id.personal_help:
                startActivity(new Intent(mActivity, HelpWebActivity.class));
                break;
            case R.id.logout_account:
                // Posts event code 3 on the default EventBus and shows the loading dialog; the
                // fragment itself does no further logout work here.
                LoadingDialog.getInstance(mActivity).show();
                EventBus.getDefault().post(new MessageEvent(3));
                break;
            case R.id.exit_app:
                // Schedules AlarmPushService through an RTC alarm one second from now, then calls
                // finishActivity on the application. FLAG_UPDATE_CURRENT makes a matching existing
                // PendingIntent take this intent's extras.
                Intent intent = new Intent(getContext(), AlarmPushService.class);
                intent.addFlags(270663680);
                MyApplication app = (MyApplication) APP.CurActive().getApplication();
                PendingIntent pendingIntent = PendingIntent.getService(app, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager alarmManager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
                alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
                app.finishActivity();
                break;
            case R.id.local_user:
            case R.id.userhead:
                // Renaming is offered only for login types 5–7 whose stored system user name
                // contains one of the listed prefixes; otherwise the tap does nothing.
                if (DataCenter.Instance().getLoginSType(getContext()) == 5
                        || DataCenter.Instance().getLoginSType(getContext()) == 6
                        || DataCenter.Instance().getLoginSType(getContext()) == 7) {
                    String sn = SPUtil.getInstance(mActivity).getSettingParam("user_sys_username_wechat", "");
                    if (sn.contains("wx_IOS_")
                            || sn.contains("wx_Android_")
                            || sn.contains("gg_Android_")
                            || sn.contains("gg_IOS_")
                            || sn.contains("fb_Android_")
                            || sn.contains("fb_IOS_")
                    ) {
                        if (dialog == null) {
                            dialog = new EditTextDialog()
                                    .setHintText(FunSDK.TS("Example_for_Modify_UserName"))
                                    .setTitle(FunSDK.TS("Modify_The_Username"))
                                    .setTip(FunSDK.TS("Modify_The_Username_Tips"))
                                    .setEditListener(new EditTextDialog.EditResultListener() {
                                        @Override
                                        public void onResult(String value) {
                                            // Empty input and the unchanged hint text are ignored.
                                            // Otherwise the name is kept in newName and sent with
                                            // sequence 0, and the reply is handled as 5070.
                                            if (StringUtils.isNotEmpty(value) && !value.equals(FunSDK.TS("Example_for_Modify_UserName"))) {
                                                LoadingDialog.getInstance(mActivity).show(FunSDK.TS("saving"));
                                                newName = value;
                                                FunSDK.SysModifyUserName(mUserId, value, 0);
                                            }
                                        }
                                    })
                                    .setTextChangedListener(new EditTextDialog.SimpleTextWatcher() {
                                        @Override
                                        public void afterTextChanged(Editable s) {
                                            // The format is checked locally on every edit. Invalid
                                            // text shows a red tip and disables confirmation.
                                            // Valid text resets the tip, enables confirmation and
                                            // sends a registration check, whose reply (5046) may
                                            // disable it again.
                                            if (!VerificationUtils.isXMAccountUserNameCorrect(s.toString())) {
                                                dialog.setTip(FunSDK.TS("illegal_username"))
                                                        .setTipTextColor(getResources().getColor(R.color.red))
                                                        .setEnable(false, getResources().getColor(R.color.hint_color));
                                            } else {
                                                dialog.setTip(FunSDK.TS("Modify_The_Username_Tips"))
                                                        .setTipTextColor(getResources().getColor(R.color.black))
                                                        .setEnable(true, getResources().getColor(com.ui.libs.R.color.theme_color));
                                                checkUserName = "";
                                                checkUserName = s.toString();
                                                FunSDK.SysCheckUserRegiste(mUserId, s.toString(), s.length() + InitValue);
                                            }
                                        }
                                    });
                        }
                        // Prevents adding the same dialog fragment twice, and resets the tip each
                        // time the dialog opens.
                        if (!dialog.isAdded()) {
                            dialog.setTip(FunSDK.TS("Modify_The_Username_Tips")).setTipTextColor(getResources().getColor(R.color.black));
                            dialog.show(mActivity.getFragmentManager(), "cnm");
                        }
                    }
                }
                break;
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // Dismissed for every reply, including registration checks sent while typing.
        LoadingDialog.getInstance(mActivity).dismiss();
        // Replies with this specific code are ignored without any message.
        if (msg.arg1 == -214313) return 0;
        // Failures of requests sent with a sequence below InitValue, such as info and rename at 0,
        // show an error and stop. Failed registration checks fall through so that case 5046 can
        // mark the name as taken.
        if (msg.arg1 < 0 && ex.seq < InitValue) {
            ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, false);
            return 0;
        }
        switch (msg.what) {
            // user info
            case 5049: {
                String email = null;
                String userName;
                String phone = null;
                try {
                    // Reads the "data" object, trying "phone" then "mobile_phone" and "mail" then
                    // "email"; optString gives an empty string for a missing key.
                    JSONObject item = new JSONObject(ex.str);
                    item = item.getJSONObject("data");
                    phone = item.optString("phone");
                    email = item.optString("mail");
                    userName = item.optString("username");
                    if (TextUtils.isEmpty(phone)) phone = item.optString("mobile_phone");
                    if (TextUtils.isEmpty(email)) email = item.optString("email");
                    // An address matching this pattern is treated as no email, so it does not
                    // count as a binding.
                    if (email.matches("\\w+@vendor.example"))
                        email = null;
                    // For login types 5–7, a name with one of the generated prefixes is underlined
                    // and drawn in the theme colour; other names are drawn plain.
                    if (!TextUtils.isEmpty(userName)) {
                        DataCenter.Instance().setCurrentLoginUser(userName);
                        if (DataCenter.Instance().getLoginSType(getContext()) == 5
                                || DataCenter.Instance().getLoginSType(getContext()) == 6
                                || DataCenter.Instance().getLoginSType(getContext()) == 7) {
                            if (userName.contains("wx_Android_")
                                    || userName.contains("wx_IOS_")
                                    || userName.contains("gg_Android_")
                                    || userName.contains("gg_IOS_")
                                    || userName.contains("fb_Android_")
                                    || userName.contains("fb_IOS_")) {
                                mTvName.setDrawText(userName);
                                mTvName.setUnderLine(true);
                                mTvName.setTextColor(getResources().getColor(com.ui.libs.R.color.theme_color));
                            } else {
                                mTvName.setUnderLine(false);
                                mTvName.setDrawText(userName);
                            }
                        } else {
                            mTvName.setUnderLine(false);
                            mTvName.setDrawText(userName);
                        }
                    }
                } catch (JSONException e) {
                    // If parsing fails before phone and email are assigned, both stay null, so the
                    // phone item is shown and mBind becomes false.
                    e.printStackTrace();
                }
                // A valid phone number or email counts as bound: the phone item is hidden and
                // onResume stops requesting info.
                if ((!StringUtils.isEmpty(phone) && XUtils.isMobileNO(phone))
                        || (!StringUtils.isEmpty(email) && XUtils.isEmail(email))
                ) {
                    mLsiPersonalPhone.setVisibility(View.GONE);
                    mBind = true;
                } else {
                    mLsiPersonalPhone.setVisibility(View.VISIBLE);
                    mBind = false;
                }
                break;
            }

            // user name registration check
            case 5046: {
                // Applies the reply only if the dialog still holds the checked text; e.g. if the
                // user types "ab" and then "abc", the late reply for "ab" is dropped.
                if (checkUserName.equals(dialog.getText())) {
                    // A negative result means the name is already registered, so confirmation is
                    // disabled.
                    if (msg.arg1 < 0) {
                        dialog.setTip(FunSDK.TS("already_register_username"))
                                .setTipTextColor(getResources().getColor(R.color.red))
                                .setEnable(false, getResources().getColor(R.color.hint_color));
                    } else {
                        dialog.setTip(FunSDK.TS("Modify_The_Username_Tips"))
                                .setTipTextColor(getResources().getColor(R.color.black))
                                .setEnable(true, getResources().getColor(com.ui.libs.R.color.theme_color));
                    }
                }
                break;
            }

            // user name modified
            case 5070: {
                Toast.makeText(mActivity.getApplicationContext(), FunSDK.TS("Save_Success"), Toast.LENGTH_SHORT).show();
                // Storing the new name changes the prefix test in onClick, so renaming is offered
                // again only if the new name still contains one of the prefixes.
                SPUtil.getInstance(mActivity).setSettingParam("user_sys_username_wechat", newName);
                mTvName.setDrawText(newName);
                DataCenter.Instance().setCurrentLoginUser(newName);
                // Runs the login-type refresh again, which requests user info once more unless the
                // account is already bound.
                onResume();
                break;
            }

            default:
                break;
        }
        return 0;
    }

    @Override
    public void onDestroy() {
        // Unregistering first stops further SDK replies from reaching this fragment while it is
        // being destroyed.
        FunSDK.UnRegUser(mUserId);
        super.onDestroy();
    }
}
