/*
 * Robolectric tests of MonitorActivity, the live-view screen, on the devices the demo account
 * lists. Each test logs in, selects the first device in DataCenter and opens the screen through a
 * kept ActivityController, so it can later change configuration or destroy it. The tests find
 * views by walking the window container mywndviews, counting video surfaces that hold a frame, and
 * sending touch events or clicks. They read results back from the views, the toasts, the started
 * intents, and the records and configs that Store keeps for each device.
 */
package com.sydevia.activity.monitor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.alibaba.fastjson.JSONObject;
import com.lib.FunSDK;
import com.lib.standin.Store;
import com.mobile.main.DataCenter;
import com.mobile.main.MyApplication;
import com.mobile.utils.SPUtil;
import com.sydevia.AccountLogin;
import com.sydevia.activity.DeviceMediaActivity;
import com.sydevia.activity.PlayBackActivity;
import com.sydevia.devset.CloudWebActivity;
import com.sydevia.devset.DevSettingActivity;
import com.sydevia.devset.IDR.IDRMainSetActivity;
import com.sydevia.widget.MultiWinLayout;
import com.ui.controls.ButtonCheck;
import com.ui.controls.RippleButton;
import com.ui.media.PlayVideoWnd;
import com.video.opengl.GLSurfaceView20;
import com.xm.csee.R;
import com.xm.device.idr.define.Define;
import com.xmgl.vrsoft.VRSoftGLView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Live view of the stand-in devices, opened as the device list opens it. */
@RunWith(RobolectricTestRunner.class)
public class MonitorActivityTest {
    /**
     * Serials of the demo devices used below; most tests pass the device type explicitly, and
     * open(String) reads it from the device list.
     */
    private static final String CAM = "c0ffee0000000001";
    private static final String FISH = "c0ffee0000000002";
    private static final String BELL = "c0ffee0000000003";
    private static final String PTZ = "c0ffee0000000006";
    private static final String BULB = "c0ffee0000000007";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept from the last open() so tests can send a configuration change or destroy the screen
     * before opening another; each open() replaces it.
     */
    private ActivityController<MonitorActivity> controller;

