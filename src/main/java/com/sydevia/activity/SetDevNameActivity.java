/*
 * Lets the user rename the current device and pushes the name to up to three places: the device's
 * live-view channel title, a rendered bitmap of that title, and the matching local device record.
 * initView asks for the VideoWidget config, and its reply triggers a ChannelTitle read that fills
 * mChannelTitleInfo and the preview. OnClicked then starts a chain of requests, each sent from
 * OnFunSDKResult when the previous reply arrives. isGetConfig tells the first ChannelTitle reply,
 * which is a read, apart from later ones, which acknowledge the write. Any failed step or missing
 * config ends in toNextActivity.
 */
package com.sydevia.activity;

import android.os.Bundle;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.basic.G;
import com.lib.FunSDK;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.VideoWidgetBean;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.lib.sdk.struct.SDK_TitleDot;
import com.mobile.base.BaseActivity;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.mobile.utils.XUtils;
import com.ui.base.APP;
import com.ui.controls.BtnColorBK;
import com.ui.controls.ButtonCheck;
import com.ui.controls.XTitleBar;
import com.xm.csee.R;
import com.sydevia.MainActivity;

import java.util.List;

/**
 * 设置设备名
 */
public class SetDevNameActivity extends BaseActivity {
	private EditText mEtName;
	private XTitleBar mTitle;
	private String mDefaultName;
	private ButtonCheck mBcDelete;
	private BtnColorBK mBtnOk;
	private VideoWidgetBean mVideoWidgetBean;
	private List<String> mChannelTitleInfo;
	/**
	 * True until the first ChannelTitle reply has been parsed; after that, ChannelTitle replies
	 * are treated as acknowledgements of the title write.
	 */
	private boolean isGetConfig = true;
	private HandleConfigData<Object> mConfigData;
	/**
	 * Created once, sized from the preview at the first send, and reused for later sends.
	 */
	private SDK_TitleDot mTitleDot;
	private TextView mTvOSD;
	/**
	 * Sanitized name from the last OK click, read again by the 5129 and TitleDot reply handlers.
	 */
	private String name;

