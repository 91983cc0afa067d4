/*
 * Shows a door lock's advanced recording, capture, wake and push settings as spinners and
 * switches, fills them from the presenter's callbacks and sends the chosen values back on save.
 * Once the weak result arrives, the presenter is asked for channel 0's config, and each onUpdate
 * callback enables its row and selects the matching entry, because initView leaves every row
 * disabled. Touch and click listeners set the shared hasModified flag, which makes back press show
 * a prompt instead of leaving at once. saveConfig copies spinner positions and switch states into
 * a DoorlockSaveBean, and onSaveSuccess clears the flag and closes the screen.
 */
package com.sydevia.devset.doorlock.advanced;

import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.ui.controls.ListSelectItem;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.xm.device.idr.define.Define;
import com.sydevia.devset.IDR.MVPBaseActivity;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.widget.SpinnerSelectItem;

import java.util.ArrayList;
import java.util.List;

public class DoorlockAdvancedActivity extends MVPBaseActivity<DoorlockAdvancedContract.Presenter> implements DoorlockAdvancedContract.View {

    /**
     * Inner Spinner of each SpinnerSelectItem, in the same order as spinnerSelectItems, so
     * listeners can be attached in one loop.
     */
    private List<Spinner> spinners;
    private List<SpinnerSelectItem> spinnerSelectItems;
    /**
     * Set on the first touch-down on any spinner and never reset, so selections made before the
     * user touches anything do not mark the screen as modified.
     */
    private boolean isSpinnerTouched;

    @Override
    protected void initActivity() {
        super.initActivity();
        setContentView(R.layout.doorlock_set_advanced_act);
        initView();
    }

    /**
     * Shared by record and capture quality; the saved value is the position in this array, so six
     * entries give values 0 to 5.
     */
    private String[] qualities = {
            FunSDK.TS("Poor"), FunSDK.TS("Bad"), FunSDK.TS("General"), FunSDK.TS("Good"), FunSDK.TS("Better"), FunSDK.TS("Best")
    };
    /**
     * Shared by record length and PIR record length, and paired with the int values {5, 10, 15} in
     * initView.
     */
    private String[] lengths = {
            "5" + FunSDK.TS("s"), "10" + FunSDK.TS("s"), "15" + FunSDK.TS("s")
    };
    private String[] recordTypes = {
            FunSDK.TS("Always_record"), FunSDK.TS("Smart_record")
    };
    private String[] capturePriorities = {
            FunSDK.TS("close"), FunSDK.TS("Auto_model")
    };
    private String[] wifiWakes = {
            FunSDK.TS("Wake_with_dev"), FunSDK.TS("Smart_wake")
    };
    private String[] externalPowers = {
            FunSDK.TS("Always_wake"), FunSDK.TS("Smart_wake")
    };
    /**
     * Labels line up with the int values {10, 30, 120} passed to InitSpinnerText, so the second
     * label goes with 30.
     */
    private String[] pushIntervals = {
            "10" + FunSDK.TS("s"), "30" + FunSDK.TS("s"), "120" + FunSDK.TS("s")
    };

