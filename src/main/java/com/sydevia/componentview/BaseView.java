/*
 * Base for device-configuration views that are shown inside a container and receive FunSDK result
 * callbacks. onAttach stores the context, creates the config holder and registers this object with
 * FunSDK; the returned id is unregistered when any activity is destroyed. Subclasses supply the
 * view through onCreateView and store it in mView, which showView, InitSpinnerText and the failure
 * toasts depend on. sendData only raises the wait dialog through the state listener, and
 * OnFunSDKResult closes it and shows a toast when a result reports failure.
 */
package com.sydevia.componentview;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;

public abstract class BaseView implements Application.ActivityLifecycleCallbacks, IFunSDKResult {

    protected boolean SpinnerIsTouched = false;
    protected Context mContext;
    protected View mView;
    protected int mUserId;
    protected boolean isSuccess;
    protected String devId;
    protected StateChangeListener mStateChangeListener;
    protected HandleConfigData mConfigData;
    protected TimeSettingListener mTimeSettingListener;

    public abstract View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container);

    public abstract int getDeviceType();

    public abstract boolean setTime(int period, int sensitivity, boolean enable);

    /**
     * Must run before the other methods: InitSpinnerText and OnFunSDKResult use mContext, and
     * mUserId is the handle that FunSDK.UnRegUser later releases.
     */
    public void onAttach(Context context) {
        this.mContext = context;
        mConfigData = new HandleConfigData();
        mUserId = FunSDK.RegUser(this);
    }

    /**
     * mView must already be set, or the getParent call below throws; a null params falls back to
     * MATCH_PARENT in both directions.
     */
    public void showView(ViewGroup container, ViewGroup.LayoutParams params) {
        if (container == null) {
            throw new RuntimeException("Container not be null");
        }
        if (params == null) {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Clears every child of the old parent, not only mView, so that mView can be added to the
        // new container without an illegal-state error from addView.
        if (mView.getParent() != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
        }
        container.addView(mView, params);
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    /**
     * No check is made on which activity was destroyed, so the FunSDK registration ends with the
     * first destroy event this object receives.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d("zyy------","FunSDK.UnRegUser :"+mUserId);
        FunSDK.UnRegUser(mUserId);
    }

    public void setTimeSettingListener(TimeSettingListener timeSettingListener) {
        this.mTimeSettingListener = timeSettingListener;
    }

    /**
     * Without a tag array each option is tagged with its own index, so for three strings the
     * spinner gets the tag {0, 1, 2}; the method always returns 0.
     */
    public int InitSpinnerText(int id, String[] str, int[] tag) {
        ArrayAdapter<String> sleepAdapter = new ArrayAdapter<String>(
                mContext, android.R.layout.simple_spinner_item, str);
        sleepAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinner = (Spinner) mView.findViewById(id);
        spinner.setAdapter(sleepAdapter);
        if (tag == null) {
            tag = new int[str.length];
            for (int i = 0; i < str.length; i++) {
                tag[i] = i;
            }
        }
        spinner.setTag(tag);
        return 0;
    }


    public void setStateChangeListener(StateChangeListener stateChangeListener) {
        this.mStateChangeListener = stateChangeListener;
    }

    /**
     * Subclasses call this to show the wait dialog; with no listener set, nothing happens.
     */
    protected void sendData() {
        if (mStateChangeListener != null) {
            mStateChangeListener.showWaitDialog();
        }
    }

    /**
     * A negative arg1 marks a failed request; the dialog is dismissed, and a toast appears only
     * for the two message codes below. The method returns 0 in every case.
     */
    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        if (msg.arg1 < 0) {
            if (mStateChangeListener != null) {
                mStateChangeListener.dismissDialog();
            }
            // 5129: config set, 5128: config get
            if (msg.what == 5129) {
                Toast.makeText(mContext.getApplicationContext(), FunSDK.TS("Save_Failed"), Toast.LENGTH_SHORT).show();
            } else if (msg.what == 5128) {
                Toast.makeText(mContext.getApplicationContext(), FunSDK.TS("no_data"), Toast.LENGTH_SHORT).show();
            }
        }
        return 0;
    }

}
