/*
 * Caches device configuration objects by class key, fetches and saves them through FunSDK, and
 * binds their fields to registered ConfigView widgets by reflection. One shared instance holds
 * three maps: mConfigMap holds either the Class to parse into or the parsed object, mFields holds
 * sub-objects collected under the prefix classKey + ":", and mViewMap holds the views. Requests go
 * out through DevGetConfigByJson, DevSetConfigByJson or DevCmdGeneral using the current mUserId
 * and mDevId. Replies reach OnFunSDKResult, which parses JSON in dealWithData, fills views and
 * notifies every listener. Saving runs the other way: saveValue copies view values into fields
 * before the object is serialized.
 */
package com.sydevia.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Message;

import com.alibaba.fastjson.annotation.JSONField;
import com.basic.G;
import com.lib.FunSDK;
import com.lib.IFunSDKResult;
import com.lib.MsgContent;
import com.lib.sdk.bean.HandleConfigData;
import com.lib.sdk.bean.StringUtils;
import com.mobile.base.ErrorManager;
import com.mobile.main.DataCenter;
import com.ui.base.APP;
import com.ui.controls.dialog.LoadingDialog;
import com.sydevia.data.ConfigView;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.utils.FieldUtils;
import com.sydevia.xinterface.OnConfigViewExListener;
import com.sydevia.xinterface.OnConfigViewListener;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 功能说明：设备配置管理类
 * 
 */
public class ConfigManager implements IFunSDKResult {
	public static final String TAG = "ConfigManager";

	/**
	 * Operation type handed to listeners; triggeredListener drops the cached config on GET and CMD
	 * failures but keeps it on SET failures.
	 */
	public static final int CONFIG_TYPE_GET = 0;
	public static final int CONFIG_TYPE_SET = 1;
	public static final int CONFIG_TYPE_CMD = 2;

	private Context mContext;
	/**
	 * A value is the target Class until a reply is parsed, then the parsed instance or an
	 * ArrayList; getConfig(String) hides the Class form.
	 */
	private HashMap<String, Object> mConfigMap; // 存放配置对象、静态域
	/**
	 * Keys are the view's getKey() concatenated with getId(); the per-class loops select them by
	 * the prefix classKey + ":".
	 */
	private HashMap<Object, ConfigView> mViewMap;// 存放配置视图
	/**
	 * Filled by FieldUtils.getFields in dealWithData; bind and save look up the object owning a
	 * view's field by configView.getClassName().
	 */
	private HashMap<String, Object> mFields; // 存放实例域

	/**
	 * Static and keyed by a caller-chosen key, so a repeated key replaces the earlier listener;
	 * every listener hears every result, whatever key it was added under.
	 */
	private static HashMap<String, OnConfigViewListener> mListeners;

	private static ConfigManager mInstance = null;

	/**
	 * Static device id and FunSDK id shared by all requests; mUserId comes from FunSDK.GetId with
	 * this instance and is the first argument of every request.
	 */
	private static String mDevId;
	private static int mUserId;

	/**
	 * Read only on the password-error path of a get reply; setContext resets it, so it has to be
	 * set after getInstance.
	 */
	private PwdErrorManager.OnRepeatSendMsgListener mOnRepeatSendMsgListener;

	/**
	 * Constructing also replaces the static listener map with an empty one.
	 */
	private ConfigManager() {
		mConfigMap = new HashMap<>();
		mViewMap = new HashMap<>();
		mFields = new HashMap<>();

		mListeners = new HashMap<>();

		mUserId = FunSDK.GetId(mUserId, this);
	}

	/**
	 * Creates the shared instance on first use, then on every call rebinds the context, switches
	 * device when npcId is non-empty and registers the listener under key.
	 */
	public static ConfigManager getInstance(Context context, String key, String npcId, OnConfigViewListener listener) {
		if (mInstance == null) {
			mInstance = new ConfigManager();
		}

		mInstance.setContext(context);

		if (!StringUtils.isStringNULL(npcId)) {
			mInstance.setDevId(npcId);
		}

		if (listener != null) {
			mListeners.put(key, listener);
		}

		return mInstance;
	}

