package com.sydevia.devset;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.mobile.main.DataCenter;
import com.sydevia.AccountLogin;

import org.robolectric.shadows.ShadowDialog;

/** Test setup: the demo account logged in and one of its devices chosen, as the device list leaves them. */
final class StandinDevice {
    static final String CAMERA = "c0ffee0000000001";
    static final String DOORBELL = "c0ffee0000000003";
    static final String LOCK = "c0ffee0000000004";
    static final String PTZ = "c0ffee0000000006";

    private StandinDevice() {
    }

    static void open(String sn) {
        AccountLogin.login("demo", "demo1234");
        DataCenter.Instance().setCurrentSDBDeviceInfo(DataCenter.Instance().GetDBDeviceInfo(sn));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the prompt shown last (XMPromptDlg) with its confirm button. */
    static void confirm() {
        View ok = ShadowDialog.getLatestDialog().findViewById(com.xm.csee.R.id.rl_dialog_positive);
        ok.performClick();
        idle();
    }
}
