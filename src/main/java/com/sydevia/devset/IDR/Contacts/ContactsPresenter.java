/*
 * Links the contacts screen to ContactsRepository and sets the order of steps for changing the
 * master account. Loading shows a spinner, asks the repository for users, and passes the view
 * either the list or the failure. Saving first wakes the device when its type is IDR, then sets
 * the master. After that it turns alarm push on if this login is now master and off otherwise, and
 * it reports success only when that last step finishes. Each failure path hides the loading view.
 */
package com.sydevia.devset.IDR.Contacts;

import android.content.Context;
import android.os.Message;

import androidx.annotation.Nullable;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.mobile.main.DataCenter;
import com.xm.device.idr.define.Define;
import com.sydevia.devset.IDR.IDRCallback;
import com.sydevia.service.AlarmPushService;

import java.util.ArrayList;
import java.util.List;

/**
 * 门铃联系人
 */
public class ContactsPresenter implements ContactsContract.Presenter {
    private ContactsRepository repository;
    private ContactsContract.View view;
    private Context context;

    public ContactsPresenter(Context context, ContactsContract.View view) {
        this.context = context;
        this.view = view;
        repository = new ContactsRepository();
    }

    @Override
    public boolean isMasterAccount(String sn) {
        return ContactsRepository.isMasterAccount(sn);
    }

    @Override
    public String getDevComment(String sn) {
        return repository.getDevComment(sn);
    }

    @Override
    public void getUserInfo(String sn) {
        view.showLoading(true, null);
        repository.getDevUserInfo(sn, new IDRCallback<List<UserInfo>>() {
            @Override
            public void onSuccess(@Nullable List<UserInfo> result) {
                // A null result becomes an empty list, because the view adds to the list it
                // receives and loops over it.
                view.onUpdateContacts(result == null ? new ArrayList<>() : result);
                view.dismissLoading();
            }

            @Override
            public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String info) {
                view.dismissLoading();
                view.onFailed(msg, ex, info);
            }
        });
    }

    @Override
    public void setMasterAccount(final String devId, final UserInfo userInfo) {
        // Every path that follows hides this loading view: the wake-up failure, SimpleCallback's
        // failure, or the final success.
        view.showLoading(true, FunSDK.TS("Saving"));
        if (Define.isIDR(DataCenter.Instance().getDeviceType(devId))) {
            // IDR-type devices are woken before the master change is sent. If waking fails, the
            // save stops with a wake-failure message.
            repository.idrWakeUp(devId, new IDRCallback<Object>() {
                @Override
                public void onSuccess(@Nullable Object result) {
                    realSetMasterAccount(devId, userInfo);
                }

                @Override
                public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String info) {
                    view.dismissLoading();
                    view.onFailed(null, null, FunSDK.TS("Wake_DoorBell_Failed"));
                }
            });
        } else {
            realSetMasterAccount(devId, userInfo);
        }
    }

    private void realSetMasterAccount(final String devId, final UserInfo userInfo) {
        repository.setMasterAccount(devId, userInfo, new SimpleCallback() {
            @Override
            public void onSuccess(@Nullable Object result) {
                // Master status is read again after the change, so push follows what the SDK now
                // reports for this login, not which user was picked.
                if (ContactsRepository.isMasterAccount(devId)) {
                    // 主账户打开报警推送
                    repository.openAlarm(context, devId, new SimpleCallback() {
                        @Override
                        public void onSuccess(@Nullable Object result) {
                            // The stored push flag is set to true only after linking succeeds,
                            // while closeAlarm clears the flag itself before unlinking.
                            repository.modifyPushFlag(context, devId, true);
                            view.dismissLoading();
                            view.onSaveSuccess();
                        }
                    });
                } else {
                    // 副账户关闭报警推送
                    repository.closeAlarm(context, devId, new SimpleCallback() {
                        @Override
                        public void onSuccess(@Nullable Object result) {
                            view.dismissLoading();
                            view.onSaveSuccess();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        repository.onDestroy();
    }

    /**
     * Failure handling shared by the save steps. It hides the loading view and then either turns
     * off push for one specific result code or passes the error to the view, so subclasses only
     * supply onSuccess.
     */
    abstract class SimpleCallback implements IDRCallback {

        @Override
        public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String info) {
            view.dismissLoading();
            // For this code the view gets no failure callback, so the screen stays open with the
            // loading view hidden.
            if (msg.arg1 == -221202) {
                AlarmPushService.closeGooglePush(context);
            } else {
                view.onFailed(msg, ex, info);
            }
        }
    }
}
