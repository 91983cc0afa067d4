package com.sydevia.devset.preset.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sydevia.devset.preset.listener.PresetDataSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** The picture of each preset is kept on the phone, per device, and its file follows it. */
@RunWith(RobolectricTestRunner.class)
public class LocalDataSouceTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aPresetsPictureIsKeptReplacedAndDropped() throws Exception {
        PresetDataSource camera = new LocalDataSouce(RuntimeEnvironment.getApplication(), "cam", 0);
        PresetDataSource other = new LocalDataSouce(RuntimeEnvironment.getApplication(), "other", 0);
        File first = tmp.newFile();
        File second = tmp.newFile();
        assertFalse(camera.savePresetImg(0, first.getPath()));
        assertTrue(camera.savePresetImg(1, first.getPath()));
        assertEquals(first.getPath(), camera.getPresetImg(1));
        assertNull(other.getPresetImg(1));
        // the same picture again keeps its file; a new one deletes the old file
        camera.updatePresetImg(1, first.getPath());
        assertTrue(first.exists());
        camera.updatePresetImg(1, second.getPath());
        assertFalse(first.exists());
        assertEquals(second.getPath(), camera.getPresetImg(1));
        // a picture whose file is gone is forgotten
        second.delete();
        assertNull(camera.getPresetImg(1));
        File third = tmp.newFile();
        camera.savePresetImg(2, third.getPath());
        camera.deletePresetImg(2);
        assertFalse(third.exists());
        assertNull(camera.getPresetImg(2));
    }
}
