/*
 * Robolectric tests of VerifiProductActivity's embedded web page. They check the page it loads
 * first and the scan link its WebViewClient intercepts to start CaptureActivity for a result. They
 * check how the scanned text in the core_result extra becomes a check-page URL or an error toast,
 * and how the title bar's back button moves through the WebView history. Each test builds the
 * activity with setup(), finds the WebView, and then works only through the WebView and activity
 * shadows.
 */
package com.sydevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.dtr.zxing.activity.CaptureActivity;
import com.xm.csee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Product check: the page's scan link opens the scanner, whose code opens the check of that code. */
@RunWith(RobolectricTestRunner.class)
public class VerifiProductActivityTest {
    /**
     * Start page the activity loads after setup; the back test also uses it as the history entry
     * that counts as being on the check page.
     */
    private static final String VERIFY = "http://m.vendor.example/user/act/verific_authentic.html";

    @Test
    public void scanLinkOpensTheScannerAndAScannedCodeIsChecked() {
        // setup() runs create, start and resume, so the WebView has already loaded its start page
        // when the test reads it.
        VerifiProductActivity a = Robolectric.buildActivity(VerifiProductActivity.class).setup().get();
        WebView web = a.findViewById(R.id.webview);
        assertEquals(VERIFY, shadowOf(web).getLastLoadedUrl());

        // A true return means the client handled the scan link itself instead of letting the
        // WebView load it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://m.vendor.example/user/act/scanCode.html"));
        // The scanner is started for a result, so it is taken from the shadow's for-result queue
        // rather than the plain started-activity queue.
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // Extra value used as it stands; CaptureActivity receives it under the key QRcode.
        assertEquals("Verfition", scan.getStringExtra("QRcode"));

        // The result code is RESULT_CANCELED, yet the page still changes, so the activity reads
        // core_result whatever code comes back. For example, "code=AB12CD34EF;x" yields
        // AB12CD34EF, and the text after the semicolon is dropped.
        shadowOf(a).receiveResult(scan, Activity.RESULT_CANCELED, new Intent().putExtra("core_result", "code=AB12CD34EF;x"));
        // The scanned code is put into the path, as verific_authentic/code/<code>.html.
        assertEquals("http://m.vendor.example/user/act/verific_authentic/code/AB12CD34EF.html", shadowOf(web).getLastLoadedUrl());

        // The value "a b" is refused: a toast is shown and no new page is expected.
        shadowOf(a).receiveResult(scan, Activity.RESULT_CANCELED, new Intent().putExtra("core_result", "code=a b;"));
        assertEquals("This is not a valid product code", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The code field is found even when another semicolon-separated part comes before it.
     */
    @Test
    public void aCodeAfterASemicolonIsChecked() {
        VerifiProductActivity a = Robolectric.buildActivity(VerifiProductActivity.class).setup().get();
        WebView web = a.findViewById(R.id.webview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://m.vendor.example/user/act/scanCode.html");
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        // "x;code=AB12CD34EF;y" is expected to give the same URL as "code=AB12CD34EF;x" in the
        // first test.
        shadowOf(a).receiveResult(scan, Activity.RESULT_CANCELED, new Intent().putExtra("core_result", "x;code=AB12CD34EF;y"));
        assertEquals("http://m.vendor.example/user/act/verific_authentic/code/AB12CD34EF.html", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Back from a page other than the check page loads the check page; back from the check page
     * finishes the activity.
     */
    @Test
    public void backFromAnotherPageReturnsToTheCheckThenCloses() {
        VerifiProductActivity a = Robolectric.buildActivity(VerifiProductActivity.class).setup().get();
        WebView web = a.findViewById(R.id.webview);
        // The pushed entries make up the history the back handler sees, with the most recently
        // pushed entry as the current page.
        shadowOf(web).pushEntryToHistory(VERIFY);
        shadowOf(web).pushEntryToHistory("http://m.vendor.example/user/act/get_verific_type.html");
        // With get_verific_type.html current, back is expected to load VERIFY rather than close
        // the activity.
        a.findViewById(R.id.xtb_left_btn).performClick();
        assertEquals(VERIFY, shadowOf(web).getLastLoadedUrl());
        // Now the check page is current, so the next back press has nowhere to return to and
        // closes the screen.
        shadowOf(web).pushEntryToHistory(VERIFY);
        a.findViewById(R.id.xtb_left_btn).performClick();
        assertTrue(a.isFinishing());
    }
}