    /**
     * Runs everything queued on the main looper so posted SDK callbacks have been handled.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in as demo and opens live view of the devices, as the device list does. */
    private MonitorActivity open(String[] sns, int[] types) {
        // Device records come from the demo account's list, so login comes before GetDBDeviceInfo.
        AccountLogin.login("demo", "demo1234");
        // With no types given, the first slot takes the type the device list holds for the first
        // device, and the other three are 0.
        types = types != null ? types : new int[]{DataCenter.Instance().GetDBDeviceInfo(sns[0]).st_7_nType, 0, 0, 0};
        DataCenter.Instance().strOptDevID = sns[0];
        // Sets the current device as the device list does before starting live view.
        DataCenter.Instance().setCurrentSDBDeviceInfo(DataCenter.Instance().GetDBDeviceInfo(sns[0]));
        // devIds and devTypes are parallel arrays, one slot per window; empty slots hold null and
        // 0.
        Intent intent = new Intent(app, MonitorActivity.class).putExtra("devIds", sns).putExtra("devTypes", types);
        controller = Robolectric.buildActivity(MonitorActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    private MonitorActivity open(String sn, int type) {
        return open(new String[]{sn, null, null, null}, new int[]{type, 0, 0, 0});
    }

    /** Live view of one device, of the type the device list gives it. */
    private MonitorActivity open(String sn) {
        // Passing null types makes open() use the type from the device list.
        return open(new String[]{sn, null, null, null}, null);
    }

    /**
     * Pre-order walk that adds the view itself and then all of its descendants to out, and returns
     * out.
     */
    private static List<View> views(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                views(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    /**
     * Returns the first view of class c in pre-order under the window container, or null when
     * there is none.
     */
    private static <T extends View> T find(Activity a, Class<T> c) {
        for (View v : views(a.findViewById(R.id.mywndviews), new ArrayList<View>())) {
            if (c.isInstance(v)) {
                return c.cast(v);
            }
        }
        return null;
    }

    /**
     * Counts video surfaces, of either the flat or the fish-eye kind, that have received a frame.
     * && binds tighter than ||, so each instanceof test is paired with its own frame check.
     */
    private static int pictures(Activity a) {
        int n = 0;
        for (View v : views(a.findViewById(R.id.mywndviews), new ArrayList<View>())) {
            if (v instanceof GLSurfaceView20 && ((GLSurfaceView20) v).getFrame() != null
                    || v instanceof VRSoftGLView && ((VRSoftGLView) v).getFrame() != null) {
                n++;
            }
        }
        return n;
    }

    /**
     * Sends one event at (1, 1) with down and event times of 0 directly to the view, so it reaches
     * the view's own touch handling.
     */
    private static void touch(View v, int action) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }

    /**
     * Holds the pressed state during the click as a real tap does, then runs the posted work.
     */
    private static void press(View v) {
        v.setPressed(true);
        v.performClick();
        v.setPressed(false);
        idle();
    }

    /**
     * Returns the live nested config object from the device's configs, and tests change it in
     * place to alter what the device reports.
     */
    private static JSONObject config(String sn, String name) {
        return Store.device(sn).getJSONObject("configs").getJSONObject(name);
    }

    @Test
    public void liveViewShowsPictureSpeedAndWifiLevel() {
        MonitorActivity a = open(CAM, 0);
        // One window has one device, so exactly one surface has a frame.
        assertEquals(1, pictures(a));
        assertTrue(((TextView) a.findViewById(R.id.show_network_speed)).getText().toString().endsWith("/S"));
        boolean strongWifi = false;
        for (View v : views(find(a, PlayVideoWnd.class), new ArrayList<View>())) {
            // Set once any visible ImageView inside the video window shows a drawable created from
            // device_wifi_strong.
            strongWifi |= v instanceof ImageView && v.getVisibility() == View.VISIBLE && ((ImageView) v).getDrawable() != null
                    && shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.device_wifi_strong;
        }
        assertTrue(strongWifi);
    }

    /** With the face switch of the app preferences on, live view boxes the faces in red. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void facesInTheLivePictureAreBoxed() throws InterruptedException {
        // Turns the face switch on before the screen reads it at start.
        SPUtil.getInstance(app).setSettingParam("Dev_Face_Check", 1);
        MonitorActivity a = open(CAM, 0);
        View frame = a.findViewById(R.id.face_frame_view);
        // The bitmap has the frame view's laid-out size; NATIVE graphics mode makes draw() produce
        // real pixels.
        Bitmap seen = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        int red = 0;
        // Retries up to 50 times, stopping once any red pixel appears. idleFor advances only the
        // looper clock, so the short Thread.sleep also lets real time pass.
        for (int i = 0; i < 50 && red == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
            frame.draw(new Canvas(seen));
            int[] px = new int[seen.getWidth() * seen.getHeight()];
            seen.getPixels(px, 0, seen.getWidth(), 0, 0, seen.getWidth(), seen.getHeight());
            for (int p : px) {
                // The 0xffffff mask drops alpha, so only pixels that are exactly pure red count.
                red += (p & 0xffffff) == 0xff0000 ? 1 : 0;
            }
        }
        assertTrue(red > 0);
    }

    @Test
    public void fourWindowsThenFullScreen() {
        // Stores the fish-eye password locally so it plays without the password prompt.
        FunSDK.DevSetLocalPwd(FISH, "admin", "fish123");
        MonitorActivity a = open(new String[]{FISH, CAM, null, null}, new int[]{17, 0, 0, 0});
        // A touch is sent before the selection, as it would be from a user.
        touch(a.findViewById(R.id.monitor_split), MotionEvent.ACTION_DOWN);
        ((Spinner) a.findViewById(R.id.monitor_split)).setSelection(2);
        idle();
        assertTrue(((MultiWinLayout) a.findViewById(R.id.mywndviews)).isSupportMoreWnd());
        // Two devices fill two of the windows, so two surfaces have frames.
        assertEquals(2, pictures(a));

        Configuration land = new Configuration(a.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // The controller delivers the change to the running activity, which hides the title and
        // shows the full-screen controls.
        controller.configurationChange(land);
        assertEquals(View.GONE, a.findViewById(R.id.monitor_title).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.monitor_controls_layout_scr).getVisibility());
    }

    @Test
    public void soundAndHoldToTalk() {
        // Talking needs the microphone permission.
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO");
        MonitorActivity a = open(CAM, 0);
        ButtonCheck sound = a.findViewById(R.id.monitor_voice);
        // The sound button starts at 0, and one click makes it 1.
        sound.performClick();
        assertEquals(1, sound.getBtnValue());
        RippleButton talk = a.findViewById(R.id.monitor_talk);
        // Holding the talk button opens one talk session, and the sound is muted to 0 while it is
        // held.
        touch(talk, MotionEvent.ACTION_DOWN);
        idle();
        assertEquals(1, Store.device(CAM).getIntValue("talks"));
        assertEquals(FunSDK.TS("Open_Talk_Success"), ShadowToast.getTextOfLatestToast());
        assertEquals(0, sound.getBtnValue());
        // Releasing ends the talk, unselects the button and brings the sound back to 1.
        touch(talk, MotionEvent.ACTION_UP);
        assertFalse(talk.isSelected());
        assertEquals(1, sound.getBtnValue());
    }

    @Test
    public void doorbellIsWokenShowsCardAndBatteryAndTalksBothWays() {
        shadowOf(app).grantPermissions("android.permission.RECORD_AUDIO");
        // Saves two-way talk mode for the doorbell, so talk becomes a toggle instead of
        // hold-to-talk.
        Define.putTalkMode(app, BELL, true);
        MonitorActivity a = open(BELL, 21);
        // The doorbell is asleep until live view wakes it.
        assertFalse(Store.device(BELL).getBooleanValue("sleeping"));
        assertEquals(1, pictures(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.batteryView).getVisibility());
        // SD card text has the form "<used>GB/<total>GB", with digits and dots only in the
        // numbers.
        assertTrue(((TextView) a.findViewById(R.id.txtSD)).getText().toString().matches("[0-9.]+GB/[0-9.]+GB"));

        RippleButton talk = a.findViewById(R.id.monitor_talk);
        assertEquals(FunSDK.TS("Double_direction_TalkBack"), talk.getText().toString());
        // In two-way mode a full tap turns talk on, and the button stays selected after release.
        touch(talk, MotionEvent.ACTION_DOWN);
        touch(talk, MotionEvent.ACTION_UP);
        idle();
        assertTrue(talk.isSelected());
        assertEquals(1, Store.device(BELL).getIntValue("talks"));
        // A second full tap turns talk off again.
        touch(talk, MotionEvent.ACTION_DOWN);
        touch(talk, MotionEvent.ACTION_UP);
        assertFalse(talk.isSelected());
        // A doorbell's settings
        a.findViewById(R.id.xtb_right_iv).performClick();
        assertEquals(IDRMainSetActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the shared picture is decoded (ImageDecoder) as on a phone
    public void snapshotAndRecordingAreSaved() throws Exception {
        MonitorActivity a = open(CAM, 0);
        a.findViewById(R.id.monitor_snapshot).performClick();
        idle();
        TextView notice = a.findViewById(R.id.show_notice_message);
        assertEquals(FunSDK.TS("snapshot_notice"), notice.getText().toString());
        // The snapshot is a .jpg in the photo folder; list()[0] expects it to be the only file
        // there.
        assertTrue(new File(MyApplication.PATH_PHOTO).list()[0].endsWith(".jpg"));
        // Shared from the notice through the phone's media store (the host's, Robolectric's), after the copy the gallery got
        notice.performClick();
        // The notice starts a chooser, and the share intent is wrapped in it as EXTRA_INTENT.
        Intent picture = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", picture.getType());
        assertEquals("content://media/external/images/media/2", picture.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        View record = a.findViewById(R.id.monitor_montage);
        // A second click right after the first is refused with the minimum-recording toast, and
        // recording continues.
        record.performClick();
        record.performClick();
        assertEquals(FunSDK.TS("Minimum_recording_time"), ShadowToast.getTextOfLatestToast());
        // Real time is used, not looper time, so the clip outlasts the minimum before the third
        // click stops it.
        Thread.sleep(4300);
        idle();
        record.performClick();
        idle();
        assertEquals(FunSDK.TS("montage_notice"), notice.getText().toString());
        File clip = new File(MyApplication.PATH_VIDEO).listFiles()[0];
        // The clip must exist in the video folder and hold data.
        assertTrue(clip.getName().endsWith(".mp4") && clip.length() > 0);
        // the last clip is shared from the notice through the phone's media store, which holds a copy of it
        notice.performClick();
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
        android.net.Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream has the same size as the saved clip.
        assertEquals(clip.length(), app.getContentResolver().openFileDescriptor(stream, "r").getStatSize());
    }

    @Test
    public void viewMenuOpensPlaybackAlbumAndSettings() {
        MonitorActivity a = open(CAM, 0);
        a.findViewById(R.id.monitor_view).performClick();
        idle();
        // The view menu is a PopupWindow, taken from the application shadow.
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        menu.getContentView().findViewById(R.id.popup_record).performClick();
        Intent playback = shadowOf(a).getNextStartedActivity();
        assertEquals(PlayBackActivity.class.getName(), playback.getComponent().getClassName());
        assertEquals(CAM, playback.getStringExtra("devId"));
        // Choosing an entry dismisses the menu.
        assertFalse(menu.isShowing());
        a.findViewById(R.id.monitor_view).performClick();
        // The same PopupWindow object is reused when the menu is opened again, so the earlier
        // reference still reaches its entries.
        menu.getContentView().findViewById(R.id.popup_album).performClick();
        assertEquals(DeviceMediaActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.monitor_view).performClick();
        menu.getContentView().findViewById(R.id.popup_cloud).performClick();
        assertEquals(CloudWebActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        a.findViewById(R.id.xtb_right_iv).performClick();
        assertEquals(DevSettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void starlightIsSwitchedOnTheDevice() {
        MonitorActivity a = open(CAM, 0);
        a.findViewById(R.id.low_lux).performClick();
        idle();
        // Starlight is written to the device's Camera.ParamEx config, and the button takes its
        // selected background.
        assertEquals(1, config(CAM, "Camera.ParamEx").getIntValue("LowLuxMode"));
        assertEquals(R.drawable.starlight_sel, shadowOf(a.findViewById(R.id.low_lux).getBackground()).getCreatedFromResId());
    }

    @Test
    public void wrongPasswordIsAskedThenTheFishEyePlays() {
        // Without a stored password the fish-eye opens the password dialog and shows no picture.
        MonitorActivity a = open(FISH, 17);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(0, pictures(a));
        ((EditText) ask.findViewById(R.id.pwd_error_input)).setText("fish123");
        ask.findViewById(R.id.pwd_error_ok).performClick();
        idle();
        assertEquals(1, pictures(a));
        // The password entered is saved locally for the device.
        assertEquals("fish123", FunSDK.DevGetLocalPwd(FISH));
    }

    /** A drag turns the camera at the speed chosen for it (SP turn_around_speed), the buttons zoom. */
    @Test
    public void dragTurnsThePtzCameraAtItsSpeedAndTheButtonsZoom() {
        // The turn speed is stored per device under "turn_around_speed" followed by the serial.
        SPUtil.getInstance(app).setSettingParam("turn_around_speed" + CAM, 2);
        MonitorActivity a = open(CAM, 0);
        MultiWinLayout windows = a.findViewById(R.id.mywndviews);
        View picture = find(a, GLSurfaceView20.class);
        // The drag is fed through the window layout's onScale at scale 1, as a drag on the
        // picture.
        windows.onScale(1f, picture, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // A move from (100, 100) to (20, 102) is 80 px left and 2 px down, so the left arrow is
        // shown during the drag.
        windows.onScale(1f, picture, MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 20, 102, 0));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ptz_left_arrow).getVisibility());
        // On release, at speed 2, the pan recorded on the device is 8.
        windows.onScale(1f, picture, MotionEvent.obtain(0, 900, MotionEvent.ACTION_UP, 20, 104, 0));
        JSONObject ptz = Store.device(CAM).getJSONObject("ptz");
        assertEquals(8, ptz.getIntValue("pan"));

        View zoomIn = a.findViewById(R.id.ptz_zoom_in);
        assertTrue(zoomIn.isShown());
        // One tap of zoom in gives a device zoom value of 4.
        touch(zoomIn, MotionEvent.ACTION_DOWN);
        touch(zoomIn, MotionEvent.ACTION_UP);
        assertEquals(4, Store.device(CAM).getJSONObject("ptz").getIntValue("zoom"));
    }

    /** A camera with no PTZ head but an electronic one is turned by one command per drag. */
    @Test
    public void dragTurnsAnElectronicPtzOnRelease() {
        JSONObject functions = config(BELL, "SystemFunction").getJSONObject("OtherFunction");
        // Adds electronic PTZ support to the doorbell before it opens.
        functions.put("SupportElectronicPTZ", true);
        MonitorActivity a = open(BELL, 21);
        MultiWinLayout windows = a.findViewById(R.id.mywndviews);
        View picture = find(a, GLSurfaceView20.class);
        windows.onScale(1f, picture, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        windows.onScale(1f, picture, MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 20, 102, 0));
        // Nothing is sent during the move; the electronic PTZ command waits for release.
        assertFalse(Store.device(BELL).containsKey("ptz"));
        // The drag from (100, 100) to (20, 104) on release becomes a single DirectionLeft command.
        windows.onScale(1f, picture, MotionEvent.obtain(0, 900, MotionEvent.ACTION_UP, 20, 104, 0));
        idle();
        assertEquals("DirectionLeft", Store.device(BELL).getJSONObject("ptz").getString("elec"));
    }

    /** An upward drag of the electronic PTZ shows the arrow over the picture. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void electronicPtzDragUpShowsTheArrow() {
        config(BELL, "SystemFunction").getJSONObject("OtherFunction").put("SupportElectronicPTZ", true);
        MonitorActivity a = open(BELL, 21);
        MultiWinLayout windows = a.findViewById(R.id.mywndviews);
        View picture = find(a, GLSurfaceView20.class);
        windows.onScale(1f, picture, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // A drag 80 px up in total, from y 100 through 60 to 20, becomes DirectionUp.
        windows.onScale(1f, picture, MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100, 60, 0));
        windows.onScale(1f, picture, MotionEvent.obtain(0, 900, MotionEvent.ACTION_UP, 100, 20, 0));
        idle();
        assertEquals("DirectionUp", Store.device(BELL).getJSONObject("ptz").getString("elec"));
        View arrow = a.findViewById(R.id.arrow_view);
        Bitmap seen = Bitmap.createBitmap(arrow.getWidth(), arrow.getHeight(), Bitmap.Config.ARGB_8888);
        arrow.draw(new Canvas(seen));
        // A new ARGB_8888 bitmap is fully transparent, so any difference means the arrow drew
        // something.
        assertFalse(seen.sameAs(Bitmap.createBitmap(seen.getWidth(), seen.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void fishEyeViewFollowsTheChosenMountAndShape() {
        FunSDK.DevSetLocalPwd(FISH, "admin", "fish123");
        MonitorActivity a = open(FISH, 17);
        VRSoftGLView vr = find(a, VRSoftGLView.class);
        // The fish-eye control column is shown for this device.
        assertEquals(View.VISIBLE, a.findViewById(R.id.fish_controls_left).getVisibility());
        // The left mount option sets camera mount 1 and hides the hat view mode.
        a.findViewById(R.id.fish_install_left).performClick();
        assertEquals(1, vr.getCameraMount());
        assertEquals(View.GONE, a.findViewById(R.id.fish_mode_hat).getVisibility());
        // The rectangle shape sets view type 5.
        a.findViewById(R.id.fish_mode_rectangle).performClick();
        assertEquals(5, vr.getType());
    }

    @Test
    public void lightTimerIsPickedAndSaved() {
        FunSDK.DevSetLocalPwd(FISH, "admin", "fish123");
        MonitorActivity a = open(FISH, 17);
        // The light button opens the light panel into extend_view_content.
        press(a.findViewById(R.id.light_switch));
        ViewGroup panel = a.findViewById(R.id.extend_view_content);
        // Timing has to be switched on before the open-time row takes effect.
        press(panel.findViewById(R.id.switch_timing_white_light));
        panel.findViewById(R.id.setting_open_time_rl_white_light).performClick();
        idle();
        // The time picker is a DialogFragment tagged mNumberPickDialog, and its hour starts at 18.
        DialogFragment pick = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("mNumberPickDialog");
        NumberPicker hour = pick.getDialog().findViewById(R.id.live_pick_hour);
        assertEquals(18, hour.getValue());
        hour.setValue(19);
        pick.getDialog().findViewById(R.id.live_pick_ok).performClick();
        idle();
        // OK dismisses the picker, shows 19:00 and saves Timing mode with start hour 19 to
        // Camera.WhiteLight.
        assertFalse(pick.isAdded());
        assertEquals("19:00", ((TextView) panel.findViewById(R.id.open_setting_text_white_light)).getText().toString());
        JSONObject light = config(FISH, "Camera.WhiteLight");
        assertEquals("Timing", light.getString("WorkMode"));
        assertEquals(19, light.getJSONObject("WorkPeriod").getIntValue("SHour"));
    }

    /** The fish-eye bulb shows its bulb panel, the PTZ camera's dual light the white light with its motion mode. */
    @Test
    public void theBulbAndTheDualLightShowTheirOwnPanels() {
        // The bulb's panel is the one with the mode radio group.
        MonitorActivity a = open(BULB);
        press(a.findViewById(R.id.light_switch));
        assertNotNull(a.findViewById(R.id.extend_view_content).findViewById(R.id.switch_radiogroup));
        // Ends the first screen before open() replaces the controller with the second.
        controller.pause().stop().destroy();
        a = open(PTZ);
        press(a.findViewById(R.id.light_switch));
        // The dual light shows the white-light panel with the motion switch visible.
        View motion = a.findViewById(R.id.extend_view_content).findViewById(R.id.switch_intelligent_white_light);
        assertEquals(View.VISIBLE, motion.getVisibility());
    }

    @Test
    public void mobileDataTipShowsOncePerDevice() {
        MonitorActivity a = open(CAM, 0);
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Reports a connected mobile network and then broadcasts the change so the screen picks it
        // up.
        shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_MOBILE, 0, true,
                android.net.NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        idle();
        ButtonCheck stream = a.findViewById(R.id.monitor_type);
        // Two clicks on the stream type button bring up the mobile-data tip.
        stream.performClick();
        stream.performClick();
        idle();
        View tip = a.findViewById(R.id.tip_view);
        assertEquals(View.VISIBLE, tip.getVisibility());
        tip.performClick();
        // After a tap and 11 s of looper time the tip is gone.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(11));
        assertEquals(View.GONE, tip.getVisibility());
        // The same steps again leave the tip hidden, since it is shown only once for this device.
        stream.performClick();
        stream.performClick();
        idle();
        assertEquals(View.GONE, tip.getVisibility());
    }

    /** A PTZ camera's tour of three points, started and stopped under the live picture. */
    @Test
    public void tourOfThreePointsIsKeptAndRun() {
        MonitorActivity a = open(PTZ);
        // The tour row is shown for the PTZ camera.
        assertEquals(View.VISIBLE, a.findViewById(R.id.monitor_tour_ll).getVisibility());
        a.findViewById(R.id.monitor_tour).performClick();
        idle();
        View start = a.findViewById(R.id.tour_start);
        // Start stays disabled before each of the three point clicks and is enabled only after the
        // third.
        for (int id : new int[]{R.id.tour_point_3, R.id.tour_point_1, R.id.tour_point_2}) {
            assertFalse(start.isEnabled());
            a.findViewById(id).performClick();
            idle();
        }
        assertEquals(FunSDK.TS("tour_added"), ShadowToast.getTextOfLatestToast());
        // After points clicked in the order 3, 1, 2, one tour of three Ids is saved to
        // Uart.PTZTour, in ascending Id order.
        assertEquals("[[{\"Id\":0,\"Tour\":[{\"Id\":252},{\"Id\":253},{\"Id\":254}]}]]",
                Store.device(PTZ).getJSONObject("configs").getString("Uart.PTZTour"));
        start.performClick();
        idle();
        assertEquals("StartTour", Store.device(PTZ).getJSONObject("ptz").getString("command"));
        // While the tour runs, points cannot be changed, and a toast asks to stop first.
        a.findViewById(R.id.tour_point_1).performClick();
        assertEquals(FunSDK.TS("stop_tour_first"), ShadowToast.getTextOfLatestToast());
        // Start works as a toggle: the second click sends StopTour and unselects the button.
        start.performClick();
        idle();
        assertFalse(start.isSelected());
        assertEquals("StopTour", Store.device(PTZ).getJSONObject("ptz").getString("command"));
    }
}
