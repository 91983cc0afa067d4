package com.sydevia.devset.doorlock.scenemode;

import com.sydevia.devset.IDR.IDRBaseContract;

/**
 * MVP contract of the door lock's scene screen (pass and do-not-disturb scenes).
 */
public class SceneContract {

    public interface View extends IDRBaseContract.BaseView<Presenter> {
    }

    public interface Presenter extends IDRBaseContract.BasePresenter {
    }
}