	/**
	 * Same steps as the other overload; an OnConfigViewExListener also gets the raw Message and
	 * MsgContent from triggeredListener.
	 */
	public static ConfigManager getInstance(Context context, String key, String npcId,
			OnConfigViewExListener listener) {
		if (mInstance == null) {
			mInstance = new ConfigManager();
		}

		mInstance.setContext(context);

		if (!StringUtils.isStringNULL(npcId)) {
			mInstance.setDevId(npcId);
		}

		if (listener != null) {
			mListeners.put(key, listener);
		}

		return mInstance;
	}

	public void setContext(Context context) {
		this.mContext = context;

		// Dropping the retry listener keeps one bound to an earlier screen from being offered on
		// the new context.
		this.mOnRepeatSendMsgListener = null;
	}

	public void setDevId(String npcId) {
		// On a new id, a positive mUserId is unregistered and replaced by a fresh FunSDK id; with
		// the same id GetId is called again with the current value.
		if (!StringUtils.contrast(npcId, mDevId)) {
			mDevId = npcId;
			if (mUserId > 0) {
				FunSDK.UnRegUser(mUserId);
				mUserId = FunSDK.GetId(mUserId, this);
			}
		} else {
			mUserId = FunSDK.GetId(mUserId, this);
		}
	}

	public String getDevId() {
		return mDevId;
	}

	public void setOnRepeatSendMsgListener(PwdErrorManager.OnRepeatSendMsgListener listener) {
		this.mOnRepeatSendMsgListener = listener;
	}

	/**
	 * 添加到管理器
	 * 
	 * @param configView:配置视图
	 */
	public void addConfigView(ConfigView configView) {
		// A second view with the same key and id pair replaces the first.
		mViewMap.put(configView.getKey() + configView.getId(), configView);
	}

	/**
	 * 添加回调监听
	 * 
	 * @param key
	 * @param listener
	 */
	public void addListener(String key, OnConfigViewListener listener) {
		if (listener != null) {
			mListeners.put(key, listener);
		}
	}

	/**
	 * 清除字段相关的视图
	 * 
	 * @param classKey
	 */
	public void clearConfigView(String classKey) {
		// Matching keys are gathered first and removed in a second pass, because removing from the
		// HashMap while iterating its entry set would throw ConcurrentModificationException.
		ArrayList<Object> list = new ArrayList<Object>();
		for (Iterator<java.util.Map.Entry<Object, ConfigView>> iterator = mViewMap.entrySet().iterator(); iterator
				.hasNext();) {
			java.util.Map.Entry<Object, ConfigView> entry = iterator.next();

			Object key = entry.getKey();
			if (key instanceof String) {
				// The trailing colon keeps class key "Abc" from also matching views stored under
				// "AbcDef:".
				if (((String) key).startsWith(classKey + ":")) {
					list.add(key);
				}
			}
		}

		for (int i = 0; i < list.size(); i++) {
			if (mViewMap.containsKey(list.get(i))) {
				mViewMap.remove(list.get(i));
			}
		}

		list.clear();
	}

	/**
	 * 清除界面物件相关的视图
	 * 
	 * @param activity
	 */
	public void clearConfigView(Activity activity) {
		ArrayList<Object> list = new ArrayList<Object>();
		for (Iterator<?> iterator = mViewMap.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry<?, ?> map = (Map.Entry<?, ?>) iterator.next();

			ConfigView configView = (ConfigView) map.getValue();
			Activity tempActivity = configView.getActivity();

			// A null activity matches nothing, so nothing is removed.
			if (activity != null && activity.equals(tempActivity)) {
				list.add(map.getKey());
			}
		}

		for (int i = 0; i < list.size(); i++) {
			if (mViewMap.containsKey(list.get(i))) {
				mViewMap.remove(list.get(i));
			}
		}

		list.clear();
	}

	/**
	 * 移除配置
	 * 
	 * @param classKey
	 */
	public void removeConfig(String classKey) {

		// Only a cached key is cleared; its fields, its views and the object itself go, so the
		// next update call fetches from the device again.
		if (mConfigMap.containsKey(classKey)) {
			ArrayList<String> list = new ArrayList<>();
			for (Iterator<java.util.Map.Entry<String, Object>> iterator = mFields.entrySet().iterator(); iterator
					.hasNext();) {
				java.util.Map.Entry<String, Object> entry = iterator.next();
				String key = entry.getKey();

				if (key.startsWith(classKey + ":")) {
					list.add(key);
				}
			}

			for (int i = 0; i < list.size(); i++) {
				if (mFields.containsKey(list.get(i))) {
					mFields.remove(list.get(i));
				}
			}

			clearConfigView(classKey);

			mConfigMap.remove(classKey);
		}
	}

