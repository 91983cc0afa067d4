/*
 * Offers a month-by-month date picker in a paging dialog and marks the days that have records.
 * Each page built by makeView sends one month query, chosen by mediaType, to the device, the cloud
 * directory or the alarm service, tagged with the page's month offset. Replies arrive in
 * OnFunSDKResult, which merges them into the shared record map and redraws a page. opsCalendar is
 * both the query builder and a lock, because makeView and the reply handler both rewrite its month
 * and year. Picking a day passes mediaType and the date to the listener, and the SDK user id is
 * released on dismiss.
 */
package com.sydevia.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.Mps.MpsClient;
import com.lib.MsgContent;
import com.lib.cloud.CloudDirectory;
import com.lib.cloud.MediaDates;
import com.lib.sdk.bean.OPSCalendarMonth;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.bean.cloudmedia.CloudMediaDatesBean;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.utils.XUtils;
import com.xm.csee.R;
import com.sydevia.activity.CloudPlayBackActivity;
import com.sydevia.activity.PlayBackActivity;
import com.sydevia.adapter.CalendarPagerAdapter;
import com.sydevia.calendarpageview.CalendarPageView;
import com.sydevia.calendarpageview.support.OnDaySelectedChangedListener;
import com.sydevia.widget.ViewPager;
import com.sydevia.xinterface.ViewFactory;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class CalendarDlg extends XMFamilyDialog implements ViewFactory, ViewPager.OnPageChangeListener, OnDaySelectedChangedListener, IFunSDKResult {
    private ViewPager pager;
    private CalendarPagerAdapter adapter;
    private Activity activity;
    private View layout;
    private TextView dateTv;
    private ImageView leftIv, rightIv;

    private boolean binit = true;

    private OnCalendarListener onCalendarListener;
    private int userId, streamType;

    private String deviceId, fileType = "h264";

    public TextView no_tv, have_tv;

    /**
     * position is the selected page's month offset from initCalendar, set in onPageSelected;
     * replies that carry no page offset redraw the page stored under it.
     */
    private int mediaType, position;

    private OPSCalendarMonth opsCalendar;

    private Calendar initCalendar;

    private boolean isFirstCreate = true;

    /**
     * Day-to-has-records map taken from opsCalendar at setup; every page is drawn from this same
     * map, so a result stored in it shows on any page that redraws.
     */
    private HashMap<Object, Boolean> fileMaps;

    /**
     * Pages keyed by the value makeView received, looked up later by month offset or by the
     * reply's seq.
     */
    private HashMap<Integer, CalendarPageView> pageViewMap;

    public CalendarDlg(Activity act, Calendar initCalendar, String fileType, int type, int streamType) {
        super(act);
        this.activity = act;
        // A null start date falls back to the current time, so later offsets are counted from this
        // month.
        this.initCalendar = null == initCalendar ?
                Calendar.getInstance() : initCalendar;
        this.fileType = fileType;
        this.mediaType = type;

        layout = LayoutInflater.from(this.activity).inflate(
                R.layout.dlg_calendar, null);

        BaseActivity.InitItemLaguage(GetRootLayout(layout));

        no_tv = layout.findViewById(R.id.no_tv);
        have_tv = layout.findViewById(R.id.have_tv);

        this.streamType = streamType;
        // Layout comes first because initDataDlg attaches the adapter to the pager found there.
        initLayoutDlg();
        initDataDlg();
    }

    private void initLayoutDlg() {
        pager = layout.findViewById(R.id.dlg_calendar_viewpager);
        pager.setOnPageChangeListener(this);

        dateTv = layout.findViewById(R.id.dlg_calendar_date_tv);

        leftIv = layout.findViewById(R.id.dlg_calendar_left_tv);
        leftIv.setOnClickListener(this);
        rightIv = layout.findViewById(R.id.dlg_calendar_right_tv);
        rightIv.setOnClickListener(this);

        setTitle(FunSDK.TS("SELECT_DATE"));
        mXMDlgHolder.left_btn.setVisibility(View.VISIBLE);
        mXMDlgHolder.right_btn.setVisibility(View.GONE);
        mXMDlgHolder.line_tv.setVisibility(View.GONE);
        mXMDlgHolder.close_iv.setVisibility(View.GONE);
        mXMDlgHolder.left_btn.setText(FunSDK.TS("cancel"));

        // The calendar layout goes into the base dialog's content frame, which is shown while the
        // plain content view is hidden.
        mXMDlgHolder.content_fl.setVisibility(View.VISIBLE);
        mXMDlgHolder.content.setVisibility(View.GONE);

        mXMDlgHolder.content_fl.addView(layout);
        setOnClickListener(this);
    }

    private void initDataDlg() {
        adapter = new CalendarPagerAdapter(this);

        pager.setAdapter(adapter);

        // Starts the pager deep inside its range; onPageSelected subtracts this same constant, so
        // this page stands for offset 0, the start month, and the arrows can move either way.
        pager.setCurrentItem(1073741823);

        // Every query in makeView is sent under this id; the dismiss listener below releases it
        // once the dialog closes.
        userId = FunSDK.RegUser(this);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                FunSDK.UnRegUser(userId);
            }
        });

        deviceId = DataCenter.Instance().strOptDevID;

        pageViewMap = new HashMap<>();
        opsCalendar = new OPSCalendarMonth();
        opsCalendar.setEvent("*");
        opsCalendar.setFileType(fileType);
        opsCalendar.setRev("");
        fileMaps = opsCalendar.getRecordMap();
    }


    @Override
    public View makeView(int i) {
        // Returns no page while the dialog is hidden, so pages built before show() send no
        // queries.
        if (!isShowing())
            return null;
        // Cloned so that adding the offset below does not move initCalendar itself.
        Calendar calendar = null == initCalendar ?
                Calendar.getInstance() : (Calendar) initCalendar.clone();

        CalendarPageView view = new CalendarPageView(activity);

        view.setOnDaySelectListener(this);

        // i is the month offset: with a start month of March, i = -2 gives January and i = 1 gives
        // April.
        calendar.add(Calendar.MONTH, i);

        view.setInitCalendar(initCalendar);

        view.setCurrentMonth(calendar);

        view.setFileCalendars(fileMaps);

        pageViewMap.put(i, view);
        if (mediaType == 0) {
            // Month and year are written under the lock so the reply handler cannot see them
            // half-changed; Calendar months are 0-based, hence the +1.
            synchronized (opsCalendar) {
                opsCalendar.setMonth(calendar.get(Calendar.MONTH) + 1);
                opsCalendar.setYear(calendar.get(Calendar.YEAR));
                // OnFunSDKResult treats the reply's seq as this i, the page's month offset.
                FunSDK.DevCmdGeneral(userId, deviceId, 1446,
                        "OPSCalendar", -1, 10000,
                        opsCalendar.getSendMsg().getBytes(),
                        -1, i);
            }
        } else if (mediaType == 1) {
            synchronized (opsCalendar) {
                opsCalendar.setMonth(calendar.get(Calendar.MONTH) + 1);
                opsCalendar.setYear(calendar.get(Calendar.YEAR));
                // The time array is year, 1-based month, day, then zero hour, minute and second;
                // for a page dated 5 March it reads year, 3, 5, 0, 0, 0.
                int[] time = {calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0};
                int timeType = FunSDK.ToTimeType(time);
                // Unlike the device query, the reply to this search redraws the currently selected
                // page rather than the page named by seq.
                CloudDirectory.SearchMediaByMoth(userId, deviceId, 0, "Main", timeType, i);
            }
        } else if (mediaType == 2) {
            synchronized (opsCalendar) {
                opsCalendar.setMonth(calendar.get(Calendar.MONTH) + 1);
                opsCalendar.setYear(calendar.get(Calendar.YEAR));
                int[] time = {calendar.get(java.util.Calendar.YEAR),
                        calendar.get(Calendar.MONTH) + 1, calendar.get(java.util.Calendar.DAY_OF_MONTH), 0, 0, 0};
                int timeType = FunSDK.ToTimeType(time);
                MpsClient.SearchAlarmByMoth(userId, deviceId, 0, "Main", timeType, i);
            }
        }
        return view;
    }


    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }


    @Override
    public void onPageSelected(int page) {
        // Converts the pager index back to a month offset: index 1073741825 gives 2, two months
        // after the start month.
        position = page - 1073741823;
        Calendar calendar = null == initCalendar ?
                Calendar.getInstance() : (Calendar) initCalendar.clone();

        calendar.add(Calendar.MONTH, position);
        dateTv.setText(XUtils.date2Str("yyyy/MM", calendar.getTime()));

        // Only the title is updated when this check or the lookup below finds no page.
        if (null == pageViewMap || position >= pageViewMap.size()) {
            return;
        }
        CalendarPageView pageView = pageViewMap.get(position);
        if (null == pageView) {
            return;
        }
        // Re-applies listener, start date, month and record map so the page shows records that
        // arrived after it was built.
        pageView.setOnDaySelectListener(this);

        pageView.setInitCalendar(initCalendar);

        pageView.setCurrentMonth(calendar);

        pageView.setFileCalendars(fileMaps);
    }

    @Override
    public void onDaySelectedChanged(Calendar calendar) {
        // The listener gets the dialog's mediaType along with the chosen date; onDismiss is called
        // whether or not a listener is set.
        if (onCalendarListener != null)
            onCalendarListener.onDate(mediaType, calendar.getTime());
        onDismiss();
    }

    @Override
    public void onDayLongClicked(View view, Calendar calendar) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dlg_calendar_left_tv:
                // The arrows step the pager one page, which is one month, with animation;
                // onPageSelected then updates the title.
                pager.setCurrentItem(pager.getCurrentItem() - 1, true);
                break;
            case R.id.dlg_calendar_right_tv:
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
                break;
            case R.id.left_btn:
                onDismiss();
                // Cancel also resumes playback in either playback activity when its isPlaying flag
                // is set.
                if (activity instanceof PlayBackActivity) {
                    if (((PlayBackActivity) activity).isPlaying)
                        ((PlayBackActivity) activity).resumePlayBack();
                } else if (activity instanceof CloudPlayBackActivity) {
                    if (((CloudPlayBackActivity) activity).isPlaying)
                        ((CloudPlayBackActivity) activity).resumePlayBack();
                }
                break;
        }
    }

    public void setOnCalendarListener(OnCalendarListener onCalendarListener) {
        this.onCalendarListener = onCalendarListener;
    }


    public interface OnCalendarListener {
        void onDate(int type, Date date);
    }

    /**
     * Offsets computed after this call, in makeView, onPageSelected and the reply handler, count
     * from the new date; a null date makes them count from now.
     */
    public void setInitDate(Calendar Calendar) {
        this.initCalendar = Calendar;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {

        // A negative arg1 is an error: it is shown and the reply is otherwise ignored.
        if (msg.arg1 < 0) {
            ErrorManager.Instance().ShowError(msg.what, msg.arg1, ex.str, false);
            return 0;
        }
        if (msg.what == 5131) {
            if (ex.pData != null) {
                String jsonStr = G.ToString(ex.pData, "UTF-8");
                if (!StringUtils.isStringNULL(jsonStr)) {
                    // Before parsing, month and year are set back to the month this reply's seq
                    // stands for, since makeView may have moved them to another page's month
                    // meanwhile.
                    synchronized (opsCalendar) {
                        Calendar currentCalendar = null == initCalendar ?
                                Calendar.getInstance() : (Calendar) initCalendar.clone();
                        currentCalendar.add(Calendar.MONTH, ex.seq);
                        opsCalendar.setMonth(currentCalendar.get(Calendar.MONTH) + 1);
                        opsCalendar.setYear(currentCalendar.get(Calendar.YEAR));

                        boolean success = opsCalendar.onParse(jsonStr);
                        // A reply that fails to parse leaves the page unchanged.
                        if (!success) {
                            return 0;
                        }
                        CalendarPageView pageView = pageViewMap.get(ex.seq);
                        if (null != pageView) {
                            pageView.setFileCalendars(fileMaps);
                        }
                    }
                }
            }
        } else if (msg.what == 6201) {
            if (ex.pData != null) {
                MediaDates nmdate = new MediaDates();
                G.BytesToObj(nmdate, ex.pData);
                // Each of the st_3_nItemCount dates is marked true in fileMaps; entries already
                // there are kept.
                for (int i = 0; i < nmdate.st_3_nItemCount; ++i) {
                    fileMaps.put(nmdate.st_4_date[i].getDate(), true);
                }
                CalendarPageView pageView = pageViewMap.get(position);
                if (null != pageView) {
                    pageView.setFileCalendars(fileMaps);
                }
            }

        } else if (msg.what == 6202) {
            // Replaces opsCalendar's record map with the one parsed from ex.str and redraws the
            // selected page; the 6014 branch below does the same.
            opsCalendar.setRecordMap(new CloudMediaDatesBean().parseJson(ex.str));
            CalendarPageView pageView = pageViewMap.get(position);
            if (null != pageView) {
                pageView.setFileCalendars(fileMaps);
            }
        } else if (msg.what == 6014) {
            opsCalendar.setRecordMap(new CloudMediaDatesBean().parseJson(ex.str));
            CalendarPageView pageView = pageViewMap.get(position);
            if (null != pageView) {
                pageView.setFileCalendars(fileMaps);
            }
        }
        return 0;
    }
}
