package com.sydevia.devset.IDR.keyManager;

import com.sydevia.devset.IDR.IDRBaseContract;

/**
 * MVP contract of the key screen ("Consumer.KeySwitchManager"): what a short and a long press of
 * the doorbell's key do. The option arrays are, in order, hint tone, record, snapshot, and for the
 * short press message push, for the long press the device's access point.
 */
public class KeyManagerContract {

    public interface View extends IDRBaseContract.BaseView<Presenter> {

        void onUpdatePressState(boolean shortPress, boolean[] shortPressType,
                                boolean longPress, boolean[] longPressType);

        void onSaveSuccess();
    }

    public interface Presenter extends IDRBaseContract.BasePresenter {

        void getConfig(String devId, int chn);

        /** Refused until a config has been read. */
        void saveConfig(String devId, int chn, boolean shortPress, boolean[] shortPressType,
                        boolean longPress, boolean[] longPressType);
    }
}
