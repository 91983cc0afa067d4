/*
 * Shows a device's recorded video files as a horizontal thumbnail gallery, keeps the highlighted
 * file in step with playback, and lets the user select, download or delete files. MyOnCreate must
 * run before any other call, because it creates mModel and mAdapter. File lists arrive through
 * setData or the model's search callbacks. They go into mModel.mList, which the adapter shares,
 * and searchResult then chooses between the gallery and a "no record" image. Polling calls to
 * onUpdateTime move the selection unless the user touched the gallery in the last two seconds;
 * mLock guards that touch flag. During time scrubbing, an animated flip swaps the gallery for a
 * single thumbnail that FunSDK downloads one at a time. Deletes go out in batches of 50 names, and
 * each successful result sends the next batch.
 */
package com.sydevia.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.Mps.MpsClient;
import com.lib.MsgContent;
import com.lib.cloud.CloudDirectory;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.mobile.base.BaseFragment;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.mobile.utils.TimeUtils;
import com.mobile.utils.XUtils;
import com.ui.base.APP;
import com.ui.controls.ImageTextView;
import com.ui.controls.SquareProgressBar;
import com.xm.csee.R;
import com.sydevia.activity.CloudPlayBackActivity;
import com.sydevia.activity.PlayBackActivity;
import com.sydevia.adapter.VideoRecordAdapter;
import com.sydevia.media.playback.SearchFile;
import com.sydevia.model.PlayBackByFileModel;
import com.sydevia.widget.FixedGallery;
import com.sydevia.xinterface.OnMediaFileOperationListener;
import com.sydevia.xinterface.OnNetPlayBackListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/** 根据文件回放设置 **/
public class PlayBackByFileFragment extends BaseFragment implements View.OnTouchListener, AdapterView.OnItemSelectedListener, VideoRecordAdapter.OnItemClickListener, SearchFile.OnExSearchResultListener, AdapterView.OnItemLongClickListener, IFunSDKResult {
    public static final String TAG = "VideoRecordFilePart";
    /**
     * Most file names sent in one DeleteMediaFile request; deleteFiles starts a new batch at every
     * loop index that is a non-zero multiple of this value.
     */
    private static final int DELETE_CLOUD_VIDEO_ALARMID_MAX_COUNT = 50;

    private View mLayout; // 控件是否显示的父控件
    private PlayBackByFileModel mModel; // 数据模型控件
    private OnNetPlayBackListener mPlayBackLs; // 界面操作数据接口
    /**
     * Monitor that guards mIsTouch between the polling onUpdateTime calls, turnToLast, onTouch and
     * the handler's release message.
     */
    private byte[] mLock = new byte[1]; // 时间线和脚本的轮训锁对象
    /**
     * Set on ACTION_DOWN and cleared by handler message 1, which is posted 2000 ms after the
     * finger lifts; while it is true, polling does not move the selection.
     */
    private boolean mIsTouch; // 用户是否在滑动
    private VideoRecordAdapter mAdapter;
    private FixedGallery mThumbnailGallery;
    private OnMediaFileOperationListener mMediaFileOperationLs; // 对媒体文件的操作接口

    /**
     * Handle from FunSDK.GetId; downloads and deletes pass it so that their results arrive in
     * OnFunSDKResult. It is unregistered in onDestroy.
     */
    private int mUserId; // FunSDK回调使用的用户id号
    /**
     * Batches still waiting to be sent; deleteFiles sends the last batch directly, so this holds
     * only the earlier ones, and each is removed as it goes out.
     */
    private ArrayList<String> mAlarmIds; // 需要删除的云文件的id的字符串数组

    // 缩略图动画
    private ImageTextView mThumbByTimeIt; // 用于显示图片
    /**
     * Set when the gallery-out flip starts and cleared when it ends, so showThumbByTime does not
     * restart the flip mid-animation; the left flip never touches it.
     */
    private boolean mIsAnimator; // 是否有动画在执行
    private AnimatorSet mLeftInSet; // 向左时图片出现的执行集合
    private AnimatorSet mLeftOutSet; // 向左时Gallery退出的执行集合
    private AnimatorSet mRightInSet; // 向右时图片出现的执行集合
    private AnimatorSet mRightOutSet;// 向右时Gallery退出的执行集合

