/*
 * Non-cancelable guide dialog with two buttons, "i_know" and "not_reminded". Both close the
 * dialog, copy a fixed text to the clipboard and show a toast tip. "not_reminded" also stores true
 * under "wechat_alarm_not_reminded_tip". The optional listener receives onCancel for "i_know" and
 * onConfirm for "not_reminded".
 */
package com.sydevia.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.lib.FunSDK;
import com.mobile.base.BaseActivity;
import com.mobile.utils.SPUtil;
import com.xm.csee.R;

/**
 * 告警引导对话框
 */
public class AlarmGuideDialog extends DialogFragment {
    /**
     * Optional; when it is null, the buttons only dismiss, copy and toast.
     */
    private RespondResultListener mListener;
    ClipboardManager clip;
    private Activity mActivity;

    /**
     * The stored activity is used for the clipboard, inflation, toasts and preferences. The
     * fragment lifecycle calls onAttach before onCreate, so it is set before first use.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        clip = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogFragment_style);//设置对话框style
        // Blocks both back-press and outside-touch cancellation, so the dialog closes only through
        // its two buttons.
        setCancelable(false);//点击周围不消失
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent and not attached; the fragment places the returned view itself.
        View viewItem = LayoutInflater.from(mActivity).inflate(R.layout.alarm_guide_dialog, null, false);
        BaseActivity.InitItemLaguage((ViewGroup) viewItem);
        return viewItem;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.i_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (clip != null) {
                    ClipData mClipData = ClipData.newPlainText("Csee", "超级看看");
                    clip.setPrimaryClip(mClipData);
                    Toast.makeText(mActivity,FunSDK.TS("WeChat_Alarm_Follow_public_Tip"),Toast.LENGTH_LONG).show();
                }
                if (mListener != null) {
                    mListener.onCancel();
                }
            }
        });
        view.findViewById(R.id.not_reminded).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written before dismissing, so it is stored even though the dialog
                // closes.
                SPUtil.getInstance(mActivity).setSettingParam("wechat_alarm_not_reminded_tip",true);
                dismiss();
                if (clip != null) {
                    ClipData mClipData = ClipData.newPlainText("Csee", "超级看看");
                    clip.setPrimaryClip(mClipData);
                    Toast.makeText(mActivity,FunSDK.TS("WeChat_Alarm_Follow_public_Tip"),Toast.LENGTH_LONG).show();
                }
                if (mListener != null) {
                    mListener.onConfirm();
                }
            }
        });
    }

    /**
     * Set this before the user taps a button; a later call replaces the earlier listener.
     */
    public void setOperateListener(RespondResultListener listener) {
        this.mListener = listener;
    }

    public interface RespondResultListener {
        void onCancel();

        void onConfirm();
    }

}
