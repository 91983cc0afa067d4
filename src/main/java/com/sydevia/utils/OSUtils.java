/*
 * Classifies the device's system skin as one of the ROM_TYPE values. It first matches
 * Build.MANUFACTURER against known names, ignoring case. Only when no name matches does it read
 * build properties through BuildProperties, looking for keys tied to each skin. An IOException
 * during that read ends in OTHER.
 */
package com.sydevia.utils;

import android.os.Build;
import android.text.TextUtils;

import com.lib.sdk.bean.StringUtils;

import java.io.IOException;

public class OSUtils
{
	/**
	 * Compared with equalsIgnoreCase, so their letter case does not matter.
	 */
	private static final String SYS_HUAWEI = "huawei";
	private static final String SYS_XIAOMI = "xiaomi";
	private static final String SYS_VIVO = "vivo";
	private static final String SYS_LETV = "Letv";
	private static final String SYS_OPPO = "oppo";
	private static final String SYS_ULONG = "ulong";
	private static final String SYS_SAMSUNG = "samsung";
	private static final String SYS_MEIZU = "meizu";

	/**
	 * System property keys whose presence alone marks a skin; only the display id key also has its
	 * value checked.
	 */
	private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
	private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
	private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";
	private static final String KEY_EMUI_VERSION_CODE = "ro.build.version.emui";
	private static final String KEY_EMUI_API_LEVEL = "ro.build.hw_emui_api_level";
	private static final String KEY_EMUI_CONFIG_HW_SYS_VERSION = "ro.confg.hw_systemversion";
	private static final String KEY_FLYME_SETUP_FALG = "ro.meizu.setupwizard.flyme";
	private static final String KEY_FLYME_ICON_FALG = "persist.sys.use.flyme.icon";
	private static final String KEY_FLYME_PUBLISH_FALG = "ro.flyme.published";
	private static final String KEY_FLYME_ID_FALG_KEY = "ro.build.display.id";

	/**
	 * Case-sensitive substring searched for in the display id value.
	 */
	private static final String KEY_FLYME_ID_FALG_VALUE_KEYWORD = "Flyme";
	public enum ROM_TYPE
	{
		MIUI, FLYME, EMUI, SAMSUNG, VIVO, OPPO, ULONG, LETV, OTHER
	}

	public static ROM_TYPE getRomType()
	{
		// Starts as OTHER, which also marks "no manufacturer match" for the check below.
		ROM_TYPE romType = ROM_TYPE.OTHER;
		
		String manufacturer = Build.MANUFACTURER;
		if (!StringUtils.isStringNULL(manufacturer)) {
			if (SYS_HUAWEI.equalsIgnoreCase(manufacturer)) {
				romType = ROM_TYPE.EMUI;
			} else if (SYS_MEIZU.equalsIgnoreCase(manufacturer)) {
				romType = ROM_TYPE.FLYME;
			} else if(SYS_XIAOMI.equalsIgnoreCase(manufacturer)) {
				romType = ROM_TYPE.MIUI;
			} else if(SYS_VIVO.equalsIgnoreCase(manufacturer)) {
				romType = ROM_TYPE.VIVO;
			} else if (SYS_OPPO.equalsIgnoreCase(manufacturer)) {
				romType = ROM_TYPE.OPPO;
			} else if (SYS_SAMSUNG.equalsIgnoreCase(manufacturer)) {
				romType = ROM_TYPE.SAMSUNG;
			} else if (SYS_LETV.equalsIgnoreCase(manufacturer)) {
				romType = ROM_TYPE.LETV;
			} else if (SYS_ULONG.equalsIgnoreCase(manufacturer)) {
				romType = ROM_TYPE.ULONG;
			}
			// Unknown manufacturers fall through to the build property checks
			if (romType != ROM_TYPE.OTHER) {
				return romType;
			}
		}

		try
		{
			// Checks run in the order EMUI keys, MIUI keys, Flyme keys, then display id, so a
			// device carrying keys for several skins gets the first match.
			BuildProperties properties = BuildProperties.getInstance();
			if (properties.containsKey(KEY_EMUI_VERSION_CODE) || properties.containsKey(KEY_EMUI_API_LEVEL) || properties.containsKey(KEY_EMUI_CONFIG_HW_SYS_VERSION)) {
				romType = ROM_TYPE.EMUI;
			} else if (properties.containsKey(KEY_MIUI_VERSION_CODE) || properties.containsKey(KEY_MIUI_VERSION_NAME) || properties.containsKey(KEY_MIUI_INTERNAL_STORAGE)) {
				romType = ROM_TYPE.MIUI;
			} else if (properties.containsKey(KEY_FLYME_SETUP_FALG) || properties.containsKey(KEY_FLYME_ICON_FALG) || properties.containsKey(KEY_FLYME_PUBLISH_FALG)) {
				romType = ROM_TYPE.FLYME;
			} else if (properties.containsKey(KEY_FLYME_ID_FALG_KEY)) {
				String key_flyme_id_flag_value = properties.getProperty(KEY_FLYME_ID_FALG_KEY);
				// A display id that is empty or lacks the keyword leaves the result as OTHER.
				if (!TextUtils.isEmpty(key_flyme_id_flag_value) && key_flyme_id_flag_value.contains(KEY_FLYME_ID_FALG_VALUE_KEYWORD)) {
					romType = ROM_TYPE.FLYME;
				} else {
					romType = ROM_TYPE.OTHER;
				}
			} else {
				romType = ROM_TYPE.OTHER;
			}
		}
		catch (final IOException e)
		{
			e.printStackTrace();
			// An IOException from reading the properties gives OTHER instead of propagating.
			romType = ROM_TYPE.OTHER;
		}

		return romType;
	}
}