    /**
     * Only the most recent time requested while a download was in flight is kept; zero means
     * nothing is queued, so a request for time 0 cannot be queued.
     */
    private int mNextDownloadThumbTimes; // 缩略图的下次下载的时间
    /**
     * Non-zero while a thumbnail download is in flight; reset by the 5535 result and by onDestroy.
     */
    private int mThumbDownloadId; // 缩略图的下载ID号
    /**
     * Cleared by noRecordFile; while false, showThumbByTime and hideThumbByTime do nothing.
     */
    private boolean hasRecordData = true;// 默认有录像数据

    @Override
    public View MyOnCreate(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: initData uses the gallery that initLayout finds, and initAnimation
        // uses mThumbByTimeIt.
        mLayout = inflater.inflate(R.layout.fragment_record_by_file, container, false);
        initLayout();
        initData();
        initAnimation();
        return mLayout;
    }

    // 初始化控件
    private void initLayout() {
        mThumbnailGallery = (FixedGallery) mLayout.findViewById(R.id.record_file_fg);
        mThumbnailGallery.setOnTouchListener(this);
        mThumbByTimeIt = (ImageTextView) mLayout.findViewById(R.id.thumb_by_time_it);
    }

    private void initData() {
        // Registers this fragment as the receiver for FunSDK results handled in OnFunSDKResult.
        mUserId = FunSDK.GetId(mUserId, this); // 获取用户的id号
        mModel = new PlayBackByFileModel(getActivity(), this);
        // The adapter holds mModel.mList itself, so any change to that list appears after
        // notifyDataSetChanged.
        mAdapter = new VideoRecordAdapter(getActivity(), mModel.mList, mThumbnailGallery);
        mAdapter.setDisplayNum(mScreenWidth);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemSelectedListener(this);
        mThumbnailGallery.setOnItemLongClickListener(this);
        mThumbnailGallery.setAdapter(mAdapter);
        mThumbnailGallery.setUnselectedAlpha(0.5f);
        // Without this, the gallery would fire selection callbacks on every item passed during a
        // fling.
        mThumbnailGallery.setCallbackDuringFling(false);
        setSupportThumb(true);
    }

