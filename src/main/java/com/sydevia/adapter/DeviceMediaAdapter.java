/*
 * Backs a list of device recording entries, showing each entry's start time, file name and a
 * thumbnail looked up by start time in the inherited memory cache. When the list first fills or
 * scrolling stops, a worker thread loads thumbnails for the visible rows from files in the device
 * temp folder and posts each one to mHandler. Rows with no file on disk send a FunSDK
 * compressed-picture request instead, and OnFunSDKResult decodes the saved file, shows it and
 * caches it. The position tag set in getView is how all three paths find a row's ImageView.
 */
package com.sydevia.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.OPCompressPicBean;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.mobile.utils.XUtils;
import com.xm.csee.R;
import com.sydevia.utils.DataUtils;
import com.sydevia.utils.FileUtils;
import com.sydevia.widget.MyListView;

import java.io.File;
import java.util.List;

public class DeviceMediaAdapter extends ImageBaseAdapter implements AbsListView.OnScrollListener, IFunSDKResult{
	
	private Context context;
	private LayoutInflater inflater;
	private MyListView listView;
	private List<H264_DVR_FILE_DATA> list;
	private boolean isFishEyeType = false;
	
	public DeviceMediaAdapter(Context context, MyListView listView, List<H264_DVR_FILE_DATA> list) {
		this.context = context;
		this.listView = listView;
		inflater = LayoutInflater.from(context);
		this.list = list;
		initData();
	}
	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		RelativeLayout baseLayout;
		TextView id;
		TextView time;
		ImageView image;
		TextView status;
		TextView event;
		ImageView coverView;
	}

	/**
	 * A null list entry hides the row's content but keeps its space, since the layout is made
	 * INVISIBLE rather than GONE.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		H264_DVR_FILE_DATA tempData = (H264_DVR_FILE_DATA) list.get(position);
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.item_device_media, parent, false);
			holder = new ViewHolder();
			holder.baseLayout = (RelativeLayout) convertView.findViewById(R.id.rl_push_result_layout);
			holder.image = (ImageView) convertView.findViewById(R.id.iv_push_result_checked);
			holder.id = (TextView) convertView.findViewById(R.id.tv_push_result_id);
			holder.time = (TextView) convertView.findViewById(R.id.tv_push_result_time);
			holder.status = (TextView) convertView.findViewById(R.id.tv_push_result_status);
			holder.coverView = (ImageView) convertView.findViewById(R.id.fish_eye_cover);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (tempData != null) {
			holder.baseLayout.setVisibility(View.VISIBLE);
			String time = "";
			if (XUtils.notEmpty(tempData.getStartTimeOfDay())) {
				time = tempData.getStartTimeOfDay();
			}
			// The row position, boxed as an Integer, is the tag that mHandler and OnFunSDKResult
			// pass to findViewWithTag, so it must be set on every bind, including for recycled
			// views.
			holder.image.setTag(position);
			holder.time.setText(time);
			holder.id.setText(G.ToString(tempData.st_2_fileName));
			Bitmap bitmap = getBitmapFromMemCache(tempData.getLongStartTime());
			if (bitmap != null) {
				holder.image.setImageBitmap(bitmap);
			} else {
				holder.image.setImageResource(R.color.thumbnail_bg_color);
			}
		} else {
			holder.baseLayout.setVisibility(View.INVISIBLE);
		}
		// The fish-eye cover follows one adapter-wide flag, so every row shows or hides it
		// together.
		if (isFishEyeType()) {
			holder.coverView.setVisibility(View.VISIBLE);
		} else {
			holder.coverView.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	private Drawable setTopDrawable(int id) {
		Drawable drawable = context.getResources().getDrawable(id);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		return drawable;
	}
	
	public void onUpdate() {
		isFirstEnterThisActivity = true;
		notifyDataSetChanged();
	}
	
	/**
	 * Created with no looper argument, this handler runs on the thread that builds the adapter,
	 * which lets worker threads post image updates through it. Message 0 sets the cached bitmap
	 * for the row at arg1, and message 1 resets that row to the background colour.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// This is null when the row has scrolled out of view, and each case checks for that
			// before using it.
			ImageView imageView = (ImageView) listView.findViewWithTag(msg.arg1);
			switch (msg.what) {
			case 0:
				H264_DVR_FILE_DATA tempData = (H264_DVR_FILE_DATA) list.get(msg.arg1);
				if (tempData != null) {
					Bitmap bitmap = getBitmapFromMemCache(tempData.getLongStartTime());
					if (imageView != null && bitmap != null) {
						imageView.setImageBitmap(bitmap);
					}
				}
				break;
			case 1:
				if (imageView != null) {
					imageView.setImageResource(R.color.thumbnail_bg_color);
				}
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * These fields are written in onScroll and read by the worker thread when it starts, so a load
	 * covers the rows visible at that moment.
	 */
	private int mFirstVisibleItem, mVisibleItemCount;
	private boolean isFirstEnterThisActivity = true;

	private void setBitmaps() {
		new Thread(new Runnable() {
			public void run() {
				loadBitmaps(mFirstVisibleItem, mFirstVisibleItem + mVisibleItemCount);
			}
		}).start();
	}

	private void setBitmapsFirst() {
		new Thread(new Runnable() {
			public void run() {
				loadBitmaps(mFirstVisibleItem, mFirstVisibleItem + mVisibleItemCount);
			}
		}).start();
	}

	/**
	 * The second argument is used as an end index, not a count, and each index is shifted down by
	 * one. For example, first=3 and count=5 load positions 2 to 7, and out-of-range positions are
	 * skipped by loadBitmap.
	 */
	private void loadBitmaps(int firstVisibleItem, int visibleItemCount) {
		for (int i = firstVisibleItem; i <= visibleItemCount; i++) {
			loadBitmap(i - 1, true);
		}
	}
	
	private int userId;
	private String deviceId;
	private OPCompressPicBean opCompressPic;

	/**
	 * The 160 by 100 size is set once here, and the same bean is reused for each request with only
	 * PicName changed.
	 */
	private void initData() {
		userId = FunSDK.RegUser(this);
		deviceId = DataCenter.Instance().strOptDevID;
		listView.setOnScrollListener(this);
		
		opCompressPic = new OPCompressPicBean();
		opCompressPic.Width = 160;
		opCompressPic.Height = 100;
	}
	
	/**
	 * This returns without doing anything unless XUtils.isTopActivity reports true for the
	 * context.
	 */
	private void loadBitmap(int position, boolean isFirstLoad) {
		if(!XUtils.isTopActivity(context)) return;
		if (position >= 0 && position < list.size()) {
			H264_DVR_FILE_DATA tempData = (H264_DVR_FILE_DATA)list.get(position);
			String filePathOld = MyApplication.PATH_DEVICE_TEMP + File.separator
					+ DataUtils.getDownloadFileNameByData(tempData, 1, true);
			String filePathNew = MyApplication.PATH_DEVICE_TEMP + File.separator
					+ DataUtils.getDownloadFileNameByData(tempData, 1, false);
			long sizeOld = FileUtils.isFileExists(filePathOld);
			long sizeNew = FileUtils.isFileExists(filePathNew);
			// The new file name is used only when the old-style file is missing
			String filePath = (sizeOld <= 0 && sizeNew > 0) ? filePathNew : filePathOld;
			// When neither file exists, the device is asked to write the picture to the old-style
			// path, and the row position is passed as the sequence that OnFunSDKResult reads back.
			if (sizeOld <= 0 && sizeNew <= 0) {
				if (isFirstLoad) {
					opCompressPic.PicName = G.ToString(tempData.st_2_fileName);
					FunSDK.DevSearchPicture(userId, deviceId , 1448, 50000, 6000,
							HandleConfigData.getSendData("OPCompressPic", "0x01", opCompressPic).getBytes(),
							mVisibleItemCount, -1, filePathOld, position);
				}
			} else {
				Bitmap bitmap = getBitmapFromMemCache(tempData.getLongStartTime());
		        if (bitmap == null) {
		        	bitmap = dealBitmap(filePath);
		        }
				if (bitmap != null) {
					addBitmapToMemoryCache(tempData.getLongStartTime(), bitmap);
					Message msg = Message.obtain();
					msg.what = 0;
					msg.arg1 = position;
					mHandler.sendMessage(msg);
				} else {
					// A file that cannot be decoded is deleted, so a later pass sees it as missing
					// and asks the device for it again.
					FileUtils.deleteFile(filePath);
				}
			}
		}
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		// Anything other than the expected message id with a non-negative arg1 is only logged.
		if (msg.arg1 < 0 || msg.what != 5133) {
			System.out.println("download error:" + msg.arg1);
		} else {
			System.out.println("download ok:" + msgContent.str + " seq:" + msgContent.seq);
			Bitmap bitmap = BitmapFactory.decodeFile(msgContent.str);
			// The position sent with the request is used to find the row. If that row has scrolled
			// away, nothing is shown or cached.
			ImageView imageView = (ImageView) listView.findViewWithTag(Integer.valueOf(msgContent.seq));
			if (imageView != null && bitmap != null) {
				imageView.setImageBitmap(bitmap);
				H264_DVR_FILE_DATA tempData = (H264_DVR_FILE_DATA)list.get(msgContent.seq);
				if (tempData != null) {
					addBitmapToMemoryCache(tempData.getLongStartTime(), bitmap);
				}
			}
		}
		return 0;
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		mFirstVisibleItem = firstVisibleItem;
		mVisibleItemCount = visibleItemCount;
		
		// The first load waits until more than two rows are visible, then clears the flag so later
		// scrolls do not repeat it. onUpdate sets the flag again to force a fresh first load.
		if (isFirstEnterThisActivity && visibleItemCount > 2) {
			setBitmapsFirst();
			isFirstEnterThisActivity = false;
			notifyDataSetChanged();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// While the list rests at the top (first visible item 0), reaching the idle state starts
		// no load.
		if(mFirstVisibleItem != 0) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				setBitmaps();
			}
		}
	}

	public boolean isFishEyeType() {
		return isFishEyeType;
	}

	public void setFishEyeType(boolean isFishEyeType) {
		this.isFishEyeType = isFishEyeType;
	}

}
