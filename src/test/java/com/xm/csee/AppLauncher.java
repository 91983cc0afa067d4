package com.xm.csee;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.mobile.main.DataCenter;
import com.sydevia.activity.LoginPageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * Starts the app under Robolectric as on a phone (a runner, not a test: surefire's suite skips
 * this name). {@code mvn -B -o test -Dtest=AppLauncher} with these options (-D):
 * launch.activity (class; default the manifest's MAIN/LAUNCHER), or launch.action and launch.data
 * (an intent the manifest routes, e.g. a push or a link), launch.extras (k=v,k=v text extras),
 * launch.device (serial the device screens open), launch.user and launch.password (the account
 * typed into the login screen), launch.screens (most screens followed, default 8).
 * The permissions the app asks are granted; each screen is followed to the next one it starts, in a
 * phone's order (the screen left paused, the new one focused after its layout, the left one stopped),
 * the clock running 3 s on each; each is saved as target/screens/NN-Name.png (its open dialogs as
 * NN-Name-dialogK.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File dir = new File("target/screens");

    @Test
    public void launch() throws Exception {
        System.setProperty("robolectric.useRealSpinnerSelection", "true"); // spinners report as on a phone
        PackageManager pm = app.getPackageManager();
        shadowOf(app).grantPermissions(pm.getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        String named = System.getProperty("launch.activity", "");
        String user = System.getProperty("launch.user", "");
        String action = System.getProperty("launch.action", "");
        Intent target = !named.isEmpty() ? new Intent().setClassName(app, named) : action.isEmpty()
                ? pm.getLaunchIntentForPackage(app.getPackageName()) : new Intent(action).setPackage(app.getPackageName());
        if (System.getProperty("launch.data") != null) {
            target.setData(Uri.parse(System.getProperty("launch.data")));
        }
        for (String kv : System.getProperty("launch.extras", "").split(",")) {
            if (kv.contains("=")) {
                target.putExtra(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
            }
        }
        dir.mkdirs();
        if (System.getProperty("launch.device") != null) {
            DataCenter.Instance().strOptDevID = System.getProperty("launch.device");
        }
        // a named screen with an account: the login screen first, then the screen named
        Intent intent = named.isEmpty() || user.isEmpty() ? target : new Intent(app, LoginPageActivity.class);
        int most = Integer.getInteger("launch.screens", 8);
        ActivityController<? extends Activity> left = null;
        for (int n = 1; intent != null && n <= most; n++) {
            ResolveInfo info = pm.resolveActivity(intent, 0);
            if (info == null) {
                System.out.println("[launch] no screen takes " + intent);
                return;
            }
            Class<? extends Activity> type = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
            // a phone's order: the screen left is paused, the new one laid out and focused, then the left one stopped
            if (left != null) {
                left.pause();
            }
            ActivityController<? extends Activity> shown = Robolectric.buildActivity(type, intent).setup();
            shadowOf(Looper.getMainLooper()).idle();
            shown.windowFocusChanged(true);
            if (left != null) {
                left.stop();
            }
            left = shown;
            Activity a = shown.get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            save(a, String.format("%02d-%s", n, type.getSimpleName()));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            if (a instanceof LoginPageActivity && !user.isEmpty()) {
                logIn((LoginPageActivity) a, user, System.getProperty("launch.password", ""));
            }
            intent = next();
            if (a instanceof LoginPageActivity && intent != null && !named.isEmpty() && !user.isEmpty()) {
                intent = target;
                named = "";
            }
        }
    }

    /** Types the account into the login screen and presses its button, as the user would. */
    private static void logIn(LoginPageActivity a, String user, String password) {
        DialogFragment privacy = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("AppPrivacy");
        if (privacy != null && privacy.getDialog() != null) {
            privacy.getDialog().findViewById(R.id.tv_sure).performClick();
        }
        ((EditText) a.findViewById(R.id.login_page_username)).setText(user);
        ((EditText) a.findViewById(R.id.password)).setText(password);
        a.findViewById(R.id.login_page_btn_login).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** The next screen of this app that was started, or null. */
    private Intent next() {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(next, 0);
            if (info != null && info.activityInfo.packageName.equals(app.getPackageName())) {
                return next;
            }
            System.out.println("[launch] leaves the app: " + next);
        }
        return null;
    }

    private void save(Activity a, String name) throws Exception {
        write(a.getWindow().getDecorView(), name);
        int k = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context owner = dialog.getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            if (dialog.isShowing() && owner == a) {
                write(dialog.getWindow().getDecorView(), name + "-dialog" + ++k);
            }
        }
    }

    private void write(View view, String name) throws Exception {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File(dir, name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("[launch] saved " + file);
    }
}
