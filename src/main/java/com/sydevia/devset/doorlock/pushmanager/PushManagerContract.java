package com.sydevia.devset.doorlock.pushmanager;

import com.lib.sdk.bean.doorlock.DoorLockAuthManageBean;
import com.sydevia.devset.IDR.IDRBaseContract;

import java.util.List;

/**
 * MVP contract of the push manager: every user of the lock, whose openings may be pushed.
 */
public class PushManagerContract {

    public interface View extends IDRBaseContract.BaseView<Presenter> {

        void onUpdateList(List<DoorLockAuthManageBean.UserListBean.UserBean> list);
    }

    public interface Presenter extends IDRBaseContract.BasePresenter {

        void getConfig(String devId);

        /** The lock's users as last loaded; null before. */
        DoorLockAuthManageBean getData();
    }
}
