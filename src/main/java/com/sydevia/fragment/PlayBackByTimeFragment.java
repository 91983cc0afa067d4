/*
 * Drives a horizontally scrolling time bar for recorded-video playback. Each adapter item spans
 * mTimeUnit minutes and mScreenWidth / mCount pixels, so a scroll offset converts to a time of
 * day, kept in mModel as minutes plus seconds. While the user drags, onScrolled recomputes that
 * time and reports it to the seek-bar listener in steps of at least 60. When scrolling settles, a
 * one-second Timer checks DataCenter's per-minute recording map and snaps to the nearest recorded
 * minute. The snap runs on the Timer thread and hands off to mHandler, which scrolls the bar and
 * asks the playback listener to seek.
 */
package com.sydevia.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.FunSDK;
import com.mobile.base.BaseFragment;
import com.mobile.main.DataCenter;
import com.mobile.utils.TimeUtils;
import com.ui.controls.ImageTextView;
import com.ui.controls.XMRecyclerView;
import com.xm.csee.R;
import com.sydevia.activity.CloudPlayBackActivity;
import com.sydevia.activity.PlayBackActivity;
import com.sydevia.adapter.PlaybackAdapter;
import com.sydevia.model.PlayBackByTimeModel;
import com.sydevia.xinterface.OnNetPlayBackListener;

import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Also receives item clicks from PlaybackAdapter; long clicks are accepted but do nothing and are
 * not consumed.
 */
