/*
 * Opens ShortVideoActivity with an intent carrying opentype, url and uuid, then reads the title
 * bar and the URL the WebView last loaded. Type 3 loads a site unchanged under the title Website,
 * and the right title-bar button closes the screen. Type 0 is a square-video link: the folder
 * segment after video/ becomes 00, and the title comes from the video's information by uuid, or a
 * toast when there is none.
 */
package com.sydevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.xm.csee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Shop and company site, a square video opened from its link: address, title, closing. */
@RunWith(RobolectricTestRunner.class)
public class ShortVideoActivityTest {
    /**
     * A null uuid is put in the intent as given.
     */
    private ShortVideoActivity open(int type, String url, String uuid) {
        Intent in = new Intent().putExtra("opentype", type).putExtra("url", url).putExtra("uuid", uuid);
        ShortVideoActivity a = Robolectric.buildActivity(ShortVideoActivity.class, in).setup().get();
        // Drains the main looper so anything the activity posted while starting has run before the
        // test reads the title or toast.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static String title(ShortVideoActivity a) {
        return ((TextView) a.findViewById(R.id.xtb_title_tv)).getText().toString();
    }

    @Test
    public void companySiteOpensUnderItsTitleAndTheRightButtonCloses() {
        ShortVideoActivity a = open(3, "http://www.company.example", null);
        assertEquals("Website", title(a));
        assertEquals("http://www.company.example", shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
        a.findViewById(R.id.xtb_right_iv).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void squareVideoLinkGetsStreamFolder00AndTheVideoTitle() {
        // Folder 01 in the link is replaced with 00 in the loaded URL.
        ShortVideoActivity a = open(0, "http://m.v.vendor.example/video/01/sq0001", "sq0001");
        assertEquals("http://m.v.vendor.example/video/00/sq0001", shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("Living room live", title(a));

        // An empty folder segment is also filled with 00; uuid sq9999 yields no video information,
        // so a toast appears instead of a title.
        a = open(0, "http://m.v.vendor.example/video//sq9999", "sq9999");
        assertEquals("http://m.v.vendor.example/video/00/sq9999", shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("Could not get the video information", ShadowToast.getTextOfLatestToast());
    }
}
