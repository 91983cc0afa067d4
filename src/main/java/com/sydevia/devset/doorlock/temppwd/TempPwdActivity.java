/*
 * Edits one temporary password for the current door lock: a password entry, a use count, and start
 * and end times picked in a date-time dialog. The presenter loads the lock's first temporary
 * password into onUpdateData, which fills tempPasswd and the views. Later edits write into
 * tempPasswd through the password, picker and text listeners. The OK button checks that all fields
 * are set and that the start comes before the end, copies the count in, and asks the presenter to
 * save. onSaveSuccess then offers the details for sharing.
 */
package com.sydevia.devset.doorlock.temppwd;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.sdk.bean.doorlock.DoorLockBean;
import com.mobile.main.DataCenter;
import com.ui.controls.BtnColorBK;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.devset.IDR.MVPBaseActivity;
import com.sydevia.devset.doorlock.TimeUtil;
import com.sydevia.dialog.DateNumberPickDialog;
import com.sydevia.utils.ShareToPlatform;
import com.sydevia.widget.PasswordView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TempPwdActivity extends MVPBaseActivity<TempPwdContract.Presenter> implements TempPwdContract.View{

    private BtnColorBK btnOk;
    private TextView validTimeTv, invalidTimeTv;
    private PasswordView pwdView;
    private LinearLayout validTimeLl, invalidTimeLl;
    private DateNumberPickDialog numberPickDialog;
    /**
     * The password being edited. Every listener writes into it, and onUpdateData replaces it with
     * the loaded or default bean.
     */
    private DoorLockBean.TempPasswdBean tempPasswd;
    /**
     * Picker request codes. OnClicked sets one as the dialog's seq, and datePickerListener
     * receives it back to know which time was picked.
     */
    private static final int VALID_TIME = 0, INVALID_TIME = 1;
    private EditText validCountEt;
    private String devId;
    private int chn;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        // Device id and channel are read back from the saved state before the base setup runs.
        if(savedInstanceState != null){
            devId = savedInstanceState.getString("devId");
            chn = savedInstanceState.getInt("chn");
        }
        super.MyOnCreate(savedInstanceState);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("devId", devId);
        outState.putInt("chn", chn);
    }

    @Override
    protected void initActivity() {
        super.initActivity();
        setContentView(R.layout.doorlock_temp_pwd_act);
        // Device and channel are taken once here and passed to every presenter call.
        devId = GetCurDevId();
        chn = DataCenter.Instance().nOptChannel;
        tempPasswd = new DoorLockBean.TempPasswdBean();
        // tempPasswd gets times and a count at once, so the pickers have strings to parse even
        // before onUpdateData runs.
        tempPasswd.StartTime = "2018-01-01 00:00:00";
        tempPasswd.EndTime = "2019-01-01 00:00:00";
        tempPasswd.VaildNum = 0;
        initView();
    }

    private void initView(){
        ((XTitleBar)findViewById(R.id.dev_set_title)).setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                TempPwdActivity.this.finish();
            }
        });
        pwdView = (PasswordView) findViewById(R.id.pwd_view);
        validTimeLl = (LinearLayout) findViewById(R.id.valid_time_ll);
        invalidTimeLl = (LinearLayout) findViewById(R.id.invalid_time_ll);
        validTimeTv = (TextView) findViewById(R.id.valid_time);
        invalidTimeTv = (TextView) findViewById(R.id.invalid_time);
        validCountEt = (EditText)findViewById(R.id.valid_count);
        btnOk = (BtnColorBK)findViewById(R.id.ok);
        validTimeLl.setOnClickListener(this);
        invalidTimeLl.setOnClickListener(this);
        pwdView.setPasswordListener(pwdLns);
        validTimeTv.getPaint().setFlags(8);
        invalidTimeTv.getPaint().setFlags(8);
        validTimeTv.getPaint().setAntiAlias(true);
        invalidTimeTv.getPaint().setAntiAlias(true);
        // One dialog serves both time rows; the seq set before each show tells the listener which
        // field to fill.
        numberPickDialog = new DateNumberPickDialog();
        numberPickDialog.setOnDatePickerListener(datePickerListener);
        btnOk.setOnClickListener(this);
        validCountEt.addTextChangedListener(editWatchewr);
    }

    @Override
    protected void createWeakResult(boolean createWeakResult) {
        // The config is requested here, with the devId and chn set in initActivity.
        presenter.getConfig(devId, chn);
    }

    @Override
    protected void restartWeakResult(boolean restart) {
        super.restartWeakResult(restart);
    }

    @Override
    public void OnClicked(int id) {
        switch (id){
            case R.id.valid_time_ll:
                // The dialog stays added while it is open, so a second tap does nothing rather
                // than showing it twice.
                if(numberPickDialog.isAdded()){
                    return;
                }
                numberPickDialog.setSeq(VALID_TIME);
                // The picker opens at the current start time; array entries 0 to 4 are year,
                // month, day, hour and minute, the same order datePickerListener builds.
                int[] validtime = TimeUtil.timeStr2array(tempPasswd.StartTime);
                numberPickDialog.setTimes(validtime[0], validtime[1], validtime[2], validtime[3], validtime[4]);
                numberPickDialog.show(getSupportFragmentManager(), "numberPickDialog");
                break;
            case R.id.invalid_time_ll:
                if(numberPickDialog.isAdded()){
                    return;
                }
                numberPickDialog.setSeq(INVALID_TIME);
                int[] endtime = TimeUtil.timeStr2array(tempPasswd.EndTime);
                numberPickDialog.setTimes(endtime[0], endtime[1], endtime[2], endtime[3], endtime[4]);
                numberPickDialog.show(getSupportFragmentManager(), "numberPickDialog");
                break;
            case R.id.ok:
                if(!checkData()){
                   return;
               }
                // checkData has made sure the count text is not empty before it is parsed; the
                // watcher keeps it between 1 and 60000.
                tempPasswd.VaildNum = Integer.parseInt(validCountEt.getText().toString());
               presenter.saveConfig(devId, chn, tempPasswd);
                break;
            default:
                break;
        }
    }

    private boolean checkData() {
        // All inputs must be present first; the time order is checked after. Each failure shows
        // its own message and stops the save.
        if(!pwdView.isInputComplete()
                || TextUtils.isEmpty(validCountEt.getText().toString())
                || TextUtils.isEmpty(tempPasswd.StartTime)
                || TextUtils.isEmpty(tempPasswd.EndTime)){
            Toast.makeText(this, FunSDK.TS("Input_Not_Complete"), Toast.LENGTH_LONG).show();
            return false;
        }
        int[] validtime = TimeUtil.timeStr2array(tempPasswd.StartTime);
        int[] endtime = TimeUtil.timeStr2array(tempPasswd.EndTime);
        // The start must come before the end. An earlier day count passes at once, and the same
        // day count passes only with fewer seconds. For example, equal start and end fail both
        // tests and reach the too-early message.
        if(TimeUtil.getDays(validtime) < TimeUtil.getDays(endtime)){
            return true;
        }else if(TimeUtil.getDays(validtime) == TimeUtil.getDays(endtime)
                && TimeUtil.getSeconds(validtime) < TimeUtil.getSeconds(endtime)){
            return true;
        }
        Toast.makeText(this, FunSDK.TS("config_failure_closetime_too_early"),  Toast.LENGTH_LONG).show();
        return false;
    }

    private TextWatcher editWatchewr = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if(TextUtils.isEmpty(s.toString())){
                return;
            }
            // Typing 0 is replaced with 1, and 70000 with 60000. The watcher is removed during
            // setText so the replaced text does not call back into it.
            int validNum = Integer.parseInt(s.toString());
            if(validNum <= 0){
                validCountEt.removeTextChangedListener(editWatchewr);
                validCountEt.setText("1");
                validCountEt.addTextChangedListener(editWatchewr);
            }
            if(validNum > 60000){
                validCountEt.removeTextChangedListener(editWatchewr);
                validCountEt.setText("60000");
                validCountEt.addTextChangedListener(editWatchewr);
            }
        }
    };

    @Override
    public TempPwdContract.Presenter createPresenter() {
        return new TempPwdPresenter(this, this);
    }

    @Override
    public void onUpdateData(DoorLockBean.TempPasswdBean bean) {
        // With no saved temporary password a default is built: empty password, count 0, start now
        // and end one hour later (3600000 ms).
        if(bean == null){
            bean = new DoorLockBean.TempPasswdBean();
            Calendar calendar = Calendar.getInstance();
            bean.VaildNum = 0;
            bean.Passwd = "";
            bean.StartTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime());
            calendar.setTimeInMillis(calendar.getTimeInMillis() + 3600000);
            bean.EndTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(calendar.getTime());
        }
        tempPasswd = bean;
        pwdView.setPassword(bean.Passwd + "");
        // The count passes through the watcher, so a count of 0 is shown as 1.
        validCountEt.setText(bean.VaildNum + "");
        // Times are re-formatted with timeArray2str(false, ...) for display, while tempPasswd
        // keeps the stored form.
        String validTime = TimeUtil.timeArray2str(false, TimeUtil.timeStr2array(bean.StartTime));
        String invalidTime = TimeUtil.timeArray2str(false, TimeUtil.timeStr2array(bean.EndTime));
        validTimeTv.setText(validTime);
        invalidTimeTv.setText(invalidTime);
    }

    @Override
    public void onSaveSuccess() {
        Toast.makeText(this, FunSDK.TS("Save_Success"), Toast.LENGTH_LONG).show();
        // The share text takes the times as displayed and the count as typed, one labeled line
        // each.
        StringBuilder sb = new StringBuilder();
        sb.append(FunSDK.TS("Temporary_Password")).append(":").append(tempPasswd.Passwd).append("\n")
                .append(FunSDK.TS("Start_Time_Of_Effective_Period")).append(":").append(validTimeTv.getText()).append("\n")
                .append(FunSDK.TS("End_Time_Of_Effective_Period")).append(":").append(invalidTimeTv.getText()).append("\n")
                .append(FunSDK.TS("Effective_Count")).append(":").append(validCountEt.getText());

        ShareToPlatform.getInstance(this).shareWeb1(sb.toString());
    }

    private PasswordView.PasswordListener pwdLns = new PasswordView.PasswordListener() {
        @Override
        public void passwordComplete(String password) {
            // Passwd changes only when entry is complete; partial input leaves the previous value.
            tempPasswd.Passwd = password;
        }

        @Override
        public void keyEnterPress(String number, boolean hasModified) {
            // Enter acts as the OK button, running the same checks and save.
            btnOk.performClick();
        }

        @Override
        public void passwordChange(String password) {

        }
    };

    private DateNumberPickDialog.OnDatePickerListener datePickerListener = new DateNumberPickDialog.OnDatePickerListener() {
        @Override
        public void onTimePicked(String years, String month, String day, String hour, String minutes, int requestCode) {
            // The request code is the seq OnClicked set. The stored string uses
            // timeArray2str(true, ...) and the label uses the (false, ...) form.
            if(requestCode == VALID_TIME){
                tempPasswd.StartTime = TimeUtil.timeArray2str(true, new String[]{years, month, day, hour, minutes});
                validTimeTv.setText(TimeUtil.timeArray2str(false, new String[]{years, month, day, hour, minutes}));
            }else if(requestCode == INVALID_TIME){
                tempPasswd.EndTime = TimeUtil.timeArray2str(true, new String[]{years, month, day, hour, minutes});
                invalidTimeTv.setText(TimeUtil.timeArray2str(false, new String[]{years, month, day, hour, minutes}));
            }
        }

    };
}
