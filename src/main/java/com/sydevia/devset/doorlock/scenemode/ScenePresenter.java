package com.sydevia.devset.doorlock.scenemode;

/**
 * Presenter of the scene screen. The scenes are shown but not read from or written to the device
 * yet (SceneFragment.saveConfig is empty), so no request is ever pending.
 */
public class ScenePresenter implements SceneContract.Presenter {

    @Override
    public void onDestroy() {
        // nothing registered, nothing to drop
    }
}
