/*
 * Lists the pictures stored on the current device for one day and opens a tapped one in
 * DeviceMediaViewActivity. The first whole-day search for today starts in createWeakResult; later
 * searches come from pull-to-refresh, the calendar dialog's onDate and onLoadMore, and all of them
 * go through onSearchPicture. Results arrive in OnFunSDKResult, which fills the shared list, sorts
 * it newest first, refreshes the adapter and records the oldest item's end time for a later
 * load-more. The isRefresh and isLoadMore flags are set when a gesture starts a search and cleared
 * on the next result, whether it succeeded or failed.
 */
package com.sydevia.activity;

import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.lib.sdk.struct.SDK_SYSTEM_TIME;
import com.mobile.base.ErrorManager;
import com.mobile.main.MyApplication;
import com.mobile.utils.SPUtil;
import com.mobile.utils.XUtils;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.adapter.DeviceMediaAdapter;
import com.sydevia.devset.IDRBaseActivity;
import com.sydevia.dialog.CalendarDlg;
import com.sydevia.utils.FileDataUtils;
import com.sydevia.widget.MyListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 设备图片查询功能
 */
public class DeviceMediaActivity extends IDRBaseActivity implements
        ButtonCheck.OnButtonClickListener, XTitleBar.OnRightClickListener, CalendarDlg.OnCalendarListener {

    private MyListView resultList;
    private DeviceMediaAdapter mAdapter;

    private List<H264_DVR_FILE_DATA> list;
    private XTitleBar mTitle;
    private RelativeLayout mRlEdit;
    private ButtonCheck mBcShare, mBcCancle, mBcSelect, mBcDownload;

    /**
     * Day being browsed. onDate replaces it, and onLoadMore moves it to one second before the
     * oldest listed picture.
     */
    private Calendar calendar;

    private H264_DVR_FINDINFO findInfo;
    /**
     * End time of the oldest picture in the last non-empty result. It is null until such a result
     * arrives, and onLoadMore does nothing while it is null.
     */
    private SDK_SYSTEM_TIME endTime;
    private boolean isRefresh = false, isLoadMore = false;
    /**
     * File type written into every search request.
     */
    private int pictureType = 10;

    @Override
    protected void initActivity() {
        setContentView(R.layout.activity_device_media);
        calendar = Calendar.getInstance();
        initView();
        initListener();
    }

    @Override
    protected void createWeakResult(boolean bLogin) {
        // The search uses the calendar's current time, which is the moment the screen opened
        // unless a date was picked.
        onSearchPicture(calendar.getTime(), 0);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    private void initView() {
        mTitle = (XTitleBar) findViewById(R.id.device_media_title);
        mRlEdit = (RelativeLayout) findViewById(R.id.device_edit_bottom);
        mBcShare = (ButtonCheck) findViewById(R.id.edit_share);
        mBcCancle = (ButtonCheck) findViewById(R.id.edit_cancle);
        mBcSelect = (ButtonCheck) findViewById(R.id.edit_select);
        mBcDownload = (ButtonCheck) findViewById(R.id.edit_download);

        mBcShare.setOnButtonClick(this);
        mBcCancle.setOnButtonClick(this);
        mBcSelect.setOnButtonClick(this);
        mBcDownload.setOnButtonClick(this);

        mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
            @Override
            public void onLeftclick() {
                finish();
            }
        });
        mTitle.setRightIvClick(this);

        resultList = (MyListView) findViewById(R.id.devPicture);
        // Only pull-to-refresh is enabled here; loading more from the bottom is switched off.
        resultList.setPullLoadEnable(false);
        resultList.setPullRefreshEnable(true);
        list = new ArrayList<H264_DVR_FILE_DATA>();

        mAdapter = new DeviceMediaAdapter(this, resultList, list);
        // The fish-eye flag is stored per device under "is_fish" plus the device id, and it
        // defaults to false for a device never set.
        boolean isFish = SPUtil.getInstance(this).getSettingParam("is_fish" + GetCurDevId(), false);
        mAdapter.setFishEyeType(isFish);
        resultList.setAdapter(mAdapter);
    }

    /**
     * 开始搜索图片
     */
    private void onSearchPicture(Date date, int mode) {
        // OnFunSDKResult dismisses this dialog on any result, including errors.
        getLoadingDlg().show();
        findInfo = new H264_DVR_FINDINFO();
        findInfo.st_1_nFileType = pictureType;
        // The search always uses channel 0, and mode becomes seq, which selects how the end of the
        // time window is set.
        initSearchInfo(findInfo, date, 0, mode);
        // The same mode is passed as the request's last argument, and OnFunSDKResult clears the
        // list only when msgContent.seq is 0.
        FunSDK.DevFindFile(GetId(), GetCurDevId(), G.ObjToBytes(findInfo), 1000, 10000, mode);
    }

    /**
     * Builds a window inside one day that always starts at 00:00:00. When seq is 0 the window ends
     * at 23:59:59. Otherwise it ends at the date's own time, so 14:30:05 with seq 1 gives 00:00:00
     * to 14:30:05. Calendar months are 0-based, hence the +1.
     */
    private void initSearchInfo(H264_DVR_FINDINFO info, Date date, int channel, int seq) {
        Calendar searchTime = Calendar.getInstance();
        Date searchDate = date;
        searchTime.setTime(searchDate);

        info.st_2_startTime.st_0_dwYear = searchTime.get(Calendar.YEAR);
        info.st_2_startTime.st_1_dwMonth = searchTime.get(Calendar.MONTH) + 1;
        info.st_2_startTime.st_2_dwDay = searchTime.get(Calendar.DATE);
        info.st_2_startTime.st_3_dwHour = 0;
        info.st_2_startTime.st_4_dwMinute = 0;
        info.st_2_startTime.st_5_dwSecond = 0;

        info.st_3_endTime.st_0_dwYear = searchTime.get(Calendar.YEAR);
        info.st_3_endTime.st_1_dwMonth = searchTime.get(Calendar.MONTH) + 1;
        info.st_3_endTime.st_2_dwDay = searchTime.get(Calendar.DATE);
        if (0 != seq) {
            info.st_3_endTime.st_3_dwHour = searchTime.get(Calendar.HOUR_OF_DAY);
            info.st_3_endTime.st_4_dwMinute = searchTime.get(Calendar.MINUTE);
            info.st_3_endTime.st_5_dwSecond = searchTime.get(Calendar.SECOND);
        } else {
            info.st_3_endTime.st_3_dwHour = 23;
            info.st_3_endTime.st_4_dwMinute = 59;
            info.st_3_endTime.st_5_dwSecond = 59;
        }
        info.st_0_nChannelN0 = channel;
    }

    private void initListener() {
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Positions past the end of the list are ignored.
                if (position >= list.size())
                    return;
                H264_DVR_FILE_DATA item = list.get(position);
                Intent intent = new Intent(DeviceMediaActivity.this,
                        DeviceMediaViewActivity.class);
                // The viewer shown here reads only "fileData".
                intent.putExtra("item", position);
                intent.putExtra("fileData", item);
                startActivity(intent);
            }
        });
        resultList.setXListViewListener(mPullRefreshListener);
    }

    /**
     * Time of the last accepted refresh, in milliseconds, used to throttle pulls.
     */
    private long _lLastTime = 0;

    private MyListView.IXListViewListener mPullRefreshListener = new MyListView.IXListViewListener() {

        @Override
        public void onRefresh() {
            long _lNowTime = System.currentTimeMillis();
            // A pull within 10 s of the last accepted refresh is dismissed without searching. For
            // example, with the last refresh at 0 ms, a pull at 8000 ms only stops the spinner,
            // while one at 12000 ms searches again.
            if (((_lNowTime - _lLastTime) <= 10000) && !isRefresh) {
                resultList.stopRefresh();
                return;
            }
            // While a refresh is running, the spinner is left on and the pending result stops it.
            if (isRefresh)
                return;
            _lLastTime = _lNowTime;
            isRefresh = true;
            // Any running search is stopped before a new whole-day search on the current calendar
            // date starts.
            FunSDK.StopDevSearchPic(GetId(), GetCurDevId(), 0);
            onSearchPicture(calendar.getTime(), 0);
        }

        @Override
        public void onLoadMore() {
            if (isLoadMore || endTime == null) {
                resultList.stopLoadMore();
                return;
            }
            isLoadMore = true;
            // Month is converted back to Calendar's 0-based form.
            calendar.set(endTime.st_0_year, endTime.st_1_month - 1, endTime.st_2_day,
                    endTime.st_4_hour, endTime.st_5_minute, endTime.st_6_second);
            // Stepping back one second keeps the oldest picture from coming back again. An end of
            // 10:15:30 becomes a mode 1 search ending at 10:15:29, whose result is appended.
            calendar.setTimeInMillis(calendar.getTimeInMillis() - 1000);
            onSearchPicture(calendar.getTime(), 1);
        }
    };

    @Override
    protected void onStop() {
        // Stops the device search when the screen is no longer visible.
        FunSDK.StopDevSearchPic(GetId(), GetCurDevId(), 0);
        super.onStop();
    }

    @Override
    public boolean onButtonClick(ButtonCheck view, boolean isChecked) {
        switch (view.getId()) {
        }
        return false;
    }

    @Override
    public void onRightClick() {
        CalendarDlg dlg = new CalendarDlg(this, calendar, "jpg", 0, -1);
        dlg.have_tv.setText(FunSDK.TS("Have_Picture"));
        dlg.no_tv.setText(FunSDK.TS("No_Picture"));
        dlg.setOnCalendarListener(this);
        dlg.onShow();
    }

    @Override
    public void onDate(int id, Date date) {
        // Picking the exact same instant starts no new search.
        if (calendar.getTime().compareTo(date) == 0) {
            return;
        }
        calendar.setTime(date);
        onSearchPicture(calendar.getTime(), 0);
    }

    @Override
    public void OnClicked(int id) {
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        // Flags are cleared before the error check, so a failed search also ends the refresh or
        // load-more gesture.
        if (isRefresh) {
            isRefresh = false;
            resultList.stopRefresh();
        }
        // 停止加载更多
        if (isLoadMore) {
            isLoadMore = false;
            resultList.stopLoadMore();
        }
        getLoadingDlg().dismiss();
        if (0 > msg.arg1) {
            // This error code shows the "no_sd" text and closes the screen.
            if (msg.arg1 == -70153) {
                Toast.makeText(MyApplication.getInstance(), FunSDK.TS("no_sd"), Toast.LENGTH_SHORT).show();
                finish();
            } else if (msg.arg1 == -400010) { // 查找不到信息
                // The list is emptied and the empty view is shown.
                list.clear();
                mAdapter.onUpdate();
                findViewById(R.id.dev_album_empty).setVisibility(View.VISIBLE);
            } else {
                // Other errors hide the empty view and are passed to ErrorManager.
                findViewById(R.id.dev_album_empty).setVisibility(View.GONE);
                ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false);
            }
            return 0;
        }
        switch (msg.what) {
            case 5101: { // 文件查找结果
                // A seq of 0 replaces the list, and any other seq appends to it.
                if (this.list != null && msgContent.seq == 0) {
                    this.list.clear();
                }
                // On success arg1 is the file count. That many empty records are created and then
                // filled from pData by BytesToObj.
                H264_DVR_FILE_DATA[] files = new H264_DVR_FILE_DATA[msg.arg1];
                for (int i = 0; i < files.length; i++) {
                    files[i] = new H264_DVR_FILE_DATA();
                }
                G.BytesToObj(files, msgContent.pData);
                for (int i = 0; i < files.length; ++i) {
                    Log.e(TAG, files[i].toString()); // log显示文件名称、对应的文件类型
                    list.add(files[i]);
                }
                // 排序
                Collections.sort(list, new Comparator<H264_DVR_FILE_DATA>() {
                    @Override
                    public int compare(H264_DVR_FILE_DATA obj1,
                                       H264_DVR_FILE_DATA obj2) {
                        // Newer begin times come first. When begin times are equal, the larger
                        // number from getOrderNum comes first, so two pictures in the same second
                        // numbered 3 and 1 are listed as 3 then 1.
                        if (obj2.st_3_beginTime.getTime(0).compareTo(obj1.st_3_beginTime.getTime(0)) == 0) {
                            return FileDataUtils.getOrderNum(G.ToString(obj2.st_2_fileName), 1)
                                    - FileDataUtils.getOrderNum(G.ToString(obj1.st_2_fileName), 1);    // 同一时间段的图片，按照顺序号排序
                        } else {
                            return obj2.st_3_beginTime.getTime(0).compareTo(obj1.st_3_beginTime.getTime(0));
                        }
                    }
                });
                mAdapter.onUpdate();
                // With no pictures the toast names the searched date, and endTime keeps its
                // previous value.
                if (list.size() <= 0) {
                    Toast.makeText(DeviceMediaActivity.this,
                            String.format(FunSDK.TS("No_Find_Pic"), XUtils.date2Str("yyyy/MM/dd", calendar.getTime())),
                            Toast.LENGTH_LONG).show();
                } else {
                    findViewById(R.id.dev_album_empty).setVisibility(View.GONE);
                    // The list is sorted newest first, so the last item is the oldest, and its end
                    // time seeds the next load-more.
                    endTime = list.get(list.size() - 1).st_4_endTime;
                }
                break;
            }
        }
        return 0;
    }
}
