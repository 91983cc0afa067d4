/*
 * Drives a full MainActivity into the video square tab and checks the page's WebView, the live
 * player the page opens, rotation and the offline reload view. The square fragment is exposed to
 * the page as its VideoPlay interface, so the tests call live and hidePlayer on it directly, as
 * the page's script would. Each step that commits or removes fragments is followed by idling the
 * main looper so the change has happened before the assertions. Back is handed to the page as a
 * script call; only hidePlayer removes the player and brings the bottom menu back.
 */
package com.sydevia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.sydevia.MainActivity;
import com.video.opengl.GLSurfaceView20;
import com.xm.csee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Video square (zh-CN): the page's VideoPlay bridge opens the live player over it; back goes to the page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class VideoSquareFragmentTest {
    /**
     * Returns the first attached fragment of the type, or null when none is attached; the back
     * test relies on null to see the player removed.
     */
    private static <T extends Fragment> T find(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** The stand-in player hands the square video's picture to the renderer in the video window. */
    private static boolean frameShown(View v) {
        // A GLSurfaceView20 ends its branch with its own answer and is not searched further; one
        // without a frame gives false and the search goes on with its siblings.
        if (v instanceof GLSurfaceView20) {
            return ((GLSurfaceView20) v).getFrame() != null;
        }
        // The instanceof test in the loop condition ends the loop at once for a view that is not a
        // group, so such a leaf returns false.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (frameShown(((ViewGroup) v).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    private static MainActivity openSquare() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tab click commits the square fragment; idling runs that commit so find can see it.
        main.findViewById(R.id.videosquare).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void bridgeOpensTheSquarePlayerAndBackReturnsToThePage() {
        MainActivity main = openSquare();
        VideoSquareFragment square = find(main, VideoSquareFragment.class);
        WebView web = square.getView().findViewById(R.id.webview);
        assertEquals("https://m.plaza.example", shadowOf(web).getLastLoadedUrl());
        // assertSame shows the fragment object itself is what the page's script reaches under the
        // name VideoPlay.
        assertSame(square, shadowOf(web).getJavascriptInterface("VideoPlay"));

        // The idle after this call lets the player fragment be committed and the bottom menu
        // hidden before they are checked.
        square.live("sq0001", 0, 0, "portrait");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.main_activity_bottom_menu_rl).getVisibility());
        SquareLiveFragment live = find(main, SquareLiveFragment.class);
        assertTrue(frameShown(live.getView().findViewById(R.id.rl_video)));

        // Back does not close the player: it asks the page to go back through a javascript: URL,
        // and the page is expected to answer with hidePlayer, which the test then calls itself.
        main.onBackPressed();
        assertEquals("javascript:AppVideo.goBack()", shadowOf(web).getLastLoadedUrl());
        square.hidePlayer();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, find(main, SquareLiveFragment.class));
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_activity_bottom_menu_rl).getVisibility());
    }

    /** Turned sideways, the square player stays and fills the screen. */
    @Test
    public void turningThePhoneShowsTheSquarePlayerFullScreen() {
        // The controller is kept so the configuration change is applied to this same activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.videosquare).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        find(main, VideoSquareFragment.class).live("sq0001", 0, 0, "portrait");
        shadowOf(Looper.getMainLooper()).idle();
        // A copy of the current configuration, so orientation is the only thing that changes.
        Configuration land = new Configuration(main.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        controller.configurationChange(land);
        // The player is looked up again through controller.get(), since a configuration change can
        // recreate the activity and its fragments.
        SquareLiveFragment live = find(controller.get(), SquareLiveFragment.class);
        // MATCH_PARENT height on the video view is what full screen means here.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT,
                live.getView().findViewById(R.id.rtsp_videoview).getLayoutParams().height);
    }

    @Test
    public void offlineShowsTheReloadPage() {
        Context app = RuntimeEnvironment.getApplication();
        // The network is cleared on the application before the activity is built, so the square
        // finds no network the first time it loads.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity main = openSquare();
        WebView web = find(main, VideoSquareFragment.class).getView().findViewById(R.id.webview);
        // The reload button is found inside the WebView, so the offline view is added into the
        // WebView itself.
        View reload = web.findViewById(R.id.refresh_web_tv);
        reload.performClick();
        // The zh-rCN qualifier on the class makes this toast the Chinese text.
        assertEquals("无网络连接", ShadowToast.getTextOfLatestToast());
    }
}
