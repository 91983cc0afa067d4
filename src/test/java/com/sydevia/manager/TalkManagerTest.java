/*
 * Runs TalkManager against serial-numbered devices and records each listener callback as text in
 * results, so a test asserts the whole callback order in one comparison. The device store's talks
 * and talkBytes counters show that a link was opened and that voice reached the device. The shadow
 * microphone set before each test lets the recording thread produce audio, and idling the main
 * looper delivers the SDK's answers to the manager.
 */
package com.sydevia.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lib.standin.Bus;
import com.lib.standin.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.ArrayList;
import java.util.List;

/** Talk with a device over a talk link; results 17 success, 18 failure. */
@RunWith(RobolectricTestRunner.class)
public class TalkManagerTest {
    private final List<String> results = new ArrayList<>();
    /**
     * isPressed always answers false and onUpdateUI does nothing; the tests drive talking by
     * calling the manager directly.
     */
    private final TalkManager.OnTalkButtonListener listener = new TalkManager.OnTalkButtonListener() {
        @Override
        public void OnCreateLinkResult(int result) {
            results.add("link " + result);
        }

        @Override
        public void OnVoiceOperateResult(int operateType, int result) {
            results.add("voice " + operateType + " " + result);
        }

        @Override
        public void OnCloseTalkResult(int result) {
            results.add("close " + result);
        }

        @Override
        public boolean isPressed() {
            return false;
        }

        @Override
        public void onUpdateUI() {
        }
    };

    @Before
    public void microphone() {
        // a microphone that gives a buffer every 20 ms, as a real one does
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
                // An interrupt during the wait returns 0 bytes read instead of propagating.
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return 0;
                }
                return sizeInBytes;
            }
        });
    }

    @After
    public void noMicrophone() {
        // The source is set through a static method, so it is cleared to keep it from reaching
        // later tests.
        ShadowAudioRecord.clearSource();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void twoWayTalkSendsTheVoiceAndHearsTheDevice() throws InterruptedException {
        String sn = "c0ffee0000000001";
        TalkManager talk = new TalkManager(sn, listener);
        talk.startTalkByDoubleDirection(true);
        idle();
        // Exactly one talk link is open on the device after the start.
        assertEquals(1, Store.device(sn).getIntValue("talks"));
        // Audio is sent from another thread, so this polls up to 100 times at 20 ms, about two
        // seconds, until bytes show up.
        for (int i = 0; i < 100 && Store.device(sn).getLongValue("talkBytes") == 0; i++) {
            Thread.sleep(20);
        }
        assertTrue(Store.device(sn).getLongValue("talkBytes") > 0);
        // The sound call yields voice 1 17 and stopping yields close 17, giving three results in
        // that order.
        talk.doubleDirectionSound(100);
        talk.stopTalkByDoubleDirection();
        idle();
        assertEquals("[link 17, voice 1 17, close 17]", results.toString());
    }

    @Test
    public void noLinkToAnOfflineDevice() {
        // This serial is for a device that is offline: the link fails with 18 and the sound call
        // after it fails with 18 as well; the test never stops, so no close result is expected.
        TalkManager talk = new TalkManager("c0ffee0000000005", listener);
        talk.startTalkByDoubleDirection(true);
        idle();
        talk.doubleDirectionSound(100);
        assertEquals("[link 18, voice 1 18]", results.toString());
    }

    @Test
    public void aClosedTalkNoLongerTakesTheSdksAnswers() {
        TalkManager talk = new TalkManager("c0ffee0000000001", listener);
        int user = Bus.newHandle() + 1; // the handle the manager registers with
        talk.startTalkByDoubleDirection(false);
        idle();
        talk.stopTalkByDoubleDirection();
        idle();
        // A message sent to that handle after the close must not reach the listener: results still
        // end at close 17.
        Bus.to(user, 5541, 0).send();
        idle();
        assertEquals("[link 17, close 17]", results.toString());
    }
}
