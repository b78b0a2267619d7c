/*
 * Exercises playback through PlaybackManager and MusicService under Robolectric: the song preview
 * screen, the now-playing bar, the equalizer reached from the dashboard, and queue shuffle,
 * previous and clear. Each test writes 5 s tones into a temporary folder and registers them with
 * the media store through Device. It then starts playback and polls until PlaybackManager reports
 * playing. The queue test binds a MusicService directly and delivers its start intents by hand.
 */
package jn.jmobilemediaapp.musicplayer.tempo;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.SwitchCompat;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;

import jn.jmobilemediaapp.musicplayer.tempo.Activity.DashBoard;
import jn.jmobilemediaapp.musicplayer.tempo.Activity.EqualizerActivity;
import jn.jmobilemediaapp.musicplayer.tempo.Activity.GeneratedFileActivity;
import jn.jmobilemediaapp.musicplayer.tempo.Activity.SongPreviewActivity;
import jn.jmobilemediaapp.musicplayer.tempo.device.Device;
import jn.jmobilemediaapp.musicplayer.tempo.utils.AlbumArtLoader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * The application from Robolectric's runtime supplies the content resolver, the recorded
     * broadcasts and the recorded service starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Static, so an earlier test's service would still be set.
        PlaybackManager.service = null;
        Device.setUp();
    }

    /** A 5 s tone, in MediaStore. */
    private File song(String name) {
        File file = Device.makeTone(new File(folder.getRoot(), name + ".mp3"), 5, 440, 2, 44100);
        Device.addAudio(file);
        return file;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void previewShowsTheSongAndPlaysIt() throws Exception {
        String path = song("tone").getAbsolutePath();
        ContentValues album = new ContentValues();
        album.put(MediaStore.Audio.Media.ALBUM, "Tones");
        // A null selection updates every audio row, here only the tone, giving it the album Tones.
        app.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, album, null, null);
        Activity preview = Robolectric.buildActivity(SongPreviewActivity.class,
                new Intent(app, SongPreviewActivity.class).putExtra("newsonguri", path)).setup().get();
        assertEquals("tone", text(preview, R.id.songName));
        // The songartist view is expected to show the album value set above.
        assertEquals("Tones", text(preview, R.id.songartist));
        // Five seconds of tone reads as 00:05, minutes and seconds with two digits each.
        assertEquals("00:05", text(preview, R.id.songduration));
        assertEquals(".mp3", text(preview, R.id.songtypeformate));

        preview.findViewById(R.id.PlayButton).performClick();
        // Idling 50 ms lets delayed main-thread work run before the test polls isPlaying.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertTrue(Device.waitFor(PlaybackManager::isPlaying, 5000));
        assertEquals(path, PlaybackManager.service.getPath());
    }

    @Test
    public void equalizerFromTheDashboardEditsThePlayersSessionAndPlaybackKeepsIt() {
        File first = song("tone");
        File second = song("next");
        DashBoard dash = Robolectric.buildActivity(DashBoard.class).setup().get();
        ActivityController<GeneratedFileActivity> player = Robolectric.buildActivity(GeneratedFileActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        PlaybackManager.playPath(first.getAbsolutePath());
        PlaybackManager.togglePlayPause();
        assertTrue(Device.waitFor(PlaybackManager::isPlaying, 5000));
        int session = PlaybackManager.getAudioSessionId();
        // The player screen is torn down before the equalizer opens, so the session id in use must
        // come from playback itself rather than from that screen.
        player.pause().stop().destroy();
        Myapplication.prefs.edit().putBoolean("prefUseEqualizer", true).apply();

        dash.findViewById(R.id.dash_equalizer).performClick();
        EqualizerActivity screen = Robolectric.buildActivity(EqualizerActivity.class, shadowOf(dash).getNextStartedActivity()).setup().get();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast must carry the session id captured while playing, which ties the
        // equalizer to that player.
        assertEquals(session, sent.get(sent.size() - 1).getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, 0));
        Equalizer equalizer = ReflectionHelpers.getField(screen, "equalizer");
        ViewGroup panel = (ViewGroup) screen.findViewById(R.id.equalizer_panel);
        assertEquals(5, panel.getChildCount());
        assertEquals("60", ((TextView) panel.getChildAt(0).findViewById(R.id.eq_band_name)).getText().toString());
        assertEquals("3K", ((TextView) panel.getChildAt(3).findViewById(R.id.eq_band_name)).getText().toString());
        SeekBar slider = (SeekBar) panel.getChildAt(1).findViewById(R.id.eq_slider);
        assertTrue(slider.isEnabled());
        // Sliders are offset by 1500, so progress 2100 gives band level 2100 - 1500 = 600.
        slider.setProgress(2100);
        assertEquals(600, equalizer.getBandLevel((short) 1));

        ViewGroup toolbar = (ViewGroup) screen.findViewById(R.id.toolbar);
        SwitchCompat enable = null;
        // Scans the toolbar for the enable switch; if several SwitchCompat views were present, the
        // last one found would be used.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof SwitchCompat) {
                enable = (SwitchCompat) toolbar.getChildAt(i);
            }
        }
        assertTrue(enable.isChecked());
        // Switching off disables the band sliders, and switching on again restores them before the
        // preset checks.
        enable.performClick();
        assertFalse(slider.isEnabled());
        enable.performClick();

        // Custom, then the stand-in effect's presets, each name read whole.
        Spinner presets = (Spinner) screen.findViewById(R.id.equalizerPresetSpinner);
        String[] names = {"Custom", "Normal", "Classical", "Dance", "Rock"};
        assertEquals(names.length, presets.getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], presets.getItemAtPosition(i));
        }
        // Spinner position 2 is preset 1; a second equalizer tells that preset's levels.
        presets.setSelection(2);
        // Idling lets the spinner's selection callback apply the preset before levels are read.
        shadowOf(Looper.getMainLooper()).idle();
        // This reference equalizer sits on the same session at priority 0, and its levels for
        // preset 1 are the expected values; each slider must sit at that level plus the 1500
        // offset.
        Equalizer reference = new Equalizer(0, session);
        reference.usePreset((short) 1);
        for (short band = 0; band < 5; band++) {
            assertEquals(reference.getBandLevel(band), equalizer.getBandLevel(band));
            SeekBar bandSlider = (SeekBar) panel.getChildAt(band).findViewById(R.id.eq_slider);
            assertEquals(reference.getBandLevel(band) + 1500, bandSlider.getProgress());
        }
        // Releasing the reference effect detaches it from the session, so it cannot affect the
        // checks that follow.
        reference.release();

        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        // Leaving the screen saves the preset id; the default of 9 only has to differ from the
        // expected 1, so that a missing value fails.
        assertEquals(1, Myapplication.prefs.getInt("equalizerPresetId", 9));
        PlaybackManager.playPath(second.getAbsolutePath());
        // Starting the next song must apply the saved settings: the service's equalizer is
        // enabled, and its properties string matches the stored one.
        Equalizer playing = ReflectionHelpers.getField(Device.musicService(), "equalizer");
        assertTrue(playing.getEnabled());
        assertEquals(Myapplication.prefs.getString("prefEqualizerSettings", null), playing.getProperties().toString());
    }

    @Test
    public void nowPlayingBarShowsTheTitleAndPauses() {
        File file = song("tone");
        Activity screen = Robolectric.buildActivity(GeneratedFileActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PlaybackManager.playPath(file.getAbsolutePath());
        PlaybackManager.togglePlayPause();
        // Polls for playback and for the bar's title together, because the title can update after
        // playback starts.
        assertTrue(Device.waitFor(() -> PlaybackManager.isPlaying() && "tone".equals(text(screen, R.id.now_playing_title)), 5000));

        screen.findViewById(R.id.now_playing_toggle).performClick();
        assertFalse(PlaybackManager.isPlaying());
    }

    /** Delivers the intent playPrevious starts to the service, as the phone does. */
    private void previous(MusicService service, boolean force) {
        // playPrevious only starts a service intent, which Robolectric records without running the
        // service, so the intent is handed to onStartCommand here and the looper is drained.
        PlaybackManager.playPrevious(app, force);
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void queueShufflesGoesBackAndClears() {
        // A MusicService built by Robolectric is bound through its AIDL stub, so PlaybackManager
        // calls reach it directly.
        MusicService service = Robolectric.setupService(MusicService.class);
        PlaybackManager.service = IMusicService.Stub.asInterface(service.onBind(null));
        long[] ids = new long[3];
        for (int i = 0; i < 3; i++) {
            // Three 5 s mono tones are created, and their MediaStore ids form the queue in
            // creation order.
            ids[i] = ContentUris.parseId(Device.addAudio(Device.makeTone(new File(folder.getRoot(), i + ".mp3"), 5, 440, 1, 44100)));
        }
        // The album's shuffle button: a shuffled start somewhere in the new queue.
        PlaybackManager.playTracks(app, ids, 0, 7, AlbumArtLoader.SourceType.Album, true);
        assertTrue(Device.waitFor(PlaybackManager::isPlaying, 5000));
        // With shuffle on, the queue array keeps the given order; the shuffle shows only in the
        // mode and in which position is current.
        assertArrayEquals(ids, PlaybackManager.getQueue());
        assertEquals(1, PlaybackManager.getShuffleMode());
        assertEquals(ids[PlaybackManager.getQueuePosition()], PlaybackManager.getTrackId());

        // Past 3 s the plain action restarts the track, before that it goes back; the forced one
        // always goes back.
        PlaybackManager.skipTo(2);
        assertTrue(Device.waitFor(PlaybackManager::isPlaying, 5000));
        // Advancing 4 s passes the 3 s threshold, so the plain previous restarts track 2 at a
        // position under 1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        previous(service, false);
        assertEquals(ids[2], PlaybackManager.getTrackId());
        assertTrue(PlaybackManager.getPosition() < 1000);
        // Now within 3 s of that restart, the plain previous moves back to ids[1].
        previous(service, false);
        assertEquals(ids[1], PlaybackManager.getTrackId());
        assertTrue(Device.waitFor(PlaybackManager::isPlaying, 5000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // After another 4 s, the forced previous still moves back, to ids[0].
        previous(service, true);
        assertEquals(ids[0], PlaybackManager.getTrackId());

        PlaybackManager.clearQueue();
        assertEquals(0, PlaybackManager.getQueue().length);
        // Even after the queue is cleared, playNext is expected to land on ids[0].
        PlaybackManager.playNext();
        assertEquals(ids[0], PlaybackManager.getTrackId());
    }
}
