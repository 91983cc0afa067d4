/*
 * Screen for a device's advanced recording, capture, wake, push and shutdown settings, backed by a
 * presenter that loads and saves them. Every spinner row and three switches start disabled, and
 * createWeakResult asks the presenter for the config. The presenter answers through the onUpdate
 * callbacks, and each one enables its own control and selects the device's value. A user edit sets
 * hasModified, which makes the back button ask before leaving. Saving gathers the widget state
 * into a SaveBean for the presenter, and onSaveSuccess clears the flag and closes the screen.
 */
package com.sydevia.devset.IDR.advanced;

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

public class AdvancedActivity extends MVPBaseActivity<AdvancedContract.Presenter> implements AdvancedContract.View {

    ListSelectItem lsiLowBatteryPush;
    ListSelectItem lsiCaptureLoaclSave;
    ListSelectItem lsiRecordLoaclSave;
    LinearLayout captureSetItem;
    ListSelectItem lsiBreathLamp;

    SpinnerSelectItem ssiRecordQuality;
    SpinnerSelectItem ssiRecordLength;
    SpinnerSelectItem ssiRecordType;
    SpinnerSelectItem ssiPIRRecordLength;
    SpinnerSelectItem ssiCaptureQuality;
    SpinnerSelectItem ssiCapturePriority;
    SpinnerSelectItem ssiPushIntervals;
    SpinnerSelectItem ssiWifiWake;
    SpinnerSelectItem ssiExternalPower;
    SpinnerSelectItem ssiShutDown;


    /**
     * Filled in the same order as spinners, and used in initView only to disable every row at
     * once.
     */
    private List<SpinnerSelectItem> spinnerSelectItems;

    Spinner spRecordQuality;
    Spinner spRecordLength;
    Spinner spRecordType;
    Spinner spPIRRecordLength;
    Spinner spCaptureQuality;
    Spinner spCapturePriority;
    Spinner spWifiWake;
    Spinner spExternalPower;
    Spinner spPushIntervals;
    Spinner spShutDown;
    /**
     * Used in initView only to attach the selection and touch listeners to every spinner.
     */
    private List<Spinner> spinners;

    /**
     * The label order matters: saveConfig sends the selected position itself as the quality, so
     * "Poor" is sent as 0 and "Best" as 5.
     */
    private String[] qualities = {FunSDK.TS("Poor"), FunSDK.TS("Bad"), FunSDK.TS("General"), FunSDK.TS("Good"), FunSDK.TS("Better"), FunSDK.TS("Best")};
    /**
     * Labels only; the numbers come from the value arrays given to InitSpinnerText, where
     * positions 0, 1 and 2 stand for 5, 10 and 15 seconds.
     */
    private String[] lengths = {5 + FunSDK.TS("s"), 10 + FunSDK.TS("s"), 15 + FunSDK.TS("s")};
    private String[] recordTypes = {FunSDK.TS("Always_record"), FunSDK.TS("Smart_record")};
    private String[] capturePriorities = {FunSDK.TS("close"), FunSDK.TS("Auto_model")};
    private String[] wifiWakes = {FunSDK.TS("Wake_with_dev"), FunSDK.TS("Smart_wake")};
    private String[] externalPowers = {FunSDK.TS("Always_wake"), FunSDK.TS("Smart_wake")};
    private String[] pushIntervals = {10 + FunSDK.TS("s"), 30 + FunSDK.TS("s"), 120 + FunSDK.TS("s")};
    /**
     * Paired with the values {10, 0} in initView, so "Never" is position 1 with value 0;
     * onUpdateShutDownMode uses the same mapping.
     */
    private String[] shutDownMode = {10 + FunSDK.TS("minute"), FunSDK.TS("Never")};

    /**
     * Set only by user input and cleared only in onSaveSuccess; onBackPressed reads it to decide
     * whether to prompt.
     */
    private boolean hasModified = false;

    @Override
    protected void initActivity() {
        super.initActivity();
        setContentView(R.layout.idrset_advanced_act);
        initView();
    }

    @Override
    protected void restartWeakResult(boolean is_disconnection) {
        super.restartWeakResult(is_disconnection);
    }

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

        // Each assignment inside add() sets the field and adds it to the list in one step.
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
        spinnerSelectItems.add(ssiShutDown = (SpinnerSelectItem) findViewById(R.id.adv_force_shut_down_mode));
        lsiLowBatteryPush = (ListSelectItem) findViewById(R.id.adv_low_battery_push);
        lsiCaptureLoaclSave = (ListSelectItem) findViewById(R.id.adv_capture_loacl_save);
        lsiRecordLoaclSave = (ListSelectItem) findViewById(R.id.adv_record_loacl_save);
        captureSetItem = (LinearLayout) findViewById(R.id.adv_capture_set);
        lsiBreathLamp = (ListSelectItem) findViewById(R.id.adv_breath_lamp);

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
        spinners.add(spShutDown = ssiShutDown.getSpinner());

