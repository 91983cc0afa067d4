/*
 * Loads a door lock's password, fingerprint and card user lists through the shared repository,
 * shows them to the view as flat lists, and writes nickname edits back. getConfig caches the
 * repository's bean list. saveConfig edits those same cached beans in place and resends the whole
 * list, so a save can only go ahead after getConfig has returned at least one bean.
 */
package com.sydevia.devset.doorlock.contactspower;

import android.os.Message;
import android.util.Log;

import androidx.annotation.Nullable;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.doorlock.DoorLockAuthManageBean;
import com.lib.sdk.bean.doorlock.DoorLockAuthManageBean.UserListBean;
import com.lib.sdk.bean.doorlock.DoorLockAuthManageBean.UserListBean.UserBean;
import com.sydevia.devset.IDR.IDRCallback;
import com.sydevia.devset.doorlock.DoorLockRepository;

import java.util.ArrayList;
import java.util.List;

public class ContactsPowerPresenter implements ContactsPowerContract.Presenter {
    private ContactsPowerContract.View view;
    private DoorLockRepository repository;
    /**
     * Last result of getConfig; only element 0 is read, and saveConfig edits and resends it.
     */
    private List<DoorLockAuthManageBean> doorLockAuthManageBeans;

    public ContactsPowerPresenter(ContactsPowerContract.View view) {
        this.view = view;
        this.repository = DoorLockRepository.getInstance();
    }

    @Override
    public void getConfig(String devId) {
        view.showLoading(true, null);
        repository.getDoorLockAuthManager(devId, new IDRCallback<List<DoorLockAuthManageBean>>() {
            @Override
            public void onSuccess(@Nullable List<DoorLockAuthManageBean> data) {
                // Cached even when null or empty, which makes a later saveConfig fail early.
                doorLockAuthManageBeans = data;
                // Only the first bean is shown; a null or empty result clears all three lists
                // instead.
                if (data != null && data.size() >= 1) {
                    view.onUpdateList(flatMapData(data.get(0).PassWdManger),
                            flatMapData(data.get(0).FingerManger),
                            flatMapData(data.get(0).CardManger));
                } else {
                    view.onUpdateList(null, null, null);
                }
                view.dismissLoading();
            }

            @Override
            public void onFailed(@Nullable Message msg, @Nullable MsgContent extra, @Nullable String target) {
                view.dismissLoading();
                // A failure with no message or content is shown as empty lists rather than as an
                // error.
                if (msg == null || extra == null) {
                    view.onUpdateList(null, null, null);
                } else {
                    view.onFailed(msg, extra, target);
                }

            }
        });
    }

    @Override
    public void saveConfig(String devId, int type, List<UserBean> deletedData, List<UserBean> updatedData) {
        if (deletedData != null && deletedData.size() > 0)
            //这里尤其注意，由于我们目前APP没用权限删除认证设备
            //因此我们目前，deletedData始终应该是空的
            throw new RuntimeException("deletedData size = " + deletedData.size() +
                    ";APP目前无权删除用户，因此目前deletedData应总为空,检查代码错误");
        // With no cached config there is nothing to edit, so the save fails with a translated
        // message and the repository is never called.
        if (doorLockAuthManageBeans == null || doorLockAuthManageBeans.isEmpty()) {
            view.onFailed(null, null, FunSDK.TS("Save_Failed"));
            return;
        }
        view.showLoading(true, FunSDK.TS("Saving"));
        UserListBean userListBean = null;
        // type selects the list: 0 passwords, 1 fingerprints, 2 cards; any other value leaves
        // userListBean null.
        switch (type) {
            case 0:
                userListBean = doorLockAuthManageBeans.get(0).PassWdManger;
                break;
            case 1:
                userListBean = doorLockAuthManageBeans.get(0).FingerManger;
                break;
            case 2:
                userListBean = doorLockAuthManageBeans.get(0).CardManger;
                break;
        }

        // With no list for this type nothing is sent, and the view is still told the save
        // succeeded.
        if (userListBean == null) {
            Log.e("ccy", "type = " + type + ";无任何用户数据??");
            view.dismissLoading();
            view.onSaveSuccess(type);
            return;
        }
        // The flattened list holds the same UserBean objects as the cached beans, so setting
        // NickName here changes doorLockAuthManageBeans directly.
        List<UserBean> userBeans = flatMapData(userListBean);
        for (int i = 0; i < updatedData.size(); i++) {
            UserBean u2 = updatedData.get(i);
            // Matching goes through UserBean.equals; updated entries with no match are skipped.
            int index = userBeans.indexOf(u2);
            if (index != -1) {
                userBeans.get(index).NickName = u2.NickName;
            }
        }
        repository.setDoorlockAuthManage(devId, doorLockAuthManageBeans, new IDRCallback<Object>() {
            @Override
            public void onSuccess(@Nullable Object data) {
                // The view is refreshed from the cached beans just edited, not from a new fetch.
                view.onUpdateList(flatMapData(doorLockAuthManageBeans.get(0).PassWdManger),
                        flatMapData(doorLockAuthManageBeans.get(0).FingerManger),
                        flatMapData(doorLockAuthManageBeans.get(0).CardManger));
                view.dismissLoading();
                view.onSaveSuccess(type);
            }

            @Override
            public void onFailed(@Nullable Message msg, @Nullable MsgContent extra, @Nullable String target) {
                view.dismissLoading();
                view.onFailed(msg, extra, target);
            }
        });
    }

    /**
     * Merges Admin, General, Guest, Temporary and Force in that order into a new list, skipping
     * null groups; a null input gives an empty list, never null. Example: 1 admin and 2 guests
     * give 3 entries with the admin first.
     */
    private List<UserBean> flatMapData(UserListBean userListBean) {
        List<UserBean> userBeans = new ArrayList<>();
        if (userListBean != null) {
            if (userListBean.Admin != null) userBeans.addAll(userListBean.Admin);
            if (userListBean.General != null) userBeans.addAll(userListBean.General);
            if (userListBean.Guest != null) userBeans.addAll(userListBean.Guest);
            if (userListBean.Temporary != null) userBeans.addAll(userListBean.Temporary);
            if (userListBean.Force != null) userBeans.addAll(userListBean.Force);
        }
        return userBeans;
    }

    @Override
    public void onDestroy() {
        // Forwards teardown to the repository singleton taken in the constructor.
        repository.onDestroy();
    }
}
