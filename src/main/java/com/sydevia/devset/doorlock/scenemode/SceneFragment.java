/*
 * Shows one scene page, pass or no-disturb as chosen by the "type" argument, with the lock's valid
 * and invalid times as hour:minute rows. It loads the first lock from DoorLockRepository and lets
 * the user change either time's hour and minute in a bottom picker. Saving sends a new scene whose
 * Mode is the page type through saveScene, which SceneActivity also uses for its none choice.
 * validTime and invalidTime carry the full time strings from load through edit to save.
 * hasModified marks edits not yet saved, so onBackPressed can ask before leaving.
 */
package com.sydevia.devset.doorlock.scenemode;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.doorlock.DoorLockBean;
import com.mobile.base.BaseFragment;
import com.mobile.main.DataCenter;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.devset.IDR.IDRCallback;
import com.sydevia.devset.doorlock.DoorLockRepository;
import com.sydevia.devset.doorlock.TimeUtil;
import com.sydevia.dialog.DateNumberPickDialog;
import com.sydevia.dialog.TimePickBottomDialog;
import com.sydevia.dialog.XMPromptDlg;

import java.util.List;

public class SceneFragment extends BaseFragment implements View.OnClickListener {
    public static final int TYPE_PASS = 0;
    public static final int TYPE_NO_DISTURB = 1;
    /** No scene: the lock's mode when the list's "none" row is picked. */
    public static final int TYPE_NONE = -1;
    /**
     * Page type from the arguments; it picks the title and is written as Mode on save.
     */
    private int type;
    /**
     * True only between a time pick and a save or reload; onBackPressed reads it.
     */
    private boolean hasModified = false;
    /**
     * Full time strings set by updateTimes; both stay null until the lock's scene is read, which
     * keeps the pickers closed.
     */
    private String validTime, invalidTime;
    private View root;
    private ListSelectItem lsiValidTime, lsiInvalidTime;
    /**
     * First lock from the repository. It is null until the read succeeds, and saveConfig needs its
     * DoorLockID.
     */
    private DoorLockBean lock;

    /**
     * The type goes through the arguments bundle so it survives fragment recreation.
     */
    public static SceneFragment newInstance(int type){
        SceneFragment fragment = new SceneFragment();
        Bundle b = new Bundle();
        b.putInt("type", type);
        fragment.setArguments(b);
        return fragment;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() has the "type" key only for instances made by newInstance.
        type = getArguments().getInt("type");
        hasModified = false;
    }

