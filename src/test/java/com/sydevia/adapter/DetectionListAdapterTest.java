/*
 * Tests DetectionListAdapter under Robolectric by asking it for row views, attaching and laying
 * each out at a fixed width, then checking icons, badge, tip and button drawables. The tests then
 * click, long-click or drag those rows. Every listener callback writes a line into one shared log,
 * so each test checks the order and arguments of all its events with a single assertion. Beans are
 * appended to the list the adapter was built with, and row() passes a previous view back in, so
 * one row view can be rebound to another bean.
 */
package com.sydevia.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lib.sdk.bean.GetAllDevListBean;
import com.sydevia.widget.BadgeView;
import com.xm.csee.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** A sub-device row of the smart device list: icon, badge, tip, its buttons and swipe-to-delete. */
@RunWith(RobolectricTestRunner.class)
public class DetectionListAdapterTest {
    /**
     * setup() drives the activity through its lifecycle, so the adapter gets a context that can
     * inflate rows and resolve resources.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * The adapter holds this same list, so beans appended by bean() after construction are the
     * rows getView serves.
     */
    private final List<GetAllDevListBean> data = new ArrayList<>();
    private final DetectionListAdapter adapter = new DetectionListAdapter(activity, data);
    private final FrameLayout parent = new FrameLayout(activity);
    /**
     * Each event is logged as its kind followed by its int arguments.
     */
    private final List<String> told = new ArrayList<>();

    {
        // An instance initializer runs after the field initializers above, so the adapter already
        // exists when the listener is set.
        adapter.setOnDetectionListener(new DetectionListAdapter.OnDetectionListener() {
            public void onDelete(View view, int position) {
                told.add("delete " + position);
            }

            public void onClick(View view, int position) {
                told.add("click " + position);
            }

            public void onLongClick(View view, int position) {
                told.add("long " + position);
            }

            public void onRelationStatusClick(View view, int position, int index, int status) {
                told.add("relation " + position + " " + index + " " + status);
            }

            public void onStatusClick(View view, int position, int status) {
                told.add("status " + position + " " + status);
            }
        });
    }

    private GetAllDevListBean bean(int type, int alarm, int function) {
        GetAllDevListBean b = new GetAllDevListBean();
        // Ids and names are numbered by the list size before the add, so the first bean is "s0"
        // and the second "s1".
        b.DevID = "s" + data.size();
        b.DevName = "Sensor " + data.size();
        b.DevType = type;
        b.setAlarmStatus(alarm);
        b.setFunctionStatus(function);
        data.add(b);
        return b;
    }

    private View row(int position, View old) {
        View v = adapter.getView(position, old, parent);
        // A view handed back as a convertView is already a child of parent, and addView throws for
        // a view that has a parent, so only new views are attached.
        if (v.getParent() == null) {
            parent.addView(v);
        }
        // Exact width 480 and unspecified height, then a layout, give the row real bounds; drag()
        // and the scroll assertions need getWidth and getHeight above zero.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        v.layout(0, 0, 480, v.getMeasuredHeight());
        return v;
    }

    private static ImageView button(View row, int i) {
        // The row's buttons are the children of the first child of item_right_iv, and i counts
        // within that inner group.
        return (ImageView) ((ViewGroup) ((ViewGroup) row.findViewById(R.id.item_right_iv)).getChildAt(0)).getChildAt(i);
    }

