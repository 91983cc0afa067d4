/*
 * Shows the permission screen for the current door-lock device, with one row each for lock
 * passwords, fingerprints and door cards. The rows stay disabled until the presenter's reply
 * reaches onUpdateList, which caches the three user lists. Tapping a row swaps a
 * ContactsPowerFragment of the matching type into fragment_content, pushes it on the back stack
 * and hands it that row's cached list. A save from the fragment goes through saveConfig to the
 * presenter, or straight to onSaveSuccess when nothing changed. onSaveSuccess shows a toast and
 * pops the open fragment, and the back key is offered to that fragment first.
 */
package com.sydevia.devset.doorlock.contactspower;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lib.FunSDK;
import com.lib.sdk.bean.doorlock.DoorLockAuthManageBean;
import com.mobile.main.DataCenter;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.devset.IDR.MVPBaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ContactsPowerActivity extends MVPBaseActivity<ContactsPowerContract.Presenter> implements ContactsPowerContract.View {
    private ListSelectItem lsiLockPwd, lsiFinger, lsiDoorCard;
    private ContactsPowerFragment fraLockPwd, fraFinger, fraDoorCard;
    /**
     * The per-category lists start empty, so a tap before data arrives gives the fragment an empty
     * list. onUpdateList replaces these references rather than copying into them.
     */
    private List<DoorLockAuthManageBean.UserListBean.UserBean> pwdDatas = new ArrayList<>(), fingerDatas = new ArrayList<>(), cardDatas = new ArrayList<>();

    /**
     * Shared by all three rows so that tapping the right-hand image follows the same click path as
     * tapping the row itself.
     */
    private ListSelectItem.OnRightImageClickListener rightClickLs = new ListSelectItem.OnRightImageClickListener() {
        @Override
        public void onClick(ListSelectItem listSelectItem, View rightIv) {
            listSelectItem.performClick();
        }
    };

    /**
     * The tags let onRestoreInstanceState find the same fragment instances again after the
     * activity is recreated.
     */
    private static final String TAG_LOCK_PWD = "LockPwd", TAG_FINGER = "Finger", TAG_DOOR_CARD = "DoorCard";
    private String devId;
    private int chn;

    @Override
    protected void initActivity() {
        super.initActivity();
        setContentView(R.layout.doorlock_contact_power_act);
        // devId is the device passed to every presenter request from this screen.
        devId = GetCurDevId();
        chn = DataCenter.Instance().nOptChannel;
        initView();
    }

    private void initView() {
        XTitleBar titleBar = findViewById(R.id.dev_set_title);
        titleBar.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });

        lsiLockPwd = findViewById(R.id.lock_pwd);
        lsiFinger = findViewById(R.id.finger);
        lsiDoorCard = findViewById(R.id.door_card);
        // The rows are enabled only in onUpdateList, so no category can be opened before its list
        // is loaded.
        lsiLockPwd.setEnabled(false);
        lsiFinger.setEnabled(false);
        lsiDoorCard.setEnabled(false);
        lsiLockPwd.setOnClickListener(this);
        lsiFinger.setOnClickListener(this);
        lsiDoorCard.setOnClickListener(this);
        lsiLockPwd.setOnRightClick(rightClickLs);
        lsiFinger.setOnRightClick(rightClickLs);
        lsiDoorCard.setOnRightClick(rightClickLs);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        FragmentManager fm = getSupportFragmentManager();
        // Re-binding the restored fragments by tag lets OnClicked reuse them instead of creating
        // second copies with the same tag.
        if (savedInstanceState != null) {
            fraLockPwd = (ContactsPowerFragment) fm.findFragmentByTag(TAG_LOCK_PWD);
            fraFinger = (ContactsPowerFragment) fm.findFragmentByTag(TAG_FINGER);
            fraDoorCard = (ContactsPowerFragment) fm.findFragmentByTag(TAG_DOOR_CARD);
        }

        // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry, so a restored
        // screen always reopens on the category rows.
        if (fm.findFragmentById(R.id.fragment_content) != null)
            fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    protected void createWeakResult(boolean isCreate) {
        // 获取该设备的权限配置
        presenter.getConfig(devId);
    }

    @Override
    protected void restartWeakResult(boolean isCreate) {
        super.restartWeakResult(isCreate);
    }

    @Override
    public void OnClicked(int id) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // The back-stack entry is what lets back, or onSaveSuccess, return from a category
        // fragment to the rows.
        ft.setCustomAnimations(R.anim.quick_right_in, R.anim.quick_right_out,
                R.anim.quick_right_in, R.anim.quick_right_out).addToBackStack(null);
        switch (id) {
            case R.id.lock_pwd:
                // Each category fragment is created once and then reused on later taps.
                if (fraLockPwd == null) {
                    fraLockPwd = ContactsPowerFragment.newInstance(ContactsPowerFragment.TYPE_PWD);
                }
                ft.replace(R.id.fragment_content, fraLockPwd, TAG_LOCK_PWD).commit();
                // commit is asynchronous, so the fragment's view may not exist yet; updateList
                // copies the data and skips the adapter when it is null. Each open reloads from
                // the cached list and clears any pending renames or deletions.
                fraLockPwd.updateList(pwdDatas);
                break;
            case R.id.finger:
                if (fraFinger == null) {
                    fraFinger = ContactsPowerFragment.newInstance(ContactsPowerFragment.TYPE_FINGER);
                }
                ft.replace(R.id.fragment_content, fraFinger, TAG_FINGER).commit();
                fraFinger.updateList(fingerDatas);
                break;
            case R.id.door_card:
                if (fraDoorCard == null) {
                    fraDoorCard = ContactsPowerFragment.newInstance(ContactsPowerFragment.TYPE_DOOR_CARD);
                }
                ft.replace(R.id.fragment_content, fraDoorCard, TAG_DOOR_CARD).commit();
                fraDoorCard.updateList(cardDatas);
                break;
            default:
                // Any other id commits the transaction without adding a fragment.
                ft.commit();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        ContactsPowerFragment curFra = (ContactsPowerFragment) fm.findFragmentById(R.id.fragment_content);
        // With no visible fragment, the default back handling runs. Otherwise the fragment may
        // consume the press to show its save prompt.
        if (curFra == null || curFra.isHidden() || !curFra.isAdded()) {
            super.onBackPressed();
        } else {
            if (!curFra.onBackPressed())
                super.onBackPressed();
        }
    }

    @Override
    public ContactsPowerContract.Presenter createPresenter() {
        return new ContactsPowerPresenter(this);
    }

    /**
     * When both lists are empty, no request is sent. For example, opening fingerprints and
     * pressing save with no edits goes straight to onSaveSuccess, which closes the fragment.
     */
    public void saveConfig(int type, List<DoorLockAuthManageBean.UserListBean.UserBean> deleteData, List<DoorLockAuthManageBean.UserListBean.UserBean> modifyData) {
        if (deleteData.size() == 0 && modifyData.size() == 0) {
            onSaveSuccess(type);
        } else {
            presenter.saveConfig(devId, type, deleteData, modifyData);
        }
    }

    @Override
    public void onUpdateList(List<DoorLockAuthManageBean.UserListBean.UserBean> pwdDatas, List<DoorLockAuthManageBean.UserListBean.UserBean> fingerDatas, List<DoorLockAuthManageBean.UserListBean.UserBean> cardDatas) {
        lsiLockPwd.setEnabled(true);
        lsiFinger.setEnabled(true);
        lsiDoorCard.setEnabled(true);
        // A null list keeps the previous one, which starts empty, so that category still opens
        // with an empty list.
        if (pwdDatas != null){
            this.pwdDatas = pwdDatas;
        }
        if (fingerDatas != null){
            this.fingerDatas = fingerDatas;
        }
        if (cardDatas != null){
            this.cardDatas = cardDatas;
        }
    }

    @Override
    public void onSaveSuccess(int type) {
        Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
        FragmentManager fm = getSupportFragmentManager();
        ContactsPowerFragment curFra = (ContactsPowerFragment) fm.findFragmentById(R.id.fragment_content);
        // popBackStackImmediate runs the pop synchronously, and it runs only while a category
        // fragment is actually showing.
        if (curFra != null && !curFra.isHidden() && curFra.isAdded()) {
            fm.popBackStackImmediate();
        }
    }
}
