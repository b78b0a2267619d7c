/*
 * Robolectric tests that seed four audio rows and group three of them into one album. They then
 * drive the app from the dashboard's album dialog into the album screen, search, song preview and
 * permission handling. setUp inserts the files and rewrites their tags. openAlbum, rows and text
 * are shared helpers, with rows idling the main looper before reading list children. Expectations
 * depend on the seeded titles, track numbers, durations and years.
 */
package jn.jmobilemediaapp.musicplayer.tempo;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jn.jmobilemediaapp.musicplayer.tempo.Activity.AlbumDetailActivity;
import jn.jmobilemediaapp.musicplayer.tempo.Activity.DashBoard;
import jn.jmobilemediaapp.musicplayer.tempo.Activity.SearchActivity;
import jn.jmobilemediaapp.musicplayer.tempo.Activity.SongPreviewActivity;
import jn.jmobilemediaapp.musicplayer.tempo.device.Device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Alpha, Bravo, Charlie of album "Sunrise"; Delta of album "Other" (year 0). */
    private final long[] ids = new long[4];
    private final File[] files = new File[4];

    @Before
    public void setUp() throws Exception {
        Device.setUp();
        // Index i describes the same song in every array: Alpha is 2 s, track 3, 2005; Bravo 1 s,
        // track 1, 1999; Charlie 3 s, track 2, 2001; Delta 1 s, track 1.
        String[] titles = {"Alpha", "Bravo", "Charlie", "Delta"};
        double[] seconds = {2, 1, 3, 1};
        int[] tracks = {3, 1, 2, 1};
        int[] years = {2005, 1999, 2001, 0};
        for (int i = 0; i < 4; i++) {
            files[i] = Device.makeTone(tmp.newFile(titles[i] + ".mp3"), seconds[i], 440, 1, 44100);
            // The row's _id is taken from the last path segment of the URI Device.addAudio
            // returns.
            ids[i] = Long.parseLong(Device.addAudio(files[i]).getLastPathSegment());
        }
        // Inserted alike (album "Unknown", one album_id), then told apart.
        for (int i = 0; i < 4; i++) {
            ContentValues values = new ContentValues();
            values.put("album", i < 3 ? "Sunrise" : "Other");
            values.put("artist", i < 3 ? "Band" : "Solo");
            values.put("track", tracks[i]);
            values.put("year", years[i]);
            if (i == 3) {
                // Only Delta gets album_id 999; the other three keep their shared id and stay one
                // album.
                values.put("album_id", 999);
            }
            RuntimeEnvironment.getApplication().getContentResolver().update(
                    Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, String.valueOf(ids[i])), values, null, null);
        }
    }

    private AlbumDetailActivity openAlbum(String title) {
        DashBoard dash = Robolectric.buildActivity(DashBoard.class).setup().get();
        dash.findViewById(R.id.dash_albums).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.getListView();
        int which = 0;
        // Searches the dialog's entries by title; the named album must be listed.
        while (!title.equals(choices.getAdapter().getItem(which))) {
            which++;
        }
        // The entry can be read: its text is not drawn in the dialog's background colour.
        TextView entry = (TextView) choices.getAdapter().getView(which, null, choices);
        TypedValue background = new TypedValue();
        dialog.getContext().getTheme().resolveAttribute(android.R.attr.colorBackground, background, true);
        assertEquals(title, entry.getText().toString());
        assertNotEquals(background.data, entry.getCurrentTextColor());
        // Clicking the entry makes DashBoard start AlbumDetailActivity; that recorded intent is
        // replayed into a freshly built activity.
        choices.performItemClick(null, which, which);
        Intent intent = shadowOf(dash).getNextStartedActivity();
        return Robolectric.buildActivity(AlbumDetailActivity.class, intent).setup().get();
    }

    private static List<String> rows(Activity activity, int listId) {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        // Idling the looper for 100 ms lets queued list updates lay out before the children are
        // read; only attached rows are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.track_title)).getText().toString());
        }
        return titles;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void dashboardOpensAlbumWithHeaderRowsAndSortOrdersThatLast() {
        AlbumDetailActivity album = openAlbum("Sunrise");
        assertEquals("Sunrise", ((CollapsingToolbarLayout) album.findViewById(R.id.collapsing_toolbar)).getTitle().toString());
        assertEquals("Sunrise", text(album, R.id.album_title));
        // 1999 is the lowest of the three seeded years, 2005, 1999 and 2001.
        assertEquals("Band - 3 songs - 1999", text(album, R.id.album_details));
        // The default order is by track number: Bravo 1, Charlie 2, Alpha 3.
        assertEquals(Arrays.asList("Bravo", "Charlie", "Alpha"), rows(album, R.id.recyclerview));
        ImageView art = (ImageView) album.findViewById(R.id.album_art);
        assertEquals(R.mipmap.ic_launcher, shadowOf(art.getDrawable()).getCreatedFromResId());

        int[] menu = {R.id.menu_sort_by_year, R.id.menu_sort_by_duration, R.id.menu_sort_by_track_number,
                R.id.menu_sort_by_az, R.id.menu_sort_by_za};
        // Row i is the order after clicking menu[i]: year and duration descending, track
        // ascending, then A to Z and Z to A.
        String[][] expected = {{"Alpha", "Charlie", "Bravo"}, {"Charlie", "Alpha", "Bravo"},
                {"Bravo", "Charlie", "Alpha"}, {"Alpha", "Bravo", "Charlie"}, {"Charlie", "Bravo", "Alpha"}};
        for (int i = 0; i < menu.length; i++) {
            final AlbumDetailActivity shown = album;
            final List<String> want = Arrays.asList(expected[i]);
            assertTrue(shadowOf(album).clickMenuItem(menu[i]));
            // Polled for up to 5000 ms because the reordered list may arrive after the click
            // returns.
            assertTrue(want.toString(), Device.waitFor(() -> want.equals(rows(shown, R.id.recyclerview)), 5000));
        }
        // Reopening the album after the Z to A click still shows that order, so the last choice
        // persists beyond the activity.
        assertEquals(Arrays.asList("Charlie", "Bravo", "Alpha"), rows(openAlbum("Sunrise"), R.id.recyclerview));

        AlbumDetailActivity other = openAlbum("Other");
        // Delta's year is 0, and no year part appears in the details.
        assertEquals("Solo - 1 song", text(other, R.id.album_details));
        assertEquals(Arrays.asList("Delta"), rows(other, R.id.recyclerview));
    }

    @Test
    public void shufflePlaysTheAlbumThenSearchOpensTheTappedSongsPreview() {
        AlbumDetailActivity album = openAlbum("Sunrise");
        album.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The queue is the album in its track order, Bravo, Charlie, Alpha, while shuffle mode
        // reads 1.
        assertArrayEquals(new long[]{ids[1], ids[2], ids[0]}, PlaybackManager.getQueue());
        assertEquals("shuffle mode", 1, PlaybackManager.getShuffleMode());
        assertTrue(Device.waitFor(PlaybackManager::isPlaying, 5000));

        // After the shuffle click, the next activity the album screen started is expected to be
        // the search screen.
        Intent next = shadowOf(album).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, next).setup().get();
        ((EditText) search.findViewById(R.id.search_query)).setText("RAV");
        // "RAV" matching Bravo shows the search ignores case and matches inside titles.
        assertEquals(Arrays.asList("Bravo"), rows(search, R.id.search_results));

        ((RecyclerView) search.findViewById(R.id.search_results)).getChildAt(0).performClick();
        Intent preview = shadowOf(search).getNextStartedActivity();
        assertEquals(SongPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview receives the tapped song's file path under newsonguri.
        assertEquals(files[1].getAbsolutePath(), preview.getStringExtra("newsonguri"));
    }

    @Test
    public void withoutStorageTheAlbumWaitsForTheGrantAndADenialOffersSettingsOrLeaves() {
        String[] asked = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_SETTINGS};
        // As on a phone, the special WRITE_SETTINGS never reads granted: storage alone loads the album.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_SETTINGS);
        // Opening the album by its album_id extra skips the dashboard.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumDetailActivity.class)
                .putExtra("album_id", albumId());
        AlbumDetailActivity album = Robolectric.buildActivity(AlbumDetailActivity.class, intent).setup().get();
        // With storage granted, no permission request is made and the album loads at once.
        assertNull(shadowOf(album).getLastRequestedPermission());
        assertEquals(Arrays.asList("Bravo", "Charlie", "Alpha"), rows(album, R.id.recyclerview));

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        album = Robolectric.buildActivity(AlbumDetailActivity.class, intent).setup().get();
        // Once WRITE_EXTERNAL_STORAGE is denied, the screen requests with code 101 and shows no
        // rows until the result arrives.
        assertEquals(101, shadowOf(album).getLastRequestedPermission().requestCode);
        assertEquals(Arrays.asList(), rows(album, R.id.recyclerview));
        // In the results, 0 is PackageManager.PERMISSION_GRANTED and -1 is PERMISSION_DENIED. Both
        // storage grants load the album even though WRITE_SETTINGS is refused.
        album.onRequestPermissionsResult(101, asked, new int[]{0, 0, -1});
        assertEquals(Arrays.asList("Bravo", "Charlie", "Alpha"), rows(album, R.id.recyclerview));

        // The denial set earlier still holds, so this fresh activity faces the same missing
        // permission.
        album = Robolectric.buildActivity(AlbumDetailActivity.class, intent).setup().get();
        // Denying write storage opens a dialog, and its negative button is expected to finish the
        // activity.
        album.onRequestPermissionsResult(101, asked, new int[]{-1, 0, 0});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(album.isFinishing());
    }

    private long albumId() {
        // Looks up Alpha's album_id, which Bravo and Charlie share, so it names the Sunrise album.
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"album_id"}, "_id = ?",
                new String[]{String.valueOf(ids[0])}, null);
        cursor.moveToFirst();
        long id = cursor.getLong(0);
        cursor.close();
        return id;
    }
}
