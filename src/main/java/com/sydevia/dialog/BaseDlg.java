package com.sydevia.dialog;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lib.IFunSDKResult;
import com.xm.csee.R;

/**
 * Base of the app's dialogs: each receives FunSDK results and clicks of its own views.
 */
public abstract class BaseDlg implements IFunSDKResult, View.OnClickListener {

    /** Wi-Fi security of the last setEncrype, in the device's terms ("Auth" / "EncrypType"). */
    protected String sAuth;
    protected String sEncrypType;

    /**
     * The view's R.id.layoutRoot, else the view itself when it is a group: the part whose texts
     * the caller translates.
     */
    protected ViewGroup GetRootLayout(View view) {
        if (view == null) {
            return null;
        }
        ViewGroup root = (ViewGroup) view.findViewById(R.id.layoutRoot);
        if (root == null && view instanceof ViewGroup) {
            root = (ViewGroup) view;
        }
        return root;
    }

    /** Shows the password in view's EditText resid when hidden, hides it when shown. */
    protected void SetShowPsd(View view, int resid) {
        EditText et = (EditText) view.findViewById(resid);
        et.setTransformationMethod(et.getTransformationMethod() == null ? new PasswordTransformationMethod() : null);
        et.setSelection(et.getText().length());
    }

    /**
     * Turns a scan result's capabilities (e.g. "[WPA2-PSK-CCMP][ESS]") into the device's
     * authentication and cipher names.
     */
    protected void setEncrype(String capabilities) {
        String cap = capabilities == null ? "" : capabilities.toUpperCase();
        if (cap.contains("WPA2")) {
            sAuth = "WPA2PSK";
        } else if (cap.contains("WPA")) {
            sAuth = "WPAPSK";
        } else if (cap.contains("WEP")) {
            sAuth = "SHARED";
        } else {
            sAuth = "OPEN";
        }
        if (cap.contains("CCMP") || cap.contains("AES")) {
            sEncrypType = "AES";
        } else if (cap.contains("TKIP")) {
            sEncrypType = "TKIP";
        } else if (cap.contains("WEP")) {
            sEncrypType = "WEP";
        } else {
            sEncrypType = "NONE";
        }
    }
}
