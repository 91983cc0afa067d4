package com.sydevia.devset.doorlock.temppwd;

import com.lib.sdk.bean.doorlock.DoorLockBean;
import com.sydevia.devset.IDR.IDRBaseContract;

/**
 * Pairs the temporary password screen with its presenter: the presenter reads the first lock's
 * temporary password and saves the edited one.
 */
public class TempPwdContract {

    public interface View extends IDRBaseContract.BaseView<Presenter> {

        /** The lock's temporary password, or null when it has none. */
        void onUpdateData(DoorLockBean.TempPasswdBean bean);

        void onSaveSuccess();
    }

    public interface Presenter extends IDRBaseContract.BasePresenter {

        void getConfig(String devId, int chn);

        void saveConfig(String devId, int chn, DoorLockBean.TempPasswdBean tempPsd);
    }
}
