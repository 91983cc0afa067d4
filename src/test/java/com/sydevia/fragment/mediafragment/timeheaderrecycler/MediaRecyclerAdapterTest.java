/*
 * Exercises MediaRecyclerAdapter on its own, with no activity: it is built from file-backed items
 * and its flat row list from getDatas is checked by row type, 1 for a day header and 0 for a file.
 * Each file's day and hour are set through the temp file's modified time, so the adapter reads
 * them from disk. Header text is checked by creating a view holder of type 1 and binding it at a
 * header position.
 */
package com.sydevia.fragment.mediafragment.timeheaderrecycler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import com.xm.csee.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Rules: the media lists group files under a header per day of their last change, newest first. */
@RunWith(RobolectricTestRunner.class)
public class MediaRecyclerAdapterTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * All files share one month and the minute and second 5:07, so only day and hour vary between
     * them.
     */
    private MediaItemBean file(String name, int day, int hour) throws Exception {
        File f = dir.newFile(name);
        Calendar c = Calendar.getInstance();
        c.set(2024, Calendar.MAY, day, hour, 5, 7);
        f.setLastModified(c.getTimeInMillis());
        return new MediaItemBean(f.getPath());
    }

    private static List<Integer> types(List<ItemBean> rows) {
        List<Integer> t = new ArrayList<>();
        for (ItemBean b : rows) {
            t.add(b.getType());
        }
        return t;
    }

    private static String header(MediaRecyclerAdapter apt, int pos) {
        // View type 1 gives a header holder; binding it at a header position fills header_tv with
        // that day's text.
        RecyclerView.ViewHolder h = apt.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 1);
        apt.onBindViewHolder(h, pos);
        return ((TextView) h.itemView.findViewById(R.id.header_tv)).getText().toString();
    }

    @Test
    public void daysNewestFirstAndADayGoesWithItsLastFile() throws Exception {
        // a is on day 1, b and c on day 2 with c two hours after b, so the rows are header(day 2),
        // c, b, header(day 1), a: days newest first, and within a day the later file first.
        MediaItemBean a = file("a.jpg", 1, 9), b = file("b.jpg", 2, 8), c = file("c.jpg", 2, 10);
        MediaRecyclerAdapter apt = new MediaRecyclerAdapter(null, new ArrayList<>(Arrays.asList(a, b, c)));
        assertEquals(Arrays.asList(1, 0, 0, 1, 0), types(apt.getDatas()));
        assertSame(c, apt.getDatas().get(1));
        assertSame(b, apt.getDatas().get(2));
        // The header text is year/month/day with no zero padding of the month.
        assertEquals("2024/5/2", header(apt, 0));
        assertEquals("2024/5/1", header(apt, 3));

        // Items are marked through their public checked flag; deleting a and b leaves day 1 with
        // no file, so its header goes as well and only day 2's header and c remain.
        apt.setEditMode(true);
        a.checked = true;
        b.checked = true;
        apt.deleteItems(apt.getCheckedItems());
        assertEquals(Arrays.asList(1, 0), types(apt.getDatas()));
        assertSame(c, apt.getDatas().get(1));
        // After edit mode is left no item counts as checked.
        apt.setEditMode(false);
        assertEquals(0, apt.getCheckedItems().size());
    }

    @Test
    public void aNewFileJoinsItsDayOrOpensANewOneOnTop() throws Exception {
        // The cast makes Arrays.asList build a list of ItemBean rather than of MediaItemBean.
        MediaRecyclerAdapter apt = new MediaRecyclerAdapter(null, new ArrayList<>(Arrays.asList((ItemBean) file("a.jpg", 1, 9))));
        MediaItemBean same = file("b.jpg", 1, 8);
        // b is on a's day though an hour older, and addItem puts it at row 1, straight under that
        // day's header and ahead of a.
        apt.addItem(same);
        assertSame(same, apt.getDatas().get(1));
        MediaItemBean next = file("c.jpg", 3, 8);
        // c is on day 3, later than any listed day, so a new header opens on top: header(day 3),
        // c, header(day 1), b, a.
        apt.addItem(next);
        assertEquals(Arrays.asList(1, 0, 1, 0, 0), types(apt.getDatas()));
        assertEquals("2024/5/3", header(apt, 0));
        // getOriginDatas holds only the three files, no header rows.
        assertEquals(3, apt.getOriginDatas().size());
    }
}
