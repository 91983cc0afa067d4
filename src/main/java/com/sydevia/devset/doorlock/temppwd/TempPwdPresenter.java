/*
 * Loads and saves a door lock's temporary password for TempPwdActivity through DoorLockRepository.
 * getConfig must succeed before saveConfig can send anything, because it keeps the lock list whose
 * first DoorLockID the save uses. Each request shows the view's loading state and dismisses it on
 * either result.
 */
package com.sydevia.devset.doorlock.temppwd;

import android.content.Context;
import android.os.Message;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.doorlock.DoorLockBean;
import com.sydevia.devset.IDR.IDRCallback;
import com.sydevia.devset.doorlock.DoorLockRepository;
import com.sydevia.devset.doorlock.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class TempPwdPresenter implements TempPwdContract.Presenter {
    private TempPwdContract.View view;
    private DoorLockRepository repository;
    /**
     * Lock list from the last successful getConfig. It is null before that, which makes saveConfig
     * report failure.
     */
    private List<DoorLockBean> doorLockBeans;
    private Context context;

    public TempPwdPresenter(Context context, TempPwdContract.View view){
        this.view = view;
        this.context = context;
        repository = DoorLockRepository.getInstance();
    }

    @Override
    public void getConfig(String devId, int chn) {
        view.showLoading(true, null);
        repository.getDoorLockInfo(devId, new IDRCallback<List<DoorLockBean>>() {
            @Override
            public void onSuccess(@Nullable List<DoorLockBean> result) {
                // A null or empty reply throws a RuntimeException instead of reporting a failure
                // to the view.
                if(result == null || result.size() == 0){
                    throw new RuntimeException("没有获取到门锁信息，说明该设备上无门锁，肯定不会进入该界面,检查代码错误");
                }
                doorLockBeans = result;
                view.dismissLoading();
                // Only the first temporary password of the first lock is shown; when there is none
                // the view gets null and fills in defaults.
                if(result == null || result.size() < 1 || result.get(0).TempPasswd == null
                        || result.get(0).TempPasswd.isEmpty()){
                    view.onUpdateData(null);
                    return;
                }
                view.onUpdateData(result.get(0).TempPasswd.get(0));
            }

            @Override
            public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String message) {
                view.dismissLoading();
                view.onFailed(msg, ex, message);
            }
        });
    }

    @Override
    public void saveConfig(String devId, int chn, final DoorLockBean.TempPasswdBean tempPsd) {
        // Badly formed time strings throw at once, before any loading state or request.
        if(!TimeUtil.checkTimeFormat(tempPsd.StartTime) || !TimeUtil.checkTimeFormat(tempPsd.EndTime)){
            throw new RuntimeException("时间字符串= " + tempPsd.StartTime + ";" + tempPsd.EndTime +"；格式不是1970-01-01 00:00:00");
        }
        if(doorLockBeans == null){
            view.onFailed(null, null, FunSDK.TS("Save_Failed"));
            return;
        }
        view.showLoading(true, FunSDK.TS("Saving"));
        // The save sends a list holding just this password.
        final List<DoorLockBean.TempPasswdBean> tempPsds = new ArrayList<>();
        tempPsds.add(tempPsd);
        repository.setTempPassword(devId, doorLockBeans.get(0).DoorLockID, tempPsds, new IDRCallback<Object>() {
            @Override
            public void onSuccess(@Nullable Object result) {
                // On success the cached lock takes the sent list, so it matches what was saved
                // without reloading.
                doorLockBeans.get(0).TempPasswd = tempPsds;
                view.dismissLoading();
                view.onSaveSuccess();
            }

            @Override
            public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String message) {
                view.dismissLoading();
                // An arg1 of -10000 gets its own toast here instead of going to the view's
                // onFailed.
                if(msg != null && msg.arg1 == -10000){
                    Toast.makeText(context, FunSDK.TS("Temp_Password_Config_Failed"), Toast.LENGTH_LONG).show();
                    return;
                }
                view.onFailed(msg, ex, message);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Passes the view's destroy on to the repository.
        repository.onDestroy();
    }
}