    private static int image(ImageView v) {
        // Icons are compared by the resource id their drawable was created from, not by pixels.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void rowShowsLinkedIconBadgeAndTipAndARecycledRowDropsThem() {
        // Row 0 is linked, has 3 messages and a tip while row 1 has none of them, so rebinding the
        // same view to row 1 shows whether each piece is reset.
        GetAllDevListBean door = bean(110, 1, 0);
        door.isLinked = true;
        door.msgCount = 3;
        door.tips = "Closed";
        bean(111, 0, 0);
        View v = row(0, null);
        assertEquals(R.drawable.dev_door_sensor_on, image(v.findViewById(R.id.item_left_iv)));
        assertEquals("Closed", ((TextView) v.findViewById(R.id.item_left_tips)).getText().toString());
        assertEquals(R.drawable.icon_open, image(button(v, 0)));
        // The badge sits as the second child of the icon's parent; it is kept in a variable
        // because the rebound view is the same object.
        ViewGroup iconBox = (ViewGroup) v.findViewById(R.id.item_left_iv).getParent();
        BadgeView badge = (BadgeView) iconBox.getChildAt(1);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());

        v = row(1, v);
        assertEquals(R.drawable.dev_human_induction, image(v.findViewById(R.id.item_left_iv)));
        assertEquals(View.GONE, v.findViewById(R.id.item_left_tips).getVisibility());
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(R.drawable.icon_off, image(button(v, 0)));
    }

    @Test
    public void switchesTellTheNewStateOfTheirRow() {
        bean(110, 1, 0);
        GetAllDevListBean curtain = bean(103, 0, 1);
        GetAllDevListBean wall = bean(102, 0, 5);
        bean(105, 0, 0);
        View sensor = row(0, null);
        button(sensor, 0).performClick();
        // The sensor's button turns alarm status 1 into 0 and logs "status 0 0", that is the
        // position and then the new status.
        assertEquals(0, data.get(0).getAlarmStatus());

        View c = row(1, null);
        assertEquals(R.drawable.curtain_on_open, image(button(c, 2)));
        // A click on button 2 logs nothing; the click on button 1 logs "relation 1 1 2" with the
        // new status 2, and button 2 then shows the off variant.
        button(c, 2).performClick();
        button(c, 1).performClick();
        assertEquals(2, curtain.getFunctionStatus());
        assertEquals(R.drawable.curtain_off_open, image(button(c, 2)));

        View w = row(2, null);
        assertEquals(R.drawable.wall_switch_off, image(button(w, 1)));
        // The wall row's status goes 5, then 7 after button 1, then 6 after button 0; in binary
        // 101, 111, 110, so each step differs in one bit, and each click logs position, button
        // index and the new status.
        button(w, 1).performClick();
        button(w, 0).performClick();
        assertEquals(6, wall.getFunctionStatus());

        // The type 105 row's button adds no event, which the log of exactly four entries confirms.
        button(row(3, null), 0).performClick();
        assertEquals(List.of("status 0 0", "relation 1 1 2", "relation 2 1 7", "relation 2 0 6"), told);
    }

    @Test
    public void aSwipeShowsDeleteExceptOnTheDeviceItself() {
        bean(110, 1, 0);
        bean(0, 0, 0);
        View v = row(0, null);
        LinearLayout delete = v.findViewById(R.id.slide_delete);
        drag(v);
        // The leftward drag leaves the row scrolled open by exactly the delete pane's width.
        assertEquals(delete.getWidth(), v.getScrollX());
        // The delete tap logs "delete 0" and scrolls the row back shut.
        delete.performClick();
        assertEquals(0, v.getScrollX());

        v.findViewById(R.id.item_ll).performClick();
        v.findViewById(R.id.item_ll).performLongClick();
        assertEquals(List.of("delete 0", "click 0", "long 0"), told);

        // A DevType 0 row stays at scroll 0 after the same drag.
        View self = row(1, null);
        drag(self);
        assertEquals(0, self.getScrollX());
    }

    private static void drag(View v) {
        float y = v.getHeight() / 2f;
        // Down at x 400, then eight moves in 40 px steps down to 100, is a 300 px leftward drag
        // along the row's vertical middle.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 400, y, 0));
        for (int x = 380; x >= 100; x -= 40) {
            v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100, y, 0));
        // Running queued main-looper work lets any posted scroll or animation settle before the
        // test reads getScrollX.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
