/*
 * Loads the door lock auth data for a device, hands its user list to the view and keeps the loaded
 * bean for getData. Only the first bean in the repository's result is used. A loading dialog is
 * shown for the duration, and the view dismisses it on either outcome.
 */
package com.sydevia.devset.doorlock.pushmanager;

import android.os.Message;

import androidx.annotation.Nullable;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.doorlock.DoorLockAuthManageBean;
import com.sydevia.devset.IDR.IDRCallback;
import com.sydevia.devset.doorlock.DoorLockRepository;

import java.util.List;

public class PushManagerPresenter implements PushManagerContract.Presenter {
    private PushManagerContract.View view;
    private DoorLockAuthManageBean bean;
    private DoorLockRepository repository;

    public PushManagerPresenter(PushManagerContract.View view){
        this.view = view;
        repository = DoorLockRepository.getInstance();
    }

    @Override
    public void getConfig(String devId) {
        view.showLoading(true, FunSDK.TS("Waiting2"));
        repository.getDoorLockAuthManager(devId, new IDRCallback<List<DoorLockAuthManageBean>>() {
            @Override
            public void onSuccess(@Nullable List<DoorLockAuthManageBean> list) {
                // A null or empty result leaves the previous bean and the displayed list
                // unchanged, and the loading dialog is still dismissed.
                if(list!=null && !list.isEmpty()){
                    bean = list.get(0);
                    if(bean!=null){
                        view.onUpdateList(bean.getAllUserInfo());
                    }
                }
                view.dismissLoading();
            }

            @Override
            public void onFailed(@Nullable Message msg, @Nullable MsgContent msgContent, @Nullable String errMsg) {
                view.dismissLoading();
                view.onFailed(msg,msgContent,errMsg);
            }
        });
    }

    @Override
    public DoorLockAuthManageBean getData() {
        // This stays null until the first non-empty load, and while it is null PushManagerActivity
        // sends no lock ID to the editor.
        return bean;
    }

    @Override
    public void onDestroy() {
        repository.onDestroy();
    }
}
