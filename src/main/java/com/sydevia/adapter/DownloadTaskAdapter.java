/*
 * Drives a swipeable RecyclerView of download tasks, where each row shows a thumbnail, the file's
 * start date, time and size, a progress bar and a control button whose label follows the task's
 * download state. Every row view is tagged with its position, so clicks, progress updates and
 * thumbnail deliveries find the row through findViewWithTag without rebinding. Scroll-state
 * changes record the visible range and hand BaseThreadPool a task that decodes thumbnails of files
 * already on disk into an LruCache keyed by position. That task then posts to mHandler, which puts
 * the cached bitmap into the matching ImageView.
 */
package com.sydevia.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.collection.LruCache;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lib.FunSDK;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.mobile.utils.XUtils;
import com.ui.controls.ButtonCheck;
import com.xm.csee.R;
import com.sydevia.data.DownloadInfo;
import com.sydevia.thread.BaseThreadPool;
import com.sydevia.utils.FileUtils;
import com.sydevia.widget.SwipeMenuLayout;
import com.sydevia.widget.SwipeMenuRecyclerView;
import com.sydevia.xinterface.XMOnClickListener;
import com.sydevia.xinterface.XMOnLongClickListener;
import com.sydevia.xinterface.XMOnViewClickListener;

import java.util.List;

/**
 * Acts as the click, long-click and ButtonCheck listener for every row, turning the clicked view's
 * tag into a position before forwarding to the registered XM listener.
 */
