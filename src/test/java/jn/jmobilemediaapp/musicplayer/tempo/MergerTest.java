/*
 * Tests song merging. MergerActivity collects songs through ChooseSongForMergeActivity and checks
 * that there are at least two and that the name is legal. It then starts MergingNow, which joins
 * the songs, saves the result in mergedSongDir with a MediaStore row of the chosen kind, empties
 * mergedSongTempDir and opens the preview. pick goes through the real picker, add hands a Song
 * back directly, and merge starts MergingNow without the merger screen.
 */
package jn.jmobilemediaapp.musicplayer.tempo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import jn.jmobilemediaapp.musicplayer.tempo.Activity.ChooseSongForMergeActivity;
import jn.jmobilemediaapp.musicplayer.tempo.Activity.MergerActivity;
import jn.jmobilemediaapp.musicplayer.tempo.Activity.MergingNow;
import jn.jmobilemediaapp.musicplayer.tempo.Activity.SongPreviewActivity;
import jn.jmobilemediaapp.musicplayer.tempo.audio.Mp3Encoder;
import jn.jmobilemediaapp.musicplayer.tempo.device.Device;
import jn.jmobilemediaapp.musicplayer.tempo.model.Song;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MergerTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private File dir;

    @Before
    public void setUp() {
        Device.setUp();
        // Source songs live in the app's external files folder named songs.
        dir = app.getExternalFilesDir("songs");
    }

    /** Taps the picker's row at position and hands its result back to the merger. */
    private void pick(MergerActivity merger, int position) {
        merger.findViewById(R.id.AddAudiolayout).performClick();
        ShadowActivity.IntentForResult next = shadowOf(merger).getNextStartedActivityForResult();
        assertEquals(ChooseSongForMergeActivity.class.getName(), next.intent.getComponent().getClassName());
        // visible() attaches the picker to a window so its list can lay out rows.
        Activity picker = Robolectric.buildActivity(ChooseSongForMergeActivity.class, next.intent).setup().visible().get();
        RecyclerView list = (RecyclerView) picker.findViewById(R.id.item_list);
        // A RecyclerView creates no view holders until it is laid out; a 1000 by 4000 layout gives
        // the rows room, so findViewHolderForAdapterPosition finds them.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.song_item).performClick();
        assertTrue(picker.isFinishing());
        // The picker's recorded result code and intent are handed to the merger as its activity
        // result.
        shadowOf(merger).receiveResult(next.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** With a second picker open, a tap in the first still picks for the first. */
    @Test
    public void eachPickerAnswersItsOwnTap() {
        Device.addAudio(Device.makeTone(new File(dir, "one.mp3"), 1, 440, 2, 44100));
        Activity first = Robolectric.buildActivity(ChooseSongForMergeActivity.class).setup().visible().get();
        Activity second = Robolectric.buildActivity(ChooseSongForMergeActivity.class).setup().visible().get();
        RecyclerView list = (RecyclerView) first.findViewById(R.id.item_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.song_item).performClick();
        assertTrue(first.isFinishing());
        // Only the first picker closes, so the tap was not routed to the newer one.
        assertFalse(second.isFinishing());
    }

    /**
     * Skips the picker: the add button's launch is popped and answered with RESULT_OK and the song
     * under the Song extra.
     */
    private static void add(MergerActivity merger, Song song) {
        merger.findViewById(R.id.AddAudiolayout).performClick();
        Intent picker = shadowOf(merger).getNextStartedActivity();
        shadowOf(merger).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("Song", song));
    }

    /** Starts MergingNow on songs, saving as music under name. */
    private static MergingNow merge(String name, Song... songs) {
        // MergerList carries the songs as a parcelable list, in merge order.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MergingNow.class).putExtra("sav_as", 0)
                .putExtra("FileName", name).putParcelableArrayListExtra("MergerList", new ArrayList<>(Arrays.asList(songs)));
        return Robolectric.buildActivity(MergingNow.class, intent).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void mergesTwoPickedSongsIntoOneSavedRingtoneAndOpensItsPreview() throws IOException {
        // Two tones of 1.5 s and 2.5 s at different pitches, so the merged length should be their
        // sum.
        File first = Device.makeTone(new File(dir, "a.mp3"), 1.5, 440, 2, 44100);
        File second = Device.makeTone(new File(dir, "b.mp3"), 2.5, 660, 2, 44100);
        Device.addAudio(first);
        Device.addAudio(second);
        MergerActivity merger = Robolectric.buildActivity(MergerActivity.class).setup().get();
        pick(merger, 0);
        pick(merger, 1);
        LinearLayout rows = (LinearLayout) merger.findViewById(R.id.Mp3ContentLayout);
        // Each picked song adds one row; row 1 shows the second song's name and extension in
        // separate fields.
        assertEquals(2, rows.getChildCount());
        assertEquals("b", text(rows.getChildAt(1), R.id.mergesongName));
        assertEquals(".mp3", text(rows.getChildAt(1), R.id.mergeSongType));

        merger.findViewById(R.id.MergeAudioLayout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.filename)).setText("merged song");
        ((Spinner) dialog.findViewById(R.id.ringtone_type)).setSelection(3);
        // Spinner position 3 saves as a ringtone: the row checked below must have is_ringtone 1
        // and is_music 0.
        dialog.findViewById(R.id.save).performClick();
        Intent merging = shadowOf(merger).getNextStartedActivity();
        assertEquals(MergingNow.class.getName(), merging.getComponent().getClassName());

        final MergingNow now = Robolectric.buildActivity(MergingNow.class, merging).setup().get();
        // MergingNow finishes itself when done; up to 60 s is allowed.
        assertTrue(Device.waitFor(() -> now.isFinishing(), 60000));
        Intent preview = shadowOf(now).getNextStartedActivity();
        assertEquals(SongPreviewActivity.class.getName(), preview.getComponent().getClassName());
        File merged = new File(Myapplication.mergedSongDir, "merged song.mp3");
        assertEquals(merged.getPath(), preview.getStringExtra("newsonguri"));

        // The saved file must start with a RIFF/WAVE header: bytes 0-3 read RIFF and bytes 8-11
        // read WAVE.
        byte[] header = new byte[12];
        try (FileInputStream in = new FileInputStream(merged)) {
            assertEquals(12, in.read(header));
        }
        assertEquals("RIFF", new String(header, 0, 4));
        assertEquals("WAVE", new String(header, 8, 4));
        // For example, 1500 ms + 2500 ms gives 4000 ms, which the merged file must match within 10
        // ms.
        long sum = Device.probeDurationMs(first) + Device.probeDurationMs(second);
        assertEquals(sum, Device.probeDurationMs(merged), 10);

        Cursor row = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"is_ringtone", "is_music"}, "_data = ?", new String[]{merged.getPath()}, null);
        assertTrue(row.moveToFirst());
        assertEquals(1, row.getInt(0));
        assertEquals(0, row.getInt(1));
        row.close();
        // The temp folder must be empty once the merge is done.
        assertEquals(0, new File(Myapplication.mergedSongTempDir).list().length);
    }

    @Test
    public void mergeNeedsTwoSongsAndALegalName() {
        MergerActivity merger = Robolectric.buildActivity(MergerActivity.class).setup().get();
        // One song cannot be merged, so the first click only toasts song_required and opens no
        // dialog.
        Song song = new Song(1, 1, "a", "x", "y", "/m/a.mp3", 1000);
        add(merger, song);
        View merge = merger.findViewById(R.id.MergeAudioLayout);
        merge.performClick();
        assertEquals(app.getString(R.string.song_required), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // The same song added again counts as a second entry, which is enough to open the naming
        // dialog.
        add(merger, song);
        merge.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText name = (EditText) dialog.findViewById(R.id.filename);
        TextView error = (TextView) dialog.findViewById(R.id.mp3CutnameError);
        // A blank name shows R.string.error and a name ending in .mp3 shows R.string.error_msg;
        // each keeps the dialog open.
        String[][] cases = {{"  ", app.getString(R.string.error)}, {"song.mp3", app.getString(R.string.error_msg)}};
        for (String[] c : cases) {
            name.setText(c[0]);
            dialog.findViewById(R.id.save).performClick();
            assertEquals(c[1], error.getText().toString());
            assertEquals(View.VISIBLE, error.getVisibility());
            assertTrue(dialog.isShowing());
        }
        assertNull(shadowOf(merger).getNextStartedActivity());
        assertFalse(merger.isFinishing());
    }

    @Test
    public void decoderTurnsMono22050IntoStereo44100OfTheSameLength() throws IOException {
        for (String ext : new String[]{"mp3", "wav"}) {
            // A 2 s mono tone at 22050 Hz, written once as mp3 and once as wav.
            File source = Device.makeTone(new File(dir, "mono." + ext), 2.0, 440, 1, 22050);
            File pcm = new File(dir, "mono." + ext + ".pcm");
            Mp3Encoder encoder = Mp3Encoder.fromFile(source.getPath());
            encoder.setEncodeListener((chunk, fraction) -> { });
            encoder.encodeTo(pcm.getPath());
            byte[] data = java.nio.file.Files.readAllBytes(pcm.toPath());
            // Output is 16-bit stereo at 44100 Hz, 4 bytes per frame. A 2 s source gives 352800
            // bytes, 88200 frames and 2000 ms, which must match the source within 10 ms.
            assertEquals(ext, Device.probeDurationMs(source), data.length / 4 * 1000L / 44100, 10);
            // Half the byte count, rounded down to a whole frame: 352800 / 8 * 4 = 176400, the
            // start of frame 44100.
            int frame = data.length / 8 * 4;
            // The same expression reads the left bytes and the right bytes, so equal values mean
            // the mono sample was copied to both channels.
            assertEquals(ext, data[frame] | data[frame + 1] << 8, data[frame + 2] | data[frame + 3] << 8);
        }
    }

    @Test
    public void wmaSongIsMergedFromItsCopyWithoutThe44ByteHeader() throws IOException {
        // 44100 frames of 4 bytes: one second at 44100 Hz stereo, matching the 1000 ms duration
        // passed along.
        byte[] pcm = new byte[44100 * 4];
        for (int i = 0; i < pcm.length; i++) {
            // A repeating byte pattern, so a dropped, shifted or reordered byte fails the
            // comparison.
            pcm[i] = (byte) (i % 251);
        }
        File wma = new File(dir, "w.wma");
        long id = MixerTest.wma(wma, "w", pcm, 1000);
        final MergingNow now = merge("wma", new Song(id, 1, "w", "x", "y", wma.getPath(), 1000));
        assertTrue(Device.waitFor(() -> now.isFinishing(), 60000));
        byte[] merged = Files.readAllBytes(new File(Myapplication.mergedSongDir, "wma.mp3").toPath());
        // Everything after the merged file's first 44 bytes must equal the pcm exactly.
        assertArrayEquals(pcm, Arrays.copyOfRange(merged, 44, merged.length));
    }

    @Test
    public void songThatCannotBeDecodedStopsTheMergeWithAToast() throws IOException {
        File broken = new File(dir, "broken.wav");
        // Only the 12 RIFF/WAVE header bytes with no audio, so decoding fails.
        Files.write(broken.toPath(), "RIFF0000WAVE".getBytes());
        final MergingNow now = merge("broken", new Song(7, 1, "b", "x", "y", broken.getPath(), 1000));
        assertTrue(Device.waitFor(() -> now.isFinishing(), 60000));
        assertEquals(app.getString(R.string.process_failed), ShadowToast.getTextOfLatestToast());
        // A failed merge opens no preview, leaves no file and adds no MediaStore row.
        assertNull(shadowOf(now).getNextStartedActivity());
        File merged = new File(Myapplication.mergedSongDir, "broken.mp3");
        assertFalse(merged.exists());
        Cursor row = app.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, "_data = ?", new String[]{merged.getPath()}, null);
        assertEquals(0, row.getCount());
        row.close();
    }
}
