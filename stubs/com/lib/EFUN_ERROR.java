/*
 * Each public constant pairs a negative error code with the language key in its ErrorLink
 * annotation. EE_DEVICE_EXIST and EE_DEVICE_BOUND_BY_OTHER share the key
 * EE_ADD_DEVICE_EXSIT_ERROR.
 */
package com.lib;

/**
 * Stand-in for the device SDK's error codes: each one the stand-in answers with, linked to the
 * language key of its text (ErrorManager reads them by reflection).
 */
public class EFUN_ERROR {
    @ErrorLink(resId = "EE_NOT_SUPPORTED")
    public static final int EE_NOT_SUPPORTED = -11406;
    @ErrorLink(resId = "EE_CONFIG_NOT_SUPPORT")
    public static final int EE_CONFIG_NOT_SUPPORT = -400009;
    @ErrorLink(resId = "EE_PARAM_ERROR")
    public static final int EE_PARAM_ERROR = -99999;
    @ErrorLink(resId = "EE_DVR_PASSWORD_NOT_VALID")
    public static final int EE_DVR_PASSWORD_NOT_VALID = -11301;
    @ErrorLink(resId = "Device_not_online2")
    public static final int EE_DEV_NOT_ONLINE = -100000;
    @ErrorLink(resId = "EE_ADD_SUB_DEV_TIMEOUT")
    public static final int EE_ADD_SUB_DEV_TIMEOUT = -100001;
    @ErrorLink(resId = "no_sd")
    public static final int EE_NO_STORAGE = -70153;
    @ErrorLink(resId = "EE_NOT_FOUND_FILE")
    public static final int EE_FILE_NOT_FOUND = -400010;
    @ErrorLink(resId = "EE_NOT_FOUND_ALARM_INFO")
    public static final int EE_ALARM_NOT_FOUND = -222400;
    @ErrorLink(resId = "User_not_exist")
    public static final int EE_USER_NOT_EXIST = -200001;
    @ErrorLink(resId = "EE_CLOUD_AUTHENTICATION_FAILURE")
    public static final int EE_PASSWORD_NOT_VALID = -213630;
    @ErrorLink(resId = "already_register_username")
    public static final int EE_USER_EXIST = -213706;
    @ErrorLink(resId = "EE_ADD_DEVICE_EXSIT_ERROR")
    public static final int EE_DEVICE_EXIST = -99992;
    @ErrorLink(resId = "EE_ADD_DEVICE_EXSIT_ERROR")
    public static final int EE_DEVICE_BOUND_BY_OTHER = -604101;
    @ErrorLink(resId = "Dev_Has_Been_Delete")
    public static final int EE_NOT_MASTER_ACCOUNT = -604118;
    @ErrorLink(resId = "EE_WX_NOT_BOUND")
    public static final int EE_WX_NOT_BOUND = -604034;
    @ErrorLink(resId = "EE_FB_NOT_BOUND")
    public static final int EE_FB_NOT_BOUND = -604042;
    @ErrorLink(resId = "EE_GG_NOT_BOUND")
    public static final int EE_GG_NOT_BOUND = -604044;
    @ErrorLink(resId = "EE_VERIFY_CODE_SENT")
    public static final int EE_NEED_VERIFY_CODE = -604302;
    @ErrorLink(resId = "EE_VERIFY_CODE_ERROR")
    public static final int EE_VERIFY_CODE_ERROR = -604200;
    @ErrorLink(resId = "EE_WX_ALARM_CLOSED")
    public static final int EE_WX_ALARM_CLOSED = -604600;
    @ErrorLink(resId = "EE_NOT_LOGGED_IN")
    public static final int EE_NOT_LOGGED_IN = -604001;
}
