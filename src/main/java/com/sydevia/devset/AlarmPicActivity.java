/*
 * Shows a device's alarm pictures as a list of thumbnails, lets the user open one, and in an edit
 * mode lets them select items to download, share or delete. The alarm list comes from DataCenter;
 * LocalMedia turns each entry into an adapter item, and LocalFileImages binds each row and handles
 * clicks. Thumbnails, full images and share images each have their own download queue of
 * DownItemData. Each queue sends one MpsClient request at a time, and OnFunSDKResult starts the
 * next one when a result comes back. Download progress and the delete result also arrive in
 * OnFunSDKResult, which refreshes the list or ends the activity.
 */
package com.sydevia.devset;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.Mps.MpsClient;
import com.lib.Mps.XPMS_SEARCH_ALARMPIC_REQ;
import com.lib.MsgContent;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.lib.sdk.struct.SDK_FishEyeFrameSW;
import com.mobile.base.BaseActivity;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.mobile.utils.XUtils;
import com.ui.base.APP;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XImages.IImagesAdapter;
import com.ui.controls.XImages.XImagesItemData;
import com.ui.controls.XImages.XImagesListAdapter;
import com.ui.controls.XTitleBar;
import com.ui.controls.dialog.XDlg;
import com.xm.csee.R;
import com.sydevia.entity.AlarmInfo;
import com.sydevia.entity.ItemData;
import com.sydevia.manager.MediaManager;
import com.sydevia.utils.FileUpdate;
import com.sydevia.utils.MacroUtils;
import com.sydevia.utils.ShareToPlatform;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AlarmPicActivity extends BaseActivity
        implements XTitleBar.OnRightClickListener, ButtonCheck.OnButtonClickListener {

    /**
     * Left click closes the screen; right click toggles the bottom edit menu through onRightClick.
     */
    private XTitleBar mTitle;
    private ListView mLv;
    private RelativeLayout mBottomMenu;
    private ButtonCheck mBcDownload, mBcCancle, mBcSelect, mBcShare, mBcDelete;
    /**
     * Owns the list adapter; most methods reach the items through mLM.mLAT.
     */
    private LocalMedia mLM;
    private MediaManager mMediaManeger;
    /**
     * Snapshot of the adapter's items, reloaded by each bottom-menu action before it walks the
     * selection.
     */
    private List<XImagesItemData> datas;
    /**
     * True while in selection mode; OnShow reads it to show or hide each row's check box.
     */
    boolean mShowCheck = false;
    /**
     * Select-all toggle state; each press of edit_select flips it, and leaving edit mode resets
     * it.
     */
    private boolean mIsSelectedAll = false;
    /**
     * Set when the share progress dialog is cancelled, so the next empty-queue share result skips
     * sharing and clears the flag.
     */
    private boolean isCancle = false;

    @Override
    public void MyOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.devset_alarmpic);

        // Must be set before initView, because the LocalMedia constructor iterates this list to
        // build the rows.
        mAlarmInfo = DataCenter.Instance().getAlarmInfos();

        initView();

        APP.DismissWait();
    }

    private void initView() {
        mFileUpdate = FileUpdate.getInstance();
        mTitle = (XTitleBar) findViewById(R.id.alarm_mess_pic_title);
        mBottomMenu = (RelativeLayout) findViewById(R.id.mess_pic_bottom);
        mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {

            @Override
            public void onLeftclick() {
                finish();
            }
        });
        mTitle.setRightIvClick(this);
        mLv = (ListView) findViewById(R.id.alarm_mess_pic);
        // Building LocalMedia fills the adapter from mAlarmInfo and attaches it to the ListView.
        mLM = new LocalMedia(mLv);

        // Starts the adapter's image loading thread; onDestroy stops it.
        mLM.mLAT.StartLoadThread();
        datas = mLM.mLAT.GetItemsData();
        mMediaManeger = new MediaManager();
        mBcDownload = (ButtonCheck) findViewById(R.id.edit_download);
        mBcCancle = (ButtonCheck) findViewById(R.id.edit_cancle);
        mBcSelect = (ButtonCheck) findViewById(R.id.edit_select);
        mBcShare = (ButtonCheck) findViewById(R.id.edit_share);
        mBcDelete = (ButtonCheck) findViewById(R.id.edit_delete);
        mBcDownload.setOnButtonClick(this);
        mBcCancle.setOnButtonClick(this);
        mBcSelect.setOnButtonClick(this);
        mBcShare.setOnButtonClick(this);
        // One handler serves all five buttons and dispatches on the button id in onButtonClick.
        mBcDelete.setOnButtonClick(this);
        /** 设备不支持删除报警消息时隐藏删除按钮 */
        if (!MacroUtils.supportAlarmMessageDelete(this)) {
            mBcDelete.setVisibility(View.GONE);
        }
    }

    /**
     * 报警图片
     */
    class LocalFileImages implements IImagesAdapter, ButtonCheck.OnButtonClickListener, View.OnClickListener, View.OnLongClickListener {
        /**
         * Inflates a row and wires the check box and image to this object, so one listener
         * instance serves every row.
         */
        @Override
        public View NewView(Context ctx) {
            View v = LayoutInflater.from(ctx).inflate(R.layout.item_image, null);

            ButtonCheck bc = v.findViewById(R.id.bcSelected);
            bc.setOnButtonClick(this);

            ImageView iv = v.findViewById(R.id.imageView1);
            iv.setOnClickListener(this);
            iv.setOnLongClickListener(this);
            return v;
        }

        @Override
        public ImageView GetImageView(View v) {
            return v.findViewById(R.id.imageView1);
        }

        /**
         * Binds a row to its AlarmItemData. The item is stored as the tag on the row, the check
         * box and the image, and the check box is also stored on the image under the key
         * R.id.bcSelected; onClick and onLongClick read those tags.
         */
        @Override
        public void OnShow(View v, Object userObj) {
            ButtonCheck bc = v.findViewById(R.id.bcSelected);
            AlarmItemData obj = (AlarmItemData) userObj;
            bc.setBtnValue(obj.mChecked ? 1 : 0);
            bc.setVisibility(mShowCheck ? View.VISIBLE : View.INVISIBLE);

            bc.setTag(userObj);

            // 文件名转换为信息
            int[] tmTemp = new int[6];
            // Fills tmTemp from the file name as year, month, day, hour, minute, second; only the
            // time part, indices 3 to 5, is shown.
            getTitle(obj.mPath, tmTemp);

            // 设置图片时间
            TextView tv = v.findViewById(R.id.tvContext);
            tv.setText(String.format("%02d:%02d:%02d", tmTemp[3], tmTemp[4], tmTemp[5]));

            v.setTag(userObj);
            ImageView iv = v.findViewById(R.id.imageView1);
            iv.setTag(userObj);
            iv.setTag(R.id.bcSelected, bc);

            // 视频图片显示
            ImageView videoView = v.findViewById(R.id.imageViewPlay);
            boolean bVideo = obj.mPath.endsWith(".fvideo");
            videoView.setVisibility(bVideo ? View.VISIBLE : View.INVISIBLE);

            // Reads the JPEG EXIF header; the fisheye cover shows only when FunSDK returns an
            // SDK_FishEyeFrameSW header.
            SDK_FishEyeFrame header = FunSDK.JPGHead_Read_Exif(obj.mPath);
            ImageView imagsView = v.findViewById(R.id.fish_eye_cover);
            if (header != null) {
                if (header instanceof SDK_FishEyeFrameSW) {
                    imagsView.setVisibility(View.VISIBLE);
                } else
                    imagsView.setVisibility(View.GONE);
            } else {
                imagsView.setVisibility(View.GONE);
            }

            // 没有就下载文件
            String file = getAlarmPath(obj.info);
            // Queues a thumbnail fetch when no local file exists. Type 1, seq 1 and 64x64 mark it
            // as a thumbnail, and OnFunSDKResult routes seq 1 back to mDownShowImages.
            if (!new File(file).exists()) {
                downloadImage(file, obj.info, mDownShowImages, 1, 1, 64, 64);
            }
        }

        @Override
        public boolean onButtonClick(ButtonCheck bc, boolean isChecked) {
            // Flips the item's flag itself instead of using isChecked, so the data and the button
            // stay in step through repeated toggles.
            AlarmItemData obj = (AlarmItemData) bc.getTag();
            obj.mChecked = !obj.mChecked;
            return true;
        }

        @Override
        public void onClick(View v) {
            AlarmItemData obj = (AlarmItemData) v.getTag();
            // In selection mode a tap toggles the item and updates the check box stored on the
            // image under R.id.bcSelected; outside it, a tap opens the viewer.
            if (mShowCheck) {
                obj.mChecked = !obj.mChecked;
                ButtonCheck tbc = (ButtonCheck) v.getTag(R.id.bcSelected);
                tbc.setBtnValue(obj.mChecked ? 1 : 0);
            } else {
                // 判断是否存在图片
                AlarmInfo info = obj.info;
                // A picture can only be opened when the alarm has an id and a non-zero picture
                // size, the same test downloadImage uses.
                if (info == null || info.getPicSize() == 0 || info.getId() == null) {
                    Toast.makeText(AlarmPicActivity.this, FunSDK.TS("No_Push_Pic"), Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent it = new Intent(AlarmPicActivity.this, AlarmPicViewActivity.class);
                it.putExtra("alarm", obj.info);
                it.putExtra("devId", DataCenter.Instance().strOptDevID);
                startActivity(it);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Entering selection mode from a long press pre-selects the pressed item. Leaving it
            // goes through SetSelectedState(false), which clears every selection.
            if (!mShowCheck) {
                AlarmItemData obj = (AlarmItemData) v.getTag();
                obj.mChecked = true;
                ((ButtonCheck) v.getTag(R.id.bcSelected)).setBtnValue(1);
            }
            mShowCheck = !mShowCheck;
            SetSelectedState(mShowCheck);
            mBottomMenu.setVisibility(mShowCheck ? View.VISIBLE : View.GONE);

            return true;
        }
    }

    class LocalMedia {
        ListView mLV;
        XImagesListAdapter mLAT;

        /**
         * Adds one item per alarm in list order, keyed by its local thumbnail path. A single
         * Update call at the end refreshes the list once.
         */
        public LocalMedia(ListView v) {
            mLV = v;
            mLAT = new XImagesListAdapter(AlarmPicActivity.this, mLV, new LocalFileImages());
            mLAT.SetDefBitmap(R.drawable.pic_bg);
            mLV.setAdapter(mLAT);
            for (int i = 0; i < mAlarmInfo.size(); i++) {
                // 创建对象
                AlarmItemData oi = new AlarmItemData();
                // 设置路径
                oi.mPath = getAlarmPath(mAlarmInfo.get(i));
                // 设置选中为false
                oi.mChecked = false;
                // 插入报警图片的相关信息
                oi.info = mAlarmInfo.get(i);
                // 索引
                oi.position = i;

                int[] tmTemp = new int[6];
                //获取路径显示图片的时间
                getTitle(oi.mPath, tmTemp);
                // The parsed date and time array goes to the adapter together with the item; the
                // item is also the object handed back in OnShow.
                mLAT.AddItem(oi.mPath, tmTemp, oi);
            }
            mLAT.Update();
        }
    }


    /**
     * Adapter user object pairing the selection state and path from ItemData with the alarm it
     * shows and its index in mAlarmInfo.
     */
    public class AlarmItemData extends ItemData {
        public AlarmInfo info; // 报警信息
        public int position;   // 索引
    }


    private List<AlarmInfo> mAlarmInfo;

    // 下载文件
    // return : "0" 没有可下载的图片
    String downloadImage(String path, AlarmInfo info, List<DownItemData> dlist, int space, int nSeq,
                         int width, int height) {
        // The null path check comes before the info calls; info itself must be non-null.
        if (path == null || info.getPicSize() == 0 || info.getId() == null) {
            return "0";
        }
        DownItemData one = null;
        // If the same path is already queued, its entry is taken out and moved to the front
        // instead of being added twice.
        for (int i = 0; i < dlist.size(); i++) {
            if (path.equals(dlist.get(i).mPath)) {
                one = dlist.get(i);
                dlist.remove(i);
                break;
            }
        }
        if (one == null) {
            one = new DownItemData();
            one.info = info;
            one.mPath = path;
            one.mType = space;
            one.mSeq = nSeq;
            one.width = width;
            one.height = height;
        }
        // New and repeated requests go to the front, so the most recent request is served next.
        // Example: with [] requesting A gives [A] and starts A; requesting B gives [B, A]; when A
        // completes, onComplete leaves [B] and downloadImage starts B.
        dlist.add(0, one);

        // A size above one means a download is already running, and its result will continue the
        // queue.
        if (dlist.size() == 1) {
            downloadImage(dlist);
        }
        return "";
    }

    // 下载文件
    void downloadImage(List<DownItemData> dlist) {
        if (dlist.isEmpty()) {
            return;
        }
        DownItemData one = dlist.get(0);
        AlarmInfo info = one.info;

        XPMS_SEARCH_ALARMPIC_REQ req = new XPMS_SEARCH_ALARMPIC_REQ();
        G.SetValue(req.st_0_Uuid, GetCurDevId());
        // getId must be a decimal number string, or Long.parseLong throws NumberFormatException.
        req.st_2_ID = Long.parseLong(info.getId());
        req.st_3_Res[0] = (byte) one.mType;
        // The entry's seq is passed through, and OnFunSDKResult uses it to choose which queue the
        // result belongs to.
        MpsClient.DownloadAlarmImage(GetId(), GetCurDevId(), one.mPath, info.getOriginJson(), one.width, one.height,
                one.mSeq);
    }

    /**
     * Removes the first queued entry whose path matches the finished file; does nothing if the
     * entry was already cleared, for example after a cancel.
     */
    void onComplete(List<DownItemData> dlist, String strPath) {
        for (int i = 0; i < dlist.size(); i++) {
            if (dlist.get(i).mPath.equals(strPath)) {
                dlist.remove(i);
                break;
            }
        }
    }

    /**
     * Same path match and removal as onComplete, applied to the share queue.
     */
    void onCompleteShare(List<DownItemData> dlist, String strPath) {
        for (int i = 0; i < dlist.size(); i++) {
            if (dlist.get(i).mPath.equals(strPath)) {
                dlist.remove(i);
                break;
            }
        }
    }


    /**
     * Thumbnail queue, seq 1.
     */
    List<DownItemData> mDownShowImages = new ArrayList<DownItemData>();
    /**
     * Full image download queue, seq 0.
     */
    List<DownItemData> mDownOrgImages = new ArrayList<DownItemData>();
    /**
     * Share download queue, seq 2.
     */
    List<DownItemData> mShareOrgImages = new ArrayList<DownItemData>();
    /**
     * Local paths to share once mShareOrgImages drains.
     */
    List<String> mSharePath = new ArrayList<String>();
    String mSPath = null;
    private FileUpdate mFileUpdate;

    @Override
    public int OnFunSDKResult(Message msg, MsgContent msgContent) {
        switch (msg.what) {
            // msgContent.str holds the local file path, which identifies the finished entry; arg1
            // of zero or more means success.
            case 6004: // 报警图片下载结果
                if (msgContent.seq == 1) { // 缩略图
                    onComplete(mDownShowImages, msgContent.str);
                    // The next thumbnail starts whether this one succeeded or failed, so one
                    // failure does not stall the queue.
                    downloadImage(mDownShowImages);

                    if (msg.arg1 >= 0) {
                        File fImage = new File(msgContent.str);
                        if (fImage.exists()) {
                            // Only the finished path is refreshed in the adapter, not the whole
                            // list.
                            mLM.mLAT.ImageUpdate(msgContent.str);
                        }
                    }
                } else if (msgContent.seq == 0) { // Org Image
                    onComplete(mDownOrgImages, msgContent.str);

                    if (mDownOrgImages.isEmpty()) {
                        XDlg.Dismiss();
                    } else {
                        // Progress shows how many images are still queued; the next one starts
                        // only while some remain.
                        XDlg.setProgressPercent(FunSDK.TS("remain") + ":" + mDownOrgImages.size());
                        XDlg.setSecondaryProgress(mDownOrgImages.size());
                        downloadImage(mDownOrgImages);
                    }

                    if (msg.arg1 >= 0) {
                        // Each image that downloads successfully is reported to FileUpdate under
                        // type 0.
                        mFileUpdate.onUpdateImageFile(0, msgContent.str);
                    }
                } else if (msgContent.seq == 2) { // 图片分享
                    onCompleteShare(mShareOrgImages, msgContent.str);

                    // An empty queue means the batch ended, either by finishing or because the
                    // cancel button cleared it.
                    if (mShareOrgImages.isEmpty()) {
                        XDlg.Dismiss();

                        if (isCancle) {
                            isCancle = false;
                        } else {
                            ShareToPlatform mShare = ShareToPlatform.getInstance(this);
                            // Shares every path collected when the batch started.
                            mShare.sharePictures(mSharePath);
                        }
                    } else {
                        XDlg.setProgressPercent(FunSDK.TS("remain") + mShareOrgImages.size());
                        XDlg.setSecondaryProgress(mShareOrgImages.size());
                        downloadImage(mShareOrgImages);
                    }
                }
                break;
            case 6012: { // 删除报警消息结果
                // A negative arg1 means the delete failed; the list is left as it is.
                if (msg.arg1 < 0) {
                    Toast.makeText(this, FunSDK.TS("delete_f"), Toast.LENGTH_SHORT).show();
                } else {
                    // MediaManager removes the selected items from the adapter, and the list is
                    // redrawn only when it reports a change.
                    if (mMediaManeger.SetDelete(mLM.mLAT)) {
                        mLM.mLAT.Update();
                    }
                    mMediaManeger.setIsDelete(false);
                    Toast.makeText(this, FunSDK.TS("Delete_S"), Toast.LENGTH_SHORT).show();
                    // When the last message is deleted, the screen returns RESULT_OK with
                    // isDeleteAllMsg set to true and closes.
                    if (mLM.mLAT.getCount() == 0) {
                        Intent it = new Intent();
                        it.putExtra("isDeleteAllMsg", true);
                        setResult(RESULT_OK, it);
                        finish();
                    }
                }
                break;
            }
        }
        return 0;
    }

    /**
     * 底部菜单 点击事件
     */
    @Override
    public boolean onButtonClick(ButtonCheck bc, boolean isChecked) {
        switch (bc.getId()) {
            case R.id.edit_select: {
                mIsSelectedAll = !mIsSelectedAll;
                // Applies the toggled select-all state to every adapter item.
                mMediaManeger.SetSelectedAll(mLM.mLAT, mIsSelectedAll);
                break;
            }
            case R.id.edit_share: {
                // 批量分享
                mShareOrgImages.clear();
                mSharePath.clear();
                datas = mLM.mLAT.GetItemsData();
                for (int i = 0; i < datas.size(); i++) {
                    AlarmItemData obj = (AlarmItemData) datas.get(i).mUserObj;
                    if (obj.mChecked) {
                        // The path is built from the alarm info carried by the item itself.
                        mSPath = MyApplication.PATH_PUSH_DOWNLOAD_PHOTO + File.separator + GetCurDevId() + "_" +
                                obj.info.getId() + "_" + obj.info.getStartTime() + ".jpg";
                        // Share downloads use seq 2. Alarms with no picture return "0" and are
                        // left out of mSharePath.
                        String isDown = downloadImage(mSPath, obj.info, mShareOrgImages, 0, 2, 0, 0);
                        if (!isDown.equals("0")) {
                            mSharePath.add(mSPath);
                        }
                    }
                }
                // No shareable picture among the selection leaves edit mode as it was and only
                // shows a tip.
                if (mSharePath.size() == 0) {
                    Toast.makeText(this, FunSDK.TS("share_pic_tip"), Toast.LENGTH_SHORT).show();
                    break;
                }
                XDlg.showProgressBar(this, FunSDK.TS("wnd_download"),
                        FunSDK.TS("wnd_download") + ":" + mShareOrgImages.size(),
                        FunSDK.TS("remain") + ":" + mShareOrgImages.size(),
                        FunSDK.TS("wnd_cancel"), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Clearing the queue stops further share requests. The result of
                                // the one already running finds the queue empty and sees isCancle
                                // set.
                                mShareOrgImages.clear();
                                isCancle = true;
                                XDlg.Dismiss();
                            }
                        });
                XDlg.setProgressTotal(mShareOrgImages.size());
                // Returns early, so edit mode stays on during sharing, unlike the download case.
                return false;
            }
            case R.id.edit_delete: {
                datas = mLM.mLAT.GetItemsData();
                StringBuffer sBuffer = new StringBuffer();
                for (int i = 0; i < datas.size(); i++) {
                    AlarmItemData obj = (AlarmItemData) datas.get(i).mUserObj;
                    if (obj.mChecked) {
                        // Builds a list of the selected ids separated by ";". Example: ids a and b
                        // give "a;b;", and the trailing separator is removed below to give "a;b".
                        sBuffer.append(obj.info.getId());
                        sBuffer.append(";");
                    }
                }
                if (XUtils.isEmpty(sBuffer.toString())) {
                    Toast.makeText(this, FunSDK.TS("delete_pic_tip"), Toast.LENGTH_SHORT).show();
                    break;
                }
                if (sBuffer.length() > 0) {
                    sBuffer.replace(sBuffer.length() - 1, sBuffer.length(), "");
                }
                // Asks the server to delete the listed ids; the result comes back as message 6012.
                MpsClient.DeleteMediaFile(GetId(), GetCurDevId(), "MSG", sBuffer.toString(), 0);
                break;
            }
            case R.id.edit_cancle: // 取消编辑
                mBottomMenu.setVisibility(View.GONE);
                mIsSelectedAll = false;
                mShowCheck = false;
                // Cancel clears selection state through MediaManager and hides the menu.
                mMediaManeger.SetCancelAll(mLM.mLAT);
                break;
            case R.id.edit_download: // 批量下载图片
                mDownOrgImages.clear();
                // 获取全部item
                datas = mLM.mLAT.GetItemsData();
                // 遍历所有item
                for (int i = 0; i < datas.size(); i++) {
                    // 获取当前item
                    AlarmItemData obj = (AlarmItemData) datas.get(i).mUserObj;
                    if (obj.mChecked) {
                        // 图片路径
                        String strPic = MyApplication.PATH_PHOTO
                                + File.separator + GetCurDevId() + "_"
                                + obj.info.getId() + "_"
                                + obj.info.getStartTime() + ".jpg";
                        // 下载图片
                        downloadImage(strPic, obj.info, mDownOrgImages, 0, 0, 0, 0);
                    }
                }
                // The queue is still empty only when no selected alarm has a picture, or nothing
                // was selected.
                if (mDownOrgImages.size() == 0) {
                    Toast.makeText(AlarmPicActivity.this, FunSDK.TS("download_pic_tip"), Toast.LENGTH_SHORT).show();
                    break;
                }
                // Show Progress
                XDlg.showProgressBar(this, FunSDK.TS("wnd_download"), FunSDK.TS("wnd_download") + ":" + mDownOrgImages.size(),
                        FunSDK.TS("remain") + ":" + mDownOrgImages.size(), FunSDK.TS("wnd_cancel"),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancelling empties the queue; the request already running still
                                // reports a result, which then finds nothing more to start.
                                mDownOrgImages.clear();
                                XDlg.Dismiss();
                            }
                        });
                XDlg.setProgressTotal(mDownOrgImages.size());

                // Unlike sharing, a download leaves edit mode right away while the images keep
                // downloading in the background.
                mBottomMenu.setVisibility(View.GONE);
                mIsSelectedAll = false;
                mShowCheck = false;
                mMediaManeger.SetCancelAll(mLM.mLAT);
                break;
        }
        return false;
    }

    /**
     * 返回报警缩略图的本地路径
     *
     * @param info
     * @return
     */
    String getAlarmPath(AlarmInfo info) {
        String res = MyApplication.PATH_PHOTO_TEMP + File.separator + GetCurDevId() + "_" +
                info.getId() + "_" + info.getStartTime() + "_1_alarm_temp.jpg";
        return res;
    }

    /**
     * 从图片文件名中获取对应的信息
     *
     * @param path
     * @param tmTemp
     * @return
     */
    String getTitle(String path, int[] tmTemp) {
        File tmp = new File(path);
        String msgFile = tmp.getName(); //获取文件名
        int end = msgFile.lastIndexOf("."); //获取扩展名位置
        // The name must contain a dot, or lastIndexOf returns -1 and substring throws.
        String titleTemp = msgFile.substring(0, end);
        titleTemp = titleTemp.split("_")[2]; //获取标题
        String lastTitle = titleTemp.split(" ")[0];
        String timeTitle = titleTemp.split(" ")[1];
        tmTemp[0] = Integer.parseInt(lastTitle.split("-")[0]);
        tmTemp[1] = Integer.parseInt(lastTitle.split("-")[1]);
        tmTemp[2] = Integer.parseInt(lastTitle.split("-")[2]);
        // Numbers are parsed without leading zeros kept; for example "08:05:09" gives 8, 5, 9, and
        // OnShow pads them back to "08:05:09".
        tmTemp[3] = Integer.parseInt(timeTitle.split(":")[0]);
        tmTemp[4] = Integer.parseInt(timeTitle.split(":")[1]);
        tmTemp[5] = Integer.parseInt(timeTitle.split(":")[2]);
        //显示图片时间
        return tmTemp[0] + "/" + tmTemp[1] + "/" + tmTemp[2];
    }

    /**
     * 从图片文件名中获取日期
     *
     * @param path
     * @param tmTemp
     * @return
     */
    String getTime(String path, int[] tmTemp) {
        File tmp = new File(path);
        String msgFile = tmp.getName();
        int end = msgFile.lastIndexOf(".");
        String titleTemp = msgFile.substring(0, end);
        titleTemp = titleTemp.split("_")[2];
        String lastTitle = titleTemp.split(" ")[0];
        return lastTitle;
    }

    /**
     * Shows or hides check boxes on the views currently on screen. When deselecting, it also
     * clears every item's flag, so off-screen rows bind unchecked in OnShow.
     */
    void SetSelectedState(boolean selected) {
        View[] iViews = mLM.mLAT.GetShowItems();
        for (int i = 0; i < iViews.length; i++) {
            ButtonCheck bc = (ButtonCheck) iViews[i].findViewById(R.id.bcSelected);
            bc.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
            if (!selected) {
                bc.setBtnValue(0);
            }
        }
        if (!selected) // 全设为false
        {
            List<XImagesItemData> datas = mLM.mLAT.GetItemsData();
            for (int i = 0; i < datas.size(); i++) {
                AlarmItemData obj = (AlarmItemData) datas.get(i).mUserObj;
                obj.mChecked = false;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Stops the loader and clears every download queue, so late results have nothing left to
        // continue.
        mLM.mLAT.StopLoadThread();
        mLM.mLAT.Clear();
        mDownShowImages.clear();
        mDownOrgImages.clear();
        mShareOrgImages.clear();
        // Clears the shared alarm list held in DataCenter once this screen is closed.
        DataCenter.Instance().setAlarmInfos(null);
        XDlg.Dismiss();
        super.onDestroy();
    }

    @Override
    public void OnClicked(int xTitleBarId) {

    }

    /**
     * Toggles edit mode based on whether the bottom menu is visible. Entering goes through
     * MediaManager.SetEdit, and leaving clears every selection.
     */
    @Override
    public void onRightClick() {
        //显示底部
        if (mBottomMenu.getVisibility() == View.GONE) {
            mBottomMenu.setVisibility(View.VISIBLE);
            mShowCheck = true;
            mMediaManeger.SetEdit(mLM.mLAT, mShowCheck);
        } else {
            mBottomMenu.setVisibility(View.GONE);
            mMediaManeger.SetCancelAll(mLM.mLAT);
            mIsSelectedAll = false;
            //隐藏多选
            mShowCheck = false;
        }
    }

    /**
     * One queued download. mType is written into the request's first reserved byte, mSeq routes
     * the result, and a width and height of zero are used for full-size requests.
     */
    public class DownItemData {
        public AlarmInfo info;
        public String mPath;
        public int mType;
        public int mSeq;
        public int width = 0;
        public int height = 0;
    }
}
