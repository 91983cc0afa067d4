package com.mobile.main;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;

import com.mobile.utils.SPUtil;
import com.sydevia.dialog.XMPromptDlg;
import com.sydevia.manager.SysAbilityManager;
import com.xm.device.idr.model.IDRModel;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Map;

/**
 * The application under Robolectric (it takes MyApplication's place by this name): each test
 * starts with a new app, so the statics that outlive one test (the settings singleton holding the
 * last app's preferences, the prompt's "showing" flag of a window that went with its activity, the
 * doorbells' wake states, androidx's copy of the notification listeners, the picture loader set up
 * with the last app) are cleared first.
 */
public class TestMyApplication extends MyApplication implements TestLifecycleApplication {
    @Override
    public void beforeTest(Method method) {
        clear(SPUtil.class, "mInstance", null);
        clear(XMPromptDlg.class, "mIsDialogShowing", false);
        clear(com.sydevia.utils.ShareToPlatform.class, "mInstance", null);
        clear(SysAbilityManager.class, "mInstance", null); // questions left waiting by the last test
        clear(NotificationManagerCompat.class, "sEnabledNotificationListeners", null);
        clear(NotificationManagerCompat.class, "sEnabledNotificationListenerPackages", new HashSet<String>());
        ((Map<?, ?>) get(IDRModel.class, "sStates")).clear();
        // a phone's player opens any sound file; Robolectric's only those given media info
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
        ((Map<?, ?>) get(FileProvider.class, "sCache")).clear();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().destroy();
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(
                com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(this));
    }

    private static Object get(Class<?> type, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void clear(Class<?> type, String name, Object value) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
    }
}
