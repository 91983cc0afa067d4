/*
 * Base activity for MVP screens. It creates the presenter in initActivity, shows and hides the
 * shared loading dialog, reports errors and passes teardown to the presenter in onDestroy.
 * Subclasses call super.initActivity before they use presenter.
 */
package com.sydevia.devset.IDR;

import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.CallSuper;

import com.lib.MsgContent;
import com.mobile.base.ErrorManager;
import com.sydevia.devset.IDRBaseActivity;
import com.sydevia.manager.PwdErrorManager;

/**
 * 基于MVP的基类Activity
 */
public abstract class MVPBaseActivity<P extends IDRBaseContract.BasePresenter> extends IDRBaseActivity implements IDRBaseContract.BaseView<P>, PwdErrorManager.OnRepeatSendMsgListener {

    protected P presenter;

    @Override
    @CallSuper
    protected void initActivity() {
        presenter = createPresenter();
    }

    @Override
    public void showLoading(boolean cancelable, String msg) {
        if (msg == null) {
            getLoadingDlg().show();
        } else {
            getLoadingDlg().show(msg);
        }
        getLoadingDlg().setCancelable(cancelable);
    }

    @Override
    public void dismissLoading() {
        getLoadingDlg().dismiss();
    }

    /**
     * 调用这个方法处理错误信息
     */
    @Override
    public void onFailed(Message msg, MsgContent msgContent, String errorMsg) {
        // With both an SDK message and its content, ErrorManager shows the standard error;
        // otherwise non-empty text is toasted, and with neither nothing is shown.
        if (msg != null && msgContent != null) {
            // 使用默认的错误弹窗提示方式
            ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, true, this);
        } else if (!TextUtils.isEmpty(errorMsg)) {
            Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSendMsg(int seq) {
        // When a request is sent again, createWeakResult runs again, which for settings screens
        // reloads their data; seq is not used.
        createWeakResult(mIDRModel.isResumed());
    }

    @Override
    @CallSuper
    public void onDestroy() {
        presenter.onDestroy();
        super.onDestroy();
    }
}
