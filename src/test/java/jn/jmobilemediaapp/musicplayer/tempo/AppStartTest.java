/*
 * Starts the app under Robolectric and checks what its startup leaves behind: the eight output
 * folders exist, four theme configs are set up, preferences are available, and
 * ConsentHelper.requestConsent reports success once queued main-thread work has run.
 */
package jn.jmobilemediaapp.musicplayer.tempo;

import android.app.Application;
import android.os.Looper;

import com.afollestad.appthemeengine.ATE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

import jn.jmobilemediaapp.musicplayer.tempo.consent.callback.ConsentCallback;
import jn.jmobilemediaapp.musicplayer.tempo.converter.ConsentHelper;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationMakesFoldersThemesAndLoadsFfmpeg() {
        // Robolectric builds and creates the manifest's application before the test body runs, so
        // the checks below see its finished startup.
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof Myapplication);
        for (String dir : new String[]{Myapplication.audioRecorderDir, Myapplication.trimmedSongDir,
                Myapplication.mergedSongDir, Myapplication.mixedSongTempDir, Myapplication.mergedSongTempDir,
                Myapplication.mixedSongDir, Myapplication.extractAudioDir, Myapplication.mp3ConverterDir}) {
            assertTrue(dir, new File(dir).isDirectory());
        }
        for (String config : new String[]{"light_theme", "dark_theme", "light_theme_notoolbar", "dark_theme_notoolbar"}) {
            assertTrue(config, ATE.config(app, config).isConfigured());
        }
        assertNotNull(Myapplication.getPrefs());

        // A mutable holder the anonymous callback can set; onFailure leaves it false, so a failure
        // shows up only as the last assertion failing.
        final AtomicBoolean loaded = new AtomicBoolean();
        ConsentHelper.requestConsent(app, new ConsentCallback() {
            @Override
            public void onSuccess() {
                loaded.set(true);
            }

            @Override
            public void onFailure(Exception e) {
            }
        });
        // Runs every task posted to the main looper, which is where the success callback has to
        // arrive for the flag to be set.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loaded.get());
    }
}
