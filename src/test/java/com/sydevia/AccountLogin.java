package com.sydevia;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.main.DataCenter;

/** Test helper: an account login as the login screen makes it, before the main tabs start. */
public final class AccountLogin {
    private AccountLogin() {
    }

    /** Logs user in (stand-in cloud) and takes the device list it answers. */
    public static void login(String user, String pwd) {
        final MsgContent[] answer = new MsgContent[1];
        int handle = FunSDK.RegUser((msg, ex) -> {
            answer[0] = ex;
            return 0;
        });
        FunSDK.SysInitNet("", 0);
        FunSDK.SysGetDevList(handle, user, pwd, 0);
        shadowOf(Looper.getMainLooper()).idle();
        FunSDK.UnRegUser(handle);
        DataCenter.Instance().clearDevList();
        DataCenter.Instance().setLoginSType(1);
        DataCenter.Instance().setCurrentLoginUser(user);
        DataCenter.Instance().setCurrentUserPassword(pwd);
        DataCenter.Instance().UpdateData(answer[0].pData);
    }
}
