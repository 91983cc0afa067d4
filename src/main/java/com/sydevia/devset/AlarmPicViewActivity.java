/*
 * Shows the picture for one alarm and lets the user share it, save it to the gallery, find device
 * recordings or open cloud playback near the alarm time. MyOnCreate runs initView and then
 * initData. initData shows a cached picture or asks MpsClient to download it, and the result comes
 * back through OnFunSDKResult. The buttons do nothing until the picture is shown. The recording
 * search fills fileInfo and hands it to SearchRecordFile, which answers through searchResult or
 * searchError. onSendMsg repeats that search, and onNewIntent resets the screen and runs initData
 * again for a new alarm.
 */
package com.sydevia.devset;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.Mps.MpsClient;
import com.lib.Mps.XPMS_SEARCH_ALARMPIC_REQ;
import com.lib.MsgContent;
import com.lib.sdk.struct.H264_DVR_FINDINFO;
import com.mobile.base.BaseActivity;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.mobile.utils.XUtils;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.R;
import com.xm.device.idr.define.Define;
import com.sydevia.activity.CloudPlayBackActivity;
import com.sydevia.activity.PlayBackActivity;
import com.sydevia.devset.IDR.Contacts.ContactsRepository;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.entity.AlarmInfo;
import com.sydevia.manager.PwdErrorManager;
import com.sydevia.media.playback.SearchFile;
import com.sydevia.media.playback.SearchRecordFile;
import com.sydevia.utils.FileUpdate;
import com.sydevia.utils.FileUtils;
import com.sydevia.utils.MacroUtils;
import com.sydevia.utils.MediaUtils;
import com.sydevia.utils.ShareToPlatform;
import com.sydevia.widget.DisplayImageView;

import java.io.File;

/**
 * Alarm picture preview activity
 */
public class AlarmPicViewActivity extends BaseActivity implements ButtonCheck.OnButtonClickListener, SearchFile.OnSearchResultListener, PwdErrorManager.OnRepeatSendMsgListener {
	/**
	 * Title area
	 */
	private XTitleBar mTitle;
	/**
	 * Photo View
	 */
	private DisplayImageView mImage;
	/**
	 * Share
	 */
	private ButtonCheck mBtnShare;
	/**
	 * video
	 */
	private ButtonCheck mBtnVideo;
	/**
	 * download
	 */
	private ButtonCheck mBtnDownload;

	/**
	 * cloud video
	 */
	private ButtonCheck mBtnCloud;

	/**
	 * Loading spinner, made visible in initView and hidden once the picture is shown or the
	 * download fails.
	 */
	private ProgressBar loading;
	/**
	 * Device ID
	 */
	private String devId;
	/**
	 * Alarm message information
	 */
	private AlarmInfo alarmInfo;
	/**
	 * The download path of the alarm photo
	 */
	private String path;

	/**
	 * Save the path of the alarm photo to the gallery
	 */
	private String newPath;

	/**
	 * Alarm picture is loaded successfully or not
	 */
	private boolean isLoadSuccess;

	/**
	 * alarm file
	 */
	private H264_DVR_FINDINFO fileInfo;

	/**
	 * playback file retrieval
	 */
	private SearchRecordFile mSearch;

	/**
	 * file retrieval time
	 */
	private String[] time = new String[2];
	/**
	 * Year, month, day, hour, minute and second parsed from the alarm start time; searchResult
	 * reads it, so it must be filled before a search answer arrives.
	 */
	private int[] startTime;

