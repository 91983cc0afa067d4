package com.sydevia.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lib.FunSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Locale;

/** A change of the phone's language loads the app's texts for it (English where the app has no file for it). */
@RunWith(RobolectricTestRunner.class)
public class LanguageBroadcastReceiverTest {
    private final Locale locale = Locale.getDefault();

    @Before
    public void noTextsLoaded() throws Exception {
        // The app loaded the English file at start; forget it so only the receiver can load it.
        ReflectionHelpers.setStaticField(Class.forName("com.lib.standin.Lang"), "texts", new HashMap<String, String>());
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    private String cloudStorageAfterChangeTo(Locale l) {
        Locale.setDefault(l);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        return FunSDK.TS("Cloud_Storage");
    }

    @Test
    public void englishLoadsTheEnglishTexts() {
        assertEquals("Cloud storage", cloudStorageAfterChangeTo(Locale.US));
    }

    @Test
    public void chineseLoadsTheChineseTexts() {
        assertEquals("云存储", cloudStorageAfterChangeTo(Locale.SIMPLIFIED_CHINESE));
    }

    @Test
    public void koreanOutsideKoreaFallsBackToEnglish() {
        assertEquals("Cloud storage", cloudStorageAfterChangeTo(new Locale("ko", "US")));
    }
}
