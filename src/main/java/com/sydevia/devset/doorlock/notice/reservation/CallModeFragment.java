/*
 * Lets the user toggle four call modes (bell, capture, message push, record) and hands the chosen
 * values back to the hosting activity. The caller sets the starting states with the update*Switch
 * methods, which only store flags. MyOnCreate then copies them into the four ListSelectItem rows,
 * so a value set after the view exists is not shown until updateModes runs again.
 */
package com.sydevia.devset.doorlock.notice.reservation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mobile.base.BaseFragment;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;

/**
 * 功能：智能锁-来电模式 切换
 */
public class CallModeFragment extends BaseFragment {
    private View root;

    private ListSelectItem lsiBell;
    private ListSelectItem lsiCapture;
    private ListSelectItem lsiPushMsg;
    private ListSelectItem lsiRecord;

    private boolean isBellOpen;
    private boolean isCaptureOpen;
    private boolean isPushMsgOpen;
    private boolean isRecordOpen;

    public static CallModeFragment newInstance() {
        CallModeFragment fragment = new CallModeFragment();
        return fragment;
    }

    @Override
    public View MyOnCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceSate) {
        root = inflater.inflate(R.layout.idr_call_mode_set_fra, container, false);

        initView();
        updateModes();

        return root;
    }

    private void initView() {
        XTitleBar xTitleBar = root.findViewById(R.id.dev_set_title);
        // 返回
        xTitleBar.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                getFragmentManager().popBackStack();
            }
        });
        // 保存
        xTitleBar.setRightIvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                // Saving only works when the host activity implements OnCallReservationListener,
                // and otherwise the fragment stays open. Each row counts as on when its right
                // value is 1, and the values are passed in bell, capture, push, record order.
                if (mActivity instanceof OnCallReservationListener) {
                    ((OnCallReservationListener) mActivity).onUpdateModes(lsiBell.getRightValue() == 1,
                            lsiCapture.getRightValue() == 1,
                            lsiPushMsg.getRightValue() == 1,
                            lsiRecord.getRightValue() == 1);

                    // Popped only after the values have been handed over.
                    getFragmentManager().popBackStack();
                }

            }
        });

        lsiBell = root.findViewById(R.id.call_mode_bell);

        lsiCapture = root.findViewById(R.id.call_mode_capture);

        lsiRecord = root.findViewById(R.id.call_mode_record);

        lsiPushMsg = root.findViewById(R.id.call_mode_msg_push);
    }

    private void updateModes() {
        // 1 and 0 select the on and off images, matching the == 1 check used when saving.
        lsiBell.setRightImage(isBellOpen ? 1 : 0);
        lsiCapture.setRightImage(isCaptureOpen ? 1 : 0);
        lsiPushMsg.setRightImage(isPushMsgOpen ? 1 : 0);
        lsiRecord.setRightImage(isRecordOpen ? 1 : 0);
    }

    public void updateBellSwitch(boolean open) {
        isBellOpen = open;
    }

    public void updateCaptureSwitch(boolean open) {
        isCaptureOpen = open;
    }

    public void updatePushMsgSwitch(boolean open) {
        isPushMsgOpen = open;
    }

    public void updateRecordSwitch(boolean open) {
        isRecordOpen = open;
    }
}
