/*
 * Receives the WeChat SDK's callback after a login request. A successful authorization becomes a
 * WXAuthorizationCode event on the default EventBus, a cancel or a denial shows a short toast, and
 * the activity then closes. The IWXAPI is created and registered in onCreate and passes the
 * launching intent to this handler. It is reused for later intents in onNewIntent and is
 * unregistered and dropped in onDestroy.
 */
package com.xm.csee.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.lib.FunSDK;
import com.mobile.base.BaseNetWorkModeActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends BaseNetWorkModeActivity implements IWXAPIEventHandler {
    private static final String WX_APP_ID_OFFICE = "YOUR_WX_APP_ID";
    private IWXAPI api;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The api must exist before handleIntent runs, and onNewIntent uses this same instance
        // without a null check.
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID_OFFICE, true);
        api.registerApp(WX_APP_ID_OFFICE);
        try {
            api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean initLoginMode(boolean savedInstanceState) {
        return false;
    }

    @Override
    public void onReq(BaseReq req) {
    }

    //微信回调
    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK: //正常返回
                // On success the response is read as a SendAuth.Resp, and only its code travels on
                // in the posted event.
                EventBus.getDefault().post(new WXAuthorizationCode(((SendAuth.Resp) resp).code));
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL: //用户取消
                Toast.makeText(WXEntryActivity.this, FunSDK.TS("cancel_login_by_other_way"), Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED: //拒绝授权
                Toast.makeText(WXEntryActivity.this, "拒绝授权", Toast.LENGTH_SHORT).show();
                break;
        }
        // This runs for every error code, including ones with no case above, so the activity
        // closes after any response.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent pointing at the newest intent before that intent is handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check and the reset to null make a repeated call do nothing.
        if (api != null) {
            api.unregisterApp();
            api.detach();
            api = null;
        }
    }
}
