/*
 * Keeps one error dialog, tied to the Context it was built with. getInstance rebuilds it when a
 * different screen asks, and setErrorMsg fills the texts before onShow. The confirm button only
 * dismisses the dialog. Calls chain as getInstance(ctx).setErrorMsg(...).onShow().
 */
package com.ui.controls.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.xm.csee.R;

/**
 * Error prompt of the screen in front: the error text, below it (when asked) the detail with the
 * error code and message id, and a confirm button. One prompt per screen.
 */
public class ErrorPromptDlg {

    /**
     * Shared by all callers. It is replaced, not updated, when the requesting Context changes.
     */
    private static ErrorPromptDlg sInstance;
    private final Context mContext;
    private final Dialog mDlg;
    private final TextView mMsg;
    private final TextView mDetail;

    private ErrorPromptDlg(Context context) {
        mContext = context;
        mDlg = new Dialog(context, R.style.CustomDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.ui_dlg_error_prompt, null);
        mMsg = (TextView) view.findViewById(R.id.error_prompt_msg);
        mDetail = (TextView) view.findViewById(R.id.error_prompt_detail);
        TextView ok = (TextView) view.findViewById(R.id.error_prompt_ok);
        ok.setText(com.lib.FunSDK.TS("confirm"));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDlg.dismiss();
            }
        });
        mDlg.setContentView(view);
        if (mDlg.getWindow() != null) {
            mDlg.getWindow().setBackgroundDrawableResource(R.color.transparent);
        }
    }

    public static synchronized ErrorPromptDlg getInstance(Context context) {
        // Contexts are compared by identity, so each Activity instance gets its own dialog, even
        // two of the same screen.
        if (sInstance == null || sInstance.mContext != context) {
            if (sInstance != null) {
                // The old dialog is dismissed before it is dropped, so it does not stay on the
                // previous screen.
                sInstance.onDissmiss();
            }
            sInstance = new ErrorPromptDlg(context);
        }
        return sInstance;
    }

    /**
     * @param detail    shown below the message only when showError is true
     */
    public ErrorPromptDlg setErrorMsg(String msg, String detail, boolean showError) {
        mMsg.setText(msg);
        mDetail.setText(detail);
        // Also hidden when detail is null or empty, even if showError is true.
        mDetail.setVisibility(showError && detail != null && !detail.isEmpty() ? View.VISIBLE : View.GONE);
        return this;
    }

    public void onShow() {
        // A finishing Activity is skipped, since adding a dialog window there may fail.
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }
        // Calling onShow again while the dialog is open only leaves the new texts in place.
        if (!mDlg.isShowing()) {
            mDlg.show();
        }
    }

    public void onDissmiss() {
        if (mDlg.isShowing()) {
            mDlg.dismiss();
        }
    }

    public boolean isShowing() {
        return mDlg.isShowing();
    }
}
