package com.mobile.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.text.Layout;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

import com.mobile.main.MyApplication;
import com.ui.base.APP;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Small helpers the screens share: text checks, sizes, paths and the state of the app's own
 * screens and services.
 */
public class XUtils {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /** A device serial number: 16 to 20 letters or digits. */
    private static final Pattern SN = Pattern.compile("^[0-9A-Za-z]{16,20}$");
    private static final Pattern DEVICE_CODE = Pattern.compile("^[0-9A-Za-z]{6,32}$");
    private static final Pattern INTEGER = Pattern.compile("^[-+]?\\d+$");

    public static String addZero(int value) {
        return value < 10 && value >= 0 ? "0" + value : String.valueOf(value);
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean notEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean contrast(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s).matches();
    }

    public static boolean isMobileNO(String s) {
        return s != null && MOBILE.matcher(s).matches();
    }

    public static boolean isSn(String s) {
        return s != null && SN.matcher(s).matches();
    }

    /** A product verification code read from a QR code. */
    public static boolean isDeviceCode(String s) {
        return s != null && DEVICE_CODE.matcher(s).matches();
    }

    public static boolean isInteger(String s) {
        return s != null && INTEGER.matcher(s).matches();
    }

    /** An account password: 8 to 32 characters without spaces, with letters and digits. */
    public static boolean isCorrectPassword(String s) {
        if (s == null || s.length() < 8 || s.length() > 32 || s.contains(" ")) {
            return false;
        }
        boolean letter = false, digit = false;
        for (char c : s.toCharArray()) {
            letter |= Character.isLetter(c);
            digit |= Character.isDigit(c);
        }
        return letter && digit;
    }

    /** A device password: up to 64 printable ASCII characters, no spaces. */
    public static boolean isCorrectDevPassword(String s) {
        if (s == null || s.length() > 64) {
            return false;
        }
        for (char c : s.toCharArray()) {
            if (c <= ' ' || c > '~') {
                return false;
            }
        }
        return true;
    }

    /**
     * True when ctx is the screen the app shows now (the one last marked in APP) and it is not
     * closing.
     */
    public static boolean isTopActivity(Context ctx) {
        if (!(ctx instanceof Activity)) {
            return false;
        }
        Activity activity = (Activity) ctx;
        return activity == APP.CurActive() && !activity.isFinishing() && !activity.isDestroyed();
    }

    /**
     * True when the app is in the foreground and its current screen is of the class named.
     */
    public static boolean isTopActivity(Context ctx, String className) {
        Activity cur = APP.CurActive();
        MyApplication app = MyApplication.getInstance();
        return cur != null && app != null && app.isForeground()
                && cur.getClass().getName().equals(className) && !cur.isFinishing();
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context ctx, String className) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info.service != null && className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isApplicationAvilible(Context ctx, String packageName) {
        try {
            ctx.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getPackageName(Context ctx) {
        return ctx.getPackageName();
    }

    public static String getAppName(Context ctx) {
        ApplicationInfo info = ctx.getApplicationInfo();
        CharSequence label = ctx.getPackageManager().getApplicationLabel(info);
        return label == null ? "" : label.toString();
    }

    public static int getScreenWidth(Context ctx) {
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context ctx) {
        return ctx.getResources().getDisplayMetrics().heightPixels;
    }

    /** The screen height less the status bar. */
    public static int getScreenHeightNoStateBar(Context ctx) {
        int id = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBar = id > 0 ? ctx.getResources().getDimensionPixelSize(id) : 0;
        return getScreenHeight(ctx) - statusBar;
    }

    public static int dp2px(Context ctx, float dp) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, dm) + 0.5f);
    }

    public static int convertDpToPx(float dp, Context ctx) {
        return dp2px(ctx, dp);
    }

    /** Strips the quotes Android puts around a Wi-Fi name. */
    public static String initSSID(String ssid) {
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /**
     * Encryption of a scanned network from its capabilities: 0 open, 1 WPA, 2 WPA2, 3 WEP.
     */
    public static int getEncrypPasswordType(String capabilities) {
        if (capabilities == null) {
            return 0;
        }
        if (capabilities.contains("WEP")) {
            return 3;
        }
        if (capabilities.contains("WPA2") || capabilities.contains("RSN")) {
            return 2;
        }
        if (capabilities.contains("WPA")) {
            return 1;
        }
        return 0;
    }

    /** A hex key ("3132") read as the characters it encodes ("12"). */
    public static String asciiToString(String hex) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            sb.append((char) Integer.parseInt(hex.substring(i, i + 2), 16));
        }
        return sb.toString();
    }

    /** A byte count for display: 512B, 1.50KB, 2.00MB, 1.00GB. */
    public static String getFileSize(long size) {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / 1024.0 / 1024.0) + "MB";
        }
        return df.format(size / 1024.0 / 1024.0 / 1024.0) + "GB";
    }

    public static String date2Str(String format, Date date) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }

    /** A run time in minutes as {days, hours, minutes}. */
    public static int[] getUsedTimeV2(int minutes) {
        return new int[]{minutes / (24 * 60), minutes % (24 * 60) / 60, minutes % 60};
    }

    /**
     * The picture at path decoded and scaled to width x height, or null when it can't be read.
     */
    public static Bitmap dealBitmapAdaptationSize(String path, int width, int height) {
        if (path == null || !new File(path).exists() || width <= 0 || height <= 0) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bmp = BitmapFactory.decodeFile(path, opts);
        if (bmp == null) {
            return null;
        }
        return Bitmap.createScaledBitmap(bmp, width, height, true);
    }

    /**
     * The text of an OSD label as the device takes it: one bit per pixel (1 = text), rows of
     * width / 8 bytes, most significant bit first. Null while the label has no size.
     */
    public static byte[] getPixelsToDevice(TextView tv) {
        int w = tv.getWidth();
        int h = tv.getHeight();
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Layout layout = tv.getLayout();
        canvas.translate(tv.getCompoundPaddingLeft(), tv.getExtendedPaddingTop());
        if (layout != null) {
            layout.draw(canvas);
        } else {
            canvas.drawText(tv.getText().toString(), 0, -tv.getPaint().ascent(), tv.getPaint());
        }
        int rowBytes = (w + 7) / 8;
        byte[] data = new byte[rowBytes * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if ((bmp.getPixel(x, y) >>> 24) > 0x80) {
                    data[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        bmp.recycle();
        return data;
    }

    /** The app's media folder (local-mode database, pictures, videos). */
    public static String getMediaPath(Context ctx) {
        File dir = ctx.getExternalFilesDir(null);
        if (dir == null) {
            dir = ctx.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /** A folder for thumbnails the app makes. */
    public static String getAndroidPath(Context ctx) {
        File dir = ctx.getExternalCacheDir();
        if (dir == null) {
            dir = ctx.getCacheDir();
        }
        return dir.getAbsolutePath();
    }
}
