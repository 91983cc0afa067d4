package com.sydevia.devset.IDR.Contacts;

import com.sydevia.devset.IDR.IDRBaseContract;

import java.util.List;

/**
 * Pairs the doorbell's contacts view (who is the device's master account) with its presenter.
 */
public class ContactsContract {

    public interface View extends IDRBaseContract.BaseView<Presenter> {

        /** The accounts holding the device; the list may be changed by the view. */
        void onUpdateContacts(List<UserInfo> userList);

        void onSaveSuccess();
    }

    public interface Presenter extends IDRBaseContract.BasePresenter {

        boolean isMasterAccount(String sn);

        String getDevComment(String sn);

        void getUserInfo(String sn);

        /** Makes userInfo the device's master account. */
        void setMasterAccount(String devId, UserInfo userInfo);
    }
}
