package com.sydevia.manager;

/**
 * Callbacks of the device password prompts (XMPromptDlg): a wrong password (-11301) asks for a
 * new one, stores it and hands the failed message id back so the caller can send it again.
 */
public class PwdErrorManager {

    public interface OnRepeatSendMsgListener {
        /**
         * @param msgId the message id of the request that failed with the wrong password
         */
        void onSendMsg(int msgId);
    }

    public interface OnInputPwdResultListener {
        void onPwdResult(String pwd);
    }
}
