package com.ui.controls.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.xm.csee.R;

/**
 * The one wait indicator of the app, bound to the screen that asked for it last: getInstance
 * with another screen dismisses the old one and makes a new one for that screen.
 */
public class LoadingDialog extends Dialog {

    private static LoadingDialog sInstance;
    private final Context mContext;
    private final TextView mMsg;

    private LoadingDialog(Context context) {
        super(context, R.style.CustomDialog);
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.ui_dlg_loading, null);
        mMsg = (TextView) view.findViewById(R.id.loading_msg);
        setContentView(view);
        setCanceledOnTouchOutside(false);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(R.color.transparent);
        }
    }

    public static synchronized LoadingDialog getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context) {
            if (sInstance != null && sInstance.isShowing()) {
                sInstance.dismiss();
            }
            sInstance = new LoadingDialog(context);
        }
        return sInstance;
    }

    /** True when the current indicator belongs to this screen. */
    public static synchronized boolean IsSameDialog(Context context) {
        return sInstance != null && sInstance.mContext == context;
    }

    @Override
    public void show() {
        show(null);
    }

    /** Shows the indicator with a message below it (none for null or ""). */
    public void show(String msg) {
        mMsg.setText(msg);
        mMsg.setVisibility(msg == null || msg.isEmpty() ? View.GONE : View.VISIBLE);
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }
        if (!isShowing()) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            super.dismiss();
        }
    }
}
