/*
 * Checks how OSUtils.getRomType maps the build's manufacturer string, set per test through
 * ShadowBuild, to a ROM_TYPE.
 */
package com.sydevia.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** The phone's system (LoggingActivity picks the push switch by it): by maker, else by build properties. */
@RunWith(RobolectricTestRunner.class)
public class OSUtilsTest {
    @Test
    public void makerNamesTheSystemWhateverItsCase() {
        // One all-capital maker name and one mixed-case name are used, and both map to their type.
        ShadowBuild.setManufacturer("HUAWEI");
        assertEquals(OSUtils.ROM_TYPE.EMUI, OSUtils.getRomType());
        ShadowBuild.setManufacturer("Xiaomi");
        assertEquals(OSUtils.ROM_TYPE.MIUI, OSUtils.getRomType());
    }

    @Test
    public void unknownMakerWithoutReadableBuildPropertiesIsOther() {
        // An unmatched maker gives OTHER, so the build-property check it falls back to must also
        // find no match here.
        ShadowBuild.setManufacturer("acme");
        assertEquals(OSUtils.ROM_TYPE.OTHER, OSUtils.getRomType());
    }
}