	/**
	 * 移除回调监听
	 * 
	 * @param key
	 */
	public void removeListener(String key) {
		if (mListeners.containsKey(key)) {
			mListeners.remove(key);
		}
	}

	/**
	 * 更新相关类的视图数据
	 * 
	 * @param classKey
	 * @param channel
	 * @param cls
	 */
	public void updateConfigView(String classKey, int channel, Class<?> cls, boolean showLoading) {
		// Uses 1024 as the timeout.
		updateConfigView(classKey, channel, 1024, cls, showLoading);
	}

	public void updateConfigView(String classKey, int channel, int timeout, Class<?> cls, boolean showLoading) {
		// The dialog is shown on both branches; on the cached branch triggeredListener dismisses
		// it only when showLoading is true.
		LoadingDialog.getInstance(mContext).show();

		// A cached key refreshes views from the cache and reports success at once with no device
		// call; otherwise the Class is stored so dealWithData knows what to parse.
		if (mConfigMap.containsKey(classKey)) {
			bindConfigToView(classKey);// 更新界面展现
			triggeredListener(null, null, classKey, true, CONFIG_TYPE_GET, showLoading);// 更新结束，触发监听
		} else {
			mConfigMap.put(classKey, cls);
			// The last argument is 0 when showLoading is true, else -1; OnFunSDKResult dismisses
			// the dialog only when msgContent.seq is non-negative.
			FunSDK.DevGetConfigByJson(mUserId, mDevId, classKey, 1024, channel, timeout,
					showLoading ? 0 : -1);
		}
	}

	/**
	 * 更新配置（只做数据更新）
	 * 
	 * @param classKey
	 * @param channel
	 * @param cls
	 * @param showLoading：true:
	 *            回调时关闭loading界面；false:回调时不关闭loading界面
	 */
	public void updateConfig(String classKey, int channel, Class<?> cls, boolean showLoading) {
		// Uses 5000 as the timeout.
		updateConfig(classKey, channel, 5000, cls, showLoading);
	}

	public void updateConfig(String classKey, int channel, int timeout, Class<?> cls, boolean showLoading) {
		LoadingDialog.getInstance(mContext).show();

		// Unlike updateConfigView this always queries the device; an already parsed object stays
		// stored and its class is used to parse the reply.
		if (!mConfigMap.containsKey(classKey)) {
			mConfigMap.put(classKey, cls);
		}

		FunSDK.DevGetConfigByJson(mUserId, mDevId, classKey, 1024, channel, timeout,
				showLoading ? 0 : -1);
	}

	public boolean updateConfig(String classKey, String json, Class<?> cls) {
		LoadingDialog.getInstance(mContext).show();
		if (!mConfigMap.containsKey(classKey)) {
			mConfigMap.put(classKey, cls);
		}
		// Parses caller-supplied JSON at once, as a get reply with no Message; the result is true
		// only when parsing and caching succeed.
		return dealWithData(null, null, json, classKey, CONFIG_TYPE_GET, true);
	}

	/**
	 * 获取配置节点实体对象
	 * 
	 * @param classKey
	 * @return
	 */
	public Object getConfig(String classKey, Class<?> cls) {
		// Returns the raw stored value, which can still be the Class form before a reply arrives.
		if (mConfigMap.containsKey(classKey)) {
			return mConfigMap.get(classKey);
		}

		return null;
	}

	/**
	 * 获取配置节点实体对象
	 * 
	 * @param classKey
	 * @return
	 */
	public Object getConfig(String classKey) {
		if (mConfigMap.containsKey(classKey)) {
			Object obj = mConfigMap.get(classKey);
			// Null covers both an absent key and a key with only its Class stored, so null means
			// no parsed data yet.
			if (obj != null && obj instanceof Class) {
				return null;
			} else {
				return obj;
			}
		}

		return null;
	}

