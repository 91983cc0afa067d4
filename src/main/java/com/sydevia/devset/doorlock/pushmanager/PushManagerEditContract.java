package com.sydevia.devset.doorlock.pushmanager;

import com.lib.sdk.bean.doorlock.MessagePushAuthBean;
import com.sydevia.devset.IDR.IDRBaseContract;

/**
 * MVP contract of one lock user's push switch ("ChangeMessagePushAuth").
 */
public class PushManagerEditContract {

    public interface View extends IDRBaseContract.BaseView<Presenter> {

        void onPushSwitch(boolean enable);
    }

    public interface Presenter extends IDRBaseContract.BasePresenter {

        /** The user whose switch is edited. */
        void setData(MessagePushAuthBean bean);

        void changePushEnable(boolean enable);

        void saveConfig(String devId);
    }
}