        // Spinners given a value array are read back with GetIntValue in saveConfig, and the
        // others are read by position, so for those the label order is the value that is sent.
        InitSpinnerText(spRecordQuality, qualities, null);
        InitSpinnerText(spRecordLength, lengths, new int[]{5, 10, 15});
        InitSpinnerText(spRecordType, recordTypes, null);
        InitSpinnerText(spPIRRecordLength, lengths, new int[]{5, 10, 15});
        InitSpinnerText(spCaptureQuality, qualities, null);
        InitSpinnerText(spCapturePriority, capturePriorities, null);
        InitSpinnerText(spWifiWake, wifiWakes, null);
        InitSpinnerText(spExternalPower, externalPowers, null);
        InitSpinnerText(spPushIntervals, pushIntervals, new int[]{10, 30, 120});
        InitSpinnerText(spShutDown, shutDownMode, new int[]{10, 0});

        // Controls stay disabled until their onUpdate callback runs, so nothing can be edited
        // before the device's value is shown; lsiBreathLamp is never disabled here.
        lsiLowBatteryPush.setEnabled(false);
        lsiCaptureLoaclSave.setEnabled(false);
        lsiRecordLoaclSave.setEnabled(false);
        for (int i = 0; i < spinnerSelectItems.size(); i++)
            spinnerSelectItems.get(i).setEnabled(false);
        for (int i = 0; i < spinners.size(); i++) {
            spinners.get(i).setOnItemSelectedListener(onSpinnerSelected);
            spinners.get(i).setOnTouchListener(onSpinnerTouched);
        }
        lsiLowBatteryPush.setOnRightClick(onRightImageClickListener);
        lsiRecordLoaclSave.setOnRightClick(onRightImageClickListener);
        lsiCaptureLoaclSave.setOnRightClick(onRightImageClickListener);
        lsiBreathLamp.setOnRightClick(onRightImageClickListener);
    }

    /**
     * Tells user selections apart from setSelection calls made by the update callbacks; once set
     * it stays true for the rest of the activity.
     */
    private boolean isSpinnerTouched;

    private AdapterView.OnItemSelectedListener onSpinnerSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            // onItemSelected also fires for setSelection calls and for the first layout, so a
            // selection counts as an edit only after some spinner has been touched.
            if (isSpinnerTouched) {
                hasModified = true;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    private View.OnTouchListener onSpinnerTouched = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Returns false so the spinner still handles the touch and opens its drop-down.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                isSpinnerTouched = true;
            }
            return false;
        }
    };

    private ListSelectItem.OnRightImageClickListener onRightImageClickListener = new ListSelectItem.OnRightImageClickListener() {
        @Override
        public void onClick(ListSelectItem item, View button) {
            // Any tap counts as an edit, even one that switches the value straight back.
            hasModified = true;
        }
    };

    /**
     * Builds the whole SaveBean from the current widget state, including controls that were never
     * loaded or changed, and sends it to the presenter.
     */
    private void saveConfig() {

        SaveBean bean = new SaveBean();

        bean.record = new SaveBean.Record();
        bean.record.quality = spRecordQuality.getSelectedItemPosition();
        bean.record.type = spRecordType.getSelectedItemPosition();
        bean.record.PIRRecordLength = GetIntValue(spPIRRecordLength);
        // A right value of 1 means on, matching setRightImage(1) in the update callbacks.
        bean.record.recordLocalSave = lsiRecordLoaclSave.getRightValue() == 1;

        bean.capture = new SaveBean.Capture();
        bean.capture.quality = spCaptureQuality.getSelectedItemPosition();
        bean.capture.priority = spCapturePriority.getSelectedItemPosition();
        bean.capture.captureLoaclSave = lsiCaptureLoaclSave.getRightValue() == 1;

        bean.other = new SaveBean.Other();
        bean.other.wifiWake = spWifiWake.getSelectedItemPosition();
        bean.other.externalPower = spExternalPower.getSelectedItemPosition();
        bean.other.pushIntervals = GetIntValue(spPushIntervals);
        bean.other.enableLowBatteryPush = lsiLowBatteryPush.getRightValue() == 1;
        bean.other.shutDownMode = GetIntValue(spShutDown);
        bean.other.enableNotifyLight = lsiBreathLamp.getRightValue() == 1;

        // Channel 0 is the same one createWeakResult loads from.
        presenter.saveConfig(GetCurDevId(), 0, bean);
    }

    @Override
    public void OnClicked(int id) {
        super.OnClicked(id);
    }

    @Override
    protected void createWeakResult(boolean is_disconnection) {
        // Only starts the load; the values arrive later through the onUpdate callbacks.
        presenter.getConfig(GetCurDevId(), 0);
    }

    @Override
    public void onBackPressed() {
        // With unsaved edits, a prompt is shown and clickBack is given to it, which closes the
        // screen without saving.
        if (hasModified) {
            XMPromptDlg.onShow(this, FunSDK.TS("save_tip"), clickBack, null);
        } else
            super.onBackPressed();
    }

    private View.OnClickListener clickBack = new View.OnClickListener() {
        @Override
        public void onClick(View p1) {
            finish();
        }
    };

    @Override
    public AdvancedContract.Presenter createPresenter() {
        return new AdvancedPresenter(this, this);
    }

    @Override
    public void onFailed(Message msg, MsgContent msgContent, String msg0) {
        super.onFailed(msg, msgContent, msg0);
    }

    @Override
    public void onSaveSuccess() {
        // Cleared before finish so the saved state no longer counts as unsaved.
        hasModified = false;
        Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onUpdateRecordQuality(int quality) {
        ssiRecordQuality.setEnabled(true);
        // The device value is used directly as the spinner position, so it must lie within 0..5 to
        // match the qualities array.
        spRecordQuality.setSelection(quality);
    }

    @Override
    public void onUpdateRecordLength(int second) {

    }

    @Override
    public void onUpdateRecordType(int type) {
        ssiRecordType.setEnabled(true);
        spRecordType.setSelection(type);
    }

    @Override
    public void onUpdateCaptureQuality(int quality) {
        ssiCaptureQuality.setEnabled(true);
        ssiCaptureQuality.setVisibility(View.VISIBLE);
        spCaptureQuality.setSelection(quality);
    }

    @Override
    public void onUpdateCapturePriority(int priority) {
        ssiCapturePriority.setEnabled(true);
        ssiCapturePriority.setVisibility(View.VISIBLE);
        spCapturePriority.setSelection(priority);
    }

    @Override
    public void onUpdateWifiWake(int wifiWake) {
        ssiWifiWake.setEnabled(true);
        ssiWifiWake.setVisibility(View.VISIBLE);
        spWifiWake.setSelection(wifiWake);
    }

    @Override
    public void onUpdateExternalPower(int externalPower) {
        ssiExternalPower.setEnabled(true);
        spExternalPower.setSelection(externalPower);
    }

    @Override
    public void onUpdatePushIntervals(int pushIntervals) {
        ssiPushIntervals.setEnabled(true);
        // Rounds up to the nearest option, so 20 selects position 1 (30s) and 10 or less selects
        // position 0. Values above 120 leave the selection unchanged.
        if (pushIntervals <= 10)
            spPushIntervals.setSelection(0);
        else if (pushIntervals <= 30)
            spPushIntervals.setSelection(1);
        else if (pushIntervals <= 120)
            spPushIntervals.setSelection(2);
    }

    @Override
    public void onUpdateBatteryPush(boolean batteryPush) {
        lsiLowBatteryPush.setVisibility(View.VISIBLE);
        lsiLowBatteryPush.setEnabled(true);
        lsiLowBatteryPush.setRightImage(batteryPush ? 1 : 0);
        // Also stores the value through Define under the current device id.
        Define.putLowBatteryPush(this, GetCurDevId(), batteryPush);
    }

    @Override
    public void onUpdatePIRRecordLength(int pIRRecordLength) {
        ssiPIRRecordLength.setVisibility(View.VISIBLE);
        ssiPIRRecordLength.setEnabled(true);
        // Rounds up to the nearest length, so 8 selects position 1 (10s). Values above 15 leave
        // the selection unchanged.
        if (pIRRecordLength <= 5)
            spPIRRecordLength.setSelection(0);
        else if (pIRRecordLength <= 10)
            spPIRRecordLength.setSelection(1);
        else if (pIRRecordLength <= 15)
            spPIRRecordLength.setSelection(2);
    }

    @Override
    public void onUpdateRecordLocalSave(boolean recordLocalSave) {
        lsiRecordLoaclSave.setEnabled(true);
        lsiRecordLoaclSave.setRightImage(recordLocalSave ? 1 : 0);
    }

    @Override
    public void onUpdateCaptureLocalSave(boolean captureLocalSave) {
        lsiCaptureLoaclSave.setEnabled(true);
        lsiCaptureLoaclSave.setRightImage(captureLocalSave ? 1 : 0);
    }

    @Override
    public void onUpdateShutDownMode(int shutDownMode) {
        ssiShutDown.setVisibility(View.VISIBLE);
        ssiShutDown.setEnabled(true);
        // 0 means never shut down and maps to position 1, and 10 maps to position 0; any other
        // value leaves the selection as it was.
        if (shutDownMode == 0) {
            spShutDown.setSelection(1);

        } else if (shutDownMode == 10) {
            spShutDown.setSelection(0);
        }
    }

    @Override
    public void onUpdateNotifyLight(boolean notifyLight) {
        lsiBreathLamp.setVisibility(View.VISIBLE);
        // Only visibility and state are set, since initView never disables this item.
        lsiBreathLamp.setRightImage(notifyLight ? 1 : 0);
    }

    @Override
    public void onUpdateStorage(int total) {
        // With no storage (total of zero or less), the record type row shows a "No_SDcard" text in
        // place of its spinner and tip, and the record length row is hidden.
        if (total <= 0) {
            ssiRecordType.setEnabled(true);
            ssiRecordType.getSpinner().setVisibility(View.GONE);
            ssiRecordType.getTip().setVisibility(View.GONE);
            ssiRecordType.getTvRight().setVisibility(View.VISIBLE);
            ssiRecordType.getTvRight().setText(FunSDK.TS("No_SDcard"));
            ssiRecordLength.setVisibility(View.GONE);
        }
    }

}
