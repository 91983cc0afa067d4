/*
 * Feeds two devices' hardware names, build times and serials to the SpecialFunction singleton. It
 * checks that only the device with the listed hardware is marked as not to be dewarped, both in
 * memory and in the special_dontdewarp file under the app's files folder.
 */
package com.sydevia.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Devices whose picture must not be dewarped are kept in a file from the app's start on. */
@RunWith(RobolectricTestRunner.class)
public class SpecialFunctionTest {
    @Test
    public void listedHardwareIsKeptInTheFile() throws Exception {
        SpecialFunction special = SpecialFunction.getInstance();
        special.checkDontDewarpDevice("HI3518E_50H20L", "2017-01-03 10:00:00", "sn-other");
        special.checkDontDewarpDevice("HI3518E_RA53H13_X", "2017-01-03 10:00:00", "sn-old");
        // Both devices share the same build time, so the hardware name alone decides the outcome
        // here.
        assertFalse(special.isDontDewarp("sn-other"));
        assertTrue(special.isDontDewarp("sn-old"));
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "special_dontdewarp");
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("sn-old"));
    }
}
