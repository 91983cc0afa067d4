/*
 * Binds SDBDeviceInfo entries into rows of a DragListView that show a thumbnail, a name, a device
 * number, an online icon and an optional drag handle. Each row keeps its ViewHolder under the tag
 * key Integer.MAX_VALUE and its plain tag set to the position, and its state icon is tagged
 * "dev_state:" plus the device number. refreshIDRItem, idrWeakAnim and updateDevState use these
 * tags to find a visible row and change it without rebinding. Thumbnails load in UpdateImageTask,
 * which throws away results whose ImageView has since been rebound. idrStateHandle reads
 * mIDRListener without a null check, so setIDRListener must come before any IDR-type row is bound
 * or refreshed.
 */
package com.sydevia.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_FishEyeFrame;
import com.lib.sdk.struct.SDK_FishEyeFrameSW;
import com.mobile.base.BaseActivity;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.mobile.utils.XUtils;
import com.ui.controls.XImages.XImagesListAdapter;
import com.xm.csee.R;
import com.xm.device.idr.define.Define;
import com.xm.device.idr.model.IDRModel;
import com.sydevia.widget.DragListView;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

public class DeviceListAdapterSimple extends DeviceListAdapterBase {

    /**
     * Collects every holder created at inflation; entries are never removed here.
     */
    private List<ViewHolder> mViewBuf = new ArrayList<ViewHolder>();
    private boolean mDragEnable = false;
    public DragListView mListView;
    private int type = -1;
    private List<SDBDeviceInfo> mDevInfoList;
    private DisplayMetrics dm;
    private int mScreenWidth;

    /**
     * Keeps the caller's list by reference, so remove and insert change that same list; the screen
     * width is read once here and later sizes each row.
     */
    public DeviceListAdapterSimple(Activity context, DragListView list,
                             List<SDBDeviceInfo> list_info) {
        mActivity = context;
        mDevInfoList = list_info;
        this.mListView = list;

        dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.mScreenWidth = dm.widthPixels;
    }

    public int getCount() {
        return (null == mDevInfoList) ? 0 : mDevInfoList.size();
    }

    public Object getItem(int position) {
        return mDevInfoList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if(convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.adapter_device_list_simple, parent, false);
            //缓存holder视图实例
            holder = new ViewHolder();
            holder.rl = (RelativeLayout)convertView.findViewById(R.id.layoutRoot);
            BaseActivity.InitItemLaguage(holder.rl);
            holder.mIvBackground = (ImageView)convertView.findViewById(R.id.imageview);
            holder.mDefaultScaleType = holder.mIvBackground.getScaleType();
            holder.mTvName = (TextView)convertView.findViewById(R.id.name_tv);
            holder.mTvDevNo = (TextView)convertView.findViewById(R.id.devno_tv);
            holder.mIvState = (ImageView)convertView.findViewById(R.id.state_tv);
            holder.mDragView = (ImageView)convertView.findViewById(R.id.show_drag_view);
            holder.mCoverImageView = (ImageView) convertView.findViewById(R.id.fish_eye_cover);
            // The holder goes under the key Integer.MAX_VALUE because the plain tag is overwritten
            // with the position on every bind.
            convertView.setTag(Integer.MAX_VALUE, holder);
            mViewBuf.add(holder);
        }else {
            holder = (ViewHolder) convertView.getTag(Integer.MAX_VALUE);
        }

        // The position tag lets idrWeakAnim find this row with findViewWithTag; it is reset on
        // each bind because rows are recycled across positions.
        convertView.setTag(position);
        if (this.mDragEnable) {
            holder.mDragView.setVisibility(View.VISIBLE);
        } else {
            holder.mDragView.setVisibility(View.GONE);
        }
        String devno = G.ToString(mDevInfoList.get(position).st_0_Devmac);
        holder.mIvBackground.setTag(position);
        // Lookup key for refreshIDRItem and updateDevState; a row that stops showing this device
        // loses the key on its next bind.
        holder.mIvState.setTag("dev_state:" + devno);
        String name;
        if (mDevInfoList.get(position).st_1_Devname != null)
            name = G.UnescapeHtml3(G.ToString(
                    mDevInfoList.get(position).st_1_Devname, "UTF-8"));
        else
            name = devno;
        holder.mTvName.setText(name);
        holder.mTvDevNo.setText(devno);

