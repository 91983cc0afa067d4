/*
 * Coordinates a device list model for sleeping devices with a preload model, both keyed by serial,
 * and reacts to IDRStateResult events from EventBus. The constructor registers with EventBus and
 * destroy unregisters and releases both models, so destroy must be called once the presenter is no
 * longer used. Handing out a preload handle also destroys that preload, and a sleep event or
 * device removal stops and destroys it. WeakUpCallBack adds a device to the sleep queue after a
 * successful wake, or after error -11301, unless the device is in the play list.
 */
package com.xm.device.idr.presenter;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.lib.MsgContent;
import com.xm.device.idr.define.Define;
import com.xm.device.idr.entity.CallBack;
import com.xm.device.idr.entity.IDRStateResult;
import com.xm.device.idr.entity.WeakUp;
import com.xm.device.idr.model.IDRDevListModel;
import com.xm.device.idr.model.IDRModel;
import com.xm.device.idr.model.PreloadReviewModel;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class IDRDevListPresenter {
    private WeakReference<Context> mContextWeakReference;

    private IDRDevListModel mIDRDevListModel;
    private PreloadReviewModel mPreloadReviewModel;


    /**
     * EventBus keeps this presenter registered until destroy runs.
     */
    public IDRDevListPresenter(Context context, String[] sleepDevices) {
        mIDRDevListModel = new IDRDevListModel(sleepDevices);
        mPreloadReviewModel = new PreloadReviewModel();
        mContextWeakReference = new WeakReference<>(context);
        EventBus.getDefault().register(this);
    }

    public boolean preload(String sn) {
        if (TextUtils.isEmpty(sn)) {
            return false;
        }
        return mPreloadReviewModel.preload(sn);
    }

    /**
     * 先拿取预加载句柄，再删除预加载数据
     * @param sn
     * @return
     */
    public int getPreloadReviewHandle(String sn) {
        if (TextUtils.isEmpty(sn)) {
            return 0;
        }

        // The handle must be read before destroyPreload removes the entry; in the reverse order
        // the model returns 0. A second call for the same serial also returns 0.
        int handle = mPreloadReviewModel.getPreloadReviewHandle(sn);
        mPreloadReviewModel.destroyPreload(sn);
        return handle;
    }

    public void stopPreload(String sn) {
        if (TextUtils.isEmpty(sn)) {
            return;
        }

        // destroyPreload only calls onDestroy, so the preload is stopped here first.
        mPreloadReviewModel.stopPreload(sn);
        mPreloadReviewModel.destroyPreload(sn);
    }

    /**
     * 设备状态
     *
     * @param sn
     * @param state
     */
    public void refreshFromServerState(String sn, int state) {
        if (TextUtils.isEmpty(sn)) {
            return;
        }

        // The server state is applied only while the current state is 10002 or 10004; every other
        // state ignores it.
        switch (mIDRDevListModel.getIDRWeakState(sn)) {
            case 10002:
            case 10004:
                mIDRDevListModel.refreshState(sn, state);
                break;
            default:
                break;
        }
    }

    /**
     * 设备状态
     *
     * @param sn
     * @return sn 为空时返回 Integer.MIN_VALUE
     */
    public int getIDRState(String sn) {
        if (TextUtils.isEmpty(sn)) {
            // Integer.MIN_VALUE marks an empty serial, separate from any state the model returns.
            return Integer.MIN_VALUE;
        }

        return mIDRDevListModel.getIDRWeakState(sn);
    }

    public void addIDR(String sn) {
        if (TextUtils.isEmpty(sn)) {
            return;
        }
        mIDRDevListModel.addDevice(sn);
    }

    public void delIDR(String sn) {
        if (TextUtils.isEmpty(sn)) {
            return;
        }
        mIDRDevListModel.delDevice(sn);
        // Removing a device also stops and destroys its preload, if there is one.
        stopPreload(sn);
    }

    public boolean weakUp(String sn, CallBack callBack) {
        if (TextUtils.isEmpty(sn) || callBack == null) {
            return false;
        }
        // If the context has been collected, the sleep-queue removal is skipped but the wake is
        // still attempted.
        if (getContext() != null) {
            IDRModel.removeFromSleepQueue(getContext(), sn);
        }
        return mIDRDevListModel.weakUp(sn, callBack);
    }

    public boolean cancelWeakUp(String sn) {
        if (TextUtils.isEmpty(sn)) {
            return false;
        }

        return mIDRDevListModel.cancelWeakUp(sn);
    }

    public boolean getDevStateFromServer(String sn, CallBack callBack) {
        if (TextUtils.isEmpty(sn) || callBack == null) {
            return false;
        }

        return mIDRDevListModel.getDevStateFromServer(sn, callBack);
    }

    public Context getContext() {
        if (mContextWeakReference == null) {
            return null;
        }

        return mContextWeakReference.get();
    }

    /**
     * Runs for each posted IDRStateResult: the state is stored, then any preload for that serial
     * is dropped; an empty serial still reaches refreshState, but stopPreload ignores it.
     */
    @Subscribe
    public void receiverIDRSleep(IDRStateResult idrSleep) {
        mIDRDevListModel.refreshState(idrSleep.getSN(), idrSleep.getState());
        stopPreload(idrSleep.getSN());
    }

    public void destroy() {
        if (mIDRDevListModel != null) {
            mIDRDevListModel.destroy();
        }

        if (mPreloadReviewModel != null) {
            mPreloadReviewModel.onDestroy();
        }

        if (mContextWeakReference != null) {
            mContextWeakReference.clear();
        }

        // Unregistering last means an event can still reach the models while they are being
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Holds the context weakly and clears the reference on success, error and failure, so one
     * instance serves one wake request.
     */
    public static class WeakUpCallBack implements CallBack<WeakUp> {
        private WeakReference<Context> mContextWeakReference;

        public WeakUpCallBack(Context context) {
            mContextWeakReference = new WeakReference<>(context);
        }

        @Override
        public void onError(Message msg, MsgContent ex) {
            // Devices in the play list are never queued for sleep; msg.obj is cast to WeakUp
            // without a check.
            if (Define.playDevicesContains(((WeakUp) msg.obj).getSN())) {
                mContextWeakReference.clear();
                return;
            }

            // Only error -11301 puts the device into the sleep queue; other errors just release
            // the context.
            if (msg.arg1 == -11301) {
                IDRModel.addToSleepQueue(mContextWeakReference.get(), ((WeakUp) msg.obj).getSN());
            }
            mContextWeakReference.clear();
        }

        @Override
        public void onFail(int errorCode) {
            mContextWeakReference.clear();
        }

        @Override
        public void onSuccess(WeakUp data) {
            if (Define.playDevicesContains(data.getSN())) {
                mContextWeakReference.clear();
                return;
            }

            // The success path queues the device only while the context is still reachable.
            if (mContextWeakReference != null && mContextWeakReference.get() != null) {
                IDRModel.addToSleepQueue(mContextWeakReference.get(), data.getSN());
                mContextWeakReference.clear();
            }
        }
    }
}