public class DownloadTaskAdapter extends RecyclerView.Adapter<DownloadTaskAdapter.ViewHolder>
        implements View.OnClickListener,View.OnLongClickListener, ButtonCheck.OnButtonClickListener {

    private Activity activity;
    private LayoutInflater mLayoutInflater;
    private RecyclerView mRecyclerView;
    private List<DownloadInfo> mDataList;
    private XMOnClickListener mXMOnClickListener;
    private XMOnLongClickListener mXMOnLongClickLs;
    private XMOnViewClickListener mXMOnViewClickListener;
    /**
     * Thumbnail size in pixels: the height is 80dp and the width keeps the SCALE ratio.
     */
    private int mWidth;
    private int mHeight;
    /**
     * Thumbnail cache keyed by boxed row position; every access in this class locks the cache
     * object, because both the pool task and the UI thread use it.
     */
    protected LruCache<Object,Bitmap> mMaps;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Visible range is written by the scroll listener and read by the pool task only when that
     * task runs, so a later scroll can change which rows an earlier task loads.
     */
    private int mFirstVisibleItem;
    private int mVisibleItemCount;
    /**
     * Lets the first onScrolled that sees items trigger one load, so thumbnails appear even if the
     * constructor's load ran before any row was laid out.
     */
    private boolean mIsFirstEnterThisActivity = true;
    public static final float SCALE = 1.7777778F;

    public DownloadTaskAdapter(Activity activity , List<DownloadInfo> mDataList ,
                               RecyclerView mRecyclerView, LinearLayoutManager mLinearLayoutManager){
        this.activity = activity;
        this.mDataList = mDataList;
        this.mRecyclerView = mRecyclerView;

        mHeight = XUtils.convertDpToPx(80.0F, activity);
        // For example, if 80dp converts to 240px, the width is (int)(240 * 1.7777778) = 426.
        mWidth = (int) (mHeight * SCALE);

        this.mLinearLayoutManager = mLinearLayoutManager;
        // Example: a 256 MB heap limit gives maxMemory 262144 KB and a cache of 87381 KB.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        //采用内存大小的1/3作为图片缓存的大小，KB为单位
        int cacheSize = maxMemory / 3;
        // Entries are weighed in KB, so a 160x90 bitmap at 4 bytes per pixel counts as 640 * 90 /
        // 1024 = 56 units.
        mMaps = new LruCache<Object, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(Object key, Bitmap value) {
                //返回单个图片的大小，KB为单位
                return value.getRowBytes() * value.getHeight() / 1024;
            }
        };

        mLayoutInflater = LayoutInflater.from(activity);
        // Must run after mRecyclerView and mLinearLayoutManager are set, since initData registers
        // the scroll listener and starts a first load of the visible range.
        initData();
    }

    public void setXMOnClickListener(XMOnClickListener mXMOnClickListener) {
        this.mXMOnClickListener = mXMOnClickListener;
    }

    public void setXMOnLongClickListener(XMOnLongClickListener mXMOnLongClickLs){
        this.mXMOnLongClickLs = mXMOnLongClickLs;
    }

    public void setXMOnViewClickListener(XMOnViewClickListener mXMOnViewClickListener) {
        this.mXMOnViewClickListener = mXMOnViewClickListener;
    }

    private void initData() {
        mRecyclerView.addOnScrollListener(mOnScrollListener);
        // Calls the listener directly with state 0 (SCROLL_STATE_IDLE) to load whatever is visible
        // now, without waiting for the user to scroll.
        mOnScrollListener.onScrollStateChanged(mRecyclerView, 0);
    }

    @Override
    public int getItemCount() {
        if(mDataList == null){
            return 0;
        }
        return mDataList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = mLayoutInflater.inflate(R.layout.item_download_by_file_list, parent, false);
        ViewHolder holder = new ViewHolder(convertView);

        // Listeners are set once per holder; the position is read from the tag at click time, so a
        // recycled holder reports the position it was bound to last.
        holder.itemView.setOnClickListener(this);
        holder.itemView.setOnLongClickListener(this);
        // The layout root must be a SwipeMenuLayout and mRecyclerView a SwipeMenuRecyclerView, or
        // these casts throw ClassCastException.
        SwipeMenuLayout item = (SwipeMenuLayout) holder.itemView;
        item.setOpenInterpolator(((SwipeMenuRecyclerView)mRecyclerView).getOpenInterpolator());
        item.setCloseInterpolator(((SwipeMenuRecyclerView)mRecyclerView).getCloseInterpolator());
        item.setSwipeEnable(true);
        holder.tvDelete.setOnClickListener(this);
        holder.btnDownload.setOnButtonClick(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder contentHolder, int position) {
        // Resets the recycled image to the placeholder and retags each view with the new position;
        // clicks, downloadState and mHandler find this row through these tags.
        contentHolder.image.setImageResource(R.color.thumbnail_bg_color);
        contentHolder.itemView.setTag("itemView_" + position);
        contentHolder.image.setTag("ImageView" + position);
        contentHolder.tvDelete.setTag("btDelete_" + position);
        contentHolder.tvDelete.setText(FunSDK.TS("Delete"));
        contentHolder.pbDownload.setTag("pbDownload_" + position);
        contentHolder.btnDownload.setTag("btnDownload_" + position);
        contentHolder.btnDownload.setBottomText(FunSDK.TS("Waiting"));
        DownloadInfo downloadInfo = mDataList.get(position);
        // The disk overrides the stored state: an existing file marks the task finished (3,
        // progress 100), while a task recorded as finished whose file is gone becomes 6, shown as
        // a file error.
        if(FileUtils.isFileExist(downloadInfo.getFileName())){
            downloadInfo.setDownloadState(3);
            downloadInfo.setProgress(100);
        }else{
            if(downloadInfo.getDownloadState() == 3){
                downloadInfo.setDownloadState(6);
            }
        }
        contentHolder.pbDownload.setProgress(downloadInfo.getProgress());
        updateRightBtn(contentHolder.btnDownload,downloadInfo.getDownloadState());
        H264_DVR_FILE_DATA data = (H264_DVR_FILE_DATA) downloadInfo.getObj();
        // A row without file data shows no date or size, and no image below.
        contentHolder.tvDate.setText(data == null ? "" : data.getStartDate());
        contentHolder.tvTimeSize.setText(data == null ? "" : data.getStartTimeOfDay() + "  " +
                XUtils.getFileSize(data.st_1_size));

        //设置View的显示与隐藏
        if (setVisibillity(contentHolder, data == null))   return;
        //设置image
        synchronized (mMaps) {
            // Only an already cached bitmap is shown here; otherwise the placeholder stays until
            // the scroll-driven load decodes the file and mHandler fills the view.
            setImageForImageView(position, contentHolder.image);
        }
    }

    /**
     * Shows the cached bitmap for this key or the placeholder color; it does not decode, so
     * binding never reads the disk.
     */
    private void setImageForImageView(Object itemInfo, ImageView imageview) {

        //读取缓存
        Bitmap bitmap = getBitmapFromMemCache(itemInfo);
        if (bitmap != null)
            imageview.setImageBitmap(bitmap);
        else {
            //不用去读取本地图片，图片会在需要前去读取的
            imageview.setImageResource(R.color.thumbnail_bg_color);
        }

    }

    /**
     * Refreshes the visible range and starts a thumbnail load on every scroll-state change, and
     * once more on the first scroll that sees items.
     */
    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            if(mIsFirstEnterThisActivity && getItemCount() > 0) {
                mFirstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();
                // Holds last minus first, so the inclusive loop in loadBitmaps covers both ends:
                // first 2 and last 5 give 3, loading rows 2 through 5.
                mVisibleItemCount = mLinearLayoutManager.findLastVisibleItemPosition() - mFirstVisibleItem;
                setBitmaps();
                mIsFirstEnterThisActivity = false;
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // With no rows laid out, both positions are -1 (NO_POSITION), so the count is 0 and
            // the loop tries only -1, which loadBitmap rejects.
            mFirstVisibleItem=mLinearLayoutManager.findFirstVisibleItemPosition();//目前可见的第一个Item的位置
            mVisibleItemCount=mLinearLayoutManager.findLastVisibleItemPosition()-mFirstVisibleItem;
            setBitmaps();
        }
    };

    /**
     * Queues the load on BaseThreadPool so file decoding is kept off the calling thread.
     */
    private void setBitmaps() {
        BaseThreadPool.getInstance().doTaskBySinglePool(new Thread() {
            @Override
            public void run() {
                loadBitmaps(mFirstVisibleItem, mVisibleItemCount);
                super.run();
            }
        });
    }

    private void loadBitmaps(int firstVisibleItem, int visibleItemCount) {
        for(int i = firstVisibleItem; i <= firstVisibleItem + visibleItemCount; i++) {
            loadBitmap(i);
        }
    }

    /**
     * Skips positions outside the list, which covers the -1 from an empty layout and a range that
     * outlasts a shrinking list.
     */
    private void loadBitmap(int i) {
        if(mDataList == null || i < 0 || i >= mDataList.size()){
            return;
        }
        DownloadInfo downloadInfo = mDataList.get(i);
        String path = downloadInfo.getFileName();
        long isExists = FileUtils.isFileExists(path);
        // Only rows whose file exists (isFileExists above 0) get a thumbnail; for the rest nothing
        // is posted and the view keeps its placeholder.
        boolean isBackVideo = isExists > 0;
        if(isBackVideo){
            Bitmap bitmap = getBitmapFromMemCache(i);
            // A cached bitmap is reused and the message is still sent, so a rebound view is
            // repainted; addBitmapToMemoryCache keeps the first bitmap stored for a key.
            if (bitmap == null)  bitmap = dealBitmap(path);
            if (bitmap != null) {
                addBitmapToMemoryCache(i, bitmap);
                // What 0 plus the position in arg1 lets the Handler rebuild the image tag and look
                // up the cached bitmap.
                Message message=Message.obtain();
                message.what=0;
                message.arg1=i;
                mHandler.sendMessage(message);
            }
        }
    }

    /**
     * Runs on the looper of the thread that created the adapter, where views may be touched: what
     * 0 draws the cached bitmap for row arg1, and what 1 restores the placeholder. A row scrolled
     * off screen has no view with that tag, so its update is dropped.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            ImageView imageView = (ImageView) mRecyclerView.findViewWithTag("ImageView" + msg.arg1);
            switch (msg.what){
                case 0:
                    Bitmap bitmap = getBitmapFromMemCache(msg.arg1);
                    if(imageView != null && bitmap != null){
                        imageView.setImageBitmap(bitmap);
                        System.out.println("update ok:" + msg.arg1);
                    }else{
                        System.out.println("update error:" + msg.arg1);
                    }
                    break;
                case 1:
                    if(imageView != null){
                        imageView.setImageResource(R.color.thumbnail_bg_color);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Returns true and makes the thumbnail invisible when the flag is set, telling
     * onBindViewHolder to skip the image; otherwise it makes the view visible again, which a
     * recycled holder needs.
     */
    private boolean setVisibillity(ViewHolder contentHolder, boolean visible) {

        if (visible){
            contentHolder.image.setVisibility(View.INVISIBLE);
            return true;
        }else{
            contentHolder.image.setVisibility(View.VISIBLE);
            return  false;
        }
    }

    /**
     * Formats the begin date as year/month/day, with month and day passed through XUtils.addZero.
     */
    private String getDataDate(H264_DVR_FILE_DATA data) {
        return data.st_3_beginTime.st_0_year + "/"
                + XUtils.addZero(data.st_3_beginTime.st_1_month) + "/"
                + XUtils.addZero(data.st_3_beginTime.st_2_day);
    }

    /**
     * Formats the begin and end times as h:m:s ~ h:m:s, with each part passed through
     * XUtils.addZero.
     */
    private String getDataTime(H264_DVR_FILE_DATA data) {
        return XUtils.addZero(data.st_3_beginTime.st_4_hour) + ":"
                + XUtils.addZero(data.st_3_beginTime.st_5_minute) + ":"
                + XUtils.addZero(data.st_3_beginTime.st_6_second) + " ~ "
                + XUtils.addZero(data.st_4_endTime.st_4_hour) + ":"
                + XUtils.addZero(data.st_4_endTime.st_5_minute) + ":"
                + XUtils.addZero(data.st_4_endTime.st_6_second);
    }

    /**
     * Maps a download state to the button: -1, 0 and 5 wait (value 0); 1 and 2 are downloading; 3
     * plays (value 1); 4 offers download; 6 is a file error; 7 is a failure. States 4, 6 and 7
     * also set the download_nor background, and any other state leaves the button as it is.
     */
    private void updateRightBtn(ButtonCheck btnDownload, int downloadState) {
        switch (downloadState){
            case -1:
            case 0:
            case 5:
                btnDownload.setBottomText(FunSDK.TS("Waiting"));
                btnDownload.setBtnValue(0);
                break;
            case 1:
            case 2:
                btnDownload.setBottomText(FunSDK.TS("Downloading"));
                break;
            case 4:
                btnDownload.setBottomText(FunSDK.TS("wnd_download"));
                btnDownload.setBackgroundResource(R.drawable.download_nor);
                break;
            case 6:
                btnDownload.setBottomText(FunSDK.TS("File_Error"));
                btnDownload.setBackgroundResource(R.drawable.download_nor);
                break;
            case 3:
                btnDownload.setBottomText(FunSDK.TS("play"));
                btnDownload.setBtnValue(1);
                break;
            case 7:
                btnDownload.setBottomText(FunSDK.TS("Download_Failure"));
                btnDownload.setBackgroundResource(R.drawable.download_nor);
                break;
            default:
                break;
        }
    }

    /**
     * Updates one row in place after its DownloadInfo changes: -1 and 4 clear the bar, 3 fills it,
     * 2 shows the stored progress, then the button is relabeled. index must be a valid list
     * position or get throws; rows that are off screen are found as null and skipped.
     */
    public void downloadState(int index){
        if(mDataList == null) return;
        DownloadInfo downloadInfo = mDataList.get(index);
        switch (downloadInfo.getDownloadState()){
            case -1:
            case 4:
                ProgressBar pbDownload = (ProgressBar)mRecyclerView.findViewWithTag("pbDownload_" + index);
                if(pbDownload != null){
                    pbDownload.setProgress(0);
                }
                break;
            case 3:
                ProgressBar progressBar = (ProgressBar)mRecyclerView.findViewWithTag("pbDownload_" + index);
                if(progressBar != null) {
                    progressBar.setProgress(100);
                    // The stored progress becomes 100 only while the row's bar is on screen;
                    // onBindViewHolder sets it anyway once the file exists.
                    downloadInfo.setProgress(100);
                }
                break;
            case 2:
                ProgressBar pbDownloading = (ProgressBar)mRecyclerView.findViewWithTag("pbDownload_" + index);
                if(pbDownloading != null){
                    pbDownloading.setProgress(downloadInfo.getProgress());
                }
                break;
        }
        ButtonCheck btnDownload = (ButtonCheck) mRecyclerView.findViewWithTag("btnDownload_" + index);
        if(btnDownload != null){
            updateRightBtn(btnDownload, downloadInfo.getDownloadState());
        }
    }

    /**
     * Stores only when the key has no entry, so the first bitmap for a key stays; null bitmaps are
     * ignored.
     */
    protected void addBitmapToMemoryCache(Object itemInfo,Bitmap bitmap) {
        synchronized (mMaps) {
            if (getBitmapFromMemCache(itemInfo) == null) {
                if (bitmap != null)

                    mMaps.put(itemInfo, bitmap);
            }
        }
    }

    /**
     * Returns the entry or null; each get also marks the entry as most recently used.
     */
    protected Bitmap getBitmapFromMemCache(Object itemInfo) {
        synchronized (mMaps) {
            return (mMaps.get(itemInfo) == null) ? null : mMaps.get(itemInfo);
        }
    }

    /**
     * Recycles the bitmap before dropping it, so no view may still draw it afterwards.
     */
    public void removeBitmapFromMemCache(Object itemInfo) {
        synchronized (mMaps) {
            Bitmap bitmap = mMaps.get(itemInfo);
            if (bitmap != null) {
                bitmap.recycle();
                mMaps.remove(itemInfo);
            }
        }
    }

    protected void removeBitmapAllFromMemCache() {
        synchronized (mMaps) {
            if (mMaps.size() > 0)
                mMaps.evictAll();
        }
    }

    /**
     * Decodes the whole file at full size and scales it to a fixed 160x90, returning null when the
     * file can't be decoded. The source is recycled unless createScaledBitmap handed back the same
     * object, which it can do when no scaling is needed.
     */
    protected Bitmap dealBitmap(String path) {
        BitmapFactory.Options options1 = new BitmapFactory.Options();
        options1.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeFile(path, options1);
        if (bitmap == null)
            return null;
        Bitmap bitmap2 = Bitmap.createScaledBitmap(bitmap, 160, 90, true);
        if (!bitmap.equals(bitmap2))
            bitmap.recycle();

        return bitmap2;

    }

    @Override
    public void onClick(View v) {
        if(mXMOnClickListener != null) {
            // Tags look like itemView_3 or btDelete_3, and the part after the underscore is the
            // position; the listener gets the view itself, so it can tell a row click from a
            // delete. A tag without an underscore would throw.
            String value = v.getTag().toString().split("_")[1];
            if(value != null){
                int index = Integer.parseInt(value);
                mXMOnClickListener.onClick(v, index);
            }

        }
    }

    @Override
    public boolean onLongClick(View v) {
        if(mXMOnLongClickLs != null){
            int  index= Integer.parseInt(v.getTag().toString().split("_")[1]);
            return  mXMOnLongClickLs.onLongClick(v,index);
        }
        return false;
    }

    /**
     * Drops every cached thumbnail without recycling them.
     */
    public void clearData(){
        synchronized (mMaps) {
            mMaps.evictAll();
        }
    }

    @Override
    public boolean onButtonClick(ButtonCheck checkButton, boolean checkState) {
        if(mXMOnClickListener != null) {
            // A tag such as btnDownload_3 yields 3, which goes to the same listener as row clicks.
            int index = Integer.parseInt(checkButton.getTag().toString().split("_")[1]);
            mXMOnClickListener.onClick(checkButton, index);
        }
        return false;
    }

    /**
     * Holds one row's views, looked up once when the holder is created.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{

        public ImageView image;
        public TextView tvDate;
        public TextView tvTimeSize;
        public ProgressBar pbDownload;
        public ButtonCheck btnDownload;
        public TextView tvDelete;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_file_list_image);
            tvDelete = (TextView)itemView.findViewById(R.id.btDelete);
            pbDownload = (ProgressBar)itemView.findViewById(R.id.pb_download_task);
            tvDate = (TextView)itemView.findViewById(R.id.tv_date);
            tvTimeSize = (TextView)itemView.findViewById(R.id.tv_time_size);
            btnDownload = (ButtonCheck) itemView.findViewById(R.id.iv_download_ctrl);
        }
    }
}