	@Override
	public void MyOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_set_devname);
		initView();
		initListener();
	}

	private void initView() {
		// Initial name; if the final name equals it, editDevInfo is skipped.
		mDefaultName = DataCenter.Instance().getSnName();
		mTitle = (XTitleBar) findViewById(R.id.devname_title);
		mEtName = (EditText) findViewById(R.id.dev_name);
		mBcDelete = (ButtonCheck) findViewById(R.id.delete_input);
		mEtName.setText(mDefaultName);
		mBtnOk = (BtnColorBK) findViewById(R.id.ok_btn);
		mTvOSD = (TextView) findViewById(R.id.osd_tv);
		// Shared converter: getDataObj parses reply JSON for getObj, and getSendData builds
		// outgoing JSON.
		mConfigData = new HandleConfigData<>();
		// 获取实况标题
		FunSDK.DevGetConfigByJson(GetId(), GetCurDevId(), "AVEnc.VideoWidget",
				1024, 0, 5000, 0);

	}

	private void initListener() {
		mTitle.setLeftClick(new XTitleBar.OnLeftClickListener() {
			@Override
			public void onLeftclick() {
				// Leaves for MainActivity without saving anything.
				SetDevNameActivity.this.openActivity(MainActivity.class);
				MyApplication.getInstance().returnToActivity(
						MainActivity.class.getSimpleName());
			}
		});

		mBcDelete.setOnButtonClick(new ButtonCheck.OnButtonClickListener() {

			@Override
			public boolean onButtonClick(ButtonCheck view, boolean isChecked) {
				SetDevNameActivity.this.mEtName.setText("");
				return false;
			}
		});

		mBtnOk.setOnClickListener(this);
	}

	@Override
	public void OnClicked(int id) {
		if (id == R.id.ok_btn) {
			name = mEtName.getText().toString();
			// Double quotes and backslashes are stripped before the empty check, so a name made
			// only of them counts as empty and shows the devname_null toast.
			name = name.replace("\"", "").replace("\\", "");
			if (!XUtils.isEmpty(name)) {
				// Both loaded configs must be present to write the title; otherwise nothing is
				// sent and the screen just moves on.
				if (mVideoWidgetBean != null && mChannelTitleInfo != null) { // 设置实况通道标题
					mVideoWidgetBean.getChannelTitle().setName(name);
					APP.ShowWait();
					setOSDName(name);
					// The reply arrives under 5129, which continues with the ChannelTitle write.
					FunSDK.DevSetConfigByJson(GetId(), GetCurDevId(),
							"AVEnc.VideoWidget", mConfigData.getSendData(
									getFullName("AVEnc.VideoWidget"), mVideoWidgetBean), 0,
							5000, 0);
				} else {
					toNextActivity();
				}
			} else {
				Toast.makeText(this, FunSDK.TS("devname_null"),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 修改本机设备信息
	 */
	public void editDevInfo(String name) {
		// Finds the current device in DataCenter's list by comparing each MAC string with
		// GetCurDevId, writes the name into that record and submits it with SysChangeDevInfo; an
		// empty list or no match goes straight to MainActivity.
		List<SDBDeviceInfo> list = DataCenter.Instance().GetDevList();
		if (list == null || list.isEmpty()) {
			toNextActivity();
			return;
		}
		SDBDeviceInfo devInfo = null;
		for (SDBDeviceInfo device : list) {
			if (device == null) {
				continue;
			}
			if (GetCurDevId().equals(G.ToString(device.st_0_Devmac))) {
				devInfo = device;
				break;
			}
		}
		if (devInfo != null) {
			G.SetValue(devInfo.st_1_Devname, name);
			// A match changes no screen here, so moving on waits for a later reply.
			FunSDK.SysChangeDevInfo(GetId(), G.ObjToBytes(devInfo), "", "", 0);
		} else {
			toNextActivity();
		}
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		System.out.println("msg.what-->" + msg.what + "msg.arg1-->" + msg.arg1);
		switch (msg.what) {
		case 5005:
			toNextActivity();
			break;
		case 5131:
			switch (msgContent.str) {
			case "ChannelTitle":
				// The first ChannelTitle reply answers the read that was sent after the
				// VideoWidget config arrived.
				if (isGetConfig) {
					if (msg.arg1 >= 0 && msgContent.pData != null
							&& mConfigData.getDataObj(
									G.ToString(msgContent.pData), String.class)) {
						mChannelTitleInfo = (List<String>) mConfigData.getObj();
						isGetConfig = false;
						// Previews the first channel title until the user confirms a new name.
						setOSDName(mChannelTitleInfo.get(0));
					}
				} else {
					if (msg.arg1 >= 0) {
						// Later ChannelTitle replies acknowledge the write; the preview view is
						// turned into a pixel buffer and sent as TitleDot.
						byte[] bytes = XUtils.getPixelsToDevice(mTvOSD);
						if (bytes != null) {
							if (mTitleDot == null) {
								mTitleDot = new SDK_TitleDot(
										mTvOSD.getWidth(), mTvOSD.getHeight());
							}
							G.SetValue(mTitleDot.st_3_pDotBuf, bytes);
							// Width and height are refreshed on every send because setOSDName may
							// have resized the view since the buffer was created.
							mTitleDot.st_0_width = (short) mTvOSD.getWidth();
							mTitleDot.st_1_height = (short) mTvOSD.getHeight();
							FunSDK.DevCmdGeneral(GetId(), GetCurDevId(), 1050,
									"TitleDot", 1024, 5000,
									G.ObjToBytes(mTitleDot), -1, 0);
						}
					} else {
						toNextActivity();
					}
				}
				break;
			case "TitleDot":
				if (msg.arg1 >= 0) {
					// This is the last step after TitleDot succeeds; the local device record is
					// changed only when the name differs from the initial one.
					if (name.equals(mDefaultName)) { // 默认名称，不需要修改
						toNextActivity();
					} else {
						editDevInfo(name);
					}
				} else {
					toNextActivity();
				}
				break;
			}
			break;
		case 5128: // 获取实况标题
			if (msg.arg1 >= 0 && msgContent.pData != null
					&& "AVEnc.VideoWidget".equals(msgContent.str)
					&& mConfigData.getDataObj(
							G.ToString(msgContent.pData),
							VideoWidgetBean.class)) {
				// Kept for OnClicked, then the channel title list is read; that reply comes back
				// under 5131 with str ChannelTitle.
				mVideoWidgetBean = (VideoWidgetBean) mConfigData.getObj();
				FunSDK.DevCmdGeneral(GetId(), GetCurDevId(),
						1048, "ChannelTitle", -1,
						5000, null, -1, 0);
			}
			break;
		case 5129:
			// Dismisses the wait shown by OnClicked whatever the outcome.
			APP.DismissWait();
			if (msg.arg1 >= 0 && msgContent.pData != null) {
				if ("AVEnc.VideoWidget".equals(msgContent.str)) {
					if (mChannelTitleInfo != null) {
						// Only the first title is replaced, so any other entries keep their names.
						mChannelTitleInfo.set(0, name);
						FunSDK.DevCmdGeneral(GetId(), GetCurDevId(),
								1048, "ChannelTitle", -1,
								5000, mConfigData.getSendData("ChannelTitle",
										mChannelTitleInfo).getBytes(), -1, 0);
					}
				}
			} else {
				toNextActivity();
			}
			break;
		default:
			break;
		}
		return 0;
	}

	private void toNextActivity() {
		// Every exit of the rename flow, success or failure, shows this same Add_dev_s toast.
		Toast.makeText(this, FunSDK.TS("Add_dev_s"), Toast.LENGTH_SHORT).show();
		openActivity(MainActivity.class);
		MyApplication.getInstance().returnToActivity(
				MainActivity.class.getSimpleName());
	}

	/**
	 * 设置OSD名称
	 */
	private void setOSDName(String name) {
		mTvOSD.setText(name);
		// Widens the preview to the text width rounded up to a multiple of 8. Example: measured
		// 61.5 becomes 62, giving 62 % 8 = 6 and width (int)(8 + 62 - 6) = 64; measured 64.0 stays 64.
		float width = (float) Math.ceil(mTvOSD.getPaint().measureText(name));
		int i = (int) width % 8;
		if (i != 0) {
			mTvOSD.setWidth((int) (8 + width - i));
		} else {
			mTvOSD.setWidth((int) width);
		}
		findViewById(R.id.osd_tv).requestLayout();
	}

	@Override
	public void onBackPressed() {
		// Default back handling runs first, then MainActivity is brought forward as the title-bar
		// button does.
		super.onBackPressed();
		openActivity(MainActivity.class);
		MyApplication.getInstance().returnToActivity(
				MainActivity.class.getSimpleName());
	}

}
