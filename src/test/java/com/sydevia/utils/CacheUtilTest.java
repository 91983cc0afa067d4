/*
 * Round-trips a list through CacheUtil's file cache by name. It also checks that reading gives
 * null, rather than throwing, when the named file is missing or its content cannot be read back as
 * an object.
 */
package com.sydevia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** The device list order is kept as a serialized file in the cache folder. */
@RunWith(RobolectricTestRunner.class)
public class CacheUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void savedOrderReadsBack() {
        ArrayList<String> order = new ArrayList<>(Arrays.asList("sn2", "sn1"));
        CacheUtil.saveObjectToFile(context, order, "device_list_sortuser");
        // assertEquals compares the lists by equality, so it holds for an equal list read from
        // disk, not only for the same instance.
        assertEquals(order, CacheUtil.getObjectFromFile(context, "device_list_sortuser"));
    }

    @Test
    public void missingOrUnreadableFileGivesNull() throws Exception {
        assertNull(CacheUtil.getObjectFromFile(context, "none"));
        // The bad file is written straight into CacheUtil's cache folder so that it sits where
        // getObjectFromFile looks up names.
        try (FileOutputStream out = new FileOutputStream(CacheUtil.getCacheDir(context) + "/bad")) {
            out.write(new byte[]{1, 2, 3});
        }
        assertNull(CacheUtil.getObjectFromFile(context, "bad"));
    }
}
