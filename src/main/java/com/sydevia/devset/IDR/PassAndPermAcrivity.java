/*
 * Menu screen leading to password management and contacts. The rows and their right images open
 * the matching activity through OnClicked. The contacts row is hidden unless the login type is 1,
 * 5, 6 or 7, checked on create and again on restart, and it is also hidden when initLoginMode
 * receives true.
 */
package com.sydevia.devset.IDR;

import android.content.Intent;
import android.os.Message;
import android.view.View;

import com.lib.MsgContent;
import com.mobile.main.DataCenter;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.devset.DevPsdManageActivity;
import com.sydevia.devset.IDR.Contacts.ContactsActivity;
import com.sydevia.devset.IDRBaseActivity;

public class PassAndPermAcrivity extends IDRBaseActivity {

    ListSelectItem lsiChangePassword;
    ListSelectItem lsiChangeContact;

    private ListSelectItem.OnRightImageClickListener onRightImageClickListener = new ListSelectItem.OnRightImageClickListener() {
        @Override
        public void onClick(ListSelectItem view, View v) {
            view.performClick();
        }
    };

    @Override
    protected void initActivity() {
        setContentView(R.layout.idrset_pass_perm_act);
        initView();
        initData();
    }

    private void initView() {
        ((XTitleBar) findViewById(R.id.dev_set_title)).setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });

        lsiChangePassword = (ListSelectItem) findViewById(R.id.change_password);
        lsiChangeContact = (ListSelectItem) findViewById(R.id.change_person);

        lsiChangePassword.setOnClickListener(this);
        lsiChangeContact.setOnClickListener(this);
        lsiChangeContact.setOnRightClick(onRightImageClickListener);
        lsiChangePassword.setOnRightClick(onRightImageClickListener);
    }

    private void initData() {
        // The empty branch leaves visibility as it is, so once hidden the contacts row is never
        // shown again by this code.
        if (DataCenter.Instance().getLoginSType(this) == 1
                || DataCenter.Instance().getLoginSType(this) == 5
                || DataCenter.Instance().getLoginSType(this) == 6
                || DataCenter.Instance().getLoginSType(this) == 7) {

        } else {
            // 其他登录方式下隐藏联系人项
            lsiChangeContact.setVisibility(View.GONE);
        }
    }

    /**
     * This screen has no device data to load, so it does nothing here.
     */
    @Override
    protected void createWeakResult(boolean isIDRDialogResumed) {

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        initData();
    }

    @Override
    public void OnClicked(int viewId) {
        Intent intent;
        switch (viewId) {
            case R.id.change_password:
                intent = new Intent(this, DevPsdManageActivity.class);
                startActivity(intent);
                break;
            case R.id.change_person:
                intent = new Intent(this, ContactsActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected boolean initLoginMode(boolean isLoginMode) {
        if (isLoginMode) {
            // Guarded because the row is assigned only in initView.
            if (lsiChangeContact != null) {
                lsiChangeContact.setVisibility(View.GONE);
            }
        }
        return super.initLoginMode(isLoginMode);
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        // Returns 0 without handling any SDK result.
        return 0;
    }
}
