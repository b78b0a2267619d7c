/*
 * Walks every dashboard button in turn, checking that each one starts the expected screen and that
 * the screen survives its own startup.
 */
package jn.jmobilemediaapp.musicplayer.tempo;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jn.jmobilemediaapp.musicplayer.tempo.Activity.AudioMixer;
import jn.jmobilemediaapp.musicplayer.tempo.Activity.ConverterListActivity;
import jn.jmobilemediaapp.musicplayer.tempo.Activity.DashBoard;
import jn.jmobilemediaapp.musicplayer.tempo.Activity.EqualizerActivity;
import jn.jmobilemediaapp.musicplayer.tempo.Activity.GeneratedFileActivity;
import jn.jmobilemediaapp.musicplayer.tempo.Activity.MergerActivity;
import jn.jmobilemediaapp.musicplayer.tempo.Activity.SearchActivity;
import jn.jmobilemediaapp.musicplayer.tempo.Activity.SettingActivity;
import jn.jmobilemediaapp.musicplayer.tempo.Activity.TagEditorScreen;
import jn.jmobilemediaapp.musicplayer.tempo.Activity.VideoListActivity;
import jn.jmobilemediaapp.musicplayer.tempo.device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashBoardTest {

    @Test
    public void eachEntryOpensAScreenThatStarts() throws Exception {
        // Prepares the device state once, as this class has no @Before method.
        Device.setUp();
        DashBoard dashBoard = Robolectric.buildActivity(DashBoard.class).setup().get();
        // entries[i] must line up with screens[i]; adding a dashboard button means adding its
        // target at the same index in both arrays.
        int[] entries = {R.id.dash_converter, R.id.dash_extractor, R.id.dash_merger, R.id.dash_mixer,
                R.id.dash_search, R.id.dash_creations, R.id.dash_tag_editor, R.id.dash_equalizer, R.id.dash_settings};
        Class<?>[] screens = {ConverterListActivity.class, VideoListActivity.class, MergerActivity.class,
                AudioMixer.class, SearchActivity.class, GeneratedFileActivity.class, TagEditorScreen.class,
                EqualizerActivity.class, SettingActivity.class};
        for (int i = 0; i < entries.length; i++) {
            dashBoard.findViewById(entries[i]).performClick();
            // Each click is recorded rather than launched, so the started intent is popped here
            // and used to build the screen by hand.
            Intent next = shadowOf(dashBoard).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup().get();
            // Lets the work the screen posted during startup run, so a screen that finishes itself
            // from such work is caught by the next check.
            shadowOf(Looper.getMainLooper()).idle();
            // The screen's simple name is the failure message, naming which entry broke.
            assertFalse(screens[i].getSimpleName(), screen.isFinishing());
        }
    }
}
