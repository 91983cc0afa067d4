/*
 * Robolectric test of WebMallActivity. It checks the shop URL loaded after setup and that a link
 * clicked inside the page is loaded by the activity's own WebViewClient. It also checks that the
 * title bar's back button finishes the activity.
 */
package com.sydevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.xm.csee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Mall: the shop opens in the app and its links stay in it; back closes it. */
@RunWith(RobolectricTestRunner.class)
public class WebMallActivityTest {
    @Test
    public void shopLinksStayInTheAppAndBackCloses() {
        WebMallActivity a = Robolectric.buildActivity(WebMallActivity.class).setup().get();
        WebView web = a.findViewById(R.id.web_view);
        assertEquals("http://www.vendor.example", shadowOf(web).getLastLoadedUrl());

        // Returning true and then loading the URL itself keeps the link inside the app's WebView
        // rather than handing it to a browser.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://www.vendor.example/item/1"));
        assertEquals("http://www.vendor.example/item/1", shadowOf(web).getLastLoadedUrl());

        // Back finishes the activity even after one in-app navigation.
        a.findViewById(R.id.xtb_left_btn).performClick();
        assertTrue(a.isFinishing());
    }
}
