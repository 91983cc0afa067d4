package com.xm.csee.wxapi;

/**
 * EventBus event that carries the authorization code WeChat hands back to WXEntryActivity after
 * the user allows the sign-in.
 */
public class WXAuthorizationCode {
    private final String code;

    public WXAuthorizationCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
