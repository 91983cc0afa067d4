/*
 * Guesses whether the device's notification shade is dark, and checks whether the app may post
 * notifications. The theme check builds a notification from the caller's builder and inflates its
 * content layout off-screen. It reads the title's text color, or otherwise scans the layout for a
 * TextView color, and then measures that color's distance from black. The permission check calls
 * AppOpsManager through reflection and treats any caught reflection failure as not allowed.
 */
package com.sydevia.utils;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.app.Notification;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedList;

public class NotificationUtils {
    /**
     * Member names looked up reflectively on AppOpsManager in isNotificationEnabled.
     */
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";
    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
    /**
     * 判断当前手机是否为深色通知栏主题
     *
     * @return, true 为深色主题，false 为浅色主题
     */
    public static boolean isDarkNotificationTheme(NotificationCompat.Builder builder) {
        int color = getNotificationColor(builder);
        // Text far from black is read as light text on a dark shade; a color of 0 from
        // getNotificationColor counts as similar to black, so the result is false.
        return !isSimilarColor(Color.BLACK, color);
    }

    /**
     * 判断当前手机是否为深色通知栏主题
     *
     * @return, true 为深色主题，false 为浅色主题
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public static boolean isDarkNotificationTheme(Context context, Notification.Builder builder) {
        int color = getNotificationColor(context, builder);
        return !isSimilarColor(Color.BLACK, color);
    }

    /**
     * 遍历获得当前的通知栏字体颜色
     */
    public static int getNotificationColor(NotificationCompat.Builder builder) {
        // build() is used only to get contentView; when the built notification has none, 0
        // (Color.TRANSPARENT) is returned.
        Notification notification = builder.build();
        if (notification.contentView == null) {
            return 0;
        }
        int layoutId = notification.contentView.getLayoutId();
        // Inflated without a parent, so the views exist only to read their text colors;
        // builder.mContext supplies the context.
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(builder.mContext).inflate(layoutId, null, false);
        if (viewGroup.findViewById(android.R.id.title) != null) {
            return ((TextView) viewGroup.findViewById(android.R.id.title)).getCurrentTextColor();
        }
        return findColor(viewGroup);
    }

    /**
     * 遍历获得当前的通知栏字体颜色
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public static int getNotificationColor(Context context, Notification.Builder builder) {
        Notification notification = builder.build();
        if (notification.contentView == null) {
            return 0;
        }
        int layoutId = notification.contentView.getLayoutId();
        // Same steps as the compat version, except that the caller passes the context because a
        // plain Notification.Builder is used.
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(context).inflate(layoutId, null, false);
        if (viewGroup.findViewById(android.R.id.title) != null) {
            return ((TextView) viewGroup.findViewById(android.R.id.title)).getCurrentTextColor();
        }
        return findColor(viewGroup);
    }

    /**
     * 判断两颜色色值是否相近
     *
     * @param color1, 颜色 1
     * @param color2, 颜色 2
     * @return, true 为两颜色相近，否则反之
     */
    private static boolean isSimilarColor(int color1, int color2) {
        // A transparent color means no text color was found, and it is reported as similar.
        if (color2 == Color.TRANSPARENT) {
            return true;
        }
        // OR-ing with BLACK forces alpha to opaque, so only the RGB channels count.
        color1 = Color.BLACK | color1;
        color2 = Color.BLACK | color2;
        int diffR = Color.red(color1) - Color.red(color2);
        int diffG = Color.green(color1) - Color.green(color2);
        int diffB = Color.blue(color1) - Color.blue(color2);
        // Euclidean RGB distance. White against black is sqrt(3 × 255²) ≈ 441.7, so not similar;
        // 0x606060 gives ≈ 166.3, similar; 0x808080 gives ≈ 221.7, not similar.
        double diff = Math.sqrt(diffR * diffR + diffG * diffG + diffB * diffB);
        return diff < 180;
    }

    private static int findColor(ViewGroup viewGroup) {
        int color = Color.TRANSPARENT;
        // Breadth-first walk of the view tree: nested ViewGroups are queued and TextViews are
        // read.
        LinkedList<ViewGroup> linkedList = new LinkedList<>();
        linkedList.add(viewGroup);
        while (linkedList.size() > 0) {
            ViewGroup first = linkedList.getFirst();
            for (int i = 0; i < first.getChildCount(); i++) {
                if (first.getChildAt(i) instanceof ViewGroup) {
                    linkedList.add((ViewGroup) first.getChildAt(i));
                } else if (first.getChildAt(i) instanceof TextView) {
                    // -1 is 0xFFFFFFFF, opaque white, and is skipped; later TextViews overwrite
                    // earlier ones, so the last non-white color in traversal order wins.
                    if (((TextView) first.getChildAt(i)).getCurrentTextColor() != -1) {
                        color = ((TextView) first.getChildAt(i)).getCurrentTextColor();
                    }
                }
            }
            linkedList.remove(first);
        }
        return color;
    }

    @SuppressLint("NewApi")
    public static boolean isNotificationEnabled(Context context) {
        AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        Class<?> appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String.class);
            Field opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION);

            // The field is static, so the object passed to get is ignored; its int value is the op
            // code handed to checkOpNoThrow with this app's uid and package.
            int value = (int) opPostNotificationValue.get(Integer.class);
            return ((int) checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Reached only after one of the caught reflection errors, so a failed check reports
        // notifications as disabled.
        return false;
    }
}
