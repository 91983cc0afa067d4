// Stand-in for com.tbruyelle.rxpermissions2.Permission (the RxPermissions library, not served):
// only the members the app reads.
package com.tbruyelle.rxpermissions2;

/** The outcome for one runtime permission, as RxPermissions.requestEach emits it. */
public class Permission {
    public final String name;
    public final boolean granted;
    /** True when the user denied without "never ask again", so the app may ask once more. */
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted) {
        this(name, granted, false);
    }

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
