/*
 * Builds an operation prompt dialog on top of XMFamilyDialog. initLayout inflates the prompt
 * layout, applies language strings to it and installs it as content with two bottom buttons and a
 * visible close icon. Callers then set the prompt text, the button labels and the close icon
 * through the setters. initData registers a dismiss listener that writes a settings flag.
 */
package com.sydevia.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mobile.base.BaseActivity;
import com.mobile.utils.SPUtil;
import com.xm.csee.R;

/**
 * @Description 操作提示
 */
public class OperationDlg extends XMFamilyDialog {
    private Activity mActivity;
    private TextView mContent_tv;
    private int mPrompt_No;
    private String checkSaveSP;

    public OperationDlg(Activity context) {
        super(context);
    }

    @Override
    public void initLayout(Activity context) {
        super.initLayout(context);
        mActivity = context;

        // 子类自己实现内容view
        View contentView = LayoutInflater.from(context).inflate(R.layout.operation_prompt, null);
        // The layout's item texts are translated before the content view is installed and shown.
        BaseActivity.InitItemLaguage(GetRootLayout(contentView));
        mContent_tv = (TextView) contentView.findViewById(R.id.content_tv);

        setContentView(contentView);
        //默认底部为两个点击按钮
        setTwoClickButton();
        //默认显示关闭按钮
        mXMDlgHolder.close_iv.setVisibility(View.VISIBLE);
    }

    public void setCloseBtnVisible(boolean visible){
        if(visible){
            mXMDlgHolder.close_iv.setVisibility(View.VISIBLE);
        }else {
            mXMDlgHolder.close_iv.setVisibility(View.GONE);
        }
    }

    //---------------------------------------交互---------------------------------------------------------------
    public void setPromptInfo(String promptInfo) {
        mContent_tv.setText(promptInfo);
    }

    public void setLeftBtnValue(String s) {
        // The label is set by view id on the base dialog's left button, and setRightBtnValue does
        // the same for the right button.
        SetValue(R.id.left_btn, s);
    }

    public void setRightBtnValue(String s) {
        SetValue(R.id.right_btn, s);
    }

    public void setCheckSaveSP(String key){
        this.checkSaveSP = key;
    }

    @Override
    public void initData() {
        // The base data setup runs before the dismiss listener is registered.
        super.initData();

        // Every dismiss stores true under "app_update_enable", whatever way the dialog was closed.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // 缓存数据
                SPUtil.getInstance(mActivity).setSettingParam("app_update_enable", true);
            }
        });
    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        super.setOnClickListener(onClickListener);
    }
}
