package com.sydevia.entity;

/**
 * The account's third-party authorizations in the user info (SysGetUerInfo): whether a WeChat
 * account is bound, which WeChat alarm push needs.
 */
public class AuthorizesEntity {
    private boolean wxBind;

    public boolean isWxBind() {
        return wxBind;
    }

    public void setWxBind(boolean wxBind) {
        this.wxBind = wxBind;
    }
}
