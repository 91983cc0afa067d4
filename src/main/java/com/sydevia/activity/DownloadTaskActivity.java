/*
 * Shows the shared download list as a swipeable list whose rows the user can delete, stop, restart
 * or open once finished. Task actions are sent to VideoDownLoadService as intents, and
 * DownloadReceiver takes the "com.sydevia.video_download" broadcasts that carry progress and state
 * back into the same DownloadInfo objects. mDatas is the very list held by DataCenter, so sorting,
 * removing and state changes here are seen by everything else that uses that list. A screen wake
 * lock and a screen-off receiver are taken in MyOnCreate and released in onDestroy.
 */
package com.sydevia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.StringUtils;
import com.lib.sdk.struct.H264_DVR_FILE_DATA;
import com.mobile.base.BaseActivity;
import com.mobile.main.DataCenter;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.adapter.DownloadTaskAdapter;
import com.sydevia.data.DownloadInfo;
import com.sydevia.service.VideoDownLoadService;
import com.sydevia.utils.Debug;
import com.sydevia.utils.FileUpdate;
import com.sydevia.utils.FileUtils;
import com.sydevia.widget.DividerItemDecoration;
import com.sydevia.widget.SwipeMenuRecyclerView;
import com.sydevia.xinterface.XMOnClickListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DownloadTaskActivity extends BaseActivity implements
		XMOnClickListener {
	private LinearLayoutManager mLLManager;
	private SwipeMenuRecyclerView mListView;
	private DownloadTaskAdapter mAdapter;
	/**
	 * Same list object as DataCenter's mDownloadList, not a copy, so row positions line up with
	 * the indexes seachPosition returns.
	 */
	private ArrayList<DownloadInfo> mDatas;
	private DownloadReceiver mReceiver;
	private PowerManager.WakeLock mWakeLock = null;
	private ScreenOffReceiver mScreenOffReceiver;

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		// Set up this contentView will show
		setContentView(R.layout.activity_download_task);

		// Init the value
		initLayout();
		// Must come after initLayout, because the adapter is bound to the mListView that
		// initLayout creates.
		initData();

		wakeLock();
		registerReceiver();
	}

	/**
	 * Swaps the layout's placeholder list view for a SwipeMenuRecyclerView built in code. The new
	 * view takes over the placeholder's layout params and is put at index 1 of the root. The
	 * placeholder is removed only after its params have been read.
	 */
	private void initLayout() {

		((XTitleBar)findViewById(R.id.download_title))
				.setLeftClick(new XTitleBar.OnLeftClickListener() {
					@Override
					public void onLeftclick() {
						finish();
					}
				});

		mLLManager = new LinearLayoutManager(DownloadTaskActivity.this);
		mLLManager.setOrientation(LinearLayoutManager.VERTICAL);
		mListView = new SwipeMenuRecyclerView(DownloadTaskActivity.this);
		ViewGroup.LayoutParams params = findViewById(R.id.file_download_list).getLayoutParams();
        mListView.setLayoutParams(params);
		mListView.setLayoutManager(mLLManager);
		mListView.setOpenInterpolator(new BounceInterpolator());
		mListView.setCloseInterpolator(new BounceInterpolator());
		mListView.addItemDecoration(new DividerItemDecoration(DownloadTaskActivity.this,
				mLLManager.getOrientation()));
		((RelativeLayout)findViewById(R.id.layoutRoot)).addView(mListView, 1);
		mListView.setSwipeDirection(1);
		((RelativeLayout)findViewById(R.id.layoutRoot)).removeView(findViewById(R.id.file_download_list));
	}

	private void initData() {
		if (mReceiver == null) {
			mReceiver = new DownloadReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.sydevia.video_download");
			registerReceiver(mReceiver, intentFilter);
		}

		// The activity cannot show anything without the shared list, so a null list ends it before
		// any adapter is made.
		mDatas = (ArrayList<DownloadInfo>) DataCenter.Instance().mDownloadList;
		if (null != mDatas) {
			// Sorts the shared list in place by each item's start time of day. Each item's payload
			// must therefore be an H264_DVR_FILE_DATA or the cast fails.
			Collections.sort(mDatas, new Comparator<DownloadInfo>() {
				public int compare(DownloadInfo arg0, DownloadInfo arg1) {
					return ((H264_DVR_FILE_DATA) arg0.getObj()).getStartTimeOfDay()
							.compareTo(((H264_DVR_FILE_DATA) arg1.getObj()).getStartTimeOfDay());
				}
			});
		} else {
			finish();
			return;
		}

		mAdapter = new DownloadTaskAdapter(DownloadTaskActivity.this, mDatas, mListView, mLLManager);
		mAdapter.setXMOnClickListener(this);
		mListView.setAdapter(mAdapter);

		// Lets the adapter draw each row's current state once, right after binding.
		for (int i = 0; i < mDatas.size(); i++) {
			mAdapter.downloadState(i);
		}

	}

	/** Keeps the screen on while the download list is shown */
	private void wakeLock() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// SCREEN_BRIGHT_WAKE_LOCK keeps the screen on and bright. ON_AFTER_RELEASE leaves it on
		// for a short while after release. There is no timeout, so the lock is held until
		// releaseWakeLock runs in onDestroy.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
				| PowerManager.ON_AFTER_RELEASE, "DownloadTaskActivity");
		mWakeLock.acquire();
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		// The null check keeps a second call from registering the receiver twice.
		if (null == mScreenOffReceiver) {
			mScreenOffReceiver = new ScreenOffReceiver();
			registerReceiver(mScreenOffReceiver, filter);

		}
	}

	private void releaseWakeLock() {
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
	}

	private void releaseReceiver() {
		if (null != mScreenOffReceiver) {
			unregisterReceiver(mScreenOffReceiver);
			mScreenOffReceiver = null;
		}
	}

	/**
	 * Both screen-off and close-system-dialogs broadcasts arrive here, but only screen-off closes
	 * the activity.
	 */
	class ScreenOffReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 屏幕灭屏广播
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				finish();
			}
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent for the running activity re-applies every row's state and then refreshes
		// the whole list.
		for (int i = 0; i < mDatas.size(); i++) {
			mAdapter.downloadState(i);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Locks the shared list while scanning it so the index stays valid for the scan. It returns
	 * the index of the first entry whose name matches, or -1 when there is none (for example, a
	 * name missing from a two-item list gives -1).
	 */
	public static int seachPosition(String fileName) {
		synchronized (DataCenter.Instance().mDownloadList) {
			int position = 0;
			for (DownloadInfo info : DataCenter.Instance().mDownloadList) {
				if (StringUtils.contrast(info.getFileName(), fileName)) {
					return position;
				}
				position++;
			}

			return -1;
		}

	}

	public class DownloadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String name = intent
					.getStringExtra("download_fileName");
			int position = seachPosition(name);
			Debug.E(TAG, "position:" + position);
			// Drops broadcasts for files that are no longer listed, such as tasks deleted after
			// their broadcast was sent.
			if (position < 0 || position >= mDatas.size()) {
				return;
			}
			// Missing extras default to 0 for both status and progress.
			int status = intent.getIntExtra("download_status", 0);
			int progress = intent.getIntExtra(
					"download_progress", 0);
			mDatas.get(position).setProgress(progress);
			mDatas.get(position).setDownloadState(status);
			// 下载完成后更新本地文件数据库
			if (status == 3) {
				FileUpdate.getInstance().onUpdateVideoFile(1, name);
			}

			mAdapter.downloadState(position);
		}
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mReceiver);
		mReceiver = null;
		releaseWakeLock();
		releaseReceiver();
		super.onDestroy();
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {

		return 0;
	}

	@Override
	public void OnClicked(int iID) {

	}

	@Override
	public void onClick(View v, int position) {
		if (v.getId() == R.id.btDelete) {
			deleteTask(position);
		} else if (v.getId() == R.id.iv_download_ctrl) {
			// States 6, 7 and 4 restart the task (4 is the state stopTask sets), state 3 opens the
			// finished file, and any other state stops the task.
			if (mDatas.get(position).getDownloadState() == 6 ||
					mDatas.get(position).getDownloadState() == 7 ||
					mDatas.get(position).getDownloadState() == 4) {
				reDownload(position);
			} else if (mDatas.get(position).getDownloadState() == 3) {
				String fileName = mDatas.get(position).getFileName();
				Debug.E(TAG, "FileName:" + fileName);
				if (fileName.endsWith(".mp4")) {
					// When the SDK returns no decode parameters for the mp4, it is handed to an
					// outside player through ACTION_VIEW; otherwise the in-app LocalVideoActivity
					// plays it.
					if (FunSDK.MediaGetDecParam(fileName) == null) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						Uri uri;
						if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
							uri = FileProvider.getUriForFile(
									DownloadTaskActivity.this,
									getPackageName() + ".fileProvider",
									new File(mDatas.get(position).getFileName()));
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						} else {
							uri=Uri.parse("file://"+mDatas.get(position).getFileName());
						}
						intent.setDataAndType(uri, "video/mp4");
						startActivity(intent);
					} else {
						// The app's own player is opened only when the file exists; otherwise a
						// "file not found" toast is shown. A finished file with any other
						// extension does nothing.
						if (FileUtils.isFileExists(fileName) > 0) {
							Intent intent = new Intent(
									DownloadTaskActivity.this,
									LocalVideoActivity.class);
							String[] paths = new String[] { fileName };
							intent.putExtra("filePaths", paths);
							startActivity(intent);
						} else {
							Toast.makeText(DownloadTaskActivity.this,
									FunSDK.TS("File_Not_Exist"),
									Toast.LENGTH_SHORT).show();
						}
					}
				} else if (fileName.endsWith(".fvideo")) {
					if (FileUtils.isFileExists(fileName) > 0) {
						Intent intent = new Intent(DownloadTaskActivity.this,
								LocalVideoActivity.class);
						String[] paths = new String[] { fileName };
						intent.putExtra("filePaths", paths);
						startActivity(intent);
					} else {
						Toast.makeText(DownloadTaskActivity.this,
								FunSDK.TS("File_Not_Exist"), Toast.LENGTH_SHORT)
								.show();
					}
				}
			} else {
				stopTask(position);
			}
		}
	}

	@Override
	public void onClick(int pos, int position) {

	}

	/**
	 * Tells the service to stop the task before removing the row, since the DownloadInfo has to be
	 * read from the list first. The whole list is refreshed because every later position moves up
	 * by one.
	 */
	private void deleteTask(int pos) {
		Intent intentDelete = new Intent(DownloadTaskActivity.this,
				VideoDownLoadService.class);
		intentDelete.putExtra("download_info",
				mDatas.get(pos));
		intentDelete.putExtra("download_stop", true);
		startService(intentDelete);
		mDatas.remove(pos);
		mAdapter.notifyDataSetChanged();
		Toast.makeText(DownloadTaskActivity.this, FunSDK.TS("Delete_S"),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Resets state to -1 and progress to 0, then sends the same DownloadInfo back to the service
	 * without a stop flag to start it again.
	 */
	private void reDownload(int pos) {
		DownloadInfo dInfo = mDatas.get(pos);
		if (dInfo != null) {
			dInfo.setDownloadState(-1);
			dInfo.setProgress(0);
			Intent intent = new Intent(DownloadTaskActivity.this,
					VideoDownLoadService.class);
			intent.putExtra("download_info",
					dInfo);
			startService(intent);
			mAdapter.downloadState(pos);
		}
	}

	/**
	 * Sends the stop request, then marks the row stopped with state 4 and progress 0 without
	 * waiting for the service to reply.
	 */
	private void stopTask(int pos) {
		Intent intentStop = new Intent(DownloadTaskActivity.this,
				VideoDownLoadService.class);
		intentStop.putExtra("download_info",
				mDatas.get(pos));
		intentStop.putExtra("download_stop", true);
		startService(intentStop);
		DownloadInfo dInfo = mDatas.get(pos);
		if (dInfo != null) {
			dInfo.setDownloadState(4);
			dInfo.setProgress(0);
			mAdapter.downloadState(pos);
		}
	}
}
