package com.mobile.main;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.lib.FunSDK;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sydevia.receiver.LanguageBroadcastReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The application: it loads the language file, makes the media folders and keeps the list of
 * open screens (BaseActivity adds and removes itself) so that screens can be closed together.
 */
public class MyApplication extends Application {
    private static MyApplication mInstance;

    /** The app's media root, ending in a separator; the folders below lie in it. */
    public static String DEFAULT_PATH;
    public static String PATH_PHOTO;
    public static String PATH_VIDEO;
    public static String PATH_PHOTO_TEMP;
    public static String PATH_CAPTURE_TEMP;
    public static String PATH_DEVICE_TEMP;
    public static String PATH_PUSH_PHOTO;
    public static String PATH_PUSH_DOWNLOAD_PHOTO;
    public static String PATH_UPGRADE_FILE;
    public static String PATH_LOGO;
    /** Name of the advertising slot asked for on the start screen. */
    public static String adName = "csee";

    private final List<Activity> mActivities = new ArrayList<>();
    private int mStartedCount;

    public static MyApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        com.xm.device.idr.define.Define.APP = this;
        initPaths();
        com.sydevia.utils.SpecialFunction.getInstance().init(this);
        FunSDK.InitLanguage(getAssets(), "language/en.txt");
        // Then the file of the phone's language, as a locale change picks it, where the app has one.
        new LanguageBroadcastReceiver().onReceive(this, new Intent(Intent.ACTION_LOCALE_CHANGED));
        // The picture lists (local pictures, presets) load their pictures through it.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                mStartedCount++;
            }

            @Override
            public void onActivityStopped(Activity activity) {
                mStartedCount--;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private void initPaths() {
        File root = getExternalFilesDir(null);
        if (root == null) {
            root = getFilesDir();
        }
        DEFAULT_PATH = root.getAbsolutePath() + File.separator;
        PATH_PHOTO = DEFAULT_PATH + "snapshot";
        PATH_VIDEO = DEFAULT_PATH + "video";
        PATH_PHOTO_TEMP = DEFAULT_PATH + "temp_images";
        PATH_CAPTURE_TEMP = DEFAULT_PATH + "temp_capture";
        PATH_DEVICE_TEMP = DEFAULT_PATH + "temp_device";
        PATH_PUSH_PHOTO = DEFAULT_PATH + "push_photo";
        PATH_PUSH_DOWNLOAD_PHOTO = DEFAULT_PATH + "push_download";
        PATH_UPGRADE_FILE = DEFAULT_PATH + "upgrade";
        PATH_LOGO = DEFAULT_PATH + "log";
        for (String path : new String[]{PATH_PHOTO, PATH_VIDEO, PATH_PHOTO_TEMP, PATH_CAPTURE_TEMP,
                PATH_DEVICE_TEMP, PATH_PUSH_PHOTO, PATH_PUSH_DOWNLOAD_PHOTO, PATH_UPGRADE_FILE, PATH_LOGO}) {
            new File(path).mkdirs();
        }
    }

    /** The folders of temporary pictures, cleared by clearCache. */
    private static String[] cacheDirs() {
        return new String[]{PATH_PHOTO_TEMP, PATH_CAPTURE_TEMP, PATH_DEVICE_TEMP, PATH_PUSH_DOWNLOAD_PHOTO};
    }

    /** Bytes held by the temporary picture folders. */
    public static long getCacheSize() {
        long size = 0;
        for (String dir : cacheDirs()) {
            size += sizeOf(new File(dir));
        }
        return size;
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += sizeOf(f);
            }
        }
        return size;
    }

    /** Deletes the files in the temporary picture folders; the folders stay. */
    public static void clearCache() {
        for (String dir : cacheDirs()) {
            File[] files = new File(dir).listFiles();
            if (files != null) {
                for (File f : files) {
                    deleteAll(f);
                }
            }
        }
    }

    private static void deleteAll(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteAll(f);
            }
        }
        file.delete();
    }

    /** The log file sent with feedback. */
    public static String getLogPath() {
        return PATH_LOGO + "/log.txt";
    }

    public synchronized void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    /** Drops the last open screen of that simple class name from the list. */
    public synchronized void removeActivity(String simpleName) {
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            if (mActivities.get(i).getClass().getSimpleName().equals(simpleName)) {
                mActivities.remove(i);
                return;
            }
        }
    }

    public synchronized boolean isActivityExist(Class<?> cls) {
        for (Activity activity : mActivities) {
            if (activity.getClass() == cls && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    public synchronized boolean hasActivity() {
        return !mActivities.isEmpty();
    }

    /** True while one of the app's screens is visible. */
    public boolean isForeground() {
        return mStartedCount > 0;
    }

    /**
     * Closes every screen opened after the last one of that simple class name, so that one
     * shows again. Nothing closes when no such screen is open.
     */
    public synchronized void returnToActivity(String simpleName) {
        int index = -1;
        for (int i = mActivities.size() - 1; i >= 0; i--) {
            if (mActivities.get(i).getClass().getSimpleName().equals(simpleName)) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            return;
        }
        for (Activity activity : new ArrayList<>(mActivities.subList(index + 1, mActivities.size()))) {
            activity.finish();
        }
    }

    /** Closes the open screens of the simple class names given. */
    public synchronized void removeActivityFromTaskStack(List<String> simpleNames) {
        for (Activity activity : new ArrayList<>(mActivities)) {
            if (simpleNames.contains(activity.getClass().getSimpleName())) {
                activity.finish();
            }
        }
    }

    /** Closes every open screen. */
    public synchronized void finishActivity() {
        for (Activity activity : new ArrayList<>(mActivities)) {
            activity.finish();
        }
    }

    /** Leaves the app: every screen closes. */
    public void exit() {
        finishActivity();
    }
}