	/**
	 * 发送模组命令
	 * 
	 * @param classKey：配置名字
	 * @param msgId：回调ID
	 * @param json
	 * @param cls
	 * @param serial
	 * @param ack_seq：消息标识
	 * @param showLoadingDialog：是否显示加载
	 * @param timeout
	 */
	public void sendCmd(String classKey, int msgId, String json, Class<?> cls, int serial, boolean ack_seq,
			boolean showLoadingDialog, int timeout) {
		if (showLoadingDialog) {
			LoadingDialog.getInstance(mContext).show();
		}

		// Replaces any cached object with cls, so the reply's pData is parsed into a fresh
		// instance.
		mConfigMap.put(classKey, cls);

		// Example: serial 3 with ack_seq false sends -3; OnFunSDKResult takes the absolute value
		// of msgContent.seq and only dismisses the dialog when it was non-negative. Serial 0 gives
		// 0 either way.
		FunSDK.DevCmdGeneral(mUserId, mDevId, msgId, classKey, -1, timeout, json != null ? json.getBytes() : null, -1,
				ack_seq ? serial : -serial);
	}

	/**
	 * 发送模组命令
	 * 
	 * @param classKey：配置名字
	 * @param msgId：回调ID
	 * @param json
	 * @param cls
	 * @param serial
	 * @param ack_seq：消息标识
	 * @param showLoadingDialog：是否显示加载
	 */
	public void sendCmd(String classKey, int msgId, String json, Class<?> cls, int serial, boolean ack_seq,
			boolean showLoadingDialog) {
		if (showLoadingDialog) {
			LoadingDialog.getInstance(mContext).show();
		}

		mConfigMap.put(classKey, cls);

		FunSDK.DevCmdGeneral(mUserId, mDevId, msgId, classKey, -1, 5000, json != null ? json.getBytes() : null, -1,
				ack_seq ? serial : -serial);
	}

	/**
	 * 发送模组命令
	 * 
	 * @param classKey：配置名字
	 * @param msgId：回调ID
	 * @param json
	 * @param cls
	 * @param serial
	 * @param ack_seq：消息标识
	 */
	public void sendCmd(String classKey, int msgId, String json, Class<?> cls, int serial, boolean ack_seq) {
		// Delegates with the loading dialog shown.
		sendCmd(classKey, msgId, json, cls, serial, ack_seq, true);
	}

	public void sendCmd(String classKey, int msgId, String json, Class<?> cls, boolean ack_seq) {
		LoadingDialog.getInstance(mContext).show();

		mConfigMap.put(classKey, cls);

		// Sends 0 or -1 as the last argument instead of a serial.
		FunSDK.DevCmdGeneral(mUserId, mDevId, msgId, classKey, -1, 5000, json != null ? json.getBytes() : null, -1,
				ack_seq ? 0 : -1);
	}

	/**
	 * No parse target is stored here, so unless an earlier call stored classKey, a reply goes to
	 * dealWithData's unknown-key branch and is reported as success without parsing.
	 */
	public void sendCmd(String classKey, int msgId, byte[] json, boolean ack_seq) {
		LoadingDialog.getInstance(mContext).show();
		FunSDK.DevCmdGeneral(mUserId, mDevId, msgId, classKey, 1024, 5000, json, -1, ack_seq ? 0 : -1);
	}

	/**
	 * 保存视图数据，并比较保存前后的配置数据
	 * 
	 * @param classKey
	 * @return 保存前后一致返回true
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public boolean isNeedSave(String classKey) {
		// Serializes the object before and after copying view values into it, then reparses the
		// first snapshot so the cache holds the pre-save state and only the comparison remains.
		Object o = mConfigMap.get(classKey);

		String msg = HandleConfigData.getSendData(classKey, "0x01", o);

		if (o != null) {
			saveValue(classKey);// 保存数据

			String temp = HandleConfigData.getSendData(classKey, "0x01", o);

			HandleConfigData config = new HandleConfigData<>();
			// If the snapshot cannot be reparsed, the whole class key is dropped through
			// removeConfig.
			if (config.getDataObj(msg, o.getClass())) {
				o = config.getObj();
				mConfigMap.put(classKey, o);
			} else {
				removeConfig(classKey);
			}

			return StringUtils.contrast(msg, temp);
		}

		return false;
	}

	/**
	 * 保存配置
	 * 
	 * @param classKey
	 * @param channel
	 */
	public boolean saveConfig(String classKey, int channel, boolean isEncrypt) {
		LoadingDialog.getInstance(mContext).show();

		Object o = mConfigMap.get(classKey);
		HandleConfigData.getSendData(HandleConfigData.getFullName(classKey, channel), "0x01", o);

		if (o != null) {
			// View values are written into the cached object first, then it is serialized under
			// the channel-qualified name and sent; true means the request went out, and
			// OnFunSDKResult handles the answer.
			saveValue(classKey);// 保存数据

			String temp = HandleConfigData.getSendData(HandleConfigData.getFullName(classKey, channel), "0x01", o);

			FunSDK.DevSetConfigByJson(mUserId, mDevId, classKey, temp, channel, 5000, isEncrypt ? 0 : -1);
			return true;
		}

		return false;
	}

