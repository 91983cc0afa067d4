/*
 * Receives WeChat SDK callbacks for login authorization. onCreate and onNewIntent pass the
 * incoming intent to the IWXAPI, which reports the outcome through onResp. onResp shows a toast on
 * cancel or denial, posts the authorization code on EventBus as a WXAuthorizationCode on success,
 * and finishes the activity in every case. onDestroy unregisters and detaches the API.
 */
package com.xm.csee.debug.wxapi;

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
import com.xm.csee.wxapi.WXAuthorizationCode;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends BaseNetWorkModeActivity implements IWXAPIEventHandler {

    private static final String WX_APP_ID_BETA = "YOUR_WECHAT_APP_ID";
    private IWXAPI api;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API is created and registered under the same app id before handleIntent runs.
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID_BETA, true);
        api.registerApp(WX_APP_ID_BETA);
        // An exception from handleIntent is only printed, so it does not abort onCreate.
        try {
            api.handleIntent(getIntent(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Toast.makeText(this, FunSDK.TS("cancel_login_by_other_way"), Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Toast.makeText(this, "拒绝授权", Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_OK:
                // The cast assumes an ERR_OK response is a SendAuth.Resp; any other response type
                // with ERR_OK throws ClassCastException.
                SendAuth.Resp r = (SendAuth.Resp) resp;
                EventBus.getDefault().post(new WXAuthorizationCode(r.code));
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
            default:
                break;
        }
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent rather than the one that first
        // created the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (api != null) {
            api.unregisterApp();
            api.detach();
            // Clearing the field makes the null check skip the release on any later call.
            api = null;
        }
    }

    @Override
    protected boolean initLoginMode(boolean b) {
        return false;
    }
}
