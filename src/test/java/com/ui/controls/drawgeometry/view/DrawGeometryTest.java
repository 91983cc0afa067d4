package com.ui.controls.drawgeometry.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.ui.libs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The editable shape over a picture. */
@RunWith(RobolectricTestRunner.class)
public class DrawGeometryTest {
    /** A shape type set in the layout is built once the view has its size and the focus. */
    @Test
    public void theTypeFromTheLayoutIsBuiltOnFocus() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DrawGeometry view = new DrawGeometry(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.geometry_type, "4").build());
        view.layout(0, 0, 600, 400);
        view.onWindowFocusChanged(true);
        assertEquals(4, view.getVertex().size());
    }
}
