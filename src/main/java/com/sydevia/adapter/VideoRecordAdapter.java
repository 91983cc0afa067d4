/*
 * Feeds a Gallery-style strip of recorded-video files with square progress-bar items, and tracks
 * which item is being browsed, which is playing and, in download mode, which are checked.
 * Selecting or scrolling computes a window of positions. A single-thread pool walks that window
 * and posts one handler message per position. The handler shows a cached or on-disk thumbnail, or
 * starts a device or cloud thumbnail download, and SDK result callbacks post back into that
 * handler by position. Item views are found again by their position tag, so each state change only
 * reaches items currently attached to the view passed in, and onDestroy releases the SDK user
 * registered at construction.
 */
package com.sydevia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.cloud.CloudDirectory;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.mobile.main.MyApplication;
import com.mobile.utils.XUtils;
import com.ui.controls.SquareProgressBar;
import com.ui.controls.data.PercentStyle;
import com.xm.csee.R;
import com.sydevia.thread.BaseThreadPool;
import com.sydevia.utils.DataUtils;
import com.sydevia.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 回看录像文件适配器
 */
public class VideoRecordAdapter extends ImageBaseAdapter implements AdapterView.OnItemSelectedListener,
        AdapterView.OnItemClickListener, IFunSDKResult {
    public static final String TAG = "VideoRecordAdapter";
    /**
     * Width-to-height ratio of an enlarged item, so mWidth is derived from the fixed 80dp height.
     */
    public static final float SCALE = 16.0f / 9.0f;
    public static final int MODE_PLAY = 0; // 可播放模式
    public static final int MODE_DOWNLOAD = 1; // 可下载模式
    private Context mContext;
    private LayoutInflater mInflater;
    private List<H264_DVR_FILE_DATA> mList;
    /**
     * Position to checked flag (1 checked, 0 not) used in download mode; it is cleared on every
     * mode change.
     */
    private HashMap<Integer, Integer> mSelectedDatas;
    private AdapterView.OnItemSelectedListener mItemSelectedLs;
    private OnItemClickListener mItemClickLs;
    private View mView;
    private int mUserId;
    private String mDeviceId;
    /**
     * Zero means no thumbnail download is outstanding; the download result callbacks are ignored
     * while it is zero.
     */
    private int mThumbDownloadId;
    private int mSelectedId = -1; // 当前浏览的项
    private int mClickedId = -1; // 当前播放的项
    private boolean mIsThumb = false; // 是否支持缩略图

    // for multi-selected
    private int mMode = MODE_PLAY; // 当前模式

    // 进度条样式
    private PercentStyle mStyle;

    // 长度
    private int mWidth;
    private int mHeight;

    /**
     * Filled by updateExInfo and read by getJSONByFileName; both hold this map's lock while
     * touching it.
     */
    private Map<String, JSONObject> mExFileInfo = new HashMap<>(); // [file name - json]

    // for load thumbs
    private int mDisplayNum;
    /**
     * The pool tasks read these two fields when they run rather than when they are queued, so a
     * task uses the most recently set window.
     */
    private int mFirstVisibleItem;
    private int mVisibleItemCount;
    /**
     * 0 requests thumbnails from the device and 1 from the cloud directory; other values request
     * nothing.
     */
    private int mMediaType;

    private SquareProgressBar.OnSpeedPlayBtnClickListener mSpeedPlayBtnClickLs;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // arg1 is a list position; getView tags each progress bar with its position, so this
            // finds the on-screen item, and an item that is not attached is skipped entirely.
            SquareProgressBar pb = (SquareProgressBar) mView.findViewWithTag(msg.arg1);
            if (pb == null)
                return;

            switch (msg.what) {
                case 0: {
                    if (mList == null || msg.arg1 >= mList.size())
                        break;

                    H264_DVR_FILE_DATA file = mList.get(msg.arg1);
                    if (file == null) {
                        if (pb != null)
                            pb.setImageResource(R.color.thumbnail_bg_color);
                        break;
                    }

                    String path1 = MyApplication.PATH_CAPTURE_TEMP + File.separator +
                            DataUtils.getDownloadFileNameByData(file, 1, true);
                    String path2 = MyApplication.PATH_CAPTURE_TEMP + File.separator +
                            DataUtils.getDownloadFileNameByData(file, 1, false);

                    long exists1 = FileUtils.isFileExists(path1);
                    long exists2 = FileUtils.isFileExists(path2);
                    // Prefers path1 when it exists or when neither exists, otherwise keeps path2;
                    // for example exists1 0 and exists2 2048 keeps path2, while both 0 gives
                    // path1, the path that downloads are written to.
                    path2 = (exists1 > 0 || exists2 <= 0) ? path1 : path2;

                    if (exists1 > 0 || exists2 > 0) { // exist
                        Bitmap bitmap = getBitmapFromMemCache(msg.arg1);
                        if (bitmap == null) {
                            bitmap = BitmapFactory.decodeFile(path2);
                        }

                        if (bitmap != null) {
                            file.downloadStatus = 3;
                            addBitmapToMemoryCache(msg.arg1, bitmap);
                            if (pb != null) {
                                pb.setImageBitmap(bitmap);
                            }
                        } else {
                            // An existing file that does not decode is removed, so a later load of
                            // this position with status -1 downloads it again.
                            FileUtils.deleteFile(path2);
                        }
                    } else { // no exist then download
                        // loadBitmaps sets -1 before posting, and a finished download sets 3, so a
                        // file that is still missing after its download completes is not requested
                        // again.
                        if (file.downloadStatus == -1) {
                            int[] time = new int[]{file.st_3_beginTime.st_0_year, file.st_3_beginTime.st_1_month,
                                    file.st_3_beginTime.st_2_day, file.st_3_beginTime.st_4_hour,
                                    file.st_3_beginTime.st_5_minute, file.st_3_beginTime.st_6_second};
                            int t = FunSDK.ToTimeType(time);
                            // The position is passed as the final argument, and OnFunSDKResult
                            // uses msgContent.seq as the list index, so it is assumed to come back
                            // as that value.
                            if (mMediaType == 0) {
                                mThumbDownloadId = FunSDK.DownloadRecordBImage(mUserId, mDeviceId, 0, t,
                                        path1, 0, msg.arg1);
                            } else if (mMediaType == 1) {
                                String strJson = getJSONByFileName(file.getFileName());
                                // Falls back to the bare file name when updateExInfo stored no
                                // VideoArray entry for this file.
                                if (strJson == null) {
                                    strJson = file.getFileName();
                                }
                                mThumbDownloadId = CloudDirectory.DownloadThumbnail(mUserId, mDeviceId, strJson,
                                        path1, 160, 90, msg.arg1);
                            }
                        }
                    }
                }
                break;

                case 1: {
                    if (pb != null) {
                        // Posted from OnFunSDKResult for result 5534; it resets the item to the
                        // plain background color.
                        pb.setImageResource(R.color.thumbnail_bg_color);
                    }
                }
                break;
            }
            super.handleMessage(msg);
        }
    };

    public VideoRecordAdapter(Context c, List<H264_DVR_FILE_DATA> list, View view) {
        super();
        mContext = c;
        mList = list;
        mInflater = LayoutInflater.from(mContext);
        mStyle = new PercentStyle(Paint.Align.CENTER, 80f, true);
        mView = view;
        mHeight = XUtils.convertDpToPx(80.0f, mContext);
        // If convertDpToPx returns 160, mWidth is (int)(160 * 16 / 9) = 284.
        mWidth = (int) (mHeight * SCALE);

        // Only a Gallery is wired to this adapter's selection and click handlers; for any other
        // view, onItemSelected and onItemClick must be called by the owner.
        if (mView instanceof Gallery) {
            ((Gallery) mView).setOnItemSelectedListener(this);
            ((Gallery) mView).setOnItemClickListener(this);
        }

        initData();
    }

    private void initData() {
        // The returned id is used for every download and is released in onDestroy.
        mUserId = FunSDK.RegUser(this);
        mSelectedDatas = new HashMap<>();
    }

    public void setSupportThumb(boolean b) {
        mIsThumb = b;
    }

    public void setMediaType(int type) {
        mMediaType = type;
    }

    /**
     * Stores the device whose files are shown, then redraws every item.
     */
    public void update(String id) {
        mDeviceId = id;
        this.notifyDataSetChanged();
    }

    /**
     * Replaces all extra info. Entries without a non-empty IndexFile are skipped. A null info
     * leaves the map empty, and a missing AlarmCenter, Body or VideoArray node ends parsing in the
     * catch, keeping whatever was stored before the failure.
     */
    public void updateExInfo(String info) {
        synchronized(mExFileInfo) {
            mExFileInfo.clear();
            if (info != null) {
                try {
                    JSONArray array = new JSONObject(info).optJSONObject("AlarmCenter").
                            optJSONObject("Body").optJSONArray("VideoArray");
                    for (int i = 0; i < array.length(); ++i) {
                        JSONObject json = array.getJSONObject(i);
                        String key = json.optString("IndexFile");
                        if (key != null && key.length() > 0) {
                            mExFileInfo.put(key, json);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void clearData() {
        // Shrinks the browsed item. mSelectedId itself is not reset here.
        changeViewState((SquareProgressBar) mView.findViewWithTag(mSelectedId), mSelectedId, false, false, false);

        if (mThumbDownloadId != 0) {
            if (mMediaType == 0) {
                FunSDK.CancelDownloadRecordImage(mDeviceId, mThumbDownloadId);
            } else if (mMediaType == 1) {
                CloudDirectory.StopDownloadThumbnail();
            }
            // Zeroing the id makes late download results fall through in OnFunSDKResult.
            mThumbDownloadId = 0;
        }

        mClickedId = -1;
        removeBitmapAllFromMemCache();
    }

    @Override
    public int getCount() {
        if (mList == null) {
            return 0;
        } else {
            return mList.size();
        }
    }

    @Override
    public Object getItem(int position) {
        if (mList == null) {
            return null;
        } else {
            return mList.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // New views are styled once here; recycled views keep this styling and only get
            // per-position state below.
            convertView = mInflater.inflate(R.layout.item_download_by_file_list_new, parent, false);
            holder = new ViewHolder();
            holder.progressBar = (SquareProgressBar) convertView.findViewById(R.id.iv_file_list_image);

            holder.progressBar.setImageResource(R.color.thumbnail_bg_color);
            holder.progressBar.setClearOnHundred(true);
            holder.progressBar.setColor("#C9C9C9");
            holder.progressBar.drawOutline(false);
            holder.progressBar.showBottomMsg();
            holder.progressBar.showTitleName();
            holder.progressBar.setPercentStyle(mStyle);
            holder.progressBar.setWidth(0);
            holder.progressBar.setOnSpeedPlayBtnClickListener(mSpeedPlayBtnClickLs);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (mList.size() > position) {
            H264_DVR_FILE_DATA file = mList.get(position);
            if (file == null) {
                // A null entry in the list is shown as the live item rather than as a recorded
                // file.
                holder.progressBar.setBottomText(FunSDK.TS("Live"));
            } else {
                holder.progressBar.setTitleName(file.getStartTimeOfDay());
                holder.progressBar.setBottomText(FunSDK.TS("PlayBack"));
            }

            // The tag must be set before any findViewWithTag lookup for this position; a recycled
            // view is retagged here, so earlier lookups for its old position stop matching.
            holder.progressBar.setTag(position);
            Bitmap bitmap = getBitmapFromMemCache(position);
            if (bitmap != null) {
                holder.progressBar.setImageBitmap(bitmap);
            }

            if (mMode == MODE_PLAY) {
                // get play state
                holder.progressBar.getPlayBtn().setBackgroundResource(R.drawable.playback_play_sel);
                // Only the browsed item is drawn full size, and only the playing item shows the
                // fast and slow buttons.
                changeViewState(holder.progressBar, position, mSelectedId == position, mClickedId == position, false);
            } else {
                holder.progressBar.getPlayBtn().setNormalBg(R.drawable.correct_nor);
                holder.progressBar.getPlayBtn().setSelectedBg(R.drawable.correct_sel);

                if (mSelectedDatas.containsKey(position)) {
                    // Restores the checkbox state, because recycling would otherwise show another
                    // position's value.
                    holder.progressBar.getPlayBtn().setBtnValue(mSelectedDatas.get(position));
                } else {
                    holder.progressBar.getPlayBtn().setBtnValue(0);
                }

                changeViewState(holder.progressBar, position, false, false, false);
            }

        } else {
            // A position past the list end is drawn shrunk with the play button shown.
            changeViewState(holder.progressBar, 0, false, false, false);
        }
        return convertView;
    }

    /**
     * changeView picks full size versus three quarters (284x160 becomes 213x120), and isPlay swaps
     * the play button for the speed buttons. The position argument is not read.
     */
    private void changeViewState(SquareProgressBar pb, int position, boolean changeView,
                                 boolean isPlay, boolean isAlwaysHide) {
        if (pb == null)
            return;

        ViewGroup.LayoutParams layout = pb.getLayoutParams();
        if (layout == null)
            return;

        // 改变view的状态
        if (changeView) {
            layout.width = mWidth;
            layout.height = mHeight;
        } else {
            layout.width = mWidth * 3 / 4;
            layout.height = mHeight * 3 / 4;
            pb.hideFastPlayBtn();
            pb.hideSlowPlayBtn();
        }

        // 改变播放按钮的状态
        if (isPlay) {
            pb.hidePlayBtn();
            pb.showFastPlayBtn();
            pb.showSlowPlayBtn();
        } else {
            pb.showPlayBtn();
        }

        // 保持一直显示播放暂停按钮
        if (isAlwaysHide) {
            pb.showNormalPlayBtn();
        }

        pb.requestLayout();
    }

    public void setDisplayNum(int len) {
        // For example, len 1080 and mWidth 284 give 1080 / 284 + 10 = 13 positions. A zero mWidth
        // would throw here.
        mDisplayNum = len / mWidth + 10;
    }

    /**
     * 更新播放状态
     *
     * @param position      点击的位置
     * @param isPlay        是否正在播放
     * @param isAlwaysHide  是否保持显示播放暂停按钮
     */
    public void updatePlayState(int position, boolean isPlay, boolean isAlwaysHide) {
        if (mMode == MODE_PLAY) {
            // The previously browsed item is shrunk and gets its start time back, because
            // updatePlayTimes may have replaced its title with a play time.
            if (mSelectedId != position) {
                SquareProgressBar pb = (SquareProgressBar) mView.findViewWithTag(mSelectedId);
                changeViewState(pb, mSelectedId, false, false, isAlwaysHide);
                if (mSelectedId >= 0 && mSelectedId < mList.size()) {
                    H264_DVR_FILE_DATA file = mList.get(mSelectedId);
                    if (file != null && pb != null) {
                        pb.setTitleName(file.getStartTimeOfDay());
                    }
                }
            }

            SquareProgressBar pb = (SquareProgressBar) mView.findViewWithTag(position);
            changeViewState(pb, position, true, isPlay, isAlwaysHide);

            if (isPlay) {
                // mSelectedId is not changed here; onItemSelected updates it after this call.
                mClickedId = position;
            }
        }
    }

    /**
     * 更改播放时间
     *
     * @param temp 要显示的时间
     */
    public void updatePlayTimes(int position, String temp) {
        // Only shown in play mode; in download mode the title keeps the start time.
        if (mMode == MODE_PLAY) {
            SquareProgressBar pb = (SquareProgressBar) mView.findViewWithTag(position);
            if (pb != null) {
                pb.setTitleName(temp);
            }
        }
    }

    /**
     * 更新文件选中状态
     *
     * @param position 对应列表的位置
     */
    public void updateFileSelected(int position) {
        SquareProgressBar pb = (SquareProgressBar) mView.findViewWithTag(position);
        if (pb != null) {
            int flag = 0;
            // Toggles from the button's displayed value, so a view that is not attached leaves the
            // stored flag unchanged.
            if (pb.getPlayBtn().getBtnValue() == 0) {
                flag = 1;
            } else {
                flag = 0;
            }
            mSelectedDatas.put(position, flag);
            pb.getPlayBtn().setBtnValue(flag);
        }
    }

    /**
     * 更新显示状态
     *
     * @param mode 要显示的状态
     */
    public void changeMode(int mode) {
        mMode = mode;

        // 清除所有选中的文件
        mSelectedDatas.clear();

        this.notifyDataSetChanged();
    }

    public int getMode() {
        return mMode;
    }

    /**
     * 获取选中的数据有选择对应列表的位置
     */
    public List<Integer> getSelectedDatas() {
        List<Integer> list = new ArrayList<>();
        for (Map.Entry<Integer, Integer> entry : mSelectedDatas.entrySet()) {
            if (entry.getValue() == 1) {
                list.add(entry.getKey());
            }
        }

        // 排序
        Collections.sort(list, new Comparator<Integer>() {
            @Override
            public int compare(Integer entry1, Integer entry2) {
                // Subtraction is safe here because positions are non-negative list indexes.
                return entry1 - entry2;
            }
        });

        return list;
    }

    /**
     * 选中或不选中
     */
    public void setSelectedAll(boolean isSelectedAll) {
        // Marks every position explicitly, so getSelectedDatas returns 0 to size-1 after selecting
        // all.
        for (int i = 0; i < mList.size(); ++i) {
            mSelectedDatas.put(i, isSelectedAll ? 1 : 0);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Must run before mSelectedId is overwritten, since updatePlayState shrinks the item at
        // the old mSelectedId. The item keeps its speed buttons only if it is the one playing.
        if (mSelectedId != position) {
            updatePlayState(position, mClickedId == position, false);
            setBitmaps(position);
            mSelectedId = position;
        }

        if (mItemSelectedLs != null) {
            mItemSelectedLs.onItemSelected(parent, view, position, id);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Computed before updatePlayState changes mClickedId, so the listener learns whether
        // playback moves to a new item.
        boolean changePos = (mClickedId != position);
        if (mItemClickLs != null) {
            mItemClickLs.onItemClick(view, position, changePos);
        }

        if (changePos) {
            updatePlayState(position, true, false);
        }
    }

    public void setBitmaps(int position) {
        if (mIsThumb == false)
            return;

        // Centers the window on position. For example, 13 at position 20 gives 14..26, while
        // position 3 gives -3, so the window is clamped to start 0 with 13 / 2 + 1 = 7 items.
        mFirstVisibleItem = (position - mDisplayNum / 2);
        if (mFirstVisibleItem >= 0) {
            mVisibleItemCount = mDisplayNum;
        } else {
            mVisibleItemCount = mDisplayNum / 2 + 1;
            mFirstVisibleItem = 0;
        }
        // Runs on the shared single pool so window loads are queued one after another.
        BaseThreadPool.getInstance().doTaskBySinglePool(new Thread() {
            @Override
            public void run() {
                loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
                super.run();
            }
        });
    }

    /**
     * Takes a visible range from the caller, such as a scroll listener, without recentering it,
     * and queues it the same way as setBitmaps.
     */
    public void updateBitmaps(int firstVisibleItem, int visibleItemCount) {
        mFirstVisibleItem = firstVisibleItem;
        mVisibleItemCount = visibleItemCount;
        BaseThreadPool.getInstance().doTaskBySinglePool(new Thread() {
            @Override
            public void run() {
                loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
                super.run();
            }
        });

    }

    private void loadBitmaps(int position, int len) {
        for (int i = position; i < position + len; i++) {
            if (i < mList.size()) {
                // Resetting to -1 lets the handler start a download for any thumbnail still
                // missing in this window.
                mList.get(i).downloadStatus = -1;
                loadBitmap(i);
                System.out.println("loadBitmp--------->" + i);
            }
        }
    }

    private void loadBitmap(int position) {
        // Negative or out-of-range positions are dropped so the handler never receives them.
        if (position < 0 || position >= mList.size()) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = 0;
        msg.arg1 = position;
        mHandler.sendMessage(msg);
    }

    private String getJSONByFileName(String name) {
        synchronized(mExFileInfo) {
            // Returns the stored entry as a JSON string, or null when updateExInfo stored none
            // under this name.
            JSONObject json = mExFileInfo.get(name);
            if (json != null) {
                return json.toString();
            } else {
                return null;
            }
        }
    }

    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener l) {
        mItemSelectedLs = l;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mItemClickLs = l;
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            case 5534: {
                Message msgHandler = Message.obtain();
                msgHandler.what = 1;
                msgHandler.arg1 = msgContent.seq;
                mHandler.sendMessage(msgHandler);
            }
            break;

            case 5535: {
                // Results that arrive after clearData zeroed the id are ignored; otherwise the
                // item is marked with status 3 and reloaded, now from disk.
                if (mThumbDownloadId == 0) {
                    break;
                }

                // seq is compared only against the upper bound; positions come from loadBitmap,
                // which only posts non-negative ones.
                if (msgContent.seq < mList.size()) {
                    mList.get(msgContent.seq).downloadStatus = 3;
                    loadBitmap(msgContent.seq);

                    System.out.println("loadBitmp--------->" + msgContent.str);
                }
            }
            break;

            // Handled the same way as 5535.
            case 6204: {
                if (mThumbDownloadId == 0) {
                    break;
                }

                if (msgContent.seq < mList.size()) {
                    mList.get(msgContent.seq).downloadStatus = 3;
                    loadBitmap(msgContent.seq);

                    System.out.println("loadBitmp--------->" + msgContent.str);
                }
            }
            break;
        }
        return 0;
    }

    public void setOnSpeedPlayBtnClickListener(SquareProgressBar.OnSpeedPlayBtnClickListener l) {
        mSpeedPlayBtnClickLs = l;
    }

    public void onDestroy() {
        // 注销用户
        if (mUserId != 0) {
            // The id from RegUser in initData; it is skipped when zero.
            FunSDK.UnRegUser(mUserId);
        }
    }

    /**
     * Cached in each item view's tag so getView does not repeat findViewById on recycled views.
     */
    public class ViewHolder {
        private SquareProgressBar progressBar;
    }

    public interface OnItemClickListener {
        /**
         * change is true when the clicked position differs from the one currently playing.
         */
        void onItemClick(View view, int position, boolean change);
    }
}
