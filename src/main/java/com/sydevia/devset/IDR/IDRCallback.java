package com.sydevia.devset.IDR;

import android.os.Message;

import androidx.annotation.Nullable;

import com.lib.MsgContent;

/**
 * Callback used by BaseRepository for one request's result.
 */
public interface IDRCallback<T> {


    /**
     * on operation is success
     * @param data
     */
    void onSuccess(@Nullable T data);

    /**
     * 失败的时候调用这个方法
     * @param message
     * @param msgContent
     * @param errorMessage
     * errorMessage为参数错误等的Toast信息
     */
    void onFailed(@Nullable Message message, @Nullable MsgContent msgContent,
                  @Nullable String errorMessage);
}