	/**
	 * Alarm photo file
	 */
	private File imageFile;
	/**
	 * device type
	 */
	private int mDevType;
	/**
	 * initView must run first because initData and onShowImageView use the views it looks up.
	 */
	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_alarm_pic_view);

		initView();
		initData();
	}

	/**
	 * Initialize some data
	 */
	private void initData() {
		// Reads the extras "alarm", "devId" and "devType"; a missing "devType" falls back to 0.
		alarmInfo = (AlarmInfo) getIntent().getSerializableExtra("alarm");
		devId = getIntent().getStringExtra("devId");
		mDevType = getIntent().getIntExtra("devType", 0);
		// The video button is only made visible here, for non-IDR devices; otherwise it keeps the
		// visibility set in the layout.
		if(!Define.isIDR(mDevType)) {
			mBtnVideo.setVisibility(View.VISIBLE);
		}

		// The cache name is device id, alarm id and start time joined by underscores; the
		// following replacements turn every space and colon into an underscore, so the name holds
		// only underscores as separators.
		path = MyApplication.PATH_PUSH_DOWNLOAD_PHOTO + File.separator + devId + "_" + alarmInfo.getId() + "_"
				+ alarmInfo.getStartTime() + ".jpg";
		path = path.replace(" ", "_");
		path = path.replace(":", "_");
		imageFile = new File(path);
		// A picture cached by an earlier visit is shown at once, with no network request.
		if(imageFile.exists()){
			onShowImageView(path);
		}else {
			// Request image
			XPMS_SEARCH_ALARMPIC_REQ req = new XPMS_SEARCH_ALARMPIC_REQ();
			G.SetValue(req.st_0_Uuid, devId);
			req.st_2_ID = Long.parseLong(alarmInfo.getId());
			// The download writes to path, and its result arrives in OnFunSDKResult under message
			// 6004.
			MpsClient.DownloadAlarmImage(GetId(), devId, path, alarmInfo.getOriginJson(), 0, 0, 0);
		}

		mTitle.setTitleText(alarmInfo.getStartTime());

		// The cloud button appears only when the SUPPORT_CLOUD_SERVER flag is on and the alarm
		// carries video info.
		if(MacroUtils.getBoolean(this, "SUPPORT_CLOUD_SERVER")){
			mBtnCloud.setVisibility(alarmInfo.isVideoInfo() ? View.VISIBLE : View.GONE);
		}else{
			mBtnCloud.setVisibility(View.GONE);
		}
	}

	private void initView() {
		mTitle = findViewById(R.id.alarm_pic_view_title);
		mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
			@Override
			public void onLeftclick() {
				finish();
			}
		});

		mImage = findViewById(R.id.pic_view);
		// Makes the picture view a square as wide as the screen.
		ViewGroup.LayoutParams params = mImage.getLayoutParams();
		params.width = XUtils.getScreenWidth(AlarmPicViewActivity.this);
		params.height = params.width;
		mImage.setLayoutParams(params);

		mBtnShare = findViewById(R.id.pic_view_share);
		mBtnShare.setOnButtonClick(this);

		mBtnVideo = findViewById(R.id.pic_view_video);
		mBtnVideo.setOnButtonClick(this);

		mBtnCloud = findViewById(R.id.pic_view_cloud);
		mBtnCloud.setOnButtonClick(this);

		mBtnDownload = findViewById(R.id.pic_view_download);
		mBtnDownload.setOnButtonClick(this);

		loading = findViewById(R.id.pb_qrcode);
		loading.setVisibility(View.VISIBLE);

	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void OnClicked(int clickType) {

	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		switch (msg.what) {
			// arg1 of zero or more means the file was written to path; a negative arg1 shows the
			// error, a toast and then closes the screen.
			case 6004: { // alarm image download result
				if(msg.arg1 >= 0){
					//Alarm picture downloaded successfully
					loading.setVisibility(View.GONE);
					onShowImageView(path);
				}else {
					//Alarm picture download failed
					ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false);
					System.out.println("zyy--------------msg.arg1 " + msg.arg1);
					loading.setVisibility(View.GONE);
					Toast.makeText(this,FunSDK.TS("download_failure"),Toast.LENGTH_SHORT).show();
					finish();
				}
				break;
			}
		}
		return 0;
	}

	/**
	 * Load picture view
	 * 
	 * @param path image file path
	 * @return whether the picture was shown
	 */
	private boolean onShowImageView(String path) {
		// Returns false when the path is empty or the file is missing, and then leaves the spinner
		// and the view unchanged.
		if (XUtils.notEmpty(path)) {
			File file = new File(path);
			if (file.exists()) {
				// Picture loading successful
				isLoadSuccess = true;
				loading.setVisibility(View.GONE);
				mImage.setVisibility(View.VISIBLE);
				mImage.setImagePath(path);
				mImage.setHasGestureOperate(true);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onButtonClick(ButtonCheck button, boolean ischeck) {
		// Every button is ignored until a picture has been shown; the method returns false in
		// every case.
		if(!isLoadSuccess) {
			return false;
		}
		switch (button.getId()) {
		case R.id.pic_view_share: // Share
			if(mImage.isShowImageSuccess()) {
				ShareToPlatform.getInstance(this).sharePicture(path);
			} else {
				Toast.makeText(this, FunSDK.TS("No_Find_Pic"), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.pic_view_video: // video
			searchAlarmFile();
			break;
		case R.id.pic_view_download: // download
			if(mImage.isShowImageSuccess()) {
				// The gallery name uses GetCurDevId() and puts no underscore between the device id
				// and the alarm id, so it differs from the cache name in path.
				newPath = MyApplication.PATH_PHOTO + File.separator + GetCurDevId() + alarmInfo.getId() + "_"
						+ alarmInfo.getStartTime() + ".jpg";
				newPath = newPath.replace(" ", "_");
				newPath = newPath.replace(":", "_");
				imageFile = new File(newPath);
				// The copy is skipped if the gallery file already exists; the file is still handed
				// to the media store and to FileUpdate on every save.
				if(!imageFile.exists()){
					FileUtils.copyFile(path, newPath);
				}
				MediaUtils.getInstance(this).saveImage(newPath);
				FileUpdate.getInstance().onUpdateImageFile(0, newPath);
				Toast.makeText(AlarmPicViewActivity.this, 
						FunSDK.TS("menu_save_success"), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, FunSDK.TS("No_Find_Pic"), Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.pic_view_cloud: // cloud video
			searchCloudVideo();
			break;
		}
		return false;
	}

	private void searchCloudVideo() {
		// Only a master account may open cloud playback; other users get the Cloud_Storage_Tip
		// message.
		if (ContactsRepository.isMasterAccount(devId)) {
			// Parse the alarm time
			time[0] = alarmInfo.getStartTime().split(" ")[0];
			time[1] = alarmInfo.getStartTime().split(" ")[1];
			startTime = new int[6];
			startTime[0] = Integer.parseInt(time[0].split("-")[0]);
			startTime[1] = Integer.parseInt(time[0].split("-")[1]);
			startTime[2] = Integer.parseInt(time[0].split("-")[2]);
			startTime[3] = Integer.parseInt(time[1].split(":")[0]);
			startTime[4] = Integer.parseInt(time[1].split(":")[1]);
			startTime[5] = Integer.parseInt(time[1].split(":")[2]);

			Intent intent = new Intent(this, CloudPlayBackActivity.class);
			intent.putExtra("year", startTime[0]);
			// Month is sent one lower than parsed, so a parsed month of 3 is sent as 2; the same
			// is done in searchResult.
			intent.putExtra("month", startTime[1] - 1);
			intent.putExtra("day", startTime[2]);
			intent.putExtra("hour", startTime[3]);
			intent.putExtra("min", startTime[4]);
			intent.putExtra("sec", startTime[5]);
			intent.putExtra("devId", devId);
			intent.putExtra("devType", mDevType);
			intent.putExtra("is_activity_destroy_sleep_dev", com.xm.device.idr.define.Define.isIDR(mDevType));
			startActivity(intent);
		}else {
			Toast.makeText(this, FunSDK.TS("Cloud_Storage_Tip"), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Search for alarm recording files
	 */
	private void searchAlarmFile() {
		// The dialog opened here is dismissed in searchResult or searchError.
		LoadingDialog.getInstance(this).show();
		// Search for alarm recording files
		time[0] = alarmInfo.getStartTime().split(" ")[0];
		time[1] = alarmInfo.getStartTime().split(" ")[1];
		startTime = new int[6];
		startTime[0] = Integer.parseInt(time[0].split("-")[0]);
		startTime[1] = Integer.parseInt(time[0].split("-")[1]);
		startTime[2] = Integer.parseInt(time[0].split("-")[2]);
		startTime[3] = Integer.parseInt(time[1].split(":")[0]);
		startTime[4] = Integer.parseInt(time[1].split(":")[1]);
		startTime[5] = Integer.parseInt(time[1].split(":")[2]);

		// The search window runs from the alarm time to 23:59:59 the same day; an alarm at
		// 14:20:05 searches 14:20:05 to 23:59:59. Here the month stays as parsed, unlike the
		// intent extras.
		fileInfo = new H264_DVR_FINDINFO();
		fileInfo.st_2_startTime.st_0_dwYear = startTime[0];
		fileInfo.st_2_startTime.st_1_dwMonth = startTime[1];
		fileInfo.st_2_startTime.st_2_dwDay = startTime[2];
		fileInfo.st_2_startTime.st_3_dwHour = startTime[3];
		fileInfo.st_2_startTime.st_4_dwMinute = startTime[4];
		fileInfo.st_2_startTime.st_5_dwSecond = startTime[5];
		fileInfo.st_3_endTime.st_0_dwYear = startTime[0];
		fileInfo.st_3_endTime.st_1_dwMonth = startTime[1];
		fileInfo.st_3_endTime.st_2_dwDay = startTime[2];
		fileInfo.st_3_endTime.st_3_dwHour = 23;
		fileInfo.st_3_endTime.st_4_dwMinute = 59;
		fileInfo.st_3_endTime.st_5_dwSecond = 59;
		// Searches the channel held in DataCenter's nOptChannel, with file type and stream type 0.
		fileInfo.st_0_nChannelN0 = DataCenter.Instance().nOptChannel;
		fileInfo.st_1_nFileType = 0x0;
		fileInfo.st_6_StreamType = 0x0;
		mSearch = new SearchRecordFile();
		mSearch.setOnSearchResultListener(this);
		mSearch.searchFile(devId, fileInfo);
	}

	@Override
	public void searchResult(Object obj) {
		LoadingDialog.getInstance(this).dismiss();
		// A null result is treated as no recording found; otherwise playback opens at the alarm
		// time stored in startTime.
		if (obj == null) {
			Toast.makeText(this, FunSDK.TS("menu_video_tip"), Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(this, PlayBackActivity.class);
			intent.putExtra("year", startTime[0]);
			intent.putExtra("month", startTime[1] - 1);
			intent.putExtra("day", startTime[2]);
			intent.putExtra("hour", startTime[3]);
			intent.putExtra("min", startTime[4]);
			intent.putExtra("sec", startTime[5]);
			intent.putExtra("devId", devId);
			intent.putExtra("fromActivity", this.getClass().getSimpleName());
			intent.putExtra("is_activity_destroy_sleep_dev", com.xm.device.idr.define.Define.isIDR(mDevType));
			intent.putExtra("devType",mDevType);
			startActivity(intent);
		}
	}

	@Override
	public void searchError(Message msg, MsgContent msgContent) {
		LoadingDialog.getInstance(this).dismiss();
		// -11301 opens the password dialog with this activity as the repeat listener, so onSendMsg
		// runs the search again; -400010 shows Video_Not_Found; any other code only closes the
		// loading dialog.
		if (msg.arg1 == -11301) { // wrong device password
			XMPromptDlg.onShowPasswordErrorDialog(this,
					DataCenter.Instance().GetDBDeviceInfo(devId), msg.what,
					this);
		} else if(msg.arg1 == -400010) // no recording file found
				Toast.makeText(this, FunSDK.TS("Video_Not_Found"), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSendMsg(int id) {
		// Reuses the mSearch and fileInfo built by the last searchAlarmFile call.
		mSearch.searchFile(devId, fileInfo);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.d("zyy-------", "onNewIntent");
		// setIntent must come before initData so it reads the new extras; clearing the flag and
		// hiding the picture disables the buttons and shows the spinner while the new picture
		// loads.
		setIntent(intent);
		isLoadSuccess = false;
		loading.setVisibility(View.VISIBLE);
		mImage.setVisibility(View.INVISIBLE);
		initData();
		super.onNewIntent(intent);
	}
}