        holder.mIvState
                .setBackgroundResource(mDevInfoList.get(position).isOnline ? R.drawable.icon_online
                        : R.drawable.icon_offline);
        if (!XUtils.contrast(devno, "")) {
            type = mDevInfoList.get(position).st_7_nType;
            // Types 10, 9 and 17 crop the thumbnail to fill; all others restore the scale type
            // captured at inflation, which a recycled row would otherwise keep.
            if((type == 10) || (type == 9) || (type == 17))
                holder.mIvBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
            else
                holder.mIvBackground.setScaleType(holder.mDefaultScaleType);
            // The snapshot path combines the device number with the current global channel, for
            // example device ABC on channel 1 gives ABC_1.jpg under PATH_PHOTO_TEMP.
            String strPhotoPath = MyApplication.PATH_PHOTO_TEMP + File.separator
                    + devno + "_" + DataCenter.Instance().nOptChannel + ".jpg";
            // The fish-eye cover appears only when the JPEG's EXIF header yields an
            // SDK_FishEyeFrameSW; another frame type or no frame hides it.
            SDK_FishEyeFrame frame = FunSDK.JPGHead_Read_Exif(strPhotoPath);
            if (null != frame) {
                if (frame instanceof SDK_FishEyeFrameSW) {
                    holder.mCoverImageView.setVisibility(View.VISIBLE);
                } else {
                    holder.mCoverImageView.setVisibility(View.GONE);
                }
            }else{
                holder.mCoverImageView.setVisibility(View.GONE);
            }
            // A task starts on every bind; its constructor retags the image with the path,
            // replacing the position tag set above.
            new UpdateImageTask(mActivity,
                    holder.mIvBackground,
                    strPhotoPath).execute();
            holder.mIvBackground.setVisibility(View.VISIBLE);
        }else {
            holder.mIvBackground.setVisibility(View.GONE);
        }

        // The first child gets a quarter of the screen width at a 5:3 ratio: on a 1080-pixel
        // screen that is 270 wide and 270*3/5 = 162 high.
        ViewGroup.LayoutParams lp = ((RelativeLayout) convertView).getChildAt(0).getLayoutParams();
        if (lp != null) {
            if (this.mScreenWidth > 0) {
              lp.width =  this.mScreenWidth / 4;
                lp.height = lp.width * 3/5;
            }
        }

		if (Define.isIDR(mDevInfoList.get(position).st_7_nType) ){
            idrStateHandle(position, devno, holder.mIvState);
        }

        if (location >= 0 ){
            startPositionAnimation(convertView);
        }