    private void initAnimation() {
        mRightOutSet = (AnimatorSet) AnimatorInflater.loadAnimator(mActivity, R.animator.right_out_animation);
        mRightInSet = (AnimatorSet) AnimatorInflater.loadAnimator(mActivity, R.animator.right_in_animation);
        mLeftOutSet = (AnimatorSet) AnimatorInflater.loadAnimator(mActivity, R.animator.left_out_animation);
        mLeftInSet = (AnimatorSet) AnimatorInflater.loadAnimator(mActivity, R.animator.left_in_animation);
        // The same density-scaled camera distance goes on both views that the animator sets
        // target.
        float scale = getResources().getDisplayMetrics().density * 16000;
        mThumbByTimeIt.setCameraDistance(scale);
        mThumbnailGallery.setCameraDistance(scale);
        mRightOutSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mThumbnailGallery.setVisibility(View.INVISIBLE);
                mThumbByTimeIt.setVisibility(View.VISIBLE);
                mRightInSet.start();
                mIsAnimator = false;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        });

        mLeftOutSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mThumbnailGallery.setVisibility(View.VISIBLE);
                mThumbByTimeIt.setVisibility(View.INVISIBLE);
                mLeftInSet.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        });
    }

    /**
     * Media type 0 caps the device's thumbnail queue at 20, and type 1 caps the cloud queue at 20;
     * any other value only sets the adapter type. The cached snapshot named devId_channel.jpg
     * becomes the placeholder image, scaled to 160×90 dp.
     */
    public void setDevId(String devId, int mediaType) {
        mModel.mDevId = devId;
        if (mediaType == 0) {
            FunSDK.SetDownRBImageQueueSize(mModel.mDevId, 20);
        } else if (mediaType == 1) {
            CloudDirectory.SetDownloadThumbnailMaxQueue(20);
        }
        mAdapter.setMediaType(mediaType);
        String filePath = File.separator + mModel.mDevId + "_" + DataCenter.Instance().nOptChannel + ".jpg";
        String path = MyApplication.PATH_PHOTO_TEMP + filePath;
        Bitmap bit = XUtils.dealBitmapAdaptationSize(path, XUtils.dp2px(getContext(), 160.0f), XUtils.dp2px(getContext(), 90.0f));
        mThumbByTimeIt.setImageBitmap(bit);
    }

    /**
     * A non-empty list is sorted in place by begin time, ascending, which changes the caller's
     * list. Replacing the shared list and calling searchResult both happen while holding the
     * list's monitor.
     */
    public void setData(List<H264_DVR_FILE_DATA> datas) {
        if (datas != null && !datas.isEmpty()) {
            Collections.sort(datas, new Comparator<H264_DVR_FILE_DATA>() {

                @Override
                public int compare(H264_DVR_FILE_DATA lhs, H264_DVR_FILE_DATA rhs) {
                    // Compares the begin times as returned by getTime(0).
                    return lhs.st_3_beginTime.getTime(0).compareTo(rhs.st_3_beginTime.getTime(0));
                }
            });
        }
        synchronized (mModel.mList) {
            mModel.mList.clear();
            mModel.mList.addAll(datas);
            searchResult(datas);
        }
    }

    @Override
    public void searchExInfo(String num) {
        // Null when this arrives before MyOnCreate has built the adapter.
        if (mAdapter != null) {
            mAdapter.updateExInfo(num);
        }
    }

    /**
     * {@link OnNetPlayBackListener}
     **/
    public void setOnPlayBackListener(OnNetPlayBackListener ls) {
        mPlayBackLs = ls;
    }

    /**
     * {@link com.sydevia.xinterface.OnMediaFileOperationListener}
     */
    public void setOnMediaFileOperationListener(OnMediaFileOperationListener mediaFileOperationLs) {
        mMediaFileOperationLs = mediaFileOperationLs;
    }

    /**
     * 点击时间线时的回调方法
     **/
    public void onUpdateTime(String devId, Date date, int channel) {
        mModel.searchFile(devId, date, 0, channel);
    }

    public void onUpdateTime(String devId, Date date, int channel, int... recordTypes) {
        mModel.searchFile(devId, date, 0, channel, recordTypes);
    }

    /**
     * 时间线和循环脚本的轮训回调
     **/
    public void onUpdateTime(String[] date) {
        // Does nothing while the user is touching. The third element's first two characters are
        // passed to formatTimes together with the first two elements.
        synchronized (mLock) {
            if (!mIsTouch) {
                int nPos = mModel.seekFilePosition(date);
                mThumbnailGallery.setSelection(nPos);
                mAdapter.updatePlayState(nPos, true, isUnNormalPlay());
                if (null != date) {
                    mAdapter.updatePlayTimes(nPos, TimeUtils.formatTimes(date[0], date[1], date[2].substring(0, 2)));
                }
            }
        }
    }

    public void onUpdateTime(int stamp) {
        synchronized (mLock) {
            if (!mIsTouch) {
                int nPos = mModel.seekFilePosition(stamp);
                // Positions beyond the gallery's count are dropped; handler case 0 applies the
                // selection through mHandler.
                if (nPos < mThumbnailGallery.getCount()) {
                    Message message = Message.obtain();
                    message.what = 0;
                    message.arg1 = nPos;
                    mHandler.sendMessage(message);
                }
            }
        }
    }

    // 跳转到最后一条文件播放
    private void turnToLast() {
        synchronized (mLock) {
            if (!mIsTouch) {
                if (mPlayBackLs != null) {
                    int index = mThumbnailGallery.getCount() - 1;
                    if (index >= 0) {
                        mThumbnailGallery.setSelection(index);
                        mAdapter.updatePlayState(index, true, isUnNormalPlay());
                        if (!mModel.mIsSupportLive) { // 通用的设备才自动跳转
                            int nStartTime = (int) mModel.mList.get(index).getLongStartTime();
                            mPlayBackLs.onSeekToTime(getClass(), nStartTime);
                        }
                    }
                }
            }
        }
    }

    public void reset() {
        // Unlike turnToLast, this ignores mIsTouch and never seeks.
        int index = mThumbnailGallery.getCount() - 1;
        if (index >= 0) {
            mThumbnailGallery.setSelection(index);
            mAdapter.updatePlayState(index, true, isUnNormalPlay());
        }
    }

    public void setSupportLive(boolean supportLive) {
        mModel.mIsSupportLive = supportLive;
    }

    public void onClearData() {
        // Clears both the adapter's data and the shared list before redrawing.
        mAdapter.clearData();
        mModel.mList.clear();
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mHandler.removeMessages(1);
                synchronized (mLock) {
                    mIsTouch = true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mHandler.removeMessages(1);
                Message message = Message.obtain();
                message.what = 1;
                mHandler.sendMessageDelayed(message, 2000);
                break;
            default:
                break;
        }
        return false;
    }

    public void setShow(boolean show) {
        mLayout.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onItemClick(View view, int position, boolean scrolling) {
        if (position < mModel.mList.size()) {
            if (mAdapter.getMode() == 0) {
                if (mModel.mList.get(position) == null) {
                    setLive(true); // 设置是否是实时画面播放
                } else if (position < mModel.mList.size() && scrolling == true) {
                    int startTime = (int) mModel.mList.get(position).getLongStartTime();
                    if (mPlayBackLs != null) {
                        mPlayBackLs.onSeekToTime(getClass(), startTime);
                        // Keeps the model's current-file position in step with the seek just
                        // requested.
                        mModel.seekFilePosition(startTime);
                        setLive(false); // 设置是否是实时画面播放
                    }
                }
            } else {
                mAdapter.updateFileSelected(position);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (mActivity instanceof PlayBackActivity) {
            ((PlayBackActivity) getActivity()).showFileMenu(true);
        } else if (mActivity instanceof CloudPlayBackActivity) {
            ((CloudPlayBackActivity) getActivity()).showFileMenu(true);
        }
        changeMode();
        return false;
    }

    private void setLive(boolean live) {
        if (mPlayBackLs != null) {
            mPlayBackLs.onLive(live);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void setSupportThumb(boolean supportThumb) {
        mModel.setSupportThumb(supportThumb);
        mAdapter.setSupportThumb(supportThumb);
    }

    @Override
    public void searchResult(Object obj) {
        if (isFragmentDestroy()) {
            return;
        }
        if (obj != null && ((List) obj).size() > 0) {
            hasRecordData = true;
            mThumbByTimeIt.setVisibility(View.INVISIBLE);
            mThumbnailGallery.setVisibility(View.VISIBLE);
            mAdapter.update(mModel.mDevId);
            mAdapter.setBitmaps(0);
            if (mPlayBackLs != null && mPlayBackLs.isSortFileShow()) {
                if (mPlayBackLs.isSeekToLastPlay()) {
                    turnToLast();
                } else if (mPlayBackLs.isSeekToFirstPlay()) {
                    mPlayBackLs.onSeekToTime(getClass(), 0);
                }
            }
        } else {
            noRecordFile();
        }
    }

    @Override
    public void searchError(Message msg, MsgContent ex) {
        if (isFragmentDestroy()) {
            return;
        }
        // An empty list, or error code -400010, counts as no records; otherwise the files already
        // listed stay visible.
        if ((mModel.mList != null && mModel.mList.size() == 0) || msg.arg1 == -400010) {
            noRecordFile();
        } else {
            hasRecordData = true;
            mThumbByTimeIt.setVisibility(View.INVISIBLE);
            mThumbnailGallery.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 改变文件显示模式，普通模式和编辑模式
     */
    public void changeMode() {
        if (mAdapter.getMode() == 0) {
            mThumbnailGallery.setUnselectedAlpha(1.0f);
            mAdapter.changeMode(1);
        } else {
            mThumbnailGallery.setUnselectedAlpha(0.5f);
            mAdapter.changeMode(0);
        }
    }

    /**
     * 下载选中文件
     */
    public void downloadFiles() {
        if (DataCenter.Instance().mDownloadList == null) {
            DataCenter.Instance().mDownloadList = new ArrayList<>();
        }
        int i = 0;
        for (Integer index : mAdapter.getSelectedDatas()) {
            mModel.popDownloadData(i++, mModel.mList.get(index));
        }
        if (getActivity() instanceof PlayBackActivity) {
            ((PlayBackActivity) getActivity()).showFileMenu(false);
        } else if (getActivity() instanceof CloudPlayBackActivity) {
            ((CloudPlayBackActivity) getActivity()).showFileMenu(false);
        }
        changeMode();
    }

    /**
     * 删除选中文件
     */
    public void deleteFiles() {
        if (mAlarmIds == null) {
            mAlarmIds = new ArrayList<String>();
        }
        List<Integer> list = mAdapter.getSelectedDatas();
        StringBuffer alarmIds = new StringBuffer(); // 报警的Id的用于传输
        for (int i = 0; i < list.size(); i++) {
            int index = list.get(i);
            H264_DVR_FILE_DATA mCurData = mModel.mList.get(index);
            if (null == mCurData) {
                continue;
            }
            // 删除报警ID数量超出最大值时创建新的字符串
            if (i > 0 && i % DELETE_CLOUD_VIDEO_ALARMID_MAX_COUNT == 0) {
                mAlarmIds.add(alarmIds.toString());
                alarmIds = new StringBuffer();
            }
            alarmIds.append(mCurData.getFileName()).append(";");
        }

        // 以分号区分不同的报警ID
        if (alarmIds.length() > 0) {
            // 删除时会传入多个同时删除
            MpsClient.DeleteMediaFile(mUserId, mModel.mDevId, "VIDEO", alarmIds.toString(), -1);
            // Dismissed in the 6012 branch of OnFunSDKResult.
            APP.ShowWait();
        }
        if (getActivity() instanceof PlayBackActivity) {
            ((PlayBackActivity) getActivity()).showFileMenu(false);
        } else if (getActivity() instanceof CloudPlayBackActivity) {
            ((CloudPlayBackActivity) getActivity()).showFileMenu(false);
        }
        changeMode();
    }

    /**
     * 选择全部文件
     *
     * @param isSelected 是否选择全部，true 全选  false 全不选
     */
    public void selectedAllFile(boolean isSelected) {
        mAdapter.setSelectedAll(isSelected);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        if (mThumbDownloadId != 0) {
            FunSDK.CancelDownloadRecordImage(mModel.mDevId, mThumbDownloadId);
            mThumbDownloadId = 0;
        }
        if (mAdapter != null) {
            mAdapter.onDestroy();
        }
        FunSDK.UnRegUser(mUserId);
    }

    // 下载图片，正在下载时记录下次下载的时间；以非零时间发起下载时返回true
    private boolean downloadThumb(int recordTime) {
        // The path is named after the record time in the temporary photo folder. A new download
        // starts even for time 0; the result is true only for non-zero times.
        boolean downloadFileEnd = false;
        if (mThumbDownloadId == 0) {
            String path = MyApplication.PATH_PHOTO_TEMP + File.separator + recordTime + ".jpg";
            mThumbDownloadId = FunSDK.DownloadRecordBImage(mUserId, mModel.mDevId, 0, recordTime, path, 0, 0);
            if (recordTime != 0) {
                downloadFileEnd = true;
            }
        } else {
            mNextDownloadThumbTimes = recordTime;
        }
        return downloadFileEnd;
    }

    // 根据时间显示图片
    public void showThumbByTime(int recordTime) {
        if (hasRecordData) {
            if (mThumbnailGallery.getVisibility() == View.VISIBLE && !mIsAnimator) {
                mThumbnailGallery.setVisibility(View.VISIBLE);
                mThumbByTimeIt.setVisibility(View.INVISIBLE);
                mRightOutSet.setTarget(mThumbnailGallery);
                mRightInSet.setTarget(mThumbByTimeIt);
                mRightOutSet.start();
                mIsAnimator = true;
            }
            int[] times = new int[6];
            FunSDK.ToTime(recordTime, times);
            long totalSeconds = TimeUtils.getLongTimes(times[3], times[4], times[5]);
            if (mModel.isEffectiveTimes(totalSeconds)) {
                mThumbByTimeIt.setText(String.format("%02d:%02d:%02d", times[3], times[4], times[5]));
                downloadThumb(recordTime);
            } else {
                mThumbByTimeIt.setText(FunSDK.TS("NO_Record"));
                mThumbByTimeIt.setImageResource(R.color.thumbnail_bg_color);
            }
        }
    }

    // 隐藏按时间显示的图片，恢复文件列表
    public void hideThumbByTime() {
        if (hasRecordData) {
            mThumbByTimeIt.setVisibility(View.VISIBLE);
            mThumbnailGallery.setVisibility(View.INVISIBLE);
            mLeftOutSet.setTarget(mThumbByTimeIt);
            mLeftInSet.setTarget(mThumbnailGallery);
            mLeftOutSet.start();
        }
    }

    @Override
    public int OnFunSDKResult(Message msg, MsgContent ex) {
        switch (msg.what) {
            // 下载图片
            case 5535: {
                if (mThumbByTimeIt == null || mThumbDownloadId == 0) {
                    break;
                }
                Bitmap bit = XUtils.dealBitmapAdaptationSize(ex.str, XUtils.dp2px(getContext(), 160.0f), XUtils.dp2px(getContext(), 90.0f));
                mThumbByTimeIt.setImageBitmap(bit);
                mThumbDownloadId = 0;

                if (mNextDownloadThumbTimes != 0) {
                    downloadThumb(mNextDownloadThumbTimes);
                    // The id was just reset, so this call starts the download at once instead of
                    // re-queuing; clearing the queued time afterwards leaves nothing pending.
                    mNextDownloadThumbTimes = 0;
                }
            }
            break;
            // 删除云文件
            case 6012: {
                APP.DismissWait();
                // A negative arg1 is a failure: the queued batches are dropped and a failure toast
                // is shown. Success is reported, and the listener told, only once no batches
                // remain.
                if (msg.arg1 < 0) {
                    if (null != mAlarmIds) {
                        mAlarmIds.clear();
                    }

                    Toast.makeText(getContext(), FunSDK.TS("delete_f"), Toast.LENGTH_SHORT).show();
                } else {
                    if (null != mAlarmIds && !mAlarmIds.isEmpty()) {
                        MpsClient.DeleteMediaFile(mUserId, mModel.mDevId, "VIDEO", mAlarmIds.get(0).toString(), -1);
                        mAlarmIds.remove(0);
                    } else {
                        Toast.makeText(getContext(), FunSDK.TS("Delete_S"), Toast.LENGTH_LONG).show();
                        if (null != mMediaFileOperationLs) {
                            mMediaFileOperationLs.onDeleteFile(true);
                        }
                    }
                }
            }
            break;
        }
        return 0;
    }

    // 更新选中的文件位置，触摸结束后恢复轮训
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    mThumbnailGallery.setSelection(msg.arg1);
                    mAdapter.updatePlayState(msg.arg1, true, isUnNormalPlay());
                    break;
                case 1:
                    synchronized (mLock) {
                        mIsTouch = false;
                    }
                    break;
            }
        }
    };

    public H264_DVR_FILE_DATA getCurPlayFileData() {
        return mModel.mCurData;
    }

    public void refreshAdapter() {
        mAdapter.notifyDataSetChanged();
    }

    public PlayBackByFileModel getmModel() {
        return mModel;
    }

    public void setmModel(PlayBackByFileModel mModel) {
        this.mModel = mModel;
    }

    public List<H264_DVR_FILE_DATA> getFileDatas() {
        return mModel.mList;
    }

    public void setOnSpeedPlayBtnClickListener(SquareProgressBar.OnSpeedPlayBtnClickListener l) {
        mAdapter.setOnSpeedPlayBtnClickListener(l);
    }

    private boolean isUnNormalPlay() {
        // Without a listener, playback counts as normal.
        if (mPlayBackLs == null) {
            return false;
        }
        return mPlayBackLs.isUnNormalPlay();
    }

    /**
     * Marks the fragment as having no data, hides the gallery and shows the placeholder with the
     * "NO_Record" text.
     */
    public void noRecordFile() {
        Log.d("zyy------", "无录像显示");
        hasRecordData = false;
        mThumbByTimeIt.setVisibility(View.VISIBLE);
        mThumbnailGallery.setVisibility(View.INVISIBLE);
        mThumbByTimeIt.setText(FunSDK.TS("NO_Record"));
        mThumbByTimeIt.setImageResource(R.color.thumbnail_bg_color);
        mThumbByTimeIt.invalidate();
        mAdapter.notifyDataSetChanged();
    }
}