    /**
     * Builds both lists, fills every spinner, disables every row until the presenter reports its
     * value, then wires the change-tracking listeners.
     */
    private void initView() {
        ((XTitleBar) findViewById(R.id.dev_set_title)).setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                onBackPressed();
            }
        });
        ((XTitleBar) findViewById(R.id.dev_set_title)).setRightIvClick(new XTitleBar.OnRightClickListener() {
            @Override
            public void onRightClick() {
                saveConfig();
            }
        });
        // Each assignment stores the field and appends it to the list at once; spinners below are
        // taken from these items, so this block must run first.
        spinnerSelectItems = new ArrayList<>();
        spinnerSelectItems.add(ssiRecordQuality = (SpinnerSelectItem) findViewById(R.id.adv_record_quality));
        spinnerSelectItems.add(ssiRecordLength = (SpinnerSelectItem) findViewById(R.id.adv_record_length));
        spinnerSelectItems.add(ssiRecordType = (SpinnerSelectItem) findViewById(R.id.adv_record_type));
        spinnerSelectItems.add(ssiCaptureQuality = (SpinnerSelectItem) findViewById(R.id.adv_capture_quality));
        spinnerSelectItems.add(ssiCapturePriority = (SpinnerSelectItem) findViewById(R.id.adv_capture_priority));
        spinnerSelectItems.add(ssiWifiWake = (SpinnerSelectItem) findViewById(R.id.adv_wifi_wake));
        spinnerSelectItems.add(ssiExternalPower = (SpinnerSelectItem) findViewById(R.id.adv_external_power));
        spinnerSelectItems.add(ssiPushIntervals = (SpinnerSelectItem) findViewById(R.id.adv_push_interval));
        spinnerSelectItems.add(ssiPIRRecordLength = (SpinnerSelectItem) findViewById(R.id.adv_PIR_record_length));

        lsiLowBatteryPush = (ListSelectItem) findViewById(R.id.adv_low_battery_push);
        lsiCaptureLoaclSave = (ListSelectItem) findViewById(R.id.adv_capture_loacl_save);
        lsiRecordLoaclSave = (ListSelectItem) findViewById(R.id.adv_record_loacl_save);

        captureSetItem = (LinearLayout) findViewById(R.id.adv_capture_set);

        spinners = new ArrayList<>();
        spinners.add(spRecordQuality = ssiRecordQuality.getSpinner());
        spinners.add(spRecordLength = ssiRecordLength.getSpinner());
        spinners.add(spRecordType = ssiRecordType.getSpinner());
        spinners.add(spCaptureQuality = ssiCaptureQuality.getSpinner());
        spinners.add(spCapturePriority = ssiCapturePriority.getSpinner());
        spinners.add(spWifiWake = ssiWifiWake.getSpinner());
        spinners.add(spExternalPower = ssiExternalPower.getSpinner());
        spinners.add(spPushIntervals = ssiPushIntervals.getSpinner());
        spinners.add(spPIRRecordLength = ssiPIRRecordLength.getSpinner());

        // Only the three length and interval spinners get int values; the others have null, and
        // saveConfig stores their selected position instead.
        InitSpinnerText(spRecordQuality, qualities, null);
        InitSpinnerText(spRecordLength, lengths, new int[]{5, 10, 15});
        InitSpinnerText(spRecordType, recordTypes, null);
        InitSpinnerText(spPIRRecordLength, lengths, new int[]{5, 10, 15});
        InitSpinnerText(spCaptureQuality, qualities, null);
        InitSpinnerText(spCapturePriority, capturePriorities, null);
        InitSpinnerText(spWifiWake, wifiWakes, null);
        InitSpinnerText(spExternalPower, externalPowers, null);
        InitSpinnerText(spPushIntervals, pushIntervals, new int[]{10, 30, 120});

        // Rows stay disabled until the matching onUpdate callback enables them, so a setting the
        // device never reports cannot be edited.
        lsiLowBatteryPush.setEnabled(false);
        lsiCaptureLoaclSave.setEnabled(false);
        lsiRecordLoaclSave.setEnabled(false);

        for (int i = 0; i < spinnerSelectItems.size(); i++) {
            spinnerSelectItems.get(i).setEnabled(false);
        }

        // Listeners go on after InitSpinnerText, so filling the spinners happens before
        // onSpinnerSelected is attached.
        for (int i = 0; i < spinners.size(); i++) {
            spinners.get(i).setOnItemSelectedListener(onSpinnerSelected);
            spinners.get(i).setOnTouchListener(onSpinnerTouched);
        }

        lsiLowBatteryPush.setOnRightClick(onRightImageClickListener);
        lsiRecordLoaclSave.setOnRightClick(onRightImageClickListener);
        lsiCaptureLoaclSave.setOnRightClick(onRightImageClickListener);
    }

    /**
     * Builds a new bean from the current widget state each time, whether or not hasModified is
     * set.
     */
    private void saveConfig() {
        DoorlockSaveBean saveBean = new DoorlockSaveBean();
        saveBean.record = new DoorlockSaveBean.Record();
        // Quality, type, priority, Wi-Fi wake and external power are sent as positions; selecting
        // "Good" for record quality sends 3.
        saveBean.record.quality = spRecordQuality.getSelectedItemPosition();
        saveBean.record.type = spRecordType.getSelectedItemPosition();
        // PIR length and push interval are read through GetIntValue on spinners set up with int
        // values, not by position.
        saveBean.record.PIRRecordLength = GetIntValue(spPIRRecordLength);
        // A right value of 1 means the switch is on; any other value is saved as off.
        saveBean.record.recordLocalSave = lsiRecordLoaclSave.getRightValue() == 1;

        saveBean.capture = new DoorlockSaveBean.Capture();
        saveBean.capture.quality = spCaptureQuality.getSelectedItemPosition();
        saveBean.capture.priority = spCapturePriority.getSelectedItemPosition();
        saveBean.capture.captureLoaclSave = lsiCaptureLoaclSave.getRightValue() == 1;

        saveBean.other = new DoorlockSaveBean.Other();
        saveBean.other.wifiWake = spWifiWake.getSelectedItemPosition();
        saveBean.other.externalPower = spExternalPower.getSelectedItemPosition();
        saveBean.other.pushIntervals = GetIntValue(spPushIntervals);
        saveBean.other.enableLowBatteryPush = lsiLowBatteryPush.getRightValue() == 1;

        // Uses channel 0, the same channel getConfig is called with.
        presenter.saveConfig(GetCurDevId(), 0, saveBean);
    }

