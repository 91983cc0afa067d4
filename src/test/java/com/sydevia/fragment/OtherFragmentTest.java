/*
 * Each test builds a bare FragmentActivity, attaches a new OtherFragment to its content view,
 * clicks one tile by view id and reads back the intent Robolectric recorded for that click. A
 * click that starts nothing yields null, which is how the offline case is told apart from a tile
 * that opens a screen.
 */
package com.sydevia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.fragment.app.FragmentActivity;

import com.sydevia.activity.MFCommunityActivity;
import com.sydevia.activity.ShortVideoActivity;
import com.sydevia.activity.VerifiProductActivity;
import com.xm.csee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The Other tab: product check, forum, shop and company site; nothing opens offline. */
@RunWith(RobolectricTestRunner.class)
public class OtherFragmentTest {
    /**
     * Set by show and read by click, so click only works after show has run in the same test.
     */
    private FragmentActivity activity;

    private OtherFragment show() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        OtherFragment f = new OtherFragment();
        // commitNow attaches the fragment at once, so getView is already filled when click looks
        // up a tile.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return f;
    }

    private Intent click(OtherFragment f, int id) {
        f.getView().findViewById(id).performClick();
        // Each call takes one recorded start off the queue, so tiles must be checked in the order
        // they were clicked; null means the click started no activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void eachTileOpensItsPage() {
        OtherFragment f = show();
        assertEquals(VerifiProductActivity.class.getName(), click(f, R.id.fragment_other_zpyz_iv).getComponent().getClassName());
        // The forum and shop tiles go to different activities and carry opentype 1 and 2; the 0
        // passed to getIntExtra is only the value read back when the extra is absent.
        Intent forum = click(f, R.id.fragment_other_mf_iv);
        assertEquals(MFCommunityActivity.class.getName(), forum.getComponent().getClassName());
        assertEquals(1, forum.getIntExtra("opentype", 0));
        Intent shop = click(f, R.id.fragment_other_xmmall_iv);
        assertEquals(ShortVideoActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(2, shop.getIntExtra("opentype", 0));
        assertEquals("http://m.shop.example", shop.getStringExtra("url"));
        // For the site tile only opentype 3 and the url extra are checked, not which activity it
        // opens.
        Intent site = click(f, R.id.fragment_other_xmweb_iv);
        assertEquals(3, site.getIntExtra("opentype", 0));
        assertEquals("http://www.company.example", site.getStringExtra("url"));
    }

    @Test
    public void offlineOnlyTellsTheUser() {
        OtherFragment f = show();
        // The network is cleared after the fragment is shown, so the check has to happen at click
        // time, not when the view is created.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(click(f, R.id.fragment_other_zpyz_iv));
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
    }
}
