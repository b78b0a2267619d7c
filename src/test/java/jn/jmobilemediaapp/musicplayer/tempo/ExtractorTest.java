/*
 * Drives sound extraction end to end: a video listed by VideoListActivity is tapped,
 * Extracting_NowActivity runs ffmpeg on it, and the mp3 it writes must match the video's length
 * and open in the preview. The cancel and failure tests build the extractor straight from an
 * intent and reuse ConverterTest's helpers, so both screens are held to the same rules for taken
 * names, cancelling and errors.
 */
package jn.jmobilemediaapp.musicplayer.tempo;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import jn.jmobilemediaapp.musicplayer.tempo.Activity.Extracting_NowActivity;
import jn.jmobilemediaapp.musicplayer.tempo.Activity.VideoListActivity;
import jn.jmobilemediaapp.musicplayer.tempo.device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExtractorTest {

    private final File dir = RuntimeEnvironment.getApplication().getCacheDir();

    @Before
    public void setUp() {
        Device.setUp();
    }

    @Test
    public void extractsTappedVideosSoundToMp3AndOpensPreview() {
        // The tone file gets an .mp4 name and is registered as a video, so it appears in the video
        // list.
        File video = Device.makeTone(new File(dir, "Clip.mp4"), 2, 440, 2, 44100);
        Device.addVideo(video);
        VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.item_list);
        // The list fills in asynchronously; waitFor polls for up to 5000 ms for exactly one row.
        assertTrue(Device.waitFor(() -> rows.getChildCount() == 1, 5000));
        assertEquals("Clip", ((TextView) rows.getChildAt(0).findViewById(R.id.title_text)).getText().toString());
        rows.getChildAt(0).findViewById(R.id.cell_layout).performClick();

        // Any leftover Clip.mp3 is removed first, since a taken name gets a counter appended and
        // the output would land in another file.
        File out = new File(Myapplication.extractAudioDir, "Clip.mp3");
        out.delete();
        Extracting_NowActivity extractor = Robolectric.buildActivity(Extracting_NowActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        assertTrue(Device.waitFor(extractor::isFinishing, 30000));

        assertEquals("100%", ((TextView) extractor.findViewById(R.id.ProgressCountTextView)).getText().toString());
        // The extracted sound must be within 100 ms of the source video's own probed length.
        assertEquals(Device.probeDurationMs(video), Device.probeDurationMs(out), 100);
        ConverterTest.assertPreviewOf(extractor, out);
    }

    /** The output name is taken: a counter is added; back, then yes, kills ffmpeg and deletes the partial file. */
    @Test
    public void takenNameGetsCounterAndCancelDeletesPartialFile() throws Exception {
        // A 1-byte taken.mp3 forces the counter, so ffmpeg writes taken1.mp3; its length still
        // being 1 byte afterwards shows it was never overwritten.
        File taken = new File(Myapplication.extractAudioDir, "taken.mp3");
        Files.write(taken.toPath(), new byte[]{1});
        File partial = new File(Myapplication.extractAudioDir, "taken1.mp3");
        partial.delete();
        // The input is a pipe that stalls halfway, keeping the job alive until cancelMidway
        // releases it.
        CountDownLatch end = ConverterTest.slowMp3(new File(dir, "slow.mp3"));
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), Extracting_NowActivity.class)
                    .putExtra("filename", "taken").putExtra("inputfile", new File(dir, "slow.mp3").getPath())
                    .putExtra("totalduration", 20000);
            ConverterTest.cancelMidway(Robolectric.buildActivity(Extracting_NowActivity.class, intent).setup().get(), partial, end);
            assertEquals(1, taken.length());
        } finally {
            // Releases the pipe's writer thread even if an assertion above failed.
            end.countDown();
        }
    }

    /** ffmpeg fails on an input that isn't media: the screen says so and closes. */
    @Test
    public void failedExtractionSaysSoAndCloses() throws Exception {
        // A plain text file under an .mp4 name, which ffmpeg cannot read as media.
        File bad = Files.write(new File(dir, "bad.mp4").toPath(), "not a video".getBytes()).toFile();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Extracting_NowActivity.class)
                .putExtra("filename", "bad").putExtra("inputfile", bad.getPath()).putExtra("totalduration", 1000);
        Extracting_NowActivity extractor = Robolectric.buildActivity(Extracting_NowActivity.class, intent).setup().get();
        assertTrue(Device.waitFor(extractor::isFinishing, 30000));
        assertEquals(extractor.getString(R.string.process_failed), ShadowToast.getTextOfLatestToast());
    }
}
