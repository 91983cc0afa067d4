/* Stand-in for the device SDK's bean AlarmModeMenuBean: one entry of the alarm-mode menu. */
package com.lib.sdk.bean;

public class AlarmModeMenuBean {
    public int icon;
    public String title;
    public String content;

    public AlarmModeMenuBean(int icon, String title, String content) {
        this.icon = icon;
        this.title = title;
        this.content = content;
    }
}
