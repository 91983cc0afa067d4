/*
 * Checks LoginByOtherWay with answers that arrive at WXEntryActivity, a separately built activity,
 * so the answer has to reach the login object across activities. JUnit makes a new instance per
 * test method, so each test gets its own host activity, LoginByOtherWay and calls list. The
 * listener writes each callback into calls as loginType:openID:nickName or failure, letting a test
 * compare the whole outcome at once.
 */
package com.sydevia.loginotherway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.lib.FunSDK;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.xm.csee.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** WeChat sign-in, the authorization code handed from WeChat's entry screen to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginByOtherWayTest {
    private final List<String> calls = new ArrayList<>();
    private final LoginByOtherWay way = new LoginByOtherWay(Robolectric.buildActivity(FragmentActivity.class).setup().get());

    {
        way.setStateListener(new LoginByOtherWay.StateListener() {
            @Override
            public void onSuccess(int loginType, String openID, String nickName) {
                calls.add(loginType + ":" + openID + ":" + nickName);
            }

            @Override
            public void onFailure() {
                calls.add("failure");
            }
        });
    }

    @After
    public void tearDown() {
        way.onDestroy();
    }

    /**
     * Builds a SendAuth response with the given error code and a fixed code, delivers it to a new
     * entry activity and idles so posted work reaches the listener.
     */
    private WXEntryActivity answer(int errCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = "wx-openid-demo";
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        entry.onResp(resp);
        shadowOf(Looper.getMainLooper()).idle();
        return entry;
    }

    @Test
    public void weChatCodeReachesTheLoginScreen() {
        WXEntryActivity entry = answer(BaseResp.ErrCode.ERR_OK);
        // The response's code arrives in the openID place, and the nickname is still null at this
        // point.
        assertEquals(Collections.singletonList(LoginByOtherWay.LOGIN_TYPE_BY_WEIXIN + ":wx-openid-demo:null"), calls);
        // The entry activity finishes itself after passing the answer on, in the success and the
        // cancel case alike.
        assertTrue(entry.isFinishing());
    }

    @Test
    public void cancelledOnWeChatReportsNothing() {
        WXEntryActivity entry = answer(BaseResp.ErrCode.ERR_USER_CANCEL);
        // A cancel only shows a toast; the listener gets neither success nor failure.
        assertEquals(FunSDK.TS("cancel_login_by_other_way"), ShadowToast.getTextOfLatestToast());
        assertTrue(calls.isEmpty());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void withoutWeChatInstalledSignInFails() {
        // With no WeChat app in the test environment, loginByWeChat fails at once with a toast and
        // a single onFailure.
        way.loginByWeChat();
        assertEquals(FunSDK.TS("Install_WeChat_Application"), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("failure"), calls);
    }
}
