package com.sydevia.devset.doorlock.contactspower;

import com.lib.sdk.bean.doorlock.DoorLockAuthManageBean.UserListBean.UserBean;
import com.sydevia.devset.IDR.IDRBaseContract;

import java.util.List;

/**
 * MVP contract of the lock users screen: the password, fingerprint and card users of the lock
 * ("GetUsrInfo"), renamed through "ChangeUsrName". type: 0 passwords, 1 fingerprints, 2 cards.
 */
public class ContactsPowerContract {

    public interface View extends IDRBaseContract.BaseView<Presenter> {

        /** The users of each way of opening; a null list: nothing known for it. */
        void onUpdateList(List<UserBean> pwdDatas, List<UserBean> fingerDatas, List<UserBean> cardDatas);

        void onSaveSuccess(int type);
    }

    public interface Presenter extends IDRBaseContract.BasePresenter {

        void getConfig(String devId);

        /** Writes the renamed users (modifiedData) of the list of this type. */
        void saveConfig(String devId, int type, List<UserBean> deletedData, List<UserBean> modifiedData);
    }
}
