package com.sydevia.devset.IDR.Contacts;

/**
 * An account holding the device, as the cloud lists them (SysGetDevUserInfo, "data" entries).
 */
public class UserInfo {
    /** The account's id, the one SysSetDevMasterAccount takes. */
    public String userId;
    public String username;
    /** The account is the device's master account. */
    public boolean maccount;
}
