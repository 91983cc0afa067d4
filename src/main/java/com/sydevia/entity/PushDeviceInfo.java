/*
 * Holds one device's serial number and SDK device info, and reads or writes that device's push
 * switch in local settings under the key "device_push_" plus the serial. For IDR-type devices the
 * read also asks the SDK whether the current account is the master account; for any other account
 * the switch is forced off and that false is stored. Equality depends only on the serial number. A
 * push state, one of the three constants, and a needs-push flag are kept in memory only and never
 * touch settings.
 */
package com.sydevia.entity;

import android.content.Context;
import android.util.Log;

import com.lib.FunSDK;
import com.lib.sdk.struct.SDBDeviceInfo;
import com.mobile.utils.SPUtil;
import com.mobile.utils.XUtils;
import com.xm.device.idr.define.Define;

 /** 推送设备信息 
   */
public class PushDeviceInfo {
	public static final int STATE_PUSH_INIT = 0;//设备初始化状态
	public static final int STATE_PUSH_CLOSE = 1;//设备关闭推送
	public static final int STATE_PUSH_OPEN = 2;//设备开启推送

	private int pushState = STATE_PUSH_INIT;//设备推送状态
	
	private String sn;
	private SDBDeviceInfo info;
	
	public PushDeviceInfo() {
		
	}
	
	public PushDeviceInfo(String sn, SDBDeviceInfo info) {
		this.sn = sn;
		this.info = info;
	}
	
	public String getSn() {
		return sn;
	}
	public void setSn(String sn) {
		this.sn = sn;
	}
	public SDBDeviceInfo getInfo() {
		return info;
	}
	public void setInfo(SDBDeviceInfo info) {
		this.info = info;
	}
	/*
	 * 获取之前本地保存的设备推送状态
	 * 若为IDR设备，还需要判断设备是否为主账号；若为副账号则直接关闭推送
	 */
	public boolean getPush(Context context, boolean defValue) {
		SPUtil spUtil = SPUtil.getInstance(context);
		// Without a serial there is no key to read, so false is returned whatever defValue is.
		if (XUtils.isEmpty(getSn())) return false;

		// Master accounts on IDR devices default to true, not defValue, when nothing has been
		// stored yet.
		if (info != null && Define.isIDR(info.st_7_nType)) {
			boolean bRet = FunSDK.SysDevIsMasterAccount(getSn()) == 1 ? true : false;

			Log.d("SDK_LOG", "SN:" + getSn() + "是否为主帐号:" + bRet);
			if (bRet) {
				return spUtil.getSettingParam("device_push_" + getSn(), true);
			} else {
				spUtil.setSettingParam("device_push_" + getSn(), false);
				return false;
			}
		} else {
			return spUtil.getSettingParam("device_push_" + getSn(), defValue);
		}
	}
	/*
	 * 更改之前本地保存的设备推送状态
	 */
	public void setPush(Context context, boolean val) {
		SPUtil spUtil = SPUtil.getInstance(context);
		// With an empty serial the write is skipped silently.
		if (XUtils.notEmpty(getSn())) 
			spUtil.setSettingParam("device_push_" + getSn(), val);
	}

	@Override
	public boolean equals(Object o) {
		//sn相同就是同一个设备
		if(o instanceof PushDeviceInfo) {
			// Two objects whose serials are both null count as equal.
			return getSn() == null ? ((PushDeviceInfo)o).getSn() == null : getSn().equals(((PushDeviceInfo)o).getSn());
		}
		return false;
	}
	
	@Override
	public String toString() {
		return "PushDeviceInfo [sn=" + sn + ", info=" + info + "]";
	}

	public int getPushState() {
		return pushState;
	}

	public void setPushState(int pushState) {
		this.pushState = pushState;
	}
	private boolean isNeedPush;

	public boolean isNeedPush() {
		return isNeedPush;
	}

	public void setNeedPush(boolean isNeedPush) {
		this.isNeedPush = isNeedPush;
	}
}
