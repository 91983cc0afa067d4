/*
 * Hosts a tip fragment and an account-form fragment in one container. The fragments call back into
 * the public methods to switch pages or start binding. The caller learns the outcome from the
 * result intent's action: "JumpOverBindAccount" when the user skips, and "BindAccountSuccessfully"
 * after SDK reply 8504. Back from the form clears it and returns to the tip page. Back from the
 * tip page closes the screen.
 */
package com.sydevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import androidx.fragment.app.FragmentTransaction;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.ui.controls.XTitleBar;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.R;
import com.sydevia.fragment.BindOtherAccountFragment;
import com.sydevia.fragment.BindOtherAccountTipFragment;

/**
 * 绑定其他类型账号的公共Activity
 */
public class BindOtherAccount extends BaseActivity{
    private XTitleBar mTitleBar;
    private BindOtherAccountFragment mAccountFragment;
    private BindOtherAccountTipFragment mTipFragment;

    @Override
    public void OnClicked(int id) {

    }

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bind_wechat);

        mTitleBar = findViewById(R.id.page_title);
        mTitleBar.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                onBackPressed();
            }
        });

        // Skipping also returns RESULT_OK, so the caller must tell skip from success by the action
        // string.
        mTitleBar.setRightTvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                Intent intent = new Intent();
                intent.setAction("JumpOverBindAccount");
                setResult(RESULT_OK,intent);
                finish();
            }
        });

        mAccountFragment = new BindOtherAccountFragment();
        mTipFragment = new BindOtherAccountTipFragment();

        // Defaults to 5 when the extra is absent. Only the tip fragment receives it.
        int loginType = getIntent().getIntExtra("Login_type", 5);
        Bundle bundle = new Bundle();
        bundle.putInt("Login_type", loginType);
        mTipFragment.setArguments(bundle);

        // The first fragment is added. Later switches use replace, so the container holds one
        // fragment at a time.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.quick_left_in,R.anim.quick_left_out)
                .add(R.id.fragment_content,mTipFragment);
        ft.commit();

    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Any reply hides the loading dialog. Errors are shown and nothing else changes.
        getLoadingDlg().dismiss();
        if (msg.arg1 < 0) {
            ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false);
            return 0;
        }
        switch (msg.what) {
            case 8504:
                Intent intent = new Intent();
                intent.setAction("BindAccountSuccessfully");
                setResult(RESULT_OK,intent);
                finish();
                break;
        }
        return 0;
    }

    /**
     * No local checks are made on the input. The SDK reply arrives in OnFunSDKResult.
     */
    public void bindAccount(String account,String passWord){
        LoadingDialog dialog = LoadingDialog.getInstance(BindOtherAccount.this);
        dialog.show();
        FunSDK.SysBindingAccount(GetId(),account,passWord,0);
    }

    public void jumpToBindAccount(){
        // This clears the skip label while the form is shown. jumpToTipFragment does not restore
        // it.
        mTitleBar.setRightTitleText("");
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.quick_left_in,R.anim.quick_left_in)
                .replace(R.id.fragment_content,mAccountFragment);
        ft.commit();
    }

    public void jumpToTipFragment(){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.quick_left_in,R.anim.quick_left_in)
                .replace(R.id.fragment_content,mTipFragment);
        ft.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any child activity's OK result carrying username and
        // password opens the form and fills it.
        switch (resultCode){
            case RESULT_OK:
                if (null != data) {
                    String user =  data.getStringExtra("username");
                    String pwd = data.getStringExtra("password");
                    jumpToBindAccount();
                    mAccountFragment.setValue(user,pwd);
                } else {
                    Log.i(this.getClass().getSimpleName(),"onActivityResult  data  is null");
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Visibility of the form decides the page. Its fields are reset before leaving so
        // reopening starts empty.
        if (mAccountFragment.isVisible()){
            mAccountFragment.resetValue();
            jumpToTipFragment();
        }else {
            finish();
        }
    }
}
