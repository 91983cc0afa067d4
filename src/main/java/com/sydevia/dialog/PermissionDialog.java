/*
 * Explains a permission in a DialogFragment: the title from setTitle is shown when the view is
 * created, and each of the two buttons closes the dialog, then calls the matching OperateListener
 * method.
 */
package com.sydevia.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lib.FunSDK;
import com.xm.csee.R;

/**
 * Tells why a permission is needed and offers to open the settings: confirm or cancel go to the
 * OperateListener, then the dialog closes. setTitle sets the text before show.
 */
public class PermissionDialog extends DialogFragment implements View.OnClickListener {

    public interface OperateListener {
        void onCancel();

        void onConfirm();
    }

    private String mTitle;
    private OperateListener mOperateListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.SimpleDialog);
        // Back presses and outside taps do not close it, so it closes only through its buttons.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_dlg_permission, container, false);
        ((TextView) view.findViewById(R.id.permission_title)).setText(mTitle);
        for (int id : new int[]{R.id.permission_cancel, R.id.permission_confirm}) {
            TextView tv = (TextView) view.findViewById(id);
            // The layout's button texts are used as keys and translated with FunSDK.TS.
            tv.setText(FunSDK.TS(tv.getText().toString()));
            tv.setOnClickListener(this);
        }
        return view;
    }

    /**
     * Takes effect only if called before the view is created.
     */
    public void setTitle(String title) {
        mTitle = title;
    }

    public void setOperateListener(OperateListener listener) {
        mOperateListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Dismiss comes before the callback; any click other than confirm counts as cancel.
        dismiss();
        if (mOperateListener != null) {
            if (v.getId() == R.id.permission_confirm) {
                mOperateListener.onConfirm();
            } else {
                mOperateListener.onCancel();
            }
        }
    }
}
