/*
 * Drives the song mixer end to end under Robolectric. The user picks two songs from the AudioMixer
 * list, previews them in MixerPreviewActivity, then names and saves the mix, and MixingActivity
 * encodes it and opens SongPreviewActivity. Test tones are written to the emulated external Music
 * folder and registered through Device. The helpers find rows, tap them and capture started
 * intents, so each step's intent feeds the next screen. One test drives the audio-level AudioMixer
 * on raw 16-bit PCM to pin its summing and clipping. Others cover search filtering, the two-slot
 * limit, WMA input, encode failures, cancelling and player release.
 */
package jn.jmobilemediaapp.musicplayer.tempo;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.runner.intent.IntentCallback;
import androidx.test.runner.intent.IntentMonitorRegistry;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jn.jmobilemediaapp.musicplayer.tempo.Activity.AudioMixer;
import jn.jmobilemediaapp.musicplayer.tempo.Activity.DashBoard;
import jn.jmobilemediaapp.musicplayer.tempo.Activity.MixerPreviewActivity;
import jn.jmobilemediaapp.musicplayer.tempo.Activity.MixingActivity;
import jn.jmobilemediaapp.musicplayer.tempo.Activity.SongPreviewActivity;
import jn.jmobilemediaapp.musicplayer.tempo.device.Device;
import jn.jmobilemediaapp.musicplayer.tempo.loaders.SongLoader;
import jn.jmobilemediaapp.musicplayer.tempo.model.Song;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The h1000dp qualifier makes the screen tall enough for these short song lists to be laid out in
 * full, which rows and tap need because they only read the RecyclerView's attached child views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class MixerTest {

    private File music;

    @Before
    public void setUp() {
        Device.setUp();
        // The search query lives in a static field and outlives the activity, as
        // searchFilterSurvivesReturnAndSlotsHoldTwoSongs shows, so it is cleared here so that one
        // test's filter cannot hide songs in the next.
        ReflectionHelpers.setStaticField(AudioMixer.class, "lastSearchQuery", null);
        music = new File(Environment.getExternalStorageDirectory(), "Music");
        music.mkdirs();
    }

    /**
     * Writes a 440 Hz tone of the given length, channel count and sample rate as name.mp3 in Music
     * and registers it with the media store, so it is listed in the mixer under that title.
     */
    private File song(String name, double seconds, int channels, int rate) {
        File f = Device.makeTone(new File(music, name + ".mp3"), seconds, 440, channels, rate);
        Device.addAudio(f);
        return f;
    }

    private AudioMixer startMixer() {
        AudioMixer mixer = Robolectric.buildActivity(AudioMixer.class).setup().get();
        // Draining the main looper lets work posted during setup run before the test reads any
        // views.
        ShadowLooper.idleMainLooper();
        return mixer;
    }

    private static List<String> rows(AudioMixer mixer) {
        RecyclerView list = (RecyclerView) mixer.findViewById(R.id.DialogSongListView);
        // Idling first lets a pending list change, for example after a search query, reach the
        // RecyclerView's children before they are counted.
        ShadowLooper.idleMainLooper();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.song_title)).getText().toString());
        }
        return titles;
    }

    private static void tap(AudioMixer mixer, String title) {
        RecyclerView list = (RecyclerView) mixer.findViewById(R.id.DialogSongListView);
        // indexOf gives -1 for a title that is not shown, and getChildAt(-1) then yields null, so
        // tapping a missing song fails with a NullPointerException instead of silently doing
        // nothing.
        int row = rows(mixer).indexOf(title);
        list.getChildAt(row).findViewById(R.id.song_item).performClick();
    }

    /** Clicks id; the intent it started, parcelled as a phone's startActivity does, or null. */
    private static Intent click(Activity a, int id) {
        // A one-element array lets the lambda, which can only capture effectively final locals,
        // hand the intent back; it stays null when the click starts no activity.
        final Intent[] sent = {null};
        IntentCallback callback = intent -> {
            // Round-tripping through a Parcel checks that every extra, such as the Song list,
            // survives the serialisation a real startActivity applies, and the caller gets the
            // rebuilt copy rather than the original object.
            Parcel p = Parcel.obtain();
            intent.writeToParcel(p, 0);
            p.setDataPosition(0);
            sent[0] = Intent.CREATOR.createFromParcel(p);
            p.recycle();
        };
        IntentMonitorRegistry.getInstance().addIntentCallback(callback);
        a.findViewById(id).performClick();
        // Removing the callback keeps later activity starts from writing into this call's array.
        IntentMonitorRegistry.getInstance().removeIntentCallback(callback);
        // Drains the shadow's record of this start, so later getNextStartedActivity calls in the
        // test see only newer intents.
        shadowOf(a).getNextStartedActivity();
        return sent[0];
    }

    private static SearchView search(Activity a) {
        return (SearchView) ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
    }

    private static String slot(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void mixesTwoSongsIntoMixedSongMp3AndPreviewsIt() throws IOException {
        // The two songs differ in length, channel count and sample rate, so the mix has to
        // reconcile formats; beta is the longer one at 3.5 s.
        song("alpha", 2, 1, 22050);
        File longer = song("beta", 3.5, 2, 44100);
        long longerMs = Device.probeDurationMs(longer);
        AudioMixer mixer = startMixer();
        tap(mixer, "alpha");
        tap(mixer, "beta");
        Intent next = click(mixer, R.id.MergeAudioLayout);
        assertEquals(MixerPreviewActivity.class.getName(), next.getComponent().getClassName());

        MixerPreviewActivity preview = Robolectric.buildActivity(MixerPreviewActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        MediaPlayer first = ReflectionHelpers.getField(preview, "firstPlayer");
        MediaPlayer second = ReflectionHelpers.getField(preview, "secondPlayer");
        assertTrue(first.isPlaying() && second.isPlaying());
        ((SeekBar) preview.findViewById(R.id.FirstSongVolume)).setProgress(90);
        ((SeekBar) preview.findViewById(R.id.SecondSongVolume)).setProgress(60);
        // The expected volumes show that the slider position is not applied as a plain
        // progress/100 fraction: 90 gives about 0.5 and 60 about 0.2.
        assertEquals(0.5f, shadowOf(first).getLeftVolume(), 0.01f);
        assertEquals(0.2f, shadowOf(second).getLeftVolume(), 0.01f);

        preview.findViewById(R.id.MergeAudioLayout).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = (EditText) dialog.findViewById(R.id.filename);
        // A slash is not accepted in the file name, so save must show the error text and start
        // nothing.
        name.setText("bad/name");
        dialog.findViewById(R.id.save).performClick();
        assertEquals(preview.getString(R.string.error_msg), ((TextView) dialog.findViewById(R.id.mp3CutnameError)).getText().toString());
        assertNull(shadowOf(preview).getNextStartedActivity());
        name.setText("my mix");
        ((Spinner) dialog.findViewById(R.id.ringtone_type)).setSelection(3);
        // Spinner item 3, chosen just above, is expected to mark the saved file as a ringtone,
        // which the IS_RINGTONE query further down checks.
        dialog.findViewById(R.id.save).performClick();
        next = shadowOf(preview).getNextStartedActivity();
        assertEquals(MixingActivity.class.getName(), next.getComponent().getClassName());

        final MixingActivity mixing = Robolectric.buildActivity(MixingActivity.class, next).setup().get();
        // Encoding runs off the main thread, so the test polls for up to 120 s for MixingActivity
        // to start its follow-up screen.
        assertTrue(Device.waitFor(() -> shadowOf(mixing).peekNextStartedActivity() != null, 120000));
        Intent done = shadowOf(mixing).getNextStartedActivity();
        String out = Myapplication.mixedSongDir + "/my mix.mp3";
        assertEquals(SongPreviewActivity.class.getName(), done.getComponent().getClassName());
        assertEquals(out, done.getStringExtra("newsonguri"));
        // The first three bytes must read ID3, the tag header expected at the start of the saved
        // mp3.
        assertEquals("ID3", new String(Arrays.copyOf(Files.readAllBytes(new File(out).toPath()), 3)));
        // The mix takes the longer song's length, within 250 ms of beta's probed duration.
        assertEquals(longerMs, Device.probeDurationMs(new File(out)), 250);
        // The absence of an intermediate .aac next to the result, together with an empty temp
        // folder, shows that the working files are removed once the mix completes.
        assertFalse(new File(Myapplication.mixedSongDir + "/my mix.aac").exists());
        assertEquals(0, new File(Myapplication.mixedSongTempDir).list().length);
        Cursor c = mixing.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.IS_RINGTONE}, "_data = ?", new String[]{out}, null);
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getInt(0));
        c.close();
        // Opening the preview on the returned intent checks that the newsonguri path it carries
        // can be used.
        Robolectric.buildActivity(SongPreviewActivity.class, done).setup();
    }

    /**
     * Writes the samples as little-endian 16-bit PCM, two bytes each, the raw layout the
     * audio-level mixer reads.
     */
    private static File pcm(File f, short... samples) throws IOException {
        ByteBuffer b = ByteBuffer.allocate(samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (short s : samples) {
            b.putShort(s);
        }
        return Files.write(f.toPath(), b.array()).toFile();
    }

    /**
     * The sums work out as follows: 30000 + 30000 = 60000 clips to 32767, and -30000 - 30000 clips
     * to -32768. Then 100 - 50 = 50, and a's fourth sample 7 has no partner in b, so it passes
     * through unchanged, giving four samples, or 8 bytes.
     */
    @Test
    public void mixSumsSamplesClipsAt16BitsAndKeepsTheLongerTail() throws IOException {
        File dir = Files.createTempDirectory("mix").toFile();
        File a = pcm(new File(dir, "a"), (short) 30000, (short) -30000, (short) 100, (short) 7);
        File b = pcm(new File(dir, "b"), (short) 30000, (short) -30000, (short) -50);
        final FileOutputStream mixed = new FileOutputStream(new File(dir, "m"));
        jn.jmobilemediaapp.musicplayer.tempo.audio.AudioMixer mixer = jn.jmobilemediaapp.musicplayer.tempo.audio.AudioMixer.getInstance();
        // The listener streams every chunk passed to onMixData into file m; the completion and
        // error callbacks are left empty because only the output bytes are checked.
        mixer.setMixListener(new jn.jmobilemediaapp.musicplayer.tempo.audio.AudioMixer.MixListener() {
            public void onMixData(byte[] data) throws IOException {
                mixed.write(data);
            }

            public void onMixComplete(int n) {
            }

            public void onMixError() {
            }
        });
        mixer.mix(new File[]{a, b});
        // The file is read right after mix returns, so the test relies on mix delivering all of
        // its data before returning.
        mixed.close();
        ByteBuffer m = ByteBuffer.wrap(Files.readAllBytes(new File(dir, "m").toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(8, m.limit());
        assertEquals(32767, m.getShort());
        assertEquals(-32768, m.getShort());
        assertEquals(50, m.getShort());
        assertEquals(7, m.getShort());
    }

    /** With a second mixer open, a tap in the first fills the first's slot. */
    @Test
    public void eachMixerAnswersItsOwnTaps() {
        song("solo", 1, 1, 22050);
        AudioMixer first = startMixer();
        // Both mixers are live at once, and the first's song1 slot must still receive the song
        // tapped in the first's own list.
        startMixer();
        tap(first, "solo");
        assertEquals("solo", slot(first, R.id.song1));
    }

    @Test
    public void searchFilterSurvivesReturnAndSlotsHoldTwoSongs() {
        song("rock one", 1, 1, 22050);
        song("rock two", 1, 1, 22050);
        song("jazz", 1, 1, 22050);
        AudioMixer mixer = startMixer();
        assertEquals(3, rows(mixer).size());
        // The query has surrounding spaces and upper case, yet both rock songs match and jazz does
        // not, so matching ignores case and outer whitespace.
        search(mixer).setQuery("  ROCK ", false);
        assertEquals(2, rows(mixer).size());
        assertFalse(rows(mixer).contains("jazz"));

        // Finishing and building a new mixer keeps the two-row filter, because the query is held
        // across instances.
        mixer.finish();
        mixer = startMixer();
        assertEquals(2, rows(mixer).size());
        search(mixer).setQuery("", false);
        assertEquals(3, rows(mixer).size());

        tap(mixer, "jazz");
        // With only one song chosen, the merge click starts nothing, so click returns null, and a
        // song_required toast explains why.
        assertNull(click(mixer, R.id.MergeAudioLayout));
        assertEquals(mixer.getString(R.string.song_required), ShadowToast.getTextOfLatestToast());
        tap(mixer, "rock one");
        // The MixerList extra lists songs in tap order, so jazz comes first.
        List<Song> sent = click(mixer, R.id.MergeAudioLayout).getParcelableArrayListExtra("MixerList");
        assertEquals(2, sent.size());
        assertEquals("jazz", sent.get(0).title);
        assertEquals("rock one", sent.get(1).title);

        // These three taps are checked only by their result: both slots end up holding rock one
        // and rock two, and the third tap is refused with max_2song_mix.
        tap(mixer, "rock one");
        tap(mixer, "rock two");
        tap(mixer, "jazz");
        assertEquals(mixer.getString(R.string.max_2song_mix), ShadowToast.getTextOfLatestToast());
        assertEquals("rock one", slot(mixer, R.id.song1));
        assertEquals("rock two", slot(mixer, R.id.song2));
        // Cancelling the first slot empties it, and the next tap fills that empty first slot
        // instead of being refused.
        mixer.findViewById(R.id.song1_cancel).performClick();
        assertEquals("", slot(mixer, R.id.song1));
        tap(mixer, "jazz");
        assertEquals("jazz", slot(mixer, R.id.song1));
    }

    /** An intent for cls: the MediaStore songs of these titles, in this order, as "MixerList", and a file name. */
    private static Intent mixerList(Class<?> cls, String... titles) {
        ArrayList<Song> picked = new ArrayList<>();
        // Titles form the outer loop, so the list follows the given order; every MediaStore song
        // with a matching title is added, so a repeated title adds more than one entry.
        for (String title : titles) {
            for (Song s : SongLoader.loadSongs(RuntimeEnvironment.getApplication())) {
                if (s.title.equals(title)) {
                    picked.add(s);
                }
            }
        }
        // FileName and sav_as carry what the save dialog would pass on, because the tests that use
        // this helper skip the dialog.
        return new Intent(RuntimeEnvironment.getApplication(), cls).putParcelableArrayListExtra("MixerList", picked)
                .putExtra("FileName", "mix").putExtra("sav_as", 0);
    }

    private static MixingActivity mixing(String... titles) {
        return Robolectric.buildActivity(MixingActivity.class, mixerList(MixingActivity.class, titles)).setup().get();
    }

    /** A song row typed audio/x-ms-wma: a 44-byte header, then seconds of 44100 Hz stereo 16-bit PCM tone. */
    private void wma(String name, double seconds) throws IOException {
        // The size is frames times four, two channels of two bytes each, so 2 s gives 88200 frames
        // and 352800 bytes.
        ByteBuffer b = ByteBuffer.allocate((int) (seconds * 44100) * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < b.limit(); i += 2) {
            // i steps through byte offsets, and the integer i / 4 is the frame number, so both
            // channels of a frame get the same sample of a 440 Hz sine at amplitude 8000.
            b.putShort(i, (short) (8000 * Math.sin(i / 4 * 2 * Math.PI * 440 / 44100)));
        }
        wma(new File(music, name + ".wma"), name, b.array(), (int) (seconds * 1000));
    }

    /** Writes f as a 44-byte header, then pcm, and adds it as a song row typed audio/x-ms-wma; its id. */
    static long wma(File f, String title, byte[] pcm, int durationMs) throws IOException {
        // The first 44 bytes are left zero as the header, and the PCM starts at offset 44.
        byte[] data = new byte[44 + pcm.length];
        System.arraycopy(pcm, 0, data, 44, pcm.length);
        Files.write(f.toPath(), data);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.DATA, f.getAbsolutePath());
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/x-ms-wma");
        values.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        values.put(MediaStore.Audio.Media.DURATION, durationMs);
        // parseId reads the new row's id from the Uri the insert returns.
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values));
    }

    @Test
    public void wmaSongsAreMixedFromTheirPcm() throws IOException {
        wma("wma one", 2);
        wma("wma two", 1);
        song("mp3", 1, 1, 22050);
        // Each pair includes the 2 s wma one, once against the 1 s mp3 and once against the 1 s
        // wma two, and the result must last about 2000 ms, the length of the longer input.
        for (String[] pair : new String[][]{{"mp3", "wma one"}, {"wma two", "wma one"}}) {
            final MixingActivity mixing = mixing(pair);
            assertTrue(Device.waitFor(() -> shadowOf(mixing).peekNextStartedActivity() != null, 120000));
            String out = shadowOf(mixing).getNextStartedActivity().getStringExtra("newsonguri");
            assertEquals(2000, Device.probeDurationMs(new File(out)), 250);
        }
    }

    @Test
    public void aSongThatCannotBeEncodedEndsTheMixWithAToast() throws IOException {
        // A WAV header with no chunks after it: the encoder runs out of file and throws.
        Device.addAudio(Files.write(new File(music, "bad.wav").toPath(), "RIFF\0\0\0\0WAVE".getBytes()).toFile());
        song("good", 1, 1, 22050);
        // Both orders are tried, so the failure must be handled whether the unreadable song comes
        // first or second.
        for (String[] pair : new String[][]{{"bad", "good"}, {"good", "bad"}}) {
            // Resetting clears the previous iteration's toast, so the check sees only this mix's
            // message.
            ShadowToast.reset();
            final MixingActivity mixing = mixing(pair);
            // Polls until the activity finishes on its own, then requires the process_failed toast
            // and no preview screen.
            assertTrue(Device.waitFor(mixing::isFinishing, 60000));
            assertEquals(mixing.getString(R.string.process_failed), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(mixing).getNextStartedActivity());
        }
    }

    @Test
    public void confirmingTheCancelDialogStopsTheMix() {
        song("alpha", 1, 1, 22050);
        song("beta", 1, 1, 22050);
        final MixingActivity mixing = mixing("alpha", "beta");
        // Back press only asks for confirmation; the positive button on the resulting dialog
        // confirms and stops the mix.
        mixing.onBackPressed();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(mixing.isFinishing());
        assertEquals(DashBoard.class.getName(), shadowOf(mixing).getNextStartedActivity().getComponent().getClassName());
        // waitFor is expected to time out here: no further activity is started within 10 s, so the
        // stopped mix never reaches the preview screen.
        assertFalse(Device.waitFor(() -> shadowOf(mixing).peekNextStartedActivity() != null, 10000));
    }

    @Test
    public void previewReleasesItsPlayersWhenDestroyedAndToastsAnUnreadableSong() throws IOException {
        song("alpha", 1, 1, 22050);
        song("beta", 1, 1, 22050);
        ActivityController<MixerPreviewActivity> controller =
                Robolectric.buildActivity(MixerPreviewActivity.class, mixerList(MixerPreviewActivity.class, "alpha", "beta")).setup();
        ShadowLooper.idleMainLooper();
        MediaPlayer first = ReflectionHelpers.getField(controller.get(), "firstPlayer");
        MediaPlayer second = ReflectionHelpers.getField(controller.get(), "secondPlayer");
        // Destroying the activity must release both players, leaving each of them in the END
        // state.
        controller.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());

        // As on a phone, a call in a state that does not allow it throws.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        Intent intent = mixerList(MixerPreviewActivity.class, "alpha", "beta");
        // Making the first song's path throw IOException when it is set as a data source imitates
        // an unreadable file, and the preview must then toast process_failed.
        ShadowMediaPlayer.addException(DataSource.toDataSource(intent.<Song>getParcelableArrayListExtra("MixerList").get(0).path), new IOException("unreadable"));
        MixerPreviewActivity preview = Robolectric.buildActivity(MixerPreviewActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(preview.getString(R.string.process_failed), ShadowToast.getTextOfLatestToast());
        preview.onBackPressed(); // stops the players, which throws for one left unprepared
    }
}
