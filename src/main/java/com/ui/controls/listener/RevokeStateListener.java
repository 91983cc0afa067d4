package com.ui.controls.listener;

/**
 * Told whether an undo step is available (after an edit: true; when the history is empty: false).
 */
public interface RevokeStateListener {
    void onRevokeEnable(boolean enable);
}
