/*
 * Shows a door lock's bottom control bar as a two-page pager: one page holds the unlock and
 * temporary-password buttons, the other holds view, intercom and snapshot buttons wired to the
 * host activity. Device id, lock id, device type and the SD/talk flag come from newInstance and
 * update, and are kept across re-creation through the instance state bundle. initView reads
 * devType and isSupportSDAndTalk once, so both must be set before the view is created to affect
 * the layout. Lock actions run only for the device's master account.
 */
package com.sydevia.devset.doorlock.menu;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lib.FunSDK;
import com.mobile.base.BaseActivity;
import com.mobile.base.BaseFragment;
import com.ui.controls.ButtonCheck;
import com.ui.controls.RippleButton;
import com.xm.csee.R;
import com.sydevia.activity.doorlock.DoorLockMonitorActivity;
import com.sydevia.activity.monitor.view.MonitorActivity;
import com.sydevia.devset.doorlock.DoorlockUnlockDialog;
import com.sydevia.devset.doorlock.temppwd.TempPwdActivity;
import com.sydevia.widget.DotView;

import java.util.ArrayList;
import java.util.List;

public class DoorLockFragment extends BaseFragment implements View.OnClickListener {
    private View root;
    private DotView dot;
    private ViewPager vp;
    private View generalView;//监控通用布局
    private View doorLockView;//锁门相关布局
    private ButtonCheck mBcView;
    private RippleButton mBcIntercom;
    private ButtonCheck mBcSnapshot;
    private ImageView mIvUnlock;
    private ImageView mIvTempPsd;
    private DoorlockUnlockDialog unlockDlg;

    private String doorlockId;
    private int devType;
    private boolean isSupportSDAndTalk = false;//是否支持SD录像和对讲
    private String devId;

    /**
     * The flag chooses which monitor layout initView inflates; onSaveInstanceState keeps it across
     * re-creation.
     */
    public static DoorLockFragment newInstance(boolean isSupportSDAndTalk) {
        DoorLockFragment fra = new DoorLockFragment();
        fra.isSupportSDAndTalk = isSupportSDAndTalk;
        return fra;
    }

    /**
     * Stores ids and type for later clicks; devType only affects the intercom button if this runs
     * before the view is built.
     */
    public void update(String devId, String doorlockId, int devType) {
        this.devId = devId;
        this.doorlockId = doorlockId;
        this.devType = devType;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putString("devId", devId);
        savedInstanceState.putString("doorlockId", doorlockId);
        savedInstanceState.putInt("devType", devType);
        savedInstanceState.putBoolean("isSupportSDAndTalk", isSupportSDAndTalk);
    }

    @Override
    public View MyOnCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restored values replace any set by update; the boolean falls back to its current value
        // if the key is absent.
        if (savedInstanceState != null) {
            devId = savedInstanceState.getString("devId");
            doorlockId = savedInstanceState.getString("doorlockId");
            devType = savedInstanceState.getInt("devType");
            isSupportSDAndTalk = savedInstanceState.getBoolean("isSupportSDAndTalk", isSupportSDAndTalk);
        }
        root = inflater.inflate(R.layout.doorlock_menu_fra, container, false);
        initView(root);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView(View root) {
        vp = root.findViewById(R.id.vp);
        dot = root.findViewById(R.id.dot);

        // With SD recording and talk support a door-lock specific monitor layout is used,
        // otherwise the generic one.
        if (isSupportSDAndTalk)
            generalView = LayoutInflater.from(mActivity).inflate(R.layout.item_doorlock_monitor_bottom_view, (ViewGroup) root, false);
        else
            generalView = LayoutInflater.from(mActivity).inflate(R.layout.item_monitor_bottom_view, (ViewGroup) root, false);
        doorLockView = LayoutInflater.from(mActivity).inflate(R.layout.item_monitor_bottom_doorlock, (ViewGroup) root, false);

        BaseActivity.InitItemLaguage((ViewGroup) generalView);
        BaseActivity.InitItemLaguage((ViewGroup) doorLockView);

        mBcView = generalView.findViewById(R.id.monitor_view);
        mBcIntercom = generalView.findViewById(R.id.monitor_talk);
        mBcSnapshot = generalView.findViewById(R.id.monitor_snapshot);

        mIvUnlock = doorLockView.findViewById(R.id.dl_unlock);
        mIvTempPsd = doorLockView.findViewById(R.id.dl_temp_psd);

        // The view and snapshot buttons report clicks only if the host activity implements the
        // listener; otherwise they get no click handler.
        if (mActivity instanceof ButtonCheck.OnButtonClickListener) {
            mBcView.setOnButtonClick((ButtonCheck.OnButtonClickListener) mActivity);
            mBcSnapshot.setOnButtonClick((ButtonCheck.OnButtonClickListener) mActivity);
        }

        // The intercom button borrows the touch listener of whichever of the two monitor
        // activities hosts the fragment; under any other host it gets none.
        if (mActivity instanceof MonitorActivity)
            mBcIntercom.setOnTouchListener(((MonitorActivity) mActivity).mIntercomTouchLs);
        else if (mActivity instanceof DoorLockMonitorActivity)
            mBcIntercom.setOnTouchListener(((DoorLockMonitorActivity) mActivity).mIntercomTouchLs);

        mIvUnlock.setOnClickListener(this);
        mIvTempPsd.setOnClickListener(this);

        // Page 0 holds the lock controls and page 1 the monitor controls; the dot indicator
        // follows the pager.
        List<View> views = new ArrayList<>();
        views.add(doorLockView);
        views.add(generalView);
        vp.setAdapter(new SimpleViewPagerAdapter(views));
        dot.setupWithViewPager(vp);

        // only this device type shows the intercom button
        if (devType == 286326833) {
            mBcIntercom.setVisibility(View.VISIBLE);
            // The snapshot button's existing layout params are changed in place to pin it to the
            // right edge and centre it vertically; the cast requires its parent to be a
            // RelativeLayout.
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) mBcSnapshot.getLayoutParams();
            rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            rl.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        } else {
            mBcIntercom.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Both lock buttons share this gate: for a non-master account a toast is shown and nothing
        // else runs.
        boolean isMasterAccount = FunSDK.SysDevIsMasterAccount(devId) == 1;
        if (!isMasterAccount) {
            Toast.makeText(mActivity, FunSDK.TS("Is_Not_Master_Account_Can_Not_Execute"), Toast.LENGTH_LONG).show();
            return;
        }
        switch (v.getId()) {
            case R.id.dl_temp_psd:
                startActivity(new Intent(mActivity, TempPwdActivity.class));
                break;
            case R.id.dl_unlock:
                unlock();
                break;
        }
    }

    /**
     * Returns silently with no device id. The dialog is created once and reused, and update runs
     * after show so each opening targets the current device and lock.
     */
    private void unlock() {
        if (TextUtils.isEmpty(devId))
            return;
        if (unlockDlg == null)
            unlockDlg = new DoorlockUnlockDialog();
        unlockDlg.show(getFragmentManager(), "unlock");
        unlockDlg.update(devId, doorlockId);
    }

    /**
     * Pages are fixed, pre-inflated views. instantiateItem adds and returns the view itself, so
     * isViewFromObject compares identity and destroyItem removes that same instance.
     */
    public class SimpleViewPagerAdapter extends PagerAdapter {

        private List<View> views;

        public SimpleViewPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object item) {
            container.removeView(views.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }
    }
}
