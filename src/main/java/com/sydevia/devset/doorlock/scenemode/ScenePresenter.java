package com.sydevia.devset.doorlock.scenemode;

/**
 * Presenter of the scene screen. Its pages (SceneFragment) read and write the lock's scene through
 * DoorLockRepository themselves, so none is pending here.
 */
public class ScenePresenter implements SceneContract.Presenter {

    @Override
    public void onDestroy() {
        // nothing registered, nothing to drop
    }
}
