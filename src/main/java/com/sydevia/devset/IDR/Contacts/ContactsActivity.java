/*
 * Screen where the user picks which contact becomes the device's master account. After the base
 * activity calls createWeakResult, the presenter loads the device's users and returns them through
 * onUpdateContacts, which builds the list and sets the current-contact title. Tapping a row
 * toggles a single selection and marks the screen as modified. Save either closes at once when
 * nothing is selected or asks the presenter to make the chosen user master, and onSaveSuccess then
 * closes the screen.
 */
package com.sydevia.devset.IDR.Contacts;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.FunSDK;
import com.mobile.main.DataCenter;
import com.mobile.utils.SPUtil;
import com.ui.controls.BtnColorBK;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.devset.IDR.MVPBaseActivity;
import com.sydevia.dialog.XMPromptDlg;

import java.util.List;

/**
 * 门铃联系人界面
 */
public class ContactsActivity extends MVPBaseActivity<ContactsContract.Presenter> implements ContactsContract.View {
    private ContactListAdapter adapter;
    private BtnColorBK saveBtn;
    private ListSelectItem lsiCurrentContact;
    private RecyclerView contactsList;
    /**
     * Any row tap sets this, even one that clears the selection, and only a successful save resets
     * it; it decides whether back shows the prompt.
     */
    private boolean hasModified = false;
    /**
     * Name used for the current-contact title. It starts as the locally stored login name and can
     * be replaced by the master's name in onUpdateContacts.
     */
    private String userName;

    @Override
    protected void initActivity() {
        super.initActivity();
        setContentView(R.layout.idrset_contacts_act);

        initView();
    }

    private void initView() {
        // 标题栏
        XTitleBar mXTitleBar = findViewById(R.id.dev_set_title);
        mXTitleBar.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                onBackPressed();
            }
        });
        saveBtn = findViewById(R.id.modify_ok_btn);
        lsiCurrentContact = findViewById(R.id.current_contact);
        contactsList = findViewById(R.id.contacts_list);

        // 微信登录时显示微信用户名
        if (DataCenter.Instance().getLoginSType(this) == 5 || DataCenter.Instance().getLoginSType(this) == 6 ||
                DataCenter.Instance().getLoginSType(this) == 7) {
            userName = SPUtil.getInstance(this).getSettingParam("user_sys_username_wechat", "");
        } else {
            userName = SPUtil.getInstance(this).getSettingParam("user_username", "");
        }

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveConfig();
            }
        });
    }

    /**
     * 点击了保存
     */
    private void saveConfig() {
        // adapter stays null until the contact list has loaded, so saving before then reports a
        // failure instead of indexing a list.
        if (adapter != null) {
            // -1 means no contact was picked, so the current master is kept and the screen closes
            // as if saved, without contacting the device.
            if (adapter.getSelectedPosition() == -1) {
                // 使用当前用户作为主账户
                onSaveSuccess();
            } else {
                UserInfo newMasterAccount = adapter.getDatas().get(adapter.getSelectedPosition());
                presenter.setMasterAccount(GetCurDevId(), newMasterAccount);
            }
        } else {
            onFailed(null, null, FunSDK.TS("Save_Failed"));
        }
    }

    @Override
    protected void createWeakResult(boolean success) {
        // Contacts are requested only from here, once the base class reports its result; the
        // success flag is not checked.
        presenter.getUserInfo(GetCurDevId());
    }

    @Override
    protected void restartWeakResult(boolean restartWeakResult) {
        super.restartWeakResult(restartWeakResult);
    }

    @Override
    public void onBackPressed() {
        if (hasModified) {
            // Confirming the prompt finishes the screen without saving.
            XMPromptDlg.onShow(this, FunSDK.TS("save_tip"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }, null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public ContactsContract.Presenter createPresenter() {
        return new ContactsPresenter(this, this);
    }

    @Override
    public void onSaveSuccess() {
        hasModified = false;
        Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onUpdateContacts(List<UserInfo> userList) {
        // When this login is already the master, the list is shown as returned and the login name
        // becomes the title.
        if (presenter.isMasterAccount(GetCurDevId())){
            lsiCurrentContact.setTitle(userName);
        } else {
            // Otherwise the login user is added at the top as a non-master entry so it can be
            // picked, using the user id stored in the SDK.
            UserInfo userInfo = new UserInfo();
            userInfo.username = userName;
            userInfo.userId = FunSDK.GetFunStrAttr(12);
            userInfo.maccount = false;
            userList.add(0, userInfo);

            // 更新主账户显示名称
            int index = -1;
            // The first entry flagged as master supplies the title and is then removed from the
            // list. For example, [me, A, B(master)] becomes [me, A] with title B.
            for (int i = 0; i < userList.size(); i++) {
                if (userList.get(i).maccount) {
                    index = i;
                    userName = userList.get(i).username;
                    lsiCurrentContact.setTitle(userName);
                    break;
                }
            }
            if (index == -1) {
                Log.e("ccy", "更改联系人-->当前门铃没有主账号！sn = " + GetCurDevId());
            } else {
                userList.remove(index);
            }
        }

        // A new adapter is built on every update, so any earlier selection goes back to -1.
        adapter = new ContactListAdapter(userList);
        adapter.setOnItemClickListener(onContactClickLs);
        contactsList.setLayoutManager(new LinearLayoutManager(this));
        contactsList.setAdapter(adapter);
    }

    private ContactListAdapter.OnItemClickListener onContactClickLs = new ContactListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if (adapter != null) {
                hasModified = true;
                // Tapping the selected row again clears the selection. For example, with row 2
                // selected, tapping 2 gives -1 and tapping 0 gives 0.
                int currentSelectedPosition = position == adapter.getSelectedPosition() ? -1 : position;
                adapter.setSelectedPosition(currentSelectedPosition);

                // 更新主账户显示名称
                if (currentSelectedPosition != -1) {
                    lsiCurrentContact.setTitle(adapter.getDatas().get(currentSelectedPosition).username);
                } else {
                    // With nothing selected, the title goes back to userName as it was set when
                    // the list loaded.
                    lsiCurrentContact.setTitle(userName);
                }
            }
        }
    };
}
