/*
 * Checks HelpWebActivity: the help address it loads, its title and user agent, and that back steps
 * through web history before closing the screen. A second test runs under a Traditional Chinese
 * locale.
 */
package com.sydevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.xm.csee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/** Help: the page's address names the language and the app; back walks the pages, then leaves. */
@RunWith(RobolectricTestRunner.class)
public class HelpWebActivityTest {
    /**
     * Help address with the language left as %s; os is empty and appType is the app's package.
     */
    private static final String START = "https://appbook.example?lan=%s&os=&appType=com.xm.csee";

    @Test
    public void helpPageInEnglishAndBackWalksThePagesFirst() {
        HelpWebActivity a = Robolectric.buildActivity(HelpWebActivity.class).setup().get();
        WebView web = a.findViewById(R.id.web_view);
        ShadowWebView sw = shadowOf(web);
        String start = String.format(START, "en");
        assertEquals(start, sw.getLastLoadedUrl());
        assertEquals("Help", ((TextView) a.findViewById(R.id.xtb_title_tv)).getText().toString());
        // The user agent ends with ;xm-android-m.
        assertTrue(web.getSettings().getUserAgentString().endsWith(";xm-android-m"));

        // Two history entries let the first back go back a page instead of finishing; with no page
        // left, the second back closes the screen.
        sw.pushEntryToHistory(start);
        sw.pushEntryToHistory("https://appbook.example/faq");
        a.onBackPressed();
        assertEquals(1, sw.getGoBackInvocations());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void everyChineseLocaleAsksForZhCN() {
        HelpWebActivity a = Robolectric.buildActivity(HelpWebActivity.class).setup().get();
        // zh-TW still gives lan=zh-CN.
        assertEquals(String.format(START, "zh-CN"), shadowOf((WebView) a.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
