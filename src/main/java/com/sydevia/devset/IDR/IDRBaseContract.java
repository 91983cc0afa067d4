package com.sydevia.devset.IDR;

import android.os.Message;

import com.lib.MsgContent;

/**
 * The base of the doorbell settings screens' MVP contracts: each screen (MVPBaseActivity) is a
 * BaseView that makes its presenter, and shows the presenter's loading and failures.
 */
public class IDRBaseContract {

    public interface BaseView<P extends BasePresenter> {

        /** Called once when the screen is set up (MVPBaseActivity.initActivity). */
        P createPresenter();

        /** msg null shows the loading dialog with its default text. */
        void showLoading(boolean cancelable, String msg);

        void dismissLoading();

        /**
         * With msg and msgContent the SDK's error is shown, else errorMsg as a plain text (both
         * null: nothing is shown).
         */
        void onFailed(Message msg, MsgContent msgContent, String errorMsg);
    }

    public interface BasePresenter {

        /** The screen closes: pending answers are dropped. */
        void onDestroy();
    }
}