//===============================DATA================================
    private boolean hasModified = false;

    /**
     * Requests the config for channel 0 whatever bCreate is; the results come back through the
     * onUpdate methods below.
     */
    @Override
    protected void createWeakResult(boolean bCreate) {
        presenter.getConfig(GetCurDevId(), 0);
    }

    @Override
    protected void restartWeakResult(boolean bCreate) {
        super.restartWeakResult(bCreate);
    }

//=============================EVENT CLICK=================================
    @Override
    public void OnClicked(int id) {
        super.OnClicked(id);
    }

    @Override
    public void onBackPressed() {
        // The prompt's listener finishes the activity without saving, so changes are dropped if
        // the user confirms.
        if (hasModified) {
            XMPromptDlg.onShow(this, FunSDK.TS("save_tip"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            }, null);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public DoorlockAdvancedContract.Presenter createPresenter() {
        return new DoorlockAdvancedPresenter(this, this);
    }

    @Override
    public void onFailed(Message msg, MsgContent ex, String errorStr) {
        super.onFailed(msg, ex, errorStr);
    }

    /**
     * The flag is cleared before finish so leaving is not treated as unsaved.
     */
    @Override
    public void onSaveSuccess() {
        hasModified = false;
        Toast.makeText(DoorlockAdvancedActivity.this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
        finish();
    }

    /**
     * With zero or a negative count, the record type row shows a No_SDcard text in place of its
     * spinner and the record length row is hidden; a positive count changes nothing here.
     */
    @Override
    public void onUpdateStorage(int nCount) {
        if (nCount <= 0) {
            ssiRecordType.setEnabled(true);
            ssiRecordType.getSpinner().setVisibility(View.GONE);
            ssiRecordType.getTip().setVisibility(View.GONE);
            ssiRecordType.getTvRight().setVisibility(View.VISIBLE);
            ssiRecordType.getTvRight().setText(FunSDK.TS("No_SDcard"));
            ssiRecordLength.setVisibility(View.GONE);
        }
    }

    /**
     * Selections set here count as a modification only if the user has already touched a spinner.
     */
    @Override
    public void onUpdateRecordQuality(int index) {
        ssiRecordQuality.setEnabled(true);
        spRecordQuality.setSelection(index);
    }

    @Override
    public void onUpdateRecordLength(int index) {

    }

    @Override
    public void onUpdateRecordType(int index) {
        ssiRecordType.setEnabled(true);
        spRecordType.setSelection(index);
    }

    @Override
    public void onUpdateCaptureQuality(int index) {
        ssiCaptureQuality.setEnabled(true);
        ssiCaptureQuality.setVisibility(View.VISIBLE);
        spCaptureQuality.setSelection(index);
    }

    @Override
    public void onUpdateCapturePriority(int index) {
        ssiCapturePriority.setEnabled(true);
        ssiCapturePriority.setVisibility(View.VISIBLE);
        spCapturePriority.setSelection(index);
    }

    @Override
    public void onUpdateWifiWake(int index) {
        ssiWifiWake.setEnabled(true);
        ssiWifiWake.setVisibility(View.VISIBLE);
        spWifiWake.setSelection(index);
    }

    @Override
    public void onUpdateExternalPower(int index) {
        ssiExternalPower.setEnabled(true);
        spExternalPower.setSelection(index);
    }

    /**
     * Picks the first option at or above the given seconds: 25 selects position 1 (30s), 10
     * selects position 0; anything above 120 leaves the selection unchanged.
     */
    @Override
    public void onUpdatePushIntervals(int num) {
        ssiPushIntervals.setEnabled(true);
        if (num <= 10) {
            spPushIntervals.setSelection(0);
        } else if (num <= 30) {
            spPushIntervals.setSelection(1);
        } else if (num <= 120) {
            spPushIntervals.setSelection(2);
        }
    }

    /**
     * Besides the switch, the state is also stored for the current device through
     * Define.putLowBatteryPush.
     */
    @Override
    public void onUpdateBatteryPush(boolean open) {
        this.lsiLowBatteryPush.setVisibility(View.VISIBLE);
        this.lsiLowBatteryPush.setEnabled(true);
        this.lsiLowBatteryPush.setRightImage(open ? 1 : 0);
        Define.putLowBatteryPush(this, GetCurDevId(), open);
    }

    /**
     * Same rounding as push intervals: 7 selects position 1 (10s), and values above 15 leave the
     * selection unchanged.
     */
    @Override
    public void onUpdatePIRRecordLength(int num) {
        ssiPIRRecordLength.setVisibility(View.VISIBLE);
        ssiPIRRecordLength.setEnabled(true);
        if (num <= 5) {
            spPIRRecordLength.setSelection(0);
        } else if (num <= 10) {
            spPIRRecordLength.setSelection(1);
        } else if (num <= 15) {
            spPIRRecordLength.setSelection(2);
        }
    }

    @Override
    public void onUpdateRecordLocalSave(boolean open) {
        lsiRecordLoaclSave.setEnabled(true);
        lsiRecordLoaclSave.setRightImage(open ? 1 : 0);
    }

    @Override
    public void onUpdateCaptureLocalSave(boolean open) {
        lsiCaptureLoaclSave.setEnabled(true);
        lsiCaptureLoaclSave.setRightImage(open ? 1 : 0);
    }

    LinearLayout captureSetItem;

    SpinnerSelectItem ssiRecordQuality;
    SpinnerSelectItem ssiRecordLength;
    SpinnerSelectItem ssiRecordType;
    ListSelectItem lsiRecordLoaclSave;

    SpinnerSelectItem ssiCaptureQuality;
    SpinnerSelectItem ssiCapturePriority;
    ListSelectItem lsiCaptureLoaclSave;

    SpinnerSelectItem ssiWifiWake;
    SpinnerSelectItem ssiExternalPower;
    SpinnerSelectItem ssiPushIntervals;
    ListSelectItem lsiLowBatteryPush;
    SpinnerSelectItem ssiPIRRecordLength;

    Spinner spRecordQuality;
    Spinner spRecordLength;
    Spinner spRecordType;
    Spinner spPIRRecordLength;
    Spinner spCaptureQuality;
    Spinner spCapturePriority;
    Spinner spWifiWake;
    Spinner spExternalPower;
    Spinner spPushIntervals;

    /**
     * Counts a selection as a change only once isSpinnerTouched is set.
     */
    private AdapterView.OnItemSelectedListener onSpinnerSelected = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if (isSpinnerTouched) {
                hasModified = true;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    /**
     * Returns false so the spinner still receives the touch and opens as usual.
     */
    private View.OnTouchListener onSpinnerTouched = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                isSpinnerTouched = true;
            }
            return false;
        }
    };

    /**
     * Any click on one of the three switches counts as a change, even if it turns the switch back
     * to its loaded state.
     */
    private ListSelectItem.OnRightImageClickListener onRightImageClickListener = new ListSelectItem.OnRightImageClickListener() {
        @Override
        public void onClick(ListSelectItem listSelectItem, View v) {
            hasModified = true;
        }
    };

}