    @Override
    public View MyOnCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.doorlock_scene_fra, container, false);
        initView(root);
        return root;
    }

    private void initView(View root){
        XTitleBar titleBar = (XTitleBar) root.findViewById(R.id.dev_set_title);
        switch (type){
            case TYPE_PASS:
                titleBar.setTitleText(FunSDK.TS("Channel_Mode"));
                break;
            case TYPE_NO_DISTURB:
                titleBar.setTitleText(FunSDK.TS("Scene_Ignore_Mode"));
                break;
            default:
                break;
        }
        titleBar.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                mActivity.onBackPressed();
            }
        });
        titleBar.setRightIvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                saveConfig();
            }
        });
        lsiValidTime = (ListSelectItem)root.findViewById(R.id.valid_time);
        lsiInvalidTime = (ListSelectItem)root.findViewById(R.id.invalid_time);
        lsiValidTime.setOnClickListener(this);
        lsiInvalidTime.setOnClickListener(this);
        lsiValidTime.setOnRightClick(rightClickLs);
        lsiInvalidTime.setOnRightClick(rightClickLs);
        // The lock's scene is read with its other settings; its times are shown on either page.
        DoorLockRepository.getInstance().getDoorLockInfo(DataCenter.Instance().strOptDevID, new IDRCallback<List<DoorLockBean>>() {
            @Override
            public void onSuccess(@Nullable List<DoorLockBean> result) {
                if (result == null || result.isEmpty()) {
                    return;
                }
                lock = result.get(0);
                // A lock without a scene leaves both rows blank and validTime null, so the time
                // rows do nothing when tapped.
                if (lock.Scene != null) {
                    updateTimes(TimeUtil.timeStr2array(lock.Scene.ValidTime), TimeUtil.timeStr2array(lock.Scene.InvalidTime));
                }
            }

            @Override
            public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String message) {
                Toast.makeText(mActivity, FunSDK.TS("get_config_f"), Toast.LENGTH_LONG).show();
            }
        });
    }

    private ListSelectItem.OnRightImageClickListener rightClickLs = new ListSelectItem.OnRightImageClickListener() {

        @Override
        public void onClick(ListSelectItem item, View v) {
            item.performClick();
        }
    };

    private void saveConfig(){
        // Saving makes this page's scene the lock's, with the times shown; nothing is saved before
        // the lock is read.
        if (lock == null) {
            return;
        }
        // A fresh scene is sent rather than the lock's own, so only Mode and the two times go out.
        DoorLockBean.SceneBean scene = new DoorLockBean.SceneBean();
        scene.Mode = type;
        scene.ValidTime = validTime;
        scene.InvalidTime = invalidTime;
        // hasModified is cleared only once the lock confirms the save; after a failure the page
        // stays marked as changed.
        saveScene(mActivity, lock.DoorLockID, scene, new Runnable() {
            @Override
            public void run() {
                hasModified = false;
            }
        });
    }

    /** Makes scene the lock's (SetScene) and tells how the save went; onSaved, if any, runs once it is kept. */
    static void saveScene(final Context context, String doorLockId, DoorLockBean.SceneBean scene, final Runnable onSaved) {
        DoorLockRepository.getInstance().setScene(DataCenter.Instance().strOptDevID, doorLockId, scene, new IDRCallback<Object>() {
            @Override
            public void onSuccess(@Nullable Object result) {
                // SceneActivity passes null here, so for it only the message follows.
                if (onSaved != null) {
                    onSaved.run();
                }
                Toast.makeText(context, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailed(@Nullable Message msg, @Nullable MsgContent ex, @Nullable String message) {
                Toast.makeText(context, FunSDK.TS("Save_Failed"), Toast.LENGTH_LONG).show();
            }
        });
    }

    public boolean onBackPressed() {
        if(hasModified){
            // With unsaved edits the back press is held and a prompt is shown; its confirm button
            // pops this page at once without saving.
            XMPromptDlg.onShow(mActivity, FunSDK.TS("save_tip"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStackImmediate();
                }
            }, null);
            // Returning true tells SceneActivity the back press is handled.
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // The picked hour and minute replace those of the row's time; its date stays. Nothing opens
        // before the lock is read.
        if (validTime == null) {
            return;
        }
        final boolean valid = v.getId() == R.id.valid_time;
        // The tapped row's time string is split into an array whose entries 3 and 4 seed the
        // picker's hour and minute.
        final int[] times = TimeUtil.timeStr2array(valid ? validTime : invalidTime);
        TimePickBottomDialog timePick = new TimePickBottomDialog();
        timePick.setTimes(times[3], times[4]);
        timePick.setOnDatePickerListener(new DateNumberPickDialog.OnDatePickerListener() {
            @Override
            public void onTimePicked(String year, String month, String day, String hour, String minute, int seq) {
                // Only hour and minute are replaced; year, month and day stay as parsed.
                times[3] = Integer.parseInt(hour);
                times[4] = Integer.parseInt(minute);
                // The other row's time is re-read from its string so updateTimes gets both arrays;
                // for example, editing the invalid row passes the valid time as parsed from
                // validTime.
                updateTimes(valid ? times : TimeUtil.timeStr2array(validTime), valid ? TimeUtil.timeStr2array(invalidTime) : times);
                // This is set after updateTimes, which clears the flag; in the other order the
                // edit would go unmarked.
                hasModified = true;
            }
        });
        timePick.show(getChildFragmentManager(), "time");
    }

    /**
     * Stores both times in full string form and shows hour:minute on the rows. It serves both a
     * fresh load and a pick, so it resets hasModified and callers mark edits afterwards.
     */
    public  void updateTimes(int[] valid ,int[] invalid){
        validTime = TimeUtil.timeArray2str(true, valid);
        invalidTime = TimeUtil.timeArray2str(true, invalid);
        hasModified = false;
        // The numbers are joined without padding, so hour 9 and minute 5 show as "9:5".
        lsiValidTime.setRightText(valid[3] + ":" + valid[4]);
        lsiInvalidTime.setRightText(invalid[3] + ":" + invalid[4]);
    }


}
