/*
 * Renders a list of devices as preview cards in a ListView and keeps each card in step with device
 * state that arrives later. getView builds or reuses a row through the ViewHolder pattern, then
 * fills it from the SDBDeviceInfo at that position: name, online icon, a cached snapshot loaded
 * off the UI thread by UpdateImageTask, alarm switch, battery and wake state for IDR devices,
 * cloud status and a panoramic button. Rows carry their position as plain tag and child views
 * carry "kind:deviceId" tags, so updateDevState, idrWeakAnim and refreshIDRItem can later find and
 * patch one visible row without rebuilding the list. Button taps reach mDevFunClickListener as an
 * action code plus position. The IDR paths call mIDRListener.getState, so setIDRListener must be
 * called before online IDR rows are bound.
 */
package com.sydevia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.mobile.utils.SPUtil;
import com.mobile.utils.XUtils;
import com.ui.controls.BatteryView;
import com.ui.controls.ButtonTouch;
import com.ui.controls.XImages.XImagesListAdapter;
import com.xm.csee.R;
import com.xm.device.idr.define.Define;
import com.xm.device.idr.model.IDRModel;
import com.xm.device.idr.view.IDRWeakWaitNoTxtView;
import com.sydevia.entity.AlarmInfoMapEntity;
import com.sydevia.manager.SysAbilityManager;
import com.sydevia.manager.XMPushManager;
import com.sydevia.utils.MacroUtils;
import com.sydevia.widget.CustomerRelativeLayout;
import com.sydevia.widget.MyListView;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DeviceListAdapter extends DeviceListAdapterBase {

    /**
     * Backing data, read by position in getView and the refresh methods and replaced by
     * updateData.
     */
    private List<SDBDeviceInfo> mDevInfoList;
    /**
     * Every holder inflated by this adapter is appended here; recycled rows do not add a second
     * entry.
     */
    private List<ViewHolder> mViewBuf = new ArrayList<>();
    /**
     * Filled from the default display in the constructor; only its widthPixels is kept.
     */
    private DisplayMetrics dm;
    private int mScreenWidth = 0;
    /**
     * Shared by all rows: each click handler stores its action code here just before dispatch, and
     * getView also writes the device type into it while choosing the image scale type.
     */
    private int type = -1;


    /**
     * Supplies the current IDR state code for a device ID; idrViewHandle and refreshIDRItem map
     * codes 10000 to 10004 to icons and animation states, and any other code leaves the row
     * unchanged.
     */
    public interface IDRListener {
        int getState(String devMac);
    }

    public IDRListener mIDRListener;

    /**
     * Caches the child views of one inflated row so recycled rows skip findViewById;
     * mDefaultScaleType records the layout's own scale type so it can be restored after the row
     * showed a device type that forced CENTER_CROP.
     */
    class ViewHolder {
        RelativeLayout rl;
        ImageView mIvBackground;
        TextView mTvName;
        ImageView mIvState;
        ButtonTouch mBtShare;
        CheckBox mBtAlarm;
        ButtonTouch mBtInfo;
        ButtonTouch mBtSetting;
        CustomerRelativeLayout AlarmRl;
        BatteryView mBatteryView;
        IDRWeakWaitNoTxtView mIDRWeakWaitNoTxtView;
        ImageView mIvPlay;
        ImageView mNewPushMsgRedTip;
        ImageView mCoverImageView;
        LinearLayout mCloudLl;
        ImageView mIvCloud;
        TextView mTvCloud;
        ImageView mCloudRedTip;
        ImageView mIvPanormicFunc;
        ImageView.ScaleType mDefaultScaleType;
    }

    /**
     * Loads a snapshot thumbnail on a background thread and shows it only if the ImageView still
     * belongs to the same file path when loading ends.
     */
    class UpdateImageTask extends AsyncTask<Void, Integer, Integer> {
        ImageView mImage;
        String mPath;
        String thumbnailPath; // 略缩图路径
        Bitmap mBitmap = null;

        /**
         * Tagging the image with the path here is what onPostExecute checks; a recycled row gets a
         * newer path tag, so a slow earlier task sees the mismatch and discards its bitmap.
         */
        UpdateImageTask(Context context, ImageView image, String path) {
            mImage = image;
            mPath = path;
            mImage.setTag(path);
            thumbnailPath = MyApplication.PATH_DEVICE_TEMP;
        }

        @Override
        protected Integer doInBackground(Void... arg0) {
            // Scales to at most 352 by 288 with the temp directory as thumbnail location; a null
            // result makes onPostExecute fall back to the default background.
            mBitmap = XImagesListAdapter.getImageThumbnail(thumbnailPath, mPath, 352, 288);
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Compares with equals, so a view rebound to the same path (same device and channel)
            // still accepts this result.
            Object path_now = mImage.getTag();
            if (null != path_now && mPath.equals(path_now)) {
                // 处理旧的的数据清理
                Bitmap oldBitmap = (Bitmap) mImage.getTag(R.id.state_tv);

                if (null != mBitmap) {
                    mImage.setImageBitmap(mBitmap);

                    // The file's modification time is stored beside the bitmap under
                    // R.id.imageview; File.lastModified returns 0 when the file does not exist.
                    Long time = new File(mPath).lastModified();
                    mImage.setTag(R.id.imageview, time);
                    mImage.setTag(R.id.state_tv, mBitmap);
                } else {
                    mImage.setTag(R.id.state_tv, null);
                    mImage.setImageResource(R.drawable.monitor_bg);
                }

                // 回收资源
                if (null != oldBitmap) {
                    // Recycled only after the new bitmap or placeholder is set, so the view never
                    // draws a recycled bitmap.
                    oldBitmap.recycle();
                }
            } else {
                // Stale result: the view now shows another path, so this bitmap is never displayed
                // and is recycled here.
                if (null != mBitmap) {
                    mBitmap.recycle();
                    mBitmap = null;
                }
            }
        }
    }

    /**
     * The screen width is read once here; getView uses it to size each preview to 16:9.
     */
    public DeviceListAdapter(Activity context, MyListView rt, List<SDBDeviceInfo> list) {
        mActivity = context;
        mDevInfoList = list;
        mListView = rt;
        dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows.
        return mDevInfoList == null ? 0 : mDevInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDevInfoList == null ? null : mDevInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as ID, so IDs do not follow a device when updateData reorders the list.
        return position;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflates and caches a row on first use, rebinds every field on each call because
        // recycled rows keep the previous device's state, then starts asynchronous work (snapshot,
        // cloud ability) that finishes later.
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mActivity).inflate(R.layout.adapter_device_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.rl = convertView.findViewById(R.id.layoutRoot);
            BaseActivity.InitItemLaguage(viewHolder.rl);
            viewHolder.mIvBackground = convertView.findViewById(R.id.imageview);
            viewHolder.mDefaultScaleType = viewHolder.mIvBackground.getScaleType();
            viewHolder.mTvName = convertView.findViewById(R.id.name_tv);
            viewHolder.mIvState = convertView.findViewById(R.id.state_tv);
            viewHolder.mIvPlay = (ImageView) convertView.findViewById(R.id.play);
            viewHolder.mBtShare = (ButtonTouch) convertView.findViewById(R.id.dev_share);
            viewHolder.mBtAlarm = (CheckBox) convertView.findViewById(R.id.dev_mode);
            viewHolder.mBtInfo = (ButtonTouch) convertView.findViewById(R.id.dev_mess);
            viewHolder.mBtSetting = (ButtonTouch) convertView.findViewById(R.id.dev_set);
            viewHolder.AlarmRl = convertView.findViewById(R.id.dev_mode_rl);
            viewHolder.mBatteryView = convertView.findViewById(R.id.batteryView);
            viewHolder.mIDRWeakWaitNoTxtView = convertView.findViewById(R.id.idrAnimView);
            viewHolder.mCoverImageView = convertView.findViewById(R.id.fish_eye_cover);
            viewHolder.mCloudLl = convertView.findViewById(R.id.cloud_state_ll);
            viewHolder.mIvCloud = convertView.findViewById(R.id.cloud_state_img);
            viewHolder.mTvCloud = convertView.findViewById(R.id.cloud_state_tv);
            viewHolder.mCloudRedTip = convertView.findViewById(R.id.cloud_red_tip);
            viewHolder.mIvPanormicFunc = convertView.findViewById(R.id.panoramic_func_iv);
            // The holder lives under the keyed tag Integer.MAX_VALUE, leaving the plain tag free
            // for the position; the key's top byte is neither 0x00 nor 0x01, so View.setTag(int,
            // Object) accepts it.
            convertView.setTag(Integer.MAX_VALUE, viewHolder);
            mViewBuf.add(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag(Integer.MAX_VALUE);
        }
        // The plain tag is the row position; idrWeakAnim and refreshIDRItem call
        // findViewWithTag(position) to locate the visible row, so rows scrolled off screen are
        // skipped.
        convertView.setTag(position);
        try {
            // A false or missing DEVICE_SHARE_ENABLE meta-data entry hides the share button, since
            // Bundle.getBoolean returns false for a missing key; nothing here makes it visible
            // again.
            ApplicationInfo appInfo = mActivity.getPackageManager()
                    .getApplicationInfo(mActivity.getPackageName(),
                            PackageManager.GET_META_DATA);
            boolean isDevShare = appInfo.metaData.getBoolean("DEVICE_SHARE_ENABLE");
            if (!isDevShare) {
                viewHolder.mBtShare.setVisibility(View.GONE);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // These widgets keep the position so their tab callbacks can report it.
        viewHolder.mBtShare.setPosition(position);
        viewHolder.AlarmRl.setPosition(position);
        viewHolder.mBtInfo.setPosition(position);
        viewHolder.mBtSetting.setPosition(position);
        // Action codes sent to onFunClick: 0 share, 1 alarm area, 2 info, 3 setting, 4 cloud, 5
        // panoramic. The ButtonTouch and CustomerRelativeLayout handlers forward the position
        // passed to their callback, while the two plain click handlers below use the position
        // captured from this getView call.
        viewHolder.mBtShare.setOnClick(new ButtonTouch.OnTabClickListener() {
            @Override
            public void onTabClick(View v, int position) {
                type = 0;
                if (mDevFunClickListener != null) {
                    mDevFunClickListener.onFunClick(type, position);
                }
            }
        });

        viewHolder.AlarmRl.setOnClick(new CustomerRelativeLayout.OnTabClickListener() {
            @Override
            public void onTabClick(View v, int position) {
                type = 1;
                if (mDevFunClickListener != null) {
                    mDevFunClickListener.onFunClick(type, position);
                }
            }
        });

        viewHolder.mBtInfo.setOnClick(new ButtonTouch.OnTabClickListener() {
            @Override
            public void onTabClick(View v, int position) {
                type = 2;
                if (mDevFunClickListener != null) {
                    mDevFunClickListener.onFunClick(type, position);
                }
            }
        });

        viewHolder.mBtSetting.setOnClick(new ButtonTouch.OnTabClickListener() {
            @Override
            public void onTabClick(View v, int position) {
                type = 3;
                if (mDevFunClickListener != null) {
                    mDevFunClickListener.onFunClick(type, position);
                }
            }
        });

        viewHolder.mCloudLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = 4;
                if (mDevFunClickListener != null) {
                    mDevFunClickListener.onFunClick(type, position);
                }
            }
        });

        viewHolder.mIvPanormicFunc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = 5;
                if (mDevFunClickListener != null) {
                    mDevFunClickListener.onFunClick(type, position);
                }
            }
        });

        // The device MAC string serves as device ID for tags, preferences, snapshot file names and
        // ability lookups.
        final String sdevID = G.ToString(mDevInfoList.get(position).st_0_Devmac);

        // Prefix plus device ID tags let other code find one child view, e.g. updateDevState looks
        // up "dev_state:" plus the ID.
        viewHolder.mBtShare.setTag("share:" + sdevID);
        viewHolder.mBtAlarm.setTag("alarm:" + sdevID);
        viewHolder.mBtInfo.setTag("info:" + sdevID);
        viewHolder.mBtSetting.setTag("setting:" + sdevID);
        // Replaced by the path tag when UpdateImageTask is created below.
        viewHolder.mIvBackground.setTag(position);
        viewHolder.mIvState.setTag("dev_state:" + sdevID);
        viewHolder.mCloudLl.setTag("cloud:" + sdevID);
        viewHolder.mIvPanormicFunc.setTag("panormic:" + sdevID);

        // Shows a red dot on the info button when a push message for this device is pending.
        boolean isHaveNewMsg = XMPushManager.isHaveNewPushMsg(mActivity, sdevID);
        viewHolder.mBtInfo.setShowRightTopRedTip(isHaveNewMsg);

        //设备名称
        String name = mDevInfoList.get(position).st_1_Devname != null
                ? G.UnescapeHtml3(G.ToString(mDevInfoList.get(position).st_1_Devname, "UTF-8"))
                : sdevID;

        // The name falls back to the device ID when st_1_Devname is null; otherwise it is decoded
        // as UTF-8 and HTML entities are unescaped.
        viewHolder.mTvName.setText(name);


        //在线标示
        int iconResId = mDevInfoList.get(position).isOnline ? R.drawable.icon_online : R.drawable.icon_offline;
        // Default icon from the online flag; idrViewHandle may override it for IDR devices.
        viewHolder.mIvState.setBackgroundResource(iconResId);

        //图片设置
        if (!XUtils.contrast(sdevID, "")) {
            // Device types 10, 9 and 17 fill the preview with CENTER_CROP; every other type
            // restores the layout's scale type, since a recycled view may still carry CENTER_CROP.
            type = mDevInfoList.get(position).st_7_nType;
            if (type == 10 || type == 9 || type == 17) {
                viewHolder.mIvBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
            } else {
                viewHolder.mIvBackground.setScaleType(viewHolder.mDefaultScaleType);
            }

            // One snapshot per device and current channel from DataCenter, e.g. device ID abc on
            // channel 0 gives PATH_PHOTO_TEMP/abc_0.jpg.
            String path = MyApplication.PATH_PHOTO_TEMP + File.separator + sdevID + "_" + DataCenter.Instance().nOptChannel + ".jpg";

            // The JPEG's Exif header is read on the UI thread; only an SDK_FishEyeFrameSW frame
            // shows the fisheye cover, while other frame types and a missing frame hide it.
            SDK_FishEyeFrame frame = FunSDK.JPGHead_Read_Exif(path);
            if (frame != null) {
                if (frame instanceof SDK_FishEyeFrameSW) {
                    viewHolder.mCoverImageView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.mCoverImageView.setVisibility(View.GONE);
                }
            } else {
                viewHolder.mCoverImageView.setVisibility(View.GONE);
            }
            // The view is shown at once and its image is replaced when the task completes.
            new UpdateImageTask(mActivity, viewHolder.mIvBackground, path).execute();
            viewHolder.mIvBackground.setVisibility(View.VISIBLE);
        } else {
            viewHolder.mIvBackground.setVisibility(View.GONE);
        }

        // 预览区域按 16:9 铺满屏幕宽度
        ViewGroup.LayoutParams params = ((RelativeLayout) convertView).getChildAt(0).getLayoutParams();
        // Width spans the screen and height uses integer division, e.g. 1080 px wide gives 1080 *
        // 9 / 16 = 607 px. The root must be a RelativeLayout with at least one child or the cast
        // and getChildAt fail.
        if (params != null && mScreenWidth > 0) {
            params.width = mScreenWidth;
            params.height = mScreenWidth * 9 / 16;
        }

        //报警状态
        if (DataCenter.Instance().getAlarmInfoMapEntityList() != null
                && mDevInfoList.get(position).isOnline) {
            // Each row starts unchecked with the arming label, so a device without a matching
            // entry shows as disarmed.
            viewHolder.mBtAlarm.setChecked(false);
            viewHolder.mBtAlarm.setText(FunSDK.TS("Alarm_Arming"));
            // The first entry whose device ID matches decides the state; break ends the search, so
            // later duplicates are ignored.
            for (AlarmInfoMapEntity entity : DataCenter.Instance().getAlarmInfoMapEntityList()) {
                if (sdevID.equals(entity.getDevId())) {
                    if (null != entity.getAlarmInfo()) {
                        // An enabled alarm checks the box and offers the disarming label; a
                        // disabled one offers arming.
                        viewHolder.mBtAlarm.setChecked(entity.getAlarmInfo().Enable);
                        if (entity.getAlarmInfo().Enable) {
                            viewHolder.mBtAlarm.setText(FunSDK.TS("Alarm_Disarming"));
                        } else {
                            viewHolder.mBtAlarm.setText(FunSDK.TS("Alarm_Arming"));
                        }
                    } else { // 无报警信息
                        viewHolder.mBtAlarm.setChecked(false);
                        viewHolder.mBtAlarm.setText(FunSDK.TS("Alarm_Arming"));
                    }
                    break;
                }
            }
        } else {
            // Offline devices, or no alarm list at all, always show unchecked with the arming
            // label.
            viewHolder.mBtAlarm.setText(FunSDK.TS("Alarm_Arming"));
            viewHolder.mBtAlarm.setChecked(false);
        }

        //IDR 双光设备
        if (Define.isIDR(mDevInfoList.get(position).st_7_nType)) {
            idrViewHandle(viewHolder, position, sdevID);
        } else {
            // Non-IDR rows undo what idrViewHandle may have set on a recycled holder: play icon
            // back, battery hidden, alarm area shown, animation stopped.
            viewHolder.mIvPlay.setVisibility(View.VISIBLE);
            viewHolder.mBatteryView.setVisibility(View.GONE);
            viewHolder.AlarmRl.setVisibility(View.VISIBLE);

            if (null != viewHolder.mIDRWeakWaitNoTxtView) {
                viewHolder.mIDRWeakWaitNoTxtView.stopAll();
            }
        }

        // The ability lookup is asynchronous; its callback writes to this holder when the result
        // arrives.
        cloudHandle(viewHolder, sdevID);

        // location comes from the base class; while it is non-negative every bound row runs the
        // position animation.
        if (location >= 0) {
            startPositionAnimation(convertView);
        }

        // The panoramic button needs the per-device preference "is_support_panoramicPTZ" plus ID
        // set to true and the device online; failing either hides it.
        if (SPUtil.getInstance(mActivity).getSettingParam("is_support_panoramicPTZ" + sdevID, false)) {
            if (mDevInfoList.get(position).isOnline) {
                viewHolder.mIvPanormicFunc.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mIvPanormicFunc.setVisibility(View.GONE);
            }
        } else {
            viewHolder.mIvPanormicFunc.setVisibility(View.GONE);
        }
        return convertView;
    }


    /**
     * 云服务状态处理
     *
     * @param viewHolder
     * @param devID
     */
    private void cloudHandle(final ViewHolder viewHolder, String devID) {
        // With the SUPPORT_CLOUD_SERVER macro off no lookup runs and the cloud strip keeps its
        // current visibility.
        if (!MacroUtils.getBoolean(mActivity, "SUPPORT_CLOUD_SERVER")) {
            return;
        }
        // Asks about the "xmc.service" ability group for this device; a null result map leaves the
        // views untouched.
        SysAbilityManager.getInstance().isSupports(mActivity, devID, false, new SysAbilityManager.OnSysAbilityResultLisener<Map<String, Boolean>>() {
            @Override
            public void onSupportResult(Map<String, Boolean> ability) {
                if (null != ability) {
                    boolean isSupport = false;
                    boolean isCloudEnable = false;
                    boolean isCloudNormal = false;
                    // Each flag stays false when its key is absent.
                    if(ability.containsKey("xmc.service.support")){
                        isSupport = ability.get("xmc.service.support");
                    }
                    if(ability.containsKey("xmc.service.enable")){
                        isCloudEnable = ability.get("xmc.service.enable");
                    }
                    if(ability.containsKey("xmc.service.normal")){
                        isCloudNormal = ability.get("xmc.service.normal");
                    }
                    // Priority is normal, then enabled, then supported: for example support true,
                    // enable true and normal false gives state 2, the warning style; all three
                    // false gives 0 and hides the strip.
                    if (isCloudNormal) {
                        changeCloudState(viewHolder, 1);
                    } else if (isCloudEnable) {
                        changeCloudState(viewHolder, 2);
                    } else if (isSupport) {
                        changeCloudState(viewHolder, 3);
                    } else {
                        changeCloudState(viewHolder, 0);
                    }
                }
            }
        }, "xmc.service");
    }

    /**
     * Forwards to the shared SysAbilityManager singleton; the adapter itself holds no ability
     * data.
     */
    public void resetAllDevSysAbilityData() {
        SysAbilityManager.getInstance().resetAllData();
    }

    /**
     * @param state (-1 和 0 隐藏, 1、2、3 显示对应状态)
     */
    private void changeCloudState(ViewHolder holder, int state) {
        if (holder == null) return;
        switch (state) {
            case -1:
            case 0:
                // States -1 and 0 hide the strip; values outside -1 to 3 leave strip, text color
                // and icon as they were.
                holder.mCloudLl.setVisibility(View.GONE);
                break;
            case 1:
                holder.mCloudLl.setVisibility(View.VISIBLE);
                // Each shown state pairs a text color with an icon: 1 theme color with the in-use
                // icon, 2 orange with the warning icon, 3 menu text color with the unsupported
                // icon.
                holder.mTvCloud.setTextColor(mActivity.getResources().getColor(com.ui.libs.R.color.theme_color));
                holder.mIvCloud.setImageResource(R.drawable.cloud_using);
                break;
            case 2:
                holder.mCloudLl.setVisibility(View.VISIBLE);
                holder.mTvCloud.setTextColor(mActivity.getResources().getColor(R.color.warning_orange));
                holder.mIvCloud.setImageResource(R.drawable.cloud_warning);
                break;
            case 3:
                holder.mCloudLl.setVisibility(View.VISIBLE);
                holder.mTvCloud.setTextColor(mActivity.getResources().getColor(R.color.menu_text_color));
                holder.mIvCloud.setImageResource(R.drawable.cloud_unsupport);
                break;
            default:
                break;
        }
        // 是否第一次展示云服务
        if (state > 0) {
            // The red tip shows for any positive state while the preference is_first_show_cloud
            // reads true, which is also the default when it has never been set.
            boolean is_frist = SPUtil.getInstance(mActivity).getSettingParam("is_first_show_cloud", true);
            if (is_frist) {
                holder.mCloudRedTip.setVisibility(View.VISIBLE);
            } else {
                holder.mCloudRedTip.setVisibility(View.GONE);
            }
        } else {
            holder.mCloudRedTip.setVisibility(View.GONE);
        }

    }

    /**
     * Switches the visible row at position to the IDR_AWAKEN animation. It does nothing without an
     * IDR listener or when the row is off screen; position must be a valid index because the list
     * is read before the row lookup.
     */
    public void idrWeakAnim(int position) {
        if (mIDRListener == null) {
            return;
        }

        SDBDeviceInfo sdbDeviceInfo = mDevInfoList.get(position);

        if (sdbDeviceInfo == null) {
            return;
        }

        // Matches the plain position tag set in getView.
        View childView = mListView.findViewWithTag(position);

        if (childView == null) {
            return;
        }

        ViewHolder viewHolder = (ViewHolder) childView.getTag(Integer.MAX_VALUE);

        if (viewHolder == null) {
            return;
        }

        viewHolder.mIDRWeakWaitNoTxtView.setState(IDRWeakWaitNoTxtView.State.IDR_AWAKEN);
    }

    /**
     * 双光的View处理
     *
     * @param viewHolder
     * @param position
     * @param sdevID
     */
    private void idrViewHandle(ViewHolder viewHolder, int position, String sdevID) {
        // IDR devices hide the alarm area; the non-IDR branch of getView shows it again.
        viewHolder.AlarmRl.setVisibility(View.GONE);

        // A negative power reading hides the battery; a non-negative one is shown only while the
        // device is online.
        int power = Define.getPower(viewHolder.mBatteryView.getContext(), sdevID);

        if (power >= 0) {
            if (mDevInfoList.get(position).isOnline) {
                // Only the low 8 bits reach the battery view, e.g. 85 stays 85 and 300 becomes 44.
                viewHolder.mBatteryView.setLevel(power & 0xff);
                viewHolder.mBatteryView.setCharging(false);
                viewHolder.mBatteryView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mBatteryView.setVisibility(View.GONE);
            }
        } else {
            viewHolder.mBatteryView.setVisibility(View.GONE);
        }
        viewHolder.mIDRWeakWaitNoTxtView.setTag(Integer.valueOf(position));
        if (mDevInfoList.get(position).isOnline) {
            // Requires mIDRListener to be set; any code not listed below leaves icon, play button
            // and animation as they were.
            int state = mIDRListener.getState(sdevID);
            switch (state) {
                // Sleep icon with the awaken animation; play stays hidden.
                case 10000:
                    viewHolder.mIvState.setBackgroundResource(R.drawable.ic_sleep);
                    viewHolder.mIDRWeakWaitNoTxtView.setState(IDRWeakWaitNoTxtView.State.IDR_AWAKEN);
                    viewHolder.mIvPlay.setVisibility(View.GONE);
                    break;
                // Online icon, success animation and playable.
                case 10001:
                    viewHolder.mIvState.setBackgroundResource(R.drawable.icon_online);
                    viewHolder.mIDRWeakWaitNoTxtView.setState(IDRWeakWaitNoTxtView.State.IDR_WEAK_SUCCESS);
                    viewHolder.mIvPlay.setVisibility(View.VISIBLE);
                    break;
                // Sleep icon with the failure animation.
                case 10002:
                    viewHolder.mIvState.setBackgroundResource(R.drawable.ic_sleep);
                    viewHolder.mIDRWeakWaitNoTxtView.setState(IDRWeakWaitNoTxtView.State.IDR_WEAK_FAILURE);
                    viewHolder.mIvPlay.setVisibility(View.GONE);
                    break;
                // Resolved through IDRModel: a woken device looks online and playable, one flagged
                // by isUnWeakUp gets its own icon, anything else shows sleep.
                case 10003:
                    if (IDRModel.isWeak(sdevID)) {
                        viewHolder.mIvState.setBackgroundResource(R.drawable.icon_online);
                        viewHolder.mIvPlay.setVisibility(View.VISIBLE);
                        viewHolder.mIDRWeakWaitNoTxtView.setState(IDRWeakWaitNoTxtView.State.IDR_WEAK_SUCCESS);
                    } else if (IDRModel.isUnWeakUp(sdevID)) {
                        viewHolder.mIvState.setBackgroundResource(R.drawable.ico_un_wake_up);
                        viewHolder.mIvPlay.setVisibility(View.GONE);
                        viewHolder.mIDRWeakWaitNoTxtView.setState(IDRWeakWaitNoTxtView.State.IDR_UN_WEAK_UP);
                    } else {
                        viewHolder.mIvState.setBackgroundResource(R.drawable.ic_sleep);
                        viewHolder.mIDRWeakWaitNoTxtView.setState(IDRWeakWaitNoTxtView.State.IDR_SLEEP);
                        viewHolder.mIvPlay.setVisibility(View.GONE);
                    }
                    break;
                // Prepare-to-sleep icon with the sleep animation.
                case 10004:
                    viewHolder.mIvState.setBackgroundResource(R.drawable.prepare_sleep);
                    viewHolder.mIDRWeakWaitNoTxtView.setState(IDRWeakWaitNoTxtView.State.IDR_SLEEP);
                    viewHolder.mIvPlay.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        } else {
            // Offline IDR rows hide play and show the offline animation; getView already set the
            // offline icon.
            viewHolder.mIvPlay.setVisibility(View.GONE);
            viewHolder.mIDRWeakWaitNoTxtView.setState(IDRWeakWaitNoTxtView.State.IDR_OFF_LINE);
        }
    }

    /**
     * Patches only the state icon of the visible view tagged "dev_state:" plus id; mDevInfoList is
     * not changed, so the next getView redraws from the list's isOnline value.
     */
    public void updateDevState(String id, boolean isOnline) {
        ImageView view = mListView.findViewWithTag("dev_state:" + id);
        if (view != null)
            view.setBackgroundDrawable(isOnline ? mActivity.getResources().getDrawable(R.drawable.icon_online)
                    : mActivity.getResources().getDrawable(R.drawable.icon_offline));

    }

    @Override
    public void updateData(List<SDBDeviceInfo> list) {
        // Invalidating first makes the ListView drop its current views before the data is swapped;
        // notifyDataSetChanged then rebinds from the new list.
        notifyDataSetInvalidated();

        // A null list keeps the current data but still sends both notifications.
        if (null != list) {
            SoftReference<List<SDBDeviceInfo>> lstTmp = new SoftReference<List<SDBDeviceInfo>>(list);
            mDevInfoList = lstTmp.get();
            if (null == mDevInfoList) {
                mDevInfoList.clear();
                mDevInfoList = list;
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Refreshes only the visible row of one IDR device after its state changes, using the same
     * code mapping as idrViewHandle, so a change to one mapping should be copied to the other.
     */
    public void refreshIDRItem(String sdevID) {
        if (TextUtils.isEmpty(sdevID) || mListView == null) {
            return;
        }

        int position = -1;

        // Linear search by MAC; the first matching device wins.
        for (int i = 0; i < mDevInfoList.size(); i++) {
            if (G.ToString(mDevInfoList.get(i).st_0_Devmac).equals(sdevID)) {
                position = i;
                break;
            }
        }

        if (position < 0) {
            return;
        }

        // Rows off screen are not found and return here; they show the new state when getView next
        // binds them.
        View childView = mListView.findViewWithTag(position);

        if (childView == null) {
            return;
        }

        ViewHolder viewHolder = (ViewHolder) childView.getTag(Integer.MAX_VALUE);

        if (viewHolder == null) {
            return;
        }

        // Offline devices show the offline icon, stop the animation and keep the play icon
        // visible, whereas idrViewHandle hides play for offline IDR rows.
        if (!mDevInfoList.get(position).isOnline) {
            viewHolder.mIvState.setBackgroundResource(R.drawable.icon_offline);
            viewHolder.mIDRWeakWaitNoTxtView.stopAll();
            viewHolder.mIvPlay.setVisibility(View.VISIBLE);
            return;
        }

        // Requires mIDRListener to be set.
        int state = mIDRListener.getState(sdevID);

        switch (state) {
            case 10000:
                viewHolder.mIvState.setBackgroundResource(R.drawable.ic_sleep);
                viewHolder.mIDRWeakWaitNoTxtView.setState(IDRWeakWaitNoTxtView.State.IDR_AWAKEN);
                viewHolder.mIvPlay.setVisibility(View.GONE);
                return;
            case 10001:
                viewHolder.mIvState.setBackgroundResource(R.drawable.icon_online);
                viewHolder.mIDRWeakWaitNoTxtView.setState(IDRWeakWaitNoTxtView.State.IDR_WEAK_SUCCESS);
                viewHolder.mIvPlay.setVisibility(View.VISIBLE);
                return;
            case 10002:
                viewHolder.mIvState.setBackgroundResource(R.drawable.ic_sleep);
                viewHolder.mIDRWeakWaitNoTxtView.setState(IDRWeakWaitNoTxtView.State.IDR_WEAK_FAILURE);
                viewHolder.mIvPlay.setVisibility(View.GONE);
                return;
            // Same IDRModel resolution as in idrViewHandle.
            case 10003:
                if (IDRModel.isWeak(sdevID)) {
                    viewHolder.mIvState.setBackgroundResource(R.drawable.icon_online);
                    viewHolder.mIvPlay.setVisibility(View.VISIBLE);
                    viewHolder.mIDRWeakWaitNoTxtView.setState(IDRWeakWaitNoTxtView.State.IDR_WEAK_SUCCESS);
                } else if (IDRModel.isUnWeakUp(sdevID)) {
                    viewHolder.mIvState.setBackgroundResource(R.drawable.ico_un_wake_up);
                    viewHolder.mIvPlay.setVisibility(View.GONE);
                    viewHolder.mIDRWeakWaitNoTxtView.setState(IDRWeakWaitNoTxtView.State.IDR_UN_WEAK_UP);
                } else {
                    viewHolder.mIvState.setBackgroundResource(R.drawable.ic_sleep);
                    viewHolder.mIDRWeakWaitNoTxtView.setState(IDRWeakWaitNoTxtView.State.IDR_SLEEP);
                    viewHolder.mIvPlay.setVisibility(View.GONE);
                }
                return;
            case 10004:
                viewHolder.mIvState.setBackgroundResource(R.drawable.prepare_sleep);
                viewHolder.mIDRWeakWaitNoTxtView.setState(IDRWeakWaitNoTxtView.State.IDR_SLEEP);
                viewHolder.mIvPlay.setVisibility(View.GONE);
                return;
            default:
                return;
        }
    }

    /**
     * Must be called before online IDR rows are bound or refreshed.
     */
    public void setIDRListener(IDRListener listener) {
        mIDRListener = listener;
    }

}