	/**
	 * 清除配置视图
	 */
	public void clearConfigView() {
		mViewMap.clear();
	}

	/**
	 * 清除所有数据
	 */
	public void clear() {
		// Listeners, device id and the FunSDK id are kept; only cached data and views are dropped.
		mConfigMap.clear();
		mViewMap.clear();
		mFields.clear();
	}

	/**
	 * 绑定类名对应的视图，并展示数据
	 * 
	 * @param classKey
	 */
	private void bindConfigToView(String classKey) {
		for (Iterator<java.util.Map.Entry<Object, ConfigView>> iterator = mViewMap.entrySet().iterator(); iterator
				.hasNext();) {
			Map.Entry<Object, ConfigView> entry = iterator.next();

			Object key = entry.getKey();
			if (key instanceof String) {
				// Same prefix match as clearConfigView, so only views of this class key are
				// refreshed.
				if (((String) key).startsWith(classKey + ":")) {
					bindConfigToView(classKey, entry.getValue());
				}
			}
		}
	}

	private void bindConfigToViewAll() {
		for (Iterator<java.util.Map.Entry<Object, ConfigView>> iterator = mViewMap.entrySet().iterator(); iterator
				.hasNext();) {
			Map.Entry<Object, ConfigView> entry = iterator.next();

			Object key = entry.getKey();
			if (key instanceof String) {
				// The class key is the text before the first colon of each view key; the dialog is
				// dismissed after all views are bound.
				if ((((String) key).split(":")).length > 0) {
					bindConfigToView((((String) key).split(":"))[0], entry.getValue());
				}
			}
		}

		LoadingDialog.getInstance(mContext).dismiss();
	}

