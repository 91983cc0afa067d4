/*
 * Dialog that collects a lock password, sends a remote-unlock request through DoorLockRepository,
 * and reports the result as a toast or an error. update must supply the device and lock ids before
 * unlocking; without a device id unLock returns without sending. Both the OK button and the
 * keyboard Enter key lead to unLock, each only once at least six characters are entered.
 */
package com.sydevia.devset.doorlock;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.ui.controls.BtnColorBK;
import com.ui.controls.XTitleBar;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.R;
import com.sydevia.devset.IDR.IDRCallback;
import com.sydevia.widget.PasswordView;

public class DoorlockUnlockDialog extends DialogFragment {
    private View root;
    private PasswordView psdView;
    private BtnColorBK okBtn;
    private String devId, doorlockId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogFragment_style);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.doorlock_remote_unlock, container, false);
        BaseActivity.InitItemLaguage((ViewGroup) root);
        XTitleBar titleBar = root.findViewById(R.id.dev_set_title);
        titleBar.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                dismiss();
            }
        });

        psdView = root.findViewById(R.id.psd_view);
        okBtn = root.findViewById(R.id.ok);

        // Starts disabled with an empty password; passwordChange enables it once six or more
        // characters are typed.
        okBtn.setEnabled(false);
        psdView.setPassword("");
        psdView.setPasswordListener(psdListener);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(psdView.getApplicationWindowToken(), 0); //强制隐藏键盘
                unLock();
            }
        });

        return root;
    }

    private PasswordView.PasswordListener psdListener = new PasswordView.PasswordListener() {
        @Override
        public void passwordChange(String password) {
            okBtn.setEnabled(psdView.getPassword().length() >= 6);
        }

        @Override
        public void passwordComplete(String str) {

        }

        @Override
        public void keyEnterPress(String psd, boolean isKeyBoardEnter) {
            // Enter applies the same six-character minimum as the OK button, since it calls unLock
            // directly.
            if (psd.length() >= 6) {
                unLock();
            }
        }
    };

    private void unLock() {
        // Without a device id nothing is sent and no loading dialog is shown.
        if (TextUtils.isEmpty(devId)) return;
        LoadingDialog.getInstance(getActivity()).show();
        DoorLockRepository.getInstance().remoteUnlock(devId, doorlockId, psdView.getPassword(), new IDRCallback<Integer>() {
            @Override
            public void onSuccess(@Nullable Integer data) {
                // The reply can arrive after the dialog is detached; in that case it returns
                // before any UI call.
                if (getActivity() == null) return;
                LoadingDialog.getInstance(getActivity()).dismiss();
                // data is the Ret value from the device reply. 100 shows success and closes the
                // dialog. 108, 103 and 120 show the unlock-failed text. 116 shows the no-device
                // text. Any other value only hides the loading dialog.
                switch (data) {
                    case 100:
                        Toast.makeText(getActivity(), FunSDK.TS("Unlock_Succeed"), Toast.LENGTH_LONG).show();
                        dismiss();
                        break;
                    case 108:
                        Toast.makeText(getActivity(), FunSDK.TS("Unlock_Failed"), Toast.LENGTH_LONG).show();
                        break;
                    case 116:
                        Toast.makeText(getActivity(), FunSDK.TS("EE_DVR_ARSP_NO_DEVICE"), Toast.LENGTH_LONG).show();
                        break;
                    case 103:
                    case 120:
                        Toast.makeText(getActivity(), FunSDK.TS("Unlock_Failed"), Toast.LENGTH_LONG).show();
                        break;
                }
            }

            @Override
            public void onFailed(@Nullable Message msg, @Nullable MsgContent msgContent, @Nullable String errMsg) {
                if (getActivity() == null) return;
                LoadingDialog.getInstance(getActivity()).dismiss();
                // Failures reported by the repository go to ErrorManager with the message code,
                // arg1 and ex.str.
                ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false);
            }
        });
    }

    public void update(String devId, String doorlockId) {
        this.devId = devId;
        this.doorlockId = doorlockId;
        // psdView exists only after onCreateView, so before that only the ids are stored; on a
        // shown dialog the typed password is also cleared.
        if (psdView != null) {
            psdView.setPassword("");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted so that focus and the soft keyboard are requested after the view is in its
        // window.
        psdView.post(new Runnable() {
            @Override
            public void run() {
                psdView.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(psdView, 0);
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Clears every pending callback in the shared repository, so an unlock reply arriving
        // after the view is gone reaches no callback here.
        DoorLockRepository.getInstance().onDestroy();
        super.onDestroyView();
    }
}
