/*
 * Holds the push setting being edited and writes it to the device through the shared
 * DoorLockRepository instance. setData must come first. changePushEnable only updates the held
 * bean, and saveConfig sends it, then either closes the activity with RESULT_OK or reports the
 * failure to the view.
 */
package com.sydevia.devset.doorlock.pushmanager;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;

import androidx.annotation.Nullable;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.doorlock.MessagePushAuthBean;
import com.sydevia.devset.IDR.IDRCallback;
import com.sydevia.devset.doorlock.DoorLockRepository;

public class PushManagerEditPresenter implements PushManagerEditContract.Presenter {
    private PushManagerEditContract.View view;
    private Activity activity;
    private DoorLockRepository repository;
    private MessagePushAuthBean bean;

    public PushManagerEditPresenter(Activity context, PushManagerEditContract.View view){
        this.view = view;
        this.activity = context;
        this.repository = DoorLockRepository.getInstance();
    }

    @Override
    public void saveConfig(String devId) {
        view.showLoading(true,FunSDK.TS("Saving"));
        repository.setMsgPushAuth(devId, "", bean, new IDRCallback<Object>() {
            @Override
            public void onSuccess(@Nullable Object o) {
                // On success the switch shows the saved flag, and RESULT_OK makes
                // PushManagerActivity reload its list.
                view.onPushSwitch(bean.isMessagePushEnable());
                view.dismissLoading();
                Intent intent = new Intent(activity,PushManagerActivity.class);
                activity.setResult(Activity.RESULT_OK,intent);
                activity.finish();
            }

            @Override
            public void onFailed(@Nullable Message msg, @Nullable MsgContent msgContent, @Nullable String errMsg) {
                // On failure the switch is drawn as the opposite of the flag that was sent, while
                // the bean itself keeps the sent value.
                view.onPushSwitch(!bean.isMessagePushEnable());
                view.dismissLoading();
                view.onFailed(msg,msgContent,errMsg);
            }
        });
    }

    @Override
    public void changePushEnable(boolean enable) {
        // This is ignored while no bean has been set, for example when the editor opened without a
        // user extra.
        if(bean!=null){
            bean.setMessagePushEnable(enable);
        }
    }

    @Override
    public void setData(MessagePushAuthBean bean) {
        this.bean = bean;
    }

    @Override
    public void onDestroy() {
        repository.onDestroy();
    }
}
