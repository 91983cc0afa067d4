/*
 * Edits the four on/off options of a call reservation (bell, capture, message push, record) as a
 * fragment shown inside CallSetActivity's container. The host sets the flags through the
 * update…Switch or updateCallMode methods before the view is built. MyOnCreate inflates the
 * layout, wires the title bar, then copies the flags into the switches. The confirm icon reads the
 * switches back, passes them to the host activity's onUpdateModes, then pops the fragment.
 */
package com.sydevia.devset.IDR.reservation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lib.FunSDK;
import com.lib.sdk.bean.StringUtils;
import com.mobile.base.BaseFragment;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;

public class CallModeFragment extends BaseFragment {
    /**
     * Null until MyOnCreate runs; setTitleName checks it before touching the view.
     */
    private View root;

    private ListSelectItem lsiBell;
    private ListSelectItem lsiCapture;
    private ListSelectItem lsiPushMsg;
    private ListSelectItem lsiRecord;
    /**
     * These flags only seed the switches in updateModes. Later taps change the switch views, not
     * these fields, and the confirm icon reads the views.
     */
    private boolean isBellOpen;
    private boolean isCaptureOpen;
    private boolean isPushMsgOpen;
    private boolean isRecordOpen;
    private String titleName;

    public CallModeFragment() {
    }

    public static CallModeFragment newInstance() {
        CallModeFragment fragment = new CallModeFragment();
        return fragment;
    }

    @Override
    public View MyOnCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        root = inflater.inflate(R.layout.idr_call_mode_set_fra, container, false);
        // initView must run first because it assigns the four ListSelectItem fields that
        // updateModes dereferences.
        initView();
        updateModes();
        return root;
    }

    private void initView() {
        XTitleBar xtb=root.findViewById(R.id.dev_set_title);
        // The back arrow only pops the fragment, so switch changes made here are dropped without
        // reaching the host.
        xtb.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                getFragmentManager().popBackStack();
            }
        });

        xtb.setRightIvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                // Only an activity implementing OnCallReservationListener gets the values, and the
                // fragment is popped only in that case; otherwise the tap does nothing. A right
                // value of 1 means on, matching the 1/0 written in updateModes.
                if (mActivity instanceof OnCallReservationListener) {
                    ((OnCallReservationListener) mActivity).onUpdateModes(
                            lsiBell.getRightValue() == 1,
                            lsiCapture.getRightValue() == 1,
                            lsiPushMsg.getRightValue() == 1,
                            lsiRecord.getRightValue() == 1
                    );
                    getFragmentManager().popBackStack();
                }
            }
        });
        // The title is applied only when non-empty; otherwise the layout's own title stays.
        if(!StringUtils.isStringNULL(titleName))
            xtb.setTitleText(titleName);

        lsiBell = root.findViewById(R.id.call_mode_bell);
        lsiCapture = root.findViewById(R.id.call_mode_capture);
        lsiRecord = root.findViewById(R.id.call_mode_record);
        lsiPushMsg = root.findViewById(R.id.call_mode_msg_push);
    }

    private void updateModes() {
        lsiBell.setRightImage(isBellOpen ? 1 : 0);
        lsiCapture.setRightImage(isCaptureOpen ? 1 : 0);
        lsiPushMsg.setRightImage(isPushMsgOpen ? 1 : 0);
        lsiRecord.setRightImage(isRecordOpen ? 1 : 0);
    }

    public void updateBellSwitch(boolean enable) {
        isBellOpen = enable;
    }

    public void updateCaptureSwitch(boolean enable) {
        isCaptureOpen = enable;
    }

    public void updatePushMsgSwitch(boolean enable) {
        isPushMsgOpen = enable;
    }

    public void updateRecordSwitch(boolean enable) {
        isRecordOpen = enable;
    }

    /**
     * Clears all four flags, then turns each back on when the text contains its localized label.
     * This parses labels joined by "/" as CallSetActivity's getMode builds them: TS("Bell") + "/"
     * + TS("Records") leaves only bell and record on. Null or empty text leaves all four off. It
     * only sets fields, so it has to be called before the view is created for the switches to show
     * it.
     */
    public void updateCallMode(String mode) {
        isPushMsgOpen = false;
        isRecordOpen = false;
        isCaptureOpen = false;
        isBellOpen = false;
        if (!StringUtils.isStringNULL(mode)) {
            if (mode.contains(FunSDK.TS("Bell")))
                isBellOpen = true;

            if (mode.contains(FunSDK.TS("Capture")))
                isCaptureOpen = true;

            if (mode.contains(FunSDK.TS("Alarm_message_push")))
                isPushMsgOpen = true;

            if (mode.contains(FunSDK.TS("Records")))
                isRecordOpen = true;
        }
    }

    /**
     * Stores the name for initView and, when the view already exists, applies it to the title bar
     * at once.
     */
    public void setTitleName(String name) {
        titleName = name;
        if (root != null) {
            XTitleBar xtb=root.findViewById(R.id.dev_set_title);
            if (xtb != null) {
                xtb.setTitleText(titleName);
            }
        }
    }
}
