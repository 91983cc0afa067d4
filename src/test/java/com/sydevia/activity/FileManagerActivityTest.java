/*
 * Drives FileManagerActivity as a picker started in a folder with the .bin suffix. The test builds
 * a folder with a subfolder, a .bin file, a .txt file and a dot file. It checks the listing and
 * that only the .bin file enables OK. It also checks that back leaves the starting folder shown,
 * and reads the path that comes back.
 */
package com.sydevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.xm.csee.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Upgrade from a file: the picker lists folders first, hides dot files, and returns only a ".bin" file. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerActivityTest {
    /**
     * A fresh folder for each test, removed afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void okOnlyForABinFileAndReturnsItsPath() throws Exception {
        File dir = tmp.getRoot();
        new File(dir, "sub").mkdir();
        new File(dir, "fw.bin").createNewFile();
        new File(dir, "notes.txt").createNewFile();
        new File(dir, ".hidden.bin").createNewFile();
        // cur_path is where the listing starts; file_suffix limits which file can be returned.
        Intent in = new Intent().putExtra("cur_path", dir.getPath()).putExtra("file_suffix", ".bin");
        FileManagerActivity a = Robolectric.buildActivity(FileManagerActivity.class, in).setup().get();
        ListView list = a.getListView();
        // Three of the four entries: sub, fw.bin and notes.txt; .hidden.bin is left out even
        // though it ends in .bin.
        assertEquals(3, list.getAdapter().getCount());
        // Folders come first, so sub sits at 0.
        assertEquals("sub", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.filename)).getText().toString());
        assertFalse(a.findViewById(R.id.xm_ui_lib_ok).isEnabled());

        // Position 2 is notes.txt, which lacks the suffix, so OK stays disabled.
        list.performItemClick(null, 2, 0);
        assertFalse(a.findViewById(R.id.xm_ui_lib_ok).isEnabled());
        // Back keeps the starting folder shown in the path bar.
        a.findViewById(R.id.xm_ui_lib_back).performClick();
        assertEquals(dir.getPath(), ((TextView) a.findViewById(R.id.xm_ui_lib_path)).getText().toString());

        // Position 1 is fw.bin; picking it enables OK, which returns RESULT_OK with its full path
        // as save_path.
        list.performItemClick(null, 1, 0);
        assertTrue(a.findViewById(R.id.xm_ui_lib_ok).isEnabled());
        a.findViewById(R.id.xm_ui_lib_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(new File(dir, "fw.bin").getPath(), shadowOf(a).getResultIntent().getStringExtra("save_path"));
    }
}
