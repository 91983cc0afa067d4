/*
 * Stores single objects as Java-serialized files under the app cache directory and reads them back
 * by file name. Errors are printed or ignored rather than thrown, so callers see only a false
 * result from saving or a null result from loading. getObjectFromFile and saveObjectToFile both
 * build their paths from getCacheDir and check for the file with isExistDataCache first.
 */
package com.sydevia.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 *   实现序列化的缓存功能
 */
public class CacheUtil {
	private final static String TAG = "zyy----------";
	private CacheUtil() {
	};
	public static boolean saveObjectToFile(Context context, Serializable obj,String cacheFileName) {
		boolean success = false;
		if (!isExistDataCache(context, cacheFileName)) {
			new File(getCacheDir(context), cacheFileName).delete();
		}
		String filePath = getCacheDir(context) + File.separator + cacheFileName;

		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			// Opening the stream truncates any existing file, so each save replaces the previously
			// stored object.
			fos = new FileOutputStream(filePath);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(obj);
			oos.flush();
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
			success = false;
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e2) {
			}
			try {
				if (oos != null) {
					oos.close();
				}
			} catch (Exception e2) {
			}
		}
		return success;
	}

	public static Serializable getObjectFromFile(Context context, String cacheFileName) {
		// A missing file returns null without opening a stream.
		if (!isExistDataCache(context, cacheFileName)) {
			return null;
		}
		Serializable m_data = null;
		String filePath = getCacheDir(context) + File.separator + cacheFileName;
		ObjectInputStream ois = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(filePath);
			ois = new ObjectInputStream(fis);
			m_data = (Serializable) ois.readObject();
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			e.printStackTrace();
			// 反序列化失败 - 删除缓存文件
			if (e instanceof InvalidClassException) {
				File file = new File(filePath);
				file.delete();
			}
		} finally {
			try {
				if (ois != null) {
					ois.close();
				}
			} catch (Exception e2) {
			}
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e2) {
			}
		}
		return m_data;
	}

	public static boolean isExistDataCache(Context context, String cacheFileName) {
		boolean exist = false;
		File data = new File(getCacheDir(context), cacheFileName);
		if (data.exists()) {
			exist = true;
		}
		return exist;
	}

	/**
	 * Context.getCacheDir() may be cleared by the system, so any cached file can vanish between
	 * runs.
	 */
	public static File getCacheDir(Context context) {
		File cacheDir = context.getCacheDir();
		return cacheDir;
	}
}
