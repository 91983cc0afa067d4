/*
 * Feeds touch events straight to MoveRelativeLayout.onTouchEvent. A small shift between down and
 * up counts as a click, while a larger move shifts the view by changing its RelativeLayout
 * margins, clamped at the parent's top-left edge. The layout params set in addView are the ones
 * read back to check the move.
 */
package com.sydevia.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The floating share button of the web pages: a tap clicks it, a drag moves it and stays on screen. */
@RunWith(RobolectricTestRunner.class)
public class MoveRelativeLayoutTest {
    /**
     * Down time and event time are both 0, so only the action and the position vary between
     * events.
     */
    private static void touch(MoveRelativeLayout v, int action, float x, float y) {
        v.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void tapClicksAndDragMovesWithinTheScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout parent = new RelativeLayout(activity);
        MoveRelativeLayout button = new MoveRelativeLayout(activity, null);
        parent.addView(button, new RelativeLayout.LayoutParams(40, 40));
        activity.setContentView(parent);
        int[] clicks = new int[1];
        button.setOnClickListener(v -> clicks[0]++);

        touch(button, MotionEvent.ACTION_DOWN, 100, 100);
        // A shift of 3 px by 2 px between down and up still counts as a tap and fires the click
        // listener once.
        touch(button, MotionEvent.ACTION_UP, 103, 102);
        assertEquals(1, clicks[0]);

        touch(button, MotionEvent.ACTION_DOWN, 100, 100);
        // Moving 60 px right and 30 px down from the down point sets the margins from 0 to 60 and
        // 30. The up that ends this drag does not click, so the count stays 1.
        touch(button, MotionEvent.ACTION_MOVE, 160, 130);
        touch(button, MotionEvent.ACTION_UP, 160, 130);
        assertEquals(1, clicks[0]);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) button.getLayoutParams();
        assertEquals(60, lp.leftMargin);
        assertEquals(30, lp.topMargin);

        touch(button, MotionEvent.ACTION_DOWN, 0, 0);
        // A drag far past the top-left corner is clamped, leaving both margins at 0 rather than
        // negative.
        touch(button, MotionEvent.ACTION_MOVE, -500, -500);
        assertEquals(0, ((RelativeLayout.LayoutParams) button.getLayoutParams()).leftMargin);
        assertEquals(0, ((RelativeLayout.LayoutParams) button.getLayoutParams()).topMargin);
    }
}
