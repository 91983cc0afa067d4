/* Stand-in for the device SDK's bean GetAllModeListBean: one entry of the answer to command
 * GetAllModeList. */
package com.lib.sdk.bean;

public class GetAllModeListBean {
    public String DefineName;
}