public class PlayBackByTimeFragment extends BaseFragment
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
    public static final String TAG = "VideoRecordTimePart";
    /**
     * When true, onScrolled leaves mModel's time alone. Starting a drag clears it, and the settle
     * timer sets it when no recorded minute is found.
     */
    private boolean isScroll = false;
    /**
     * Monitor object for isScroll; the one-byte array serves only as a lock, because the Timer
     * thread writes the flag too.
     */
    private byte[] mLock = new byte[1];
    /**
     * Holds the current time as mMinutes (minute of day) and mSecond, the item list, mCount items
     * per screen width and mTimeUnit minutes per item.
     */
    private PlayBackByTimeModel mModel;
    private PlaybackAdapter mAdapter;
    private LinearLayoutManager mLinearLayout;
    private XMRecyclerView mRecyclerView;
    private Handler mHandler;
    /**
     * The pending settle timer; it is cancelled and replaced whenever scrolling stops or a drag
     * starts, so only the last stop triggers a snap.
     */
    private Timer mTimer;
    private LinearLayout mRecordLayout;
    private ImageTextView mTextView;
    /**
     * Id of a running thumbnail download, or 0 when there is none; resetTime cancels it.
     */
    private int mThumbDownloadId;

    private OnNetPlayBackListener mPlayBackLs;

    private OnTimeSeekBarListener mOnTimeSeekBarLs;
    // 过滤快速滑动, 跳转进度用, 避免快速滑动重复seek
    private boolean mIsFingerSliding;
    /**
     * Last time value passed to onChanged, in FunSDK.ToTimeType form, against which later drag
     * positions are measured.
     */
    private int mCurDragTimes;

    @Override
    public View MyOnCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.fragment_record_by_time, container, false);
        // initLayout must come first, because initData attaches the adapter to the RecyclerView
        // created there.
        initLayout();
        initData();
        return mLayout;
    }

    private void initLayout() {

        mRecordLayout = (LinearLayout) mLayout.findViewById(R.id.remoteplay_record_type_color);
        mTextView = (ImageTextView) mLayout.findViewById(R.id.tv_tip);
        mTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() instanceof PlayBackActivity) {
                    ((PlayBackActivity) getActivity()).showCalendarDlg();
                } else if (getActivity() instanceof CloudPlayBackActivity) {
                    ((CloudPlayBackActivity) getActivity()).showCalendarDlg();
                }
            }
        });

        RelativeLayout relativeLayout = (RelativeLayout) mLayout.findViewById(R.id.banner_rl);
        RelativeLayout.LayoutParams imgRL = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The bar is added to banner_rl before the centred arrow image, so the arrow draws on top
        // of it.
        mRecyclerView = new XMRecyclerView(mActivity, null);
        relativeLayout.addView(mRecyclerView);
        ImageView imageView = new ImageView(mActivity);
        imageView.setImageResource(R.drawable.arrows);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imgRL.addRule(RelativeLayout.CENTER_IN_PARENT);
        relativeLayout.addView(imageView, imgRL);

        mLinearLayout = new LinearLayoutManager(mActivity);
        mLinearLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(mLinearLayout);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Scrolling has settled: restart the one-second delay after which findClosestTime
                // runs on the Timer thread.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (mTimer != null) {
                        mTimer.cancel();
                        mTimer = null;
                    }
                    // Captured in a final local so the task cancels its own Timer even if mTimer
                    // has since been replaced by a newer one.
                    final Timer timer = new Timer();
                    mTimer = timer;
                    TimerTask m_timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            // mModel now holds a recorded time; message 0 makes mHandler scroll to
                            // it and seek on the handler's thread.
                            if (findClosestTime()) {
                                timer.cancel();
                                mHandler.sendEmptyMessage(0);
                            } else {
                                // No recorded minute in the map on either side: freeze onScrolled
                                // so later scrolls do not change the time.
                                synchronized (mLock) {
                                    isScroll = true;
                                }
                                timer.cancel();
                            }
                        }
                    };
                    mTimer.schedule(m_timerTask, 1000);
                    // 滑动停止
                    if (mOnTimeSeekBarLs != null) {
                        mOnTimeSeekBarLs.onStopChanged();
                    }
                    // From here on, scrolls made by updateTime or onItemClick do not report
                    // onChanged; fling motion before the idle state still does.
                    mIsFingerSliding = false;

                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // A new drag cancels any pending snap and re-enables time tracking in
                    // onScrolled.
                    if (mTimer != null) {
                        mTimer.cancel();
                        mTimer = null;
                    }
                    synchronized (mLock) {
                        isScroll = false;
                    }
                    if (mOnTimeSeekBarLs != null) {
                        mOnTimeSeekBarLs.onStartChanged();
                    }
                    mIsFingerSliding = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!isScroll) {
                    // Derives the time from the first visible item and how far it has been
                    // scrolled past the left edge.
                    int index = mLinearLayout.findFirstVisibleItemPosition();
                    View v = mRecyclerView.getChildAt(0);
                    int dot = -1 * v.getLeft();
                    // Converts pixels to seconds. Example with width 1080, mCount 6 and mTimeUnit
                    // 10: dot 90 gives 90*6*10*60/1080 = 300 s, so index 3 yields minute 35 and
                    // second 0.
                    int second = dot * mModel.mCount * mModel.mTimeUnit * 60 / mScreenWidth;
                    mModel.mMinutes = index * mModel.mTimeUnit + second / 60;
                    mModel.mSecond = second % 60;
                    // 通知进度变化
                    if (mOnTimeSeekBarLs != null) {
                        // Packs the model's calendar date and time of day into FunSDK's time value
                        // for comparison with mCurDragTimes.
                        int time = FunSDK.ToTimeType(new int[]{
                            mModel.mCalendar.get(Calendar.YEAR),
                            mModel.mCalendar.get(Calendar.MONTH) + 1,
                            mModel.mCalendar.get(Calendar.DATE),
                            mModel.mMinutes / 60,
                            mModel.mMinutes % 60,
                            mModel.mSecond
                        });
                        // mCurDragTimes advances even when no finger is down, so the next reported
                        // step is measured from that point.
                        if (Math.abs(mCurDragTimes - time) >= 60) { // 滑动跨度达到60秒
                            mCurDragTimes = time;
                            if (mIsFingerSliding && mOnTimeSeekBarLs != null) {
                                mOnTimeSeekBarLs.onChanged(mCurDragTimes);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * 判断滚轴停留时, 当前时间点是否有录像, 没有则定位到最近的有录像的时间点
     */
    private boolean findClosestTime() {
        // Returns true with mModel unchanged when the current minute is marked TRUE in mFileMap,
        // which is looked up by minute of day.
        if (DataCenter.Instance().mFileMap != null
                && DataCenter.Instance().mFileMap.containsKey(mModel.mMinutes)) {
            if (Boolean.TRUE.equals(DataCenter.Instance().mFileMap.get(mModel.mMinutes))) {
                return true;
            }
        }

        // 当前点无录像, 要考虑停留点毗邻点的情况, 从两头开始找, 取最近的
        int right = mModel.mMinutes + 1;
        int left = mModel.mMinutes - 1;
        boolean r = false;
        boolean l = false;
        // Scans upward only while the minute is below the map's size, so the map is treated as
        // covering minutes 0 to size-1.
        for (; right < DataCenter.Instance().mFileMap.size(); ++right) {
            if (Boolean.TRUE.equals(DataCenter.Instance().mFileMap.get(right))) {
                r = true;
                break;
            }
        }

        for (; left >= 0; --left) {
            if (Boolean.TRUE.equals(DataCenter.Instance().mFileMap.get(left))) {
                l = true;
                break;
            }
        }

        // The closer side wins and a tie goes left. Example: at minute 100 with recordings at 98
        // and 103, ldis 2 < rdis 3 picks 98; a snapped time always starts at second 0.
        if (r && l) {
            int rdis = Math.abs(right - mModel.mMinutes);
            int ldis = Math.abs(left - mModel.mMinutes);
            mModel.mMinutes = (rdis >= ldis) ? left : right;
            mModel.mSecond = 0;
        } else if (r) {
            mModel.mMinutes = right;
            mModel.mSecond = 0;
        } else if (l) {
            mModel.mMinutes = left;
            mModel.mSecond = 0;
        }

        // false means neither scan found a recording, and mModel is left as it was.
        return r || l;
    }

    private void initData() {
        mModel = new PlayBackByTimeModel();

        // The adapter is given mModel.mList and sizes items from the same width, count and unit
        // that the pixel-to-time maths uses.
        mAdapter = new PlaybackAdapter(mActivity, mModel.mList, mScreenWidth, mModel.mCount, mModel.mTimeUnit);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItmLongClickListener(this);
        mRecyclerView.setAdapter(mAdapter);

        // Created during MyOnCreate, so handleMessage runs on that thread's Looper. The int from
        // getTimes widens to the updateTime(long) overload, which scrolls the bar before the seek
        // is sent.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                updateTime(getTimes());
                seekToTime();
            }
        };
    }

    public void setOnPlayBackListener(OnNetPlayBackListener listener) {
        mPlayBackLs = listener;
    }

    /**
     * 设置回看条界面的显示和隐藏
     */
    public void setShow(boolean b) {
        mLayout.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
    }

    public void updateTime(Date data) {
        // Sets the model time only; unlike the other overloads it does not move the bar.
        mModel.mMinutes = data.getHours() * 60 + data.getMinutes();
        mModel.mSecond = data.getSeconds();
        TimeUtils.formatTimes(data.getHours(), data.getMinutes(), data.getSeconds());
    }

    /**
     * Example with mTimeUnit 10, width 1080 and mCount 6: 09:25:30 gives mins 565, index 56 and
     * offset (5 + 0.5) * 180 / 10 = 99 px. mMinutes is not set here. parseInt throws on non-digit
     * text, and the third field needs at least two characters.
     */
    public void updateTime(String[] time) {
        String hour = time[0];
        String minute = time[1];
        String second = time[2].substring(0, 2);
        mModel.mSecond = Integer.parseInt(second);
        int mins = Integer.parseInt(hour) * 60 + Integer.parseInt(minute);
        int index = mins / mModel.mTimeUnit;
        // mScreenWidth / mModel.mCount is integer division, so the item width is truncated before
        // scaling.
        int offset = (int) ((mins % mModel.mTimeUnit + mModel.mSecond / 60f)
                * (mScreenWidth / mModel.mCount) / mModel.mTimeUnit);
        mLinearLayout.scrollToPositionWithOffset(index, offset * -1);
    }

    /**
     * Same positioning as the String[] overload, starting from seconds in the day. For example,
     * 34200 s gives minute 570, index 57 and offset 0 with mTimeUnit 10. Only mSecond is stored in
     * the model.
     */
    public void updateTime(long seconds) {
        mModel.mSecond = (int) (seconds % 60);
        int minutectime = (int) (seconds / 60);
        long hour = seconds / 3600;
        long minute = seconds % 3600 / 60;

        int index = minutectime / mModel.mTimeUnit;
        int offset = (int) ((minutectime % mModel.mTimeUnit + mModel.mSecond / 60f)
                * (mScreenWidth / mModel.mCount) / mModel.mTimeUnit);
        mLinearLayout.scrollToPositionWithOffset(index, offset * -1);

    }

    /**
     * Zeroes the time without scrolling the bar. If a thumbnail download is pending, it is
     * cancelled for DataCenter's current device.
     */
    public void resetTime() {
        mModel.mMinutes = 0;
        mModel.mSecond = 0;
        if (mThumbDownloadId != 0) {
            FunSDK.CancelDownloadRecordImage(DataCenter.Instance().strOptDevID, mThumbDownloadId);
            mThumbDownloadId = 0;
        }
    }

    /**
     * Current position in seconds from midnight; for example, 09:25:30 gives 565*60 + 30 = 33930.
     */
    public int getTimes() {
        return mModel.mMinutes * 60 + mModel.mSecond;
    }

    public void setMinutes(int time) {
        mModel.mMinutes = time;
    }

    public int getMinutes() {
        return mModel.mMinutes;
    }

    public void setSecond(int second) {
        mModel.mSecond = second;
    }

    public int getSecond() {
        return mModel.mSecond;
    }

    /**
     * Locked because the settle TimerTask writes the flag from its own thread.
     */
    public boolean isScroll() {
        synchronized (mLock) {
            return isScroll;
        }
    }

    public void setScroll(boolean scroll) {
        synchronized (mLock) {
            isScroll = scroll;
        }
    }

    /**
     * Stores the day and its recording data in the model and shows the date as yyyy/MM/dd;
     * Calendar months are 0-based, hence the +1.
     */
    public void setData(Calendar c, char[][] data) {
        mModel.mCalendar = c;
        mModel.setData(data);
        mTextView.setText(String.format("%04d/%02d/%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE)));
    }

    public void updateDate(Calendar c){
        mTextView.setText(String.format("%04d/%02d/%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE)));
    }

    public char[][] getData() {
        return mModel.getData();
    }

    public void clearData() {
        mModel.clearData();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds the model for a new minutes-per-item value and passes the new list, count and
     * interval to the adapter, keeping item widths in step with the time maths.
     */
    public void changeInterval(int interval) {
        mModel.changeInterval(interval);
        mAdapter.onUpdate(mModel.mList, mModel.mCount, interval);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Maps the item position to a minute of day, shifted back by half a screen of items. With
        // mCount 6 and mTimeUnit 10, position 5 gives 20; earlier positions give a negative
        // minute, and the scan below walks up from it.
        position = (position - mModel.mCount / 2) * mModel.mTimeUnit;
        if (DataCenter.Instance().mFileMap == null || DataCenter.Instance().mFileMap.isEmpty()) {
            return;
        }

        // Moves forward minute by minute to the first one marked TRUE; null entries count as
        // having no recording.
        while (position < DataCenter.Instance().mFileMap.size()) {
            if (DataCenter.Instance().mFileMap.get(position) == null
                    || !DataCenter.Instance().mFileMap.get(position)) {
                ++position;
            } else {
                break;
            }
        }
        // 没有找到有录像的时间点
        if (position >= DataCenter.Instance().mFileMap.size()) {
            return;
        }
        // position % mTimeUnit is the minutes into the item. With mTimeUnit 10, minute 25 gives
        // index 2 and 5 minutes in, which is an offset of 5*180/10 = 90 px at width 1080 and
        // mCount 6.
        int index = position / mModel.mTimeUnit;
        int second = position % mModel.mTimeUnit;
        int offset = (mScreenWidth / mModel.mCount) * second / mModel.mTimeUnit;
        // This equals position; the time is set to the start of that minute, and the seek is sent
        // right after the scroll.
        mModel.mMinutes = index * mModel.mTimeUnit + second;
        mModel.mSecond = 0;
        mLinearLayout.scrollToPositionWithOffset(index, offset * -1);
        seekToTime();
    }

    /**
     * Sends this fragment's class and the current seconds; nothing happens until
     * setOnPlayBackListener has been called.
     */
    private void seekToTime() {
        if (mPlayBackLs != null) {
            mPlayBackLs.onSeekToTime(this.getClass(), getTimes());
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return false;
    }

    public void setOnTimeSeekBarListener(OnTimeSeekBarListener listener) {
        mOnTimeSeekBarLs = listener;
    }

    /**
     * onStartChanged fires when a drag begins, onChanged with FunSDK time values during the drag,
     * and onStopChanged when scrolling goes idle.
     */
    public interface OnTimeSeekBarListener {
        void onChanged(int time);
        void onStartChanged();
        void onStopChanged();
    }

    /**
     * Hands the adapter the model's temporary list with an interval of 60 and the current item
     * count.
     */
    public void refreshAdapter() {
        mAdapter.onUpdate(mModel.mTempList, mModel.mCount, 60);
        mAdapter.notifyDataSetChanged();
    }

    public PlayBackByTimeModel getmModel() {
        return mModel;
    }

    /**
     * Later pixel-to-time maths reads mCount and mTimeUnit from the new model.
     */
    public void setmModel(PlayBackByTimeModel mModel) {
        this.mModel = mModel;
    }

    public void setRecordLayoutVisable(boolean isShow){
        mRecordLayout.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }
}
