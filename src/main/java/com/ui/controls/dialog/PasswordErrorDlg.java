/*
 * Builds one password dialog per Context from an inflated layout and translates its fixed texts
 * through FunSDK.TS once, at construction. Callers fill in the device name, tip and input, attach
 * their own button listeners, and close it with dismiss(isPositive); the button listeners are not
 * wired to close it. The flag mPositive carries that choice from dismiss to the Dialog's own
 * dismiss callback, which reads it, clears it and forwards it to the OnDismissListener. show()
 * clears it too, so any close not made through dismiss(true) reports false.
 */
package com.ui.controls.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lib.FunSDK;
import com.xm.csee.R;

/**
 * Asks for a device password: device name, an optional tip, the input and cancel/confirm
 * buttons. dismiss(isPositive) closes it and tells the OnDismissListener how it was closed; a
 * back press counts as not positive.
 */
public class PasswordErrorDlg {

    public interface OnDismissListener {
        void onDismiss(DialogInterface dialog, boolean isPositive);
    }

    /**
     * The one live dialog, tied to the Context it was built with; getInstance swaps it when a
     * different Context asks.
     */
    private static PasswordErrorDlg sInstance;
    private final Context mContext;
    private final Dialog mDlg;
    private final TextView mDevId;
    private final TextView mTips;
    private final EditText mInput;
    private final View mCancel;
    private final View mOk;
    /**
     * True only between dismiss(true) and the dismiss callback that consumes it.
     */
    private boolean mPositive;
    private OnDismissListener mDismissListener;

    private PasswordErrorDlg(Context context) {
        mContext = context;
        mDlg = new Dialog(context, R.style.CustomDialog);
        View view = LayoutInflater.from(context).inflate(R.layout.ui_dlg_password_error, null);
        mDevId = (TextView) view.findViewById(R.id.pwd_error_dev);
        mTips = (TextView) view.findViewById(R.id.pwd_error_tips);
        mInput = (EditText) view.findViewById(R.id.pwd_error_input);
        mCancel = view.findViewById(R.id.pwd_error_cancel);
        mOk = view.findViewById(R.id.pwd_error_ok);
        // The layout holds language keys.
        for (int id : new int[]{R.id.pwd_error_title, R.id.pwd_error_cancel, R.id.pwd_error_ok}) {
            TextView tv = (TextView) view.findViewById(id);
            // Each of these three ids must be a TextView in the layout, or the cast fails.
            tv.setText(FunSDK.TS(tv.getText().toString()));
        }
        // The layout must give the input a hint; a missing hint makes getHint() null and this line
        // throws.
        mInput.setHint(FunSDK.TS(mInput.getHint().toString()));
        mDlg.setContentView(view);
        if (mDlg.getWindow() != null) {
            mDlg.getWindow().setBackgroundDrawableResource(R.color.transparent);
        }
        mDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The flag is copied and cleared before the listener runs, so the listener sees
                // this close's value even if it shows the dialog again.
                boolean positive = mPositive;
                mPositive = false;
                if (mDismissListener != null) {
                    mDismissListener.onDismiss(dialog, positive);
                }
            }
        });
    }

    /** One dialog per screen: a new screen gets a new dialog. */
    public static synchronized PasswordErrorDlg getInstance(Context context) {
        // Contexts are compared by identity; the old dialog is dropped as it is, without being
        // dismissed.
        if (sInstance == null || sInstance.mContext != context) {
            sInstance = new PasswordErrorDlg(context);
        }
        return sInstance;
    }

    public void setDevId(String devId) {
        mDevId.setText(devId);
    }

    public void setTips(String tips) {
        mTips.setText(tips);
        // A null or empty tip hides the tip line instead of leaving a blank gap.
        mTips.setVisibility(tips == null || tips.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void setInputText(String text) {
        mInput.setText(text);
    }

    public String getInputText() {
        return mInput.getText().toString();
    }

    public void setNegativeButton(View.OnClickListener listener) {
        mCancel.setOnClickListener(listener);
    }

    public void setPositiveButton(View.OnClickListener listener) {
        mOk.setOnClickListener(listener);
    }

    public void setOnDismissListener(OnDismissListener listener) {
        mDismissListener = listener;
    }

    public void setCancelable(boolean cancelable) {
        mDlg.setCancelable(cancelable);
    }

    public void show() {
        // Cleared here as well, for the case where dismiss(true) was called while the dialog was
        // not showing and no callback consumed the flag.
        mPositive = false;
        mDlg.show();
    }

    public boolean isShowing() {
        return mDlg.isShowing();
    }

    public void dismiss(boolean isPositive) {
        // Set before mDlg.dismiss so the dismiss callback, which reads it, sees this value; if the
        // dialog is not showing, Dialog sends no callback and the flag waits for the next show().
        mPositive = isPositive;
        mDlg.dismiss();
    }
}
