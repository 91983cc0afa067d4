/*
 * Feeds SensorCommon.getTips an InquiryStatus JSON answer built from a device type and status and
 * compares the returned tip with the app text FunSDK.TS gives for each key.
 */
package com.sydevia.sensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lib.FunSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tip under a sensor's name, from its InquiryStatus answer. */
@RunWith(RobolectricTestRunner.class)
public class SensorCommonTest {

    /**
     * Ret is fixed at 100 and only DevType and DevStatus vary between calls.
     */
    private static String tips(int type, int status) {
        return new SensorCommon().getTips("{\"Name\":\"InquiryStatus\",\"Ret\":100,\"InquiryStatus\":{\"DevType\":" + type
                + ",\"DevStatus\":" + status + "}}");
    }

    @Test
    public void eachSensorTellsItsState() {
        // Types 110 and 115 give a separate tip for status 0; the other types are checked only
        // with status 1.
        assertEquals(FunSDK.TS("sensor_tip_opened"), tips(110, 1));
        assertEquals(FunSDK.TS("sensor_tip_closed"), tips(110, 0));
        assertEquals(FunSDK.TS("sensor_tip_someone"), tips(111, 1));
        assertEquals(FunSDK.TS("sensor_tip_environment"), tips(113, 1));
        assertEquals(FunSDK.TS("sensor_tip_gas"), tips(114, 1));
        assertEquals(FunSDK.TS("sensor_tip_smoke"), tips(115, 1));
        assertEquals(FunSDK.TS("Normal"), tips(115, 0));
        // The opened tip is also compared with a literal, which holds while the English texts are
        // loaded.
        assertEquals("Opened", tips(110, 1));
    }

    @Test
    public void waterSensorOtherDevicesAndBadAnswersHaveNoTip() {
        // null, not an empty string, comes back for type 112, an unlisted type, an answer without
        // the InquiryStatus object, and text that is not JSON.
        assertNull(tips(112, 1));
        assertNull(tips(102, 1));
        assertNull(new SensorCommon().getTips("{\"Name\":\"InquiryStatus\",\"Ret\":100}"));
        assertNull(new SensorCommon().getTips("not json"));
    }
}
