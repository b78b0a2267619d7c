/*
 * Tests the tempo converter flow. ConverterListActivity lists songs, and a tap opens a naming
 * dialog that checks the name and picks the output type. ConverterActivity then runs ffmpeg, shows
 * progress, saves into mp3ConverterDir and starts SongPreviewActivity. The static helpers are
 * shared with ExtractorTest: slowMp3 builds an input pipe that stalls a job, cancelMidway cancels
 * that job once its output exists, and assertPreviewOf checks the started preview and the result's
 * MediaStore row.
 */
package jn.jmobilemediaapp.musicplayer.tempo;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import jn.jmobilemediaapp.musicplayer.tempo.Activity.ConverterActivity;
import jn.jmobilemediaapp.musicplayer.tempo.Activity.ConverterListActivity;
import jn.jmobilemediaapp.musicplayer.tempo.Activity.SongPreviewActivity;
import jn.jmobilemediaapp.musicplayer.tempo.device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConverterTest {

    /**
     * Source files are written to the app's cache folder, while outputs land in the folders
     * Myapplication names.
     */
    private final File dir = RuntimeEnvironment.getApplication().getCacheDir();

    @Before
    public void setUp() {
        Device.setUp();
    }

    @Test
    public void convertsTappedSongToWavAndOpensPreview() throws Exception {
        // A 2 s tone named Intro.mp3 is registered as audio so the list can find it.
        Device.addAudio(Device.makeTone(new File(dir, "Intro.mp3"), 2, 440, 2, 44100));
        ConverterListActivity list = Robolectric.buildActivity(ConverterListActivity.class).setup().get();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerview);
        // Rows are loaded asynchronously; waitFor polls for up to 5000 ms until exactly one row is
        // shown.
        assertTrue(Device.waitFor(() -> rows.getChildCount() == 1, 5000));
        assertEquals("Intro", ((TextView) rows.getChildAt(0).findViewById(R.id.song_title)).getText().toString());
        rows.getChildAt(0).findViewById(R.id.song_item).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = (EditText) dialog.findViewById(R.id.filename);
        // The dialog proposes the song title followed by a fixed suffix.
        assertTrue(name.getText().toString().startsWith("Intro tempo convert "));
        // A name of only a space must be refused: the error line shows, the dialog stays open and
        // no screen starts.
        name.setText(" ");
        dialog.findViewById(R.id.save).performClick();
        TextView error = (TextView) dialog.findViewById(R.id.mp3CutnameError);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(list.getString(R.string.require_field), error.getText().toString());
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(list).getNextStartedActivity());

        // Position 1 of the type spinner picks wav, as the expected Intro wav.wav output shows.
        name.setText("Intro wav");
        ((Spinner) dialog.findViewById(R.id.FileTypeSpinner)).setSelection(1);
        dialog.findViewById(R.id.save).performClick();
        File out = new File(Myapplication.mp3ConverterDir, "Intro wav.wav");
        // Deleting a leftover output keeps the name free; a taken name would get a counter, and
        // the file checked below would be stale.
        out.delete();
        ConverterActivity converter = Robolectric.buildActivity(ConverterActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        // The activity finishes itself when the job ends; the wait allows ffmpeg up to 30 s.
        assertTrue(Device.waitFor(converter::isFinishing, 30000));

        assertEquals("100%", ((TextView) converter.findViewById(R.id.ProgressCountTextView)).getText().toString());
        // ISO-8859-1 maps each byte to one char, so the 12-char string holds bytes 0-3 (RIFF) at
        // its start and bytes 8-11 (WAVE) at its end.
        String header = new String(Files.readAllBytes(out.toPath()), 0, 12, "ISO-8859-1");
        assertTrue(header, header.startsWith("RIFF") && header.endsWith("WAVE"));
        // The wav must keep the source's 2000 ms length, within 100 ms.
        assertEquals(2000, Device.probeDurationMs(out), 100);
        assertPreviewOf(converter, out);
    }

    /** With a second song list open, a tap in the first is still the first screen's. */
    @Test
    public void eachSongListAnswersItsOwnTaps() {
        Device.addAudio(Device.makeTone(new File(dir, "Intro.mp3"), 1, 440, 2, 44100));
        ConverterListActivity first = Robolectric.buildActivity(ConverterListActivity.class).setup().get();
        RecyclerView rows = (RecyclerView) first.findViewById(R.id.recyclerview);
        assertTrue(Device.waitFor(() -> rows.getChildCount() == 1, 5000));
        RecyclerView otherRows = (RecyclerView) Robolectric.buildActivity(ConverterListActivity.class).setup().get()
                .findViewById(R.id.recyclerview);
        assertTrue(Device.waitFor(() -> otherRows.getChildCount() == 1, 5000));
        rows.getChildAt(0).findViewById(R.id.song_item).performClick();
        // The dialog's context wraps the activity that owns it; its base must be the first list,
        // not the one opened last.
        assertSame(first, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    /** The output name is taken: a counter is added; back, then yes, kills ffmpeg and deletes the partial file. */
    @Test
    public void takenNameGetsCounterAndCancelDeletesPartialFile() throws Exception {
        File taken = new File(Myapplication.mp3ConverterDir, "taken.wav");
        // A 1-byte file takes the name, so the output becomes taken1.wav; the length check
        // afterwards shows the original was left alone.
        Files.write(taken.toPath(), new byte[]{1});
        File partial = new File(Myapplication.mp3ConverterDir, "taken1.wav");
        partial.delete();
        CountDownLatch end = slowMp3(new File(dir, "slow.mp3"));
        try {
            // totalduration 20000 matches the 20 s tone behind the pipe.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConverterActivity.class)
                    .putExtra("filename", "taken").putExtra("fileType", "wav")
                    .putExtra("inputfile", new File(dir, "slow.mp3").getPath()).putExtra("totalduration", 20000);
            ConverterActivity converter = Robolectric.buildActivity(ConverterActivity.class, intent).setup().get();
            cancelMidway(converter, partial, end);
            assertEquals(1, taken.length());
        } finally {
            // Always releases the writer thread, even when an assertion failed.
            end.countDown();
        }
    }

    /** ffmpeg fails on an input that isn't media: the screen says so and closes. */
    @Test
    public void failedConversionSaysSoAndCloses() throws Exception {
        File bad = Files.write(new File(dir, "bad.mp3").toPath(), "not a song".getBytes()).toFile();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ConverterActivity.class)
                .putExtra("filename", "bad").putExtra("fileType", "mp3")
                .putExtra("inputfile", bad.getPath()).putExtra("totalduration", 1000);
        ConverterActivity converter = Robolectric.buildActivity(ConverterActivity.class, intent).setup().get();
        assertTrue(Device.waitFor(converter::isFinishing, 30000));
        assertEquals(converter.getString(R.string.process_failed), ShadowToast.getTextOfLatestToast());
    }

    /** Waits until ffmpeg has opened partial, presses back, confirms, then lets the input end. */
    static void cancelMidway(Activity activity, File partial, CountDownLatch end) {
        // Cancelling only after the partial file exists makes sure the job is really midway and
        // has output to delete.
        assertTrue(Device.waitFor(partial::exists, 20000));
        activity.onBackPressed();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming must close the screen at once, before the input ends.
        assertTrue(activity.isFinishing());
        end.countDown();
        // A condition that is never true turns waitFor into a 1 s pause, giving the cancelled job
        // time to clean up.
        Device.waitFor(() -> false, 1000);
        assertFalse(partial.exists());
        // A cancelled job must not open the preview.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Makes fifo a named pipe that gives its reader the first half of a 20 s mp3, then nothing
     * until the returned latch is counted down: a job reading it keeps running.
     */
    static CountDownLatch slowMp3(File fifo) throws Exception {
        byte[] mp3 = Files.readAllBytes(Device.makeTone(new File(fifo.getParent(), "whole.mp3"), 20, 440, 2, 44100).toPath());
        fifo.delete();
        // mkfifo must exit with 0, so the tests need a system that has it.
        assertEquals(0, new ProcessBuilder("mkfifo", fifo.getPath()).start().waitFor());
        CountDownLatch end = new CountDownLatch(1);
        // Opening a named pipe for writing blocks until a reader opens it, so the writer waits for
        // ffmpeg. It then writes half the mp3 and holds the pipe open until end is counted down;
        // closing it then gives the reader end of file.
        Thread writer = new Thread(() -> {
            try (FileOutputStream out = new FileOutputStream(fifo)) {
                out.write(mp3, 0, mp3.length / 2);
                end.await();
            } catch (Exception ignored) {
            }
        });
        // A daemon thread cannot keep the JVM alive if the latch is never released.
        writer.setDaemon(true);
        writer.start();
        return end;
    }

    /** SongPreviewActivity was started on out, which has a MediaStore row. */
    static void assertPreviewOf(Activity activity, File out) {
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(SongPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(out.getAbsolutePath(), preview.getStringExtra("newsonguri"));
        // Exactly one MediaStore audio row must have the output's absolute path in its _data
        // column.
        Cursor row = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null, "_data = ?", new String[]{out.getAbsolutePath()}, null);
        assertEquals(1, row.getCount());
        row.close();
    }
}
