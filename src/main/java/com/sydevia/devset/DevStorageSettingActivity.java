/*
 * Shows a device's storage usage, lets the user switch between overwrite and stop-recording when
 * storage is full, and formats storage. initData asks the device for the General.General and
 * StorageInfo configs. OnFunSDKResult parses each reply into mGeneralInfo or mStorageInfoBean and
 * calls getDevInfo, which sums the partition sizes, fills the views and the wave animation, and
 * enables the controls. Changing the radio group writes General.General back. Formatting sends one
 * OPStorageManager Clear request per partition, each started from the success reply of the one
 * before, with miPartNo as the shared counter.
 */
package com.sydevia.devset;

import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.GeneralInfoBean;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.OPStorageManagerBean;
import com.lib.sdk.bean.StorageInfoBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.ui.base.APP;
import com.ui.controls.XTitleBar;
import com.ui.controls.dialog.LoadingDialog;
import com.xm.csee.R;
import com.xm.device.idr.define.Define;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.utils.FileUtils;
import com.sydevia.widget.WaveView;

import java.text.DecimalFormat;
import java.util.List;

public class DevStorageSettingActivity extends IDRBaseActivity implements
		RadioGroup.OnCheckedChangeListener {
	private WaveView waveView;
	private XTitleBar mTitle;
	private TextView mTvRemain;
	private TextView mTvConsume;
	private TextView mTvTotal;
	private TextView mTvVideoPart;
	private TextView mTvPicPart;
	private TextView mTvRemainSize;
	private TextView mSDCardTip;// 未检测到sd卡提示
	private RadioGroup mRgHdd;
	private Button mBtnFat;
	private HandleConfigData<Object> mConfigData;

	/**
	 * Set only when the chosen radio button differs from the current OverWrite value, so
	 * re-checking the device's own value sends nothing.
	 */
	private boolean isChanged;
	private long mPartRemainSize;
	private long mPartTotalSize;
	/**
	 * Sum of all partition sizes; a value of zero also makes the format button show a no-card
	 * toast instead of the prompt.
	 */
	private long mTotalSize;
	private long mReaminSize;
	private GeneralInfoBean mGeneralInfo;
	private OPStorageManagerBean mOPStorageInfo;
	private StorageInfoBean mStorageInfo;
	private List<StorageInfoBean> mStorageInfoBean;
	/**
	 * Index of the next partition to clear. It is reset to 0 when a clear fails or after the last
	 * partition is cleared.
	 */
	private int miPartNo;
	private int driverType;

	@Override
	protected void initActivity() {
		setContentView(R.layout.devset_storage);
		initView();
		// One parser object is shared by both config replies and by the General.General write.
		mConfigData = new HandleConfigData<Object>();
	}
	@Override
	protected void createWeakResult(boolean flag){
		initData();
	}
	private void initData(){
		LoadingDialog.getInstance(this).show();
		// Both configs are requested together; the screen is filled when the StorageInfo
		// reply arrives, and filled again if the General.General reply comes after it.
		FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(),
				"General.General", 1024, -1, 5000, 0);
		FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(),
				"StorageInfo", 1024, -1, 5000, 0);
	}

	private void initView() {
		waveView = (WaveView) findViewById(R.id.wave);
		mTitle = (XTitleBar) findViewById(R.id.storage_title);
		mTvRemain = (TextView) findViewById(R.id.remain);
		mTvConsume = (TextView) findViewById(R.id.consume);
		mTvTotal = (TextView) findViewById(R.id.total_size);
		mTvVideoPart = (TextView) findViewById(R.id.video_size);
		mTvPicPart = (TextView) findViewById(R.id.picture_size);
		mTvRemainSize = (TextView) findViewById(R.id.remain_size);
		mSDCardTip= (TextView)findViewById(R.id.no_sd_card);
		mRgHdd = (RadioGroup) findViewById(R.id.hdd_rg);
		// Both radio buttons and the format button stay disabled until getDevInfo runs after a
		// StorageInfo reply.
		SetEnable(R.id.over_write_rb, false);
		SetEnable(R.id.stop_write_rb, false);
		mBtnFat = (Button) findViewById(R.id.sto_fat);
		mBtnFat.setEnabled(false);
		mBtnFat.setOnClickListener(this);
		mRgHdd.setOnCheckedChangeListener(this);
		mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {

			@Override
			public void onLeftclick() {
				finish();
			}
		});
		SDBDeviceInfo mDevInfo = DataCenter.Instance().GetDBDeviceInfo(
				GetCurDevId());
		// Devices that are unknown or IDR-type hide the picture section; getDevInfo repeats this
		// check only for known devices.
		if (null == mDevInfo || Define.isIDR(mDevInfo.st_7_nType)) {
			findViewById(R.id.hide).setVisibility(View.GONE);
			findViewById(R.id.picture_size_ll).setVisibility(View.GONE);
		}
	}

	private void getDevInfo() {
		// The totals are reset because getDevInfo can run more than once: after each config reply
		// and after the reload that follows a format.
		mReaminSize=0;
		mTotalSize=0;
		if(mStorageInfoBean!=null){
			// Only the first storage entry is read.
			mStorageInfo = mStorageInfoBean.get(0);
			//根据DriverType判断文件夹类型，DirverType为0或5时计入录像，其他情况计入抓拍
			long videoSize=0;//录像总空间
			long pictureSize=0;//抓拍总空间
			for (int i = 0; i < mStorageInfo.PartNumber; i++) {
				// The loop runs to PartNumber but skips any index past the end of the Partition
				// list.
				if(i<mStorageInfo.Partition.size()){
					StorageInfoBean.Partition mTmp = mStorageInfo.Partition.get(i);
					if(mTmp!=null){
						driverType=mTmp.DirverType;
						// Sizes arrive as hex strings and are converted to longs before they are
						// summed.
						mPartRemainSize = G.getLongFromHex(mTmp.RemainSpace);
						mPartTotalSize = G.getLongFromHex(mTmp.TotalSpace);
						mReaminSize = mReaminSize + mPartRemainSize;
						mTotalSize = mTotalSize + mPartTotalSize;
						if(driverType==0||driverType==5){
							videoSize=videoSize+mPartTotalSize;
						}else{
							pictureSize=pictureSize+mPartTotalSize;
						}
					}
				}
			}
			// With no space found, the tip is shown and the method returns before the controls are
			// enabled, so they stay disabled.
			if(mTotalSize==0){
				mSDCardTip.setVisibility(View.VISIBLE);
				return;
			}
			String videoSizeTxt;
			String pictureSizeTxt;
			videoSizeTxt = FileUtils.FormetFileSize(videoSize, 2);
			mTvVideoPart.setText(videoSizeTxt);
			pictureSizeTxt = FileUtils.FormetFileSize(pictureSize, 2);
			mTvPicPart.setText(pictureSizeTxt);
			mTvTotal.setText(FileUtils.FormetFileSize(mTotalSize, 2));
			mTvRemainSize.setText(FileUtils.FormetFileSize(mReaminSize, 2));
			// Example: remain 25 and total 100 give a result of 25.0, so the views show "25.0%"
			// remaining and "75.0%" used, and the wave level is 0.75.
			double result = ((double) mReaminSize / (double) mTotalSize) * 100;
			DecimalFormat df = new DecimalFormat("#0.0");
			String strRemain = df.format(result) + "%";
			String strConsume = df.format(100 - result) + "%";
			if (mTotalSize != 0) {
				mTvRemain.setText(FunSDK.TS("remain") + strRemain);
				mTvConsume.setText(FunSDK.TS("consume") + strConsume);
				waveView.initWaveAnim((float) (1 - (result / 100)));
			}
			waveView.startWaveAnim();
		}
		mRgHdd.setClickable(true);
		if (mGeneralInfo != null) {
			// Any value other than "OverWrite" selects stop-write. The programmatic check fires
			// onCheckedChanged, but the value already matches, so no write is sent.
			if (mGeneralInfo.OverWrite.equals("OverWrite")) {
				((RadioGroup) findViewById(R.id.hdd_rg)).check(R.id.over_write_rb);
			} else {
				((RadioGroup) findViewById(R.id.hdd_rg)).check(R.id.stop_write_rb);
			}
		}
		SetEnable(R.id.over_write_rb, true);
		SetEnable(R.id.stop_write_rb, true);
		mBtnFat.setEnabled(true);
		
		SDBDeviceInfo mDevInfo = DataCenter.Instance().GetDBDeviceInfo(
				GetCurDevId());
		if (null != mDevInfo) {
			if (Define.isIDR(mDevInfo.st_7_nType)) {
				findViewById(R.id.hide).setVisibility(View.GONE);
				findViewById(R.id.picture_size_ll).setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void OnClicked(int id) {
		switch (id) {
		case R.id.sto_fat:
			if (mTotalSize==0) {
				Toast.makeText(this, FunSDK.TS("No_SDcard"),
						Toast.LENGTH_SHORT).show();
				return;
			}
			XMPromptDlg.onShow(this, FunSDK.TS("format_tip"),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The loading dialog stays up through every partition's request and is
							// dismissed only on the final or a failed reply.
							getLoadingDlg().show();
							getLoadingDlg().setCanceledOnTouchOutside(false);
							onFormat();
						}
					}, null);
			break;
		}
	}

	/**
	 * The Clear request bean is built once and reused; each call only changes its partition number
	 * and sends it with a 60-second timeout.
	 */
	private void onFormat() {
		if (null == mOPStorageInfo) {
			mOPStorageInfo = new OPStorageManagerBean();
			mOPStorageInfo.setAction("Clear");
			mOPStorageInfo.setSerialNo(0);
			mOPStorageInfo.setType("Data");
		}
		// The post-increment sends the current index, then advances. With PartNumber 2, partition
		// 0 is sent and miPartNo becomes 1, its success sends partition 1 and miPartNo becomes 2,
		// and the next success sees 2 is not below 2 and finishes.
		mOPStorageInfo.setPartNo(miPartNo++);
		FunSDK.DevSetConfigByJson(GetId(), GetCurDevId(),
				"OPStorageManager", HandleConfigData.getSendData(
						"OPStorageManager", "0xbc2", mOPStorageInfo), -1,
				60000, 0);
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		switch (msg.what) {
		// msgContent.str names the config that this get reply belongs to.
		case 5128: // 获取配置
			APP.DismissWait();
			if (msg.arg1 < 0) { // 获取数据失败
				ErrorManager.Instance().ShowError(msg.what, msg.arg1,
						msgContent.str, true);
			} else {
				if (msgContent.pData != null) {
					if (msgContent.str.equals("General.General")) {
						if (mConfigData.getDataObj(G.ToString(msgContent.pData),
								GeneralInfoBean.class)) {
							mGeneralInfo = (GeneralInfoBean) mConfigData
									.getObj();
							// If StorageInfo has not arrived yet, the parsed General info waits
							// and is applied when getDevInfo runs for StorageInfo.
							if (mStorageInfoBean != null) {
								getDevInfo();
							}
						} else {
							Toast.makeText(this,
									FunSDK.TS("Analyze_Config_Failed"),
									Toast.LENGTH_LONG).show();
						}
					}
					if (msgContent.str.equals("StorageInfo")) {
						if (mConfigData.getDataObj(
								G.ToString(msgContent.pData),
								StorageInfoBean.class)) {
							mStorageInfoBean = (List<StorageInfoBean>) mConfigData.getObj();
							getDevInfo();
						} else {

							Toast.makeText(this,
									FunSDK.TS("Analyze_Config_Failed"),
									Toast.LENGTH_LONG).show();
						}
					}
				} else {
					// A reply with no payload closes the screen.
					Toast.makeText(this, FunSDK.TS("get_config_f"),
							Toast.LENGTH_LONG).show();
					finish();
				}
				break;
			}
			break;
		case 5129: // 设置配置
			if (msg.arg1 < 0) {
				APP.DismissWait();
				ErrorManager.Instance().ShowError(msg.what, msg.arg1,
						msgContent.str, true);
				if ("OPStorageManager".equals(msgContent.str)) {
					// Resetting the counter makes the next format start again from partition 0.
					miPartNo = 0;
				} else if ("General.General".equals(msgContent.str)) {
					// mGeneralInfo was already changed locally, so a failed write reloads both
					// configs to put the device's real value back into the radio group.
					initData();
				}
			} else {
				if (msgContent.str.equals("General.General")) {
					System.out.println();
				} else if (msgContent.str.equals("OPStorageManager")) {
					// Each successful clear starts the next partition until all PartNumber
					// partitions have been sent.
					if (miPartNo < mStorageInfo.PartNumber) {
						onFormat();
					} else {
						// The reload refreshes the sizes and percentages shown after formatting.
						initData();
						APP.DismissWait();
						Toast.makeText(this, FunSDK.TS("format_s"),
								Toast.LENGTH_SHORT).show();
						miPartNo = 0;
					}
				}
			}
			break;
		default:
			break;
		}
		return 0;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Selections made before General.General has loaded are rejected with a toast.
		if (mGeneralInfo != null) {
			isChanged = false;
			if (checkedId == R.id.stop_write_rb
					&& !mGeneralInfo.OverWrite.equals("StopRecord")) {
				isChanged = true;
				// mGeneralInfo is changed before the write, so it holds the new value whether or
				// not the device accepts it.
				mGeneralInfo.OverWrite = "StopRecord";

			} else if (checkedId == R.id.over_write_rb
					&& !mGeneralInfo.OverWrite.equals("OverWrite")) {
				isChanged = true;
				mGeneralInfo.OverWrite = "OverWrite";
			}

			if (isChanged) {
				FunSDK.DevSetConfigByJson(GetId(), GetCurDevId(),
						"General.General",
						mConfigData.getSendData("General.General",
								mGeneralInfo), -1, 5000, 0);
			}
		} else {
			Toast.makeText(this, "数据异常", Toast.LENGTH_SHORT).show();
		}
	}
}
