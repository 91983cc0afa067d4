/*
 * Drives the forum web page activity under Robolectric. It checks the address the WebView loaded,
 * then feeds the share view a tap and reads the chooser intent it starts, which wraps the share
 * intent whose text must be that same address. Last, it clicks the title bar's right icon and
 * expects the activity to finish.
 */
package com.sydevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.xm.csee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Forum: the forum page opens; its share button shares the page shown; the right button closes. */
@RunWith(RobolectricTestRunner.class)
public class MFCommunityActivityTest {
    @Test
    public void forumOpensAndItsPageIsShared() {
        MFCommunityActivity a = Robolectric.buildActivity(MFCommunityActivity.class).setup().get();
        WebView web = a.findViewById(R.id.webview);
        assertEquals("http://forum.example", shadowOf(web).getLastLoadedUrl());

        // The share view gets a raw down event (action 0) and then an up event (action 1) at point
        // (10, 10), so any touch listener on it sees a full press and release.
        a.findViewById(R.id.activity_web_share).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 10, 10, 0));
        a.findViewById(R.id.activity_web_share).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 1, 1, 10, 10, 0));
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://forum.example", share.getStringExtra(Intent.EXTRA_TEXT));

        a.findViewById(R.id.xtb_right_iv).performClick();
        assertTrue(a.isFinishing());
    }
}
