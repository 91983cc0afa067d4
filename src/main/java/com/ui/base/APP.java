/*
 * Remembers the current screen through a weak reference, so a finished activity can still be
 * garbage-collected. The wait-dialog helpers do nothing when no screen is set or it has been
 * collected. Toasts fall back to the application context.
 */
package com.ui.base;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.mobile.main.MyApplication;
import com.ui.controls.dialog.LoadingDialog;

import java.lang.ref.WeakReference;

/**
 * The screen the user sees now (each BaseActivity marks itself when it is created, started or
 * resumed) and the wait dialog and toasts shown over it.
 */
public class APP {
    /**
     * Starts empty, so CurActive returns null until a screen registers itself.
     */
    private static WeakReference<Activity> mCurActive = new WeakReference<>(null);

    public static Activity CurActive() {
        return mCurActive.get();
    }

    public static void SetCurActive(Activity activity) {
        // Each call replaces the reference; passing null clears it.
        mCurActive = new WeakReference<>(activity);
    }

    public static void ShowWait() {
        Activity activity = CurActive();
        if (activity != null) {
            LoadingDialog.getInstance(activity).show();
        }
    }

    public static void ShowWait(String text) {
        Activity activity = CurActive();
        if (activity != null) {
            LoadingDialog.getInstance(activity).show(text);
        }
    }

    public static void DismissWait() {
        Activity activity = CurActive();
        if (activity != null) {
            LoadingDialog.getInstance(activity).dismiss();
        }
    }

    public static void ShowToast(String text) {
        Context ctx = CurActive();
        if (ctx == null) {
            // Without a live screen the toast uses the application; if that is null too, the toast
            // is dropped.
            ctx = MyApplication.getInstance();
        }
        if (ctx != null) {
            Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
        }
    }
}
