/*
 * Starts APPUpdateService with a file: URI as the download address and checks the install intent
 * it hands to the system. The download runs on its own thread, so run polls the latest toast and
 * the started activities while idling the main looper. A file URI lets the download copy a temp
 * file's bytes into the upgrade folder, where the test reads them back.
 */
package com.sydevia.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.mobile.main.MyApplication;
import com.mobile.utils.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.nio.file.Files;

/** The update the prompt hands over is downloaded and given to the system installer. */
@RunWith(RobolectricTestRunner.class)
public class APPUpdateServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** FileProvider keeps its roots statically: each test's app has other folders. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        // sCache is a private static map inside FileProvider, reached by reflection; clearing it
        // makes FileProvider build its roots again from the current app's folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Runs the service on intent and waits for its download thread: the installer it opened, or null. */
    private Intent run(Intent intent) throws InterruptedException {
        // Flags 0 and start id 1, as a first start would pass.
        Robolectric.buildService(APPUpdateService.class, intent).create().startCommand(0, 1);
        // Keeps going while the latest toast is still the start message, at most 100 rounds of 20
        // ms, about two seconds; another toast, such as the failure one, ends the loop with null.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast().equals("Download started"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            // Each round takes one recorded activity start; the first one found is the installer
            // intent.
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void downloadsTheGivenUpdateAndOpensTheInstaller() throws Exception {
        File update = File.createTempFile("update", ".apk");
        Files.write(update.toPath(), new byte[]{1, 2, 3});
        // The update address is given directly through the install_url extra.
        Intent install = run(new Intent(app, APPUpdateService.class).putExtra("install_url", update.toURI().toString()));
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // Whatever the source file is called, its bytes are saved as app_update.apk in the upgrade
        // folder.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(MyApplication.PATH_UPGRADE_FILE, "app_update.apk").toPath()));
    }

    @Test
    public void withoutAUrlTakesTheStoredPromptsOne() throws Exception {
        File update = File.createTempFile("update", ".apk");
        // Without an install_url extra the service takes the address stored under app_update_url;
        // this temp file is empty, and the installer still opens.
        SPUtil.getInstance(app).setSettingParam("app_update_url", update.toURI().toString());
        assertEquals(Intent.ACTION_VIEW, run(new Intent(app, APPUpdateService.class)).getAction());
    }

    @Test
    public void aFailedDownloadOpensNothing() throws Exception {
        // A file URI to a file never created makes the download fail; the loop ends on the failure
        // toast, and nothing is started.
        String missing = new File(app.getCacheDir(), "missing.apk").toURI().toString();
        assertNull(run(new Intent(app, APPUpdateService.class).putExtra("install_url", missing)));
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
    }
}
