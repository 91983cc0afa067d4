/*
 * Builds a CheckBoxSelectItem from an attribute set with a title and a state of "1", then checks
 * the inflated title, the hidden tip and the checked box. It then records the isClick flag the
 * change listener receives for changes made by setChecked and for one made by a touch followed by
 * a click.
 */
package com.sydevia.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.xm.csee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The alarm screen's switches: set from their attributes; only a touched change is the user's. */
@RunWith(RobolectricTestRunner.class)
public class CheckBoxSelectItemTest {
    @Test
    public void onlyATouchedChangeCountsAsTheUsers() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.cbsi_title, "WeChat alarm")
                .addAttribute(R.attr.cbsi_state, "1")
                .build();
        CheckBoxSelectItem item = new CheckBoxSelectItem(activity, attrs);
        // Called by hand because the item is constructed directly rather than inflated from a
        // layout; the lookups of its children follow this call.
        item.onFinishInflate();
        CheckBox box = item.findViewById(R.id.checkbox);
        assertEquals("WeChat alarm", ((TextView) item.findViewById(R.id.text_title)).getText().toString());
        assertEquals(View.GONE, item.findViewById(R.id.text_tip).getVisibility());
        // A state attribute of "1" yields a checked item.
        assertTrue(item.isChecked());

        List<Boolean> byUser = new ArrayList<>();
        item.setOnCheckedChangeListener((parent, view, checked, isClick) -> byUser.add(isClick));
        item.setChecked(false);
        // An ACTION_DOWN on the box before performClick makes that change report isClick true,
        // while the setChecked calls before and after it report false.
        box.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        box.performClick();
        item.setChecked(false);
        // Three changes fire: setChecked(false) on the checked item, the touched click back to
        // checked, and setChecked(false) again.
        assertEquals(3, byUser.size());
        assertFalse(byUser.get(0));
        assertTrue(byUser.get(1));
        assertFalse(byUser.get(2));
    }
}