	/**
	 * 将数据绑定到视图展现
	 * 
	 * @param classKey
	 * @param configView
	 */
	private void bindConfigToView(String classKey, ConfigView configView) {
		if (configView == null) {
			return;
		}

		int id = configView.getId();
		// Views with id -1 only get their custom getter called with the cached object; no field
		// lookup follows.
		if (id == -1) {// 特殊处理，直接在自定义方法类中

			getGetMethodResult(configView, mConfigMap.get(classKey));

			return;
		}

		try {
			// The sub-object is found in mFields, which dealWithData fills after each successful
			// parse.
			Object obj = mFields.get(configView.getClassName());
			if (obj == null) {// 对应的子单元不存在，就不需要逐一去绑定
				configView.setEnable(false);

				return;
			}

			try {
				if (configView.getFieldName() == null) {// 特殊处理，不需要有域属性，直接返回结果
					Object obj1 = getGetMethodResult(configView, mConfigMap.get(classKey));
					if (obj1 != null) {
						configView.setValue(obj1);
					}
				} else {
					Field field = obj.getClass().getDeclaredField(configView.getFieldName());
					field.setAccessible(true);

					// The comparison is exact, so a field that is public together with another
					// modifier such as final also needs @JSONField to be bound.
					if ((field.getModifiers() != Modifier.PUBLIC)// 非public的域
							&& (field.getAnnotation(JSONField.class) == null)) {// 且没有JSONField注解，不绑定
						configView.setEnable(false);

						return;
					}

					Object object = field.get(obj);

					// An ability view only has its visibility set, from a Boolean or from a
					// non-zero Integer; other types leave visibility unchanged.
					if (configView.isAbility()) {// 能力集
						if (object instanceof Boolean) {
							configView.setVisible(((Boolean) object).booleanValue());
						} else if (object instanceof Integer) {
							configView.setVisible(((Integer) object).intValue() == 0 ? false : true);
						}
					} else {
						if (object instanceof String) {
							String temp = (String) object;
							// Strings starting with "0x" go through G.getIntFromHex here, and
							// saveValue applies G.getHexFromInt to Integer values for String
							// fields.
							if (!StringUtils.isStringNULL(temp) && temp.startsWith("0x")) {
								object = G.getIntFromHex(temp);
							}
						}

						// The getter receives the cached root object and the field value; a null
						// result shows the raw field value.
						Object obj1 = getGetMethodResult(configView, mConfigMap.get(classKey), object);
						if (obj1 == null) {// 为空，使用默认值
							obj1 = object;
						}

						// Hidden views keep whatever value they had.
						if (configView.isVisible()) {// 可见时才显示
							configView.setValue(obj1);
						}
					}
				}
			} catch (NoSuchFieldException e) {
				// A missing field disables the view instead of failing the whole bind.
				e.printStackTrace();
				configView.setEnable(false);
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			configView.setEnable(false);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			configView.setEnable(false);
		}
	}

	/**
	 * 保存视图中的数据
	 * 
	 * @param classKey
	 * @param configView
	 */
	private boolean saveValue(String classKey, ConfigView configView) {
		if (configView == null) {
			return false;
		}

		// Returns true when a value was written or handed to a custom setter; false when the view
		// is null, its sub-object is absent, the value cannot be converted, the view is hidden or
		// reflection fails.
		int id = configView.getId();
		if (id == -1) {// 特殊处理，直接在自定义方法类中

			getSetMethodResult(configView, mConfigMap.get(classKey));

			return true;
		}

		try {
			Object obj = mFields.get(configView.getClassName());
			if (obj == null) {// 对应的子单元不存在，不需要保存

				return false;
			}

			try {
				Object temp = configView.getValue();

				if (configView.getFieldName() == null) {// 特殊处理，不需要有域属性，返回结果
					if (temp == null) {
						getSetMethodResult(configView, mConfigMap.get(classKey));
					} else {
						getSetMethodResult(configView, mConfigMap.get(classKey), temp);
					}
				} else {
					// The custom setter may transform the view value; a null return stores the raw
					// view value.
					Object obj1 = getSetMethodResult(configView, mConfigMap.get(classKey), temp);
					if (obj1 == null) {// 特殊返回，直接使用temp
						obj1 = temp;
					}

					Field field = obj.getClass().getDeclaredField(configView.getFieldName());
					field.setAccessible(true);

					Object value = null;
					// Converts by field type: for an int field "12" becomes 12 and true becomes 1;
					// for a String field an Integer goes through G.getHexFromInt and anything else
					// becomes its text; for a boolean field Integer 1 or the text "true" gives
					// true. Other types leave value null and nothing is written.
					if (field.getType() == int.class) {// int
						if (obj1 instanceof String) {
							value = Integer.valueOf((String) obj1);
						} else if (obj1 instanceof Boolean) {
							value = ((Boolean) obj1) ? 1 : 0;
						} else {
							value = obj1;
						}
					} else if (field.getGenericType().toString().contains("java.lang.String")) {// String
						if (obj1 instanceof Integer) {
							value = G.getHexFromInt((Integer) obj1);
						} else {
							value = (obj1 + "");
						}
					} else if (field.getType() == boolean.class) {// boolean
						if (obj1 instanceof Integer) {
							value = ((Integer) obj1).intValue() == 1 ? true : false;
						} else if (obj1 instanceof String) {
							value = StringUtils.contrast((String) obj1, "true");
						}
					}

					// Hidden views are not saved, matching bindConfigToView, which only fills
					// visible views.
					if (value == null || !configView.isVisible()) {
						return false;
					}

					field.set(obj, value);
				}

				return true;
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * 保存类名对象的视图数据
	 * 
	 * @param classKey
	 */
	private void saveValue(String classKey) {
		for (Iterator<java.util.Map.Entry<Object, ConfigView>> iterator = mViewMap.entrySet().iterator(); iterator
				.hasNext();) {
			Map.Entry<Object, ConfigView> entry = iterator.next();

			Object key = entry.getKey();
			if (key instanceof String) {
				// Same prefix match as bindConfigToView, so only views of this class key are
				// saved.
				if (((String) key).startsWith(classKey + ":")) {
					saveValue(classKey, entry.getValue());
				}
			}
		}
	}

	private void saveAllValue() {
		for (Iterator<java.util.Map.Entry<Object, ConfigView>> iterator = mViewMap.entrySet().iterator(); iterator
				.hasNext();) {
			Map.Entry<Object, ConfigView> entry = iterator.next();

			Object key = entry.getKey();
			// Integer keys are skipped; any other key is cast to String and its text before the
			// first colon is used as class key.
			if (key instanceof Integer) {
				continue;
			}
			if ((((String) key).split(":")).length > 0) {
				saveValue((((String) key).split(":"))[0], entry.getValue());
			}
		}
	}

	@Override
	public int OnFunSDKResult(Message msg, MsgContent msgContent) {
		// The sign is read before being cleared, so listeners see the absolute value while a
		// negative original keeps the loading dialog open.
		final boolean showDialog = msgContent.seq >= 0;

		msgContent.seq = Math.abs(msgContent.seq);

		switch (msg.what) {
		// Reported as CONFIG_TYPE_SET; the dialog is dismissed whatever showDialog is, and because
		// the type is SET a failure keeps the cached object.
		case 5129:
			if (msg.arg1 < 0) {// 配置设置失败
				LoadingDialog.getInstance(mContext).dismiss();

				ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false);

				triggeredListener(msg, msgContent, msgContent.str, false, CONFIG_TYPE_SET, showDialog);
			} else {// 配置设置成功
				LoadingDialog.getInstance(mContext).dismiss();

				triggeredListener(msg, msgContent, msgContent.str, true, CONFIG_TYPE_SET, showDialog);
			}
			break;
		case 5128: // 获取配置
			if (msg.arg1 < 0) {
				if (msg.arg1 == -11301) {// 密码错误
					// The password dialog appears only when this manager's context is the
					// foreground activity and a retry listener is set; listeners are not notified
					// either way.
					try {
						String className1 = mContext.getClass().getName();
						String className2 = APP.CurActive().getClass().getName();
						if (StringUtils.contrast(className1, className2)) {
							if (mOnRepeatSendMsgListener != null) {
								XMPromptDlg.onShowPasswordErrorDialog(APP.CurActive(),
										DataCenter.Instance().GetDBDeviceInfo(mDevId), msg.what,
										mOnRepeatSendMsgListener);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					return 0;
				} else if (msg.arg1 == -11406) {
					return 0;
				} else {
					// Other errors show a message and report failure, which drops the cached
					// config.
					ErrorManager.Instance().ShowError(msg.what, msg.arg1, msgContent.str, false);

					triggeredListener(msg, msgContent, msgContent.str, false, CONFIG_TYPE_GET, showDialog);
				}
			} else {
				// A successful reply without pData counts as a failed get.
				if (msgContent.pData != null) {
					// 处理数据
					dealWithData(msg, msgContent, G.ToString(msgContent.pData), msgContent.str, CONFIG_TYPE_GET,
							showDialog);
				} else {
					triggeredListener(msg, msgContent, msgContent.str, false, CONFIG_TYPE_GET, showDialog);
				}
			}
			break;
		// Reported as CONFIG_TYPE_CMD; a non-negative result with no payload counts as success.
		case 5131:
			if (msg.arg1 < 0) {
				triggeredListener(msg, msgContent, msgContent.str, false, CONFIG_TYPE_CMD, showDialog);
			} else {
				if (msgContent.pData != null) {
					// 处理数据
					dealWithData(msg, msgContent, G.ToString(msgContent.pData), msgContent.str, CONFIG_TYPE_CMD,
							showDialog);
				} else {
					// 命令接口，只要回调成功，就算成功回调到
					triggeredListener(msg, msgContent, msgContent.str, true, CONFIG_TYPE_CMD, showDialog);
				}
			}
			break;
		}
		return 0;
	}

	/**
	 * 获取配置后的回调进入方法位置
	 * 
	 * @param msg
	 * @param msgContent
	 * @param json
	 * @param classKey
	 * @param type
	 * @param isLoading
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private boolean dealWithData(Message msg, MsgContent msgContent, String json, String classKey, int type,
			boolean isLoading) {
		// An unknown key is reported as success without parsing and returns false.
		if (mConfigMap.containsKey(classKey)) {
			Object obj = mConfigMap.get(classKey);
			if (obj == null) {
				triggeredListener(msg, msgContent, classKey, true, type, isLoading);
				return false;
			}

			HandleConfigData configData = new HandleConfigData<>();
			boolean result;
			// The parse type is the stored Class itself, the first element's class for a non-empty
			// ArrayList, or the stored object's own class. An empty list returns false with no
			// listener call.
			if (obj instanceof Class) {
				result = configData.getDataObj(json, (Class) obj);
			} else if (obj instanceof ArrayList) {
				ArrayList list = (ArrayList) obj;
				if (list.size() <= 0) {
					return false;
				}

				result = configData.getDataObj(json, list.get(0).getClass());
			} else {
				result = configData.getDataObj(json, obj.getClass());
			}

			if (result) {
				obj = configData.getObj();
				mConfigMap.put(classKey, obj);// 缓存

				// The parsed object replaces the stored value, then its sub-objects go into
				// mFields under classKey + ":" so bindConfigToView can reach them by class name.
				FieldUtils.getFields(mFields, obj.getClass(), obj, classKey + ":");// 缓存属性

				bindConfigToView(classKey);// 更新界面展现

				triggeredListener(msg, msgContent, classKey, true, type, isLoading);// 更新结束，触发监听
			} else {
				triggeredListener(msg, msgContent, classKey, false, type, isLoading);

				return false;
			}
		} else {
			triggeredListener(msg, msgContent, classKey, true, type, isLoading);
			return false;
		}

		return true;
	}

	/**
	 * 触发监听器
	 * 
	 * @param msg
	 * @param msgContent
	 * @param classKey
	 * @param status
	 * @param type
	 * @param isLoading
	 */
	private void triggeredListener(Message msg, MsgContent msgContent, String classKey, boolean status, int type,
			boolean isLoading) {
		// GET and CMD failures remove the cached entry, its fields and its views so the next
		// update call fetches again; SET failures keep them.
		if (!status) {// 不成功，删除对应的配置，下次重新获取
			if (type != CONFIG_TYPE_SET) {
				removeConfig(classKey);
			}
		}

		// Every registered listener is called, whatever key it was added under; Ex listeners also
		// get the raw message, which is null for cached or caller-supplied data.
		if (mListeners.size() > 0) {
			OnConfigViewListener listener;
			for (java.util.Map.Entry<String, OnConfigViewListener> entry : mListeners.entrySet()) {
				listener = entry.getValue();
				if (listener != null) {
					if (status) {
						listener.onSuccess(classKey, type);
					} else {
						listener.onFailed(classKey, type);
					}

					if (listener instanceof OnConfigViewExListener) {
						((OnConfigViewExListener) listener).onResult(msg, msgContent);
					}
				}
			}
		}

		// The dialog is dismissed only when the request asked for it.
		if (isLoading) {
			LoadingDialog.getInstance(mContext).dismiss();
		}
	}

	/**
	 * 获取自定义方法
	 * 
	 * @param configView
	 * @param objects
	 * @return
	 */
	private Object getGetMethodResult(ConfigView configView, Object... objects) {
		// Invokes the view's getter on its instance object; its parameters must match the
		// arguments, the root object alone or with the field value. A missing method, null result
		// or reflection failure gives null, so callers fall back to the raw value.
		Method method = configView.getGetMethod();
		if (method != null) {
			try {
				method.setAccessible(true);

				try {
					Object object = method.invoke(configView.getInstanceObj(), objects);
					if (object != null) {
						return object;
					}
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * 设置自定义方法
	 * 
	 * @param configView
	 * @param objects
	 * @return
	 */
	private Object getSetMethodResult(ConfigView configView, Object... objects) {
		// Same call path as getGetMethodResult with the view's setter; the setter's return,
		// possibly null, is passed back, and null also results from a missing method or a
		// reflection failure.
		Method method = configView.getSetMethod();
		if (method != null) {
			try {
				method.setAccessible(true);

				try {
					return method.invoke(configView.getInstanceObj(), objects);
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}

		return null;
	}
}