        return convertView;
    }

    public void refreshIDRItem(String devSn){
        // Only a row on screen carries the tag, so an off-screen device is skipped and gets its
        // icon on its next bind.
        View tmpView = mListView.findViewWithTag("dev_state:" + devSn);
        if (tmpView == null){
            return;
        }

        int index = -1;
        // Linear search by serial number; the first match wins, and an unknown serial returns with
        // no change.
        for (int i = 0; i < mDevInfoList.size(); i++) {
            SDBDeviceInfo info = mDevInfoList.get(i);
            if (info.getSN().equals(devSn)) {
                index = i;
                break;
            }
        }

        if (index < 0){
            return;
        }

        ImageView stateIv = (ImageView)tmpView;
        idrStateHandle(index, devSn, stateIv);
    }

    /**
     * Offline devices and states not handled below leave the icon as getView or an earlier call
     * set it.
     */
    public void idrStateHandle(int index, String devSn, ImageView stateIv){
        if (stateIv == null){
            return;
        }

        //是否在线
        if (mDevInfoList.get(index).isOnline){

            switch (mIDRListener.getState(devSn)){
                //唤醒过程中
                case 10000:
                    stateIv.setBackgroundResource(R.drawable.anim_idr_awaken_txt);
                    // Setting the background alone does not play the frame animation, so it is
                    // fetched back and started.
                    AnimationDrawable animationDrawable = (AnimationDrawable) stateIv.getBackground();
                    animationDrawable.start();
                    break;
                //唤醒成功  或者 不知道什么原因,没有触发唤醒;
                case 10001:
                    stateIv.setBackgroundResource(R.drawable.icon_online);
                    break;
                //进入和即将休眠
                case 10002:
                case 10004:
                    stateIv.setBackgroundResource(R.drawable.prepare_sleep);
                    break;
                case 10003:
                    //是否是弱离线唤醒,如果弱离线类型是正常,
                    if (IDRModel.isWeak(devSn)){
                        stateIv.setBackgroundResource(R.drawable.icon_online);
                    } else {
                        if (IDRModel.isUnWeakUp(devSn)){
                            stateIv.setBackgroundResource(R.drawable.ico_un_wake_up);
                        } else {
                            stateIv.setBackgroundResource(R.drawable.ic_sleep);
                        }
                    }

                    break;
            }
        }
    }

    /**
     * Relies on the position tag from getView, so it only affects a row now showing that position
     * and returns quietly otherwise.
     */
    public void idrWeakAnim(int position) {
        if (mIDRListener == null) {
            return;
        }
        SDBDeviceInfo info = mDevInfoList.get(position);
        if (info == null) {
            return;
        }
        View v = mListView.findViewWithTag(position);
        if (v == null){
            return;
        }

        ViewHolder holder = (ViewHolder)v.getTag(Integer.MAX_VALUE);
        if (holder == null){
            return;
        }
        holder.mIvState.setBackgroundResource(R.drawable.anim_idr_awaken_txt);
        AnimationDrawable animationDrawable = (AnimationDrawable) holder.mIvState.getBackground();
        animationDrawable.start();
    }

    public void updateDevState(String devSN , boolean isOnline){

        // Changes only a row on screen and not the bean's isOnline, so the next bind draws from
        // the bean again.
        ImageView tmpView = (ImageView) mListView.findViewWithTag("dev_state:" + devSN);
        if (tmpView == null){
            return;
        }
        tmpView.setBackgroundDrawable(isOnline ? mActivity.getResources().getDrawable(R.drawable.icon_online)
                : mActivity.getResources().getDrawable(R.drawable.icon_offline));
    }

    public void updateData(List<SDBDeviceInfo> list_info) {
        // Invalidating before the swap and notifying after makes the ListView rebind every row; a
        // null argument keeps the current list.
        notifyDataSetInvalidated();

        if (null != list_info) {
            this.mDevInfoList = new SoftReference<List<SDBDeviceInfo>>(list_info)
                    .get();
            if (null == this.mDevInfoList) {
                this.mDevInfoList.clear();
                this.mDevInfoList = list_info;
            }
        }

        notifyDataSetChanged();
    }

    public void remove(int index){
        mDevInfoList.remove(index);
        notifyDataSetChanged();
    }

    public void insert(int index, SDBDeviceInfo info){
        mDevInfoList.add(index, info);
        notifyDataSetChanged();
    }

    public DeviceListAdapter.IDRListener mIDRListener;
    public void setIDRListener(DeviceListAdapter.IDRListener l){
        mIDRListener = l;
    }

    public boolean isDragEnable() {
        return this.mDragEnable;
    }

    public void setDragEnable(boolean enable) {
        this.mDragEnable = enable;
    }

    class ViewHolder {
        RelativeLayout rl;
        ImageView mIvBackground;
        ImageView mDragView;
        TextView mTvName;
        TextView mTvDevNo;
        ImageView mIvState;
        ImageView mCoverImageView;
        ImageView.ScaleType mDefaultScaleType;
    }

    /**
     * Loads a 352x288 thumbnail off the UI thread and applies it only if the ImageView still has
     * this task's path as its tag.
     */
    class UpdateImageTask extends AsyncTask<Void, Integer, Integer>
    {
        Bitmap bitmap = null;
        ImageView image;
        String path;
        String devpath;

        UpdateImageTask(Context c, ImageView iv, String strPath)
        {
            image	= iv;
            path	= strPath;
            image.setTag(path);
            devpath = MyApplication.PATH_DEVICE_TEMP;
        }

        @Override
        protected Integer doInBackground(Void... params) {

            bitmap = XImagesListAdapter.getImageThumbnail(devpath, path, 352, 288);
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            Object strPath = image.getTag();
            if(null != strPath && path.equals(strPath))
            {
                // The bitmap shown before is kept under the key R.id.state_tv so it can be
                // recycled once replaced; the file's modification time goes under R.id.imageview.
                Bitmap old = (Bitmap) image.getTag(R.id.state_tv);
                if(null != bitmap)
                {
                    image.setImageBitmap(bitmap);
                    Long tag=(long) new File(path).lastModified();
                    image.setTag(R.id.imageview, tag);
                    image.setTag(R.id.state_tv, bitmap);
                }
                else
                {
                    image.setTag(R.id.state_tv, null);
                    image.setImageResource(R.drawable.monitor_bg);
                }

                // Recycling comes after the new bitmap or placeholder is set, so the view never
                // draws a recycled bitmap.
                if(null != old)
                {
                    old.recycle();
                }
            }
            else
            {
                // A result for a view rebound to another path is never shown, so it is recycled
                // here.
                if(null != bitmap)
                {
                    bitmap.recycle();
                    bitmap = null;
                }
            }
        }
    }
}
