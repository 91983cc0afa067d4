package com.sydevia.xinterface;

import android.os.Message;

import com.lib.MsgContent;

/**
 * OnConfigViewListener that also gets the raw SDK reply and follows the owner's lifecycle.
 */
public interface OnConfigViewExListener extends OnConfigViewListener {
    void onResult(Message msg, MsgContent msgContent);

    void onConfigViewReStart();

    void onConfigViewStop();

    void onConfigViewDestroy();
}
