/*
 * Tests the screens for files the app made. GeneratedFileActivity shows one pager tab per output
 * folder; a tap opens SongPreviewActivity, and a long press offers to set the file as a contact's
 * ringtone, asking for the contacts permission first. TagEditorScreen edits a song's title, artist
 * and album in MediaStore. Each test fills a folder through creation and reaches a tab's list
 * through tab, which must switch the pager before the list can be found.
 */
package jn.jmobilemediaapp.musicplayer.tempo;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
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

import jn.jmobilemediaapp.musicplayer.tempo.Activity.GeneratedFileActivity;
import jn.jmobilemediaapp.musicplayer.tempo.Activity.SongPreviewActivity;
import jn.jmobilemediaapp.musicplayer.tempo.Activity.TagEditorScreen;
import jn.jmobilemediaapp.musicplayer.tempo.device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreationsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Device.setUp();
    }

    /**
     * Runs all queued main-looper work, such as the loads and fragment changes the screens post.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Empties the folder of files (sub-folders stay) and puts one tone in it. */
    private static File creation(String dir, String name) {
        // Only plain files are deleted, so sub-folders such as a temp folder survive; the tone is
        // then the folder's only file.
        for (File old : new File(dir).listFiles()) {
            if (old.isFile()) {
                old.delete();
            }
        }
        return Device.makeTone(new File(dir, name), 1, 440, 2, 44100);
    }

    /** The list of tab n (0..5), shown in the pager. */
    private static RecyclerView tab(GeneratedFileActivity activity, int n) {
        ((ViewPager) activity.findViewById(R.id.MusicViewPager)).setCurrentItem(n, false);
        // Switching without smooth scrolling and then idling lets the pager attach the page's
        // fragment before it is looked up.
        idle();
        // FragmentPagerAdapter tags each page android:switcher:<pager id>:<position>, so this tag
        // finds the fragment for tab n, whose root view is the list.
        Fragment page = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.MusicViewPager + ":" + n);
        return (RecyclerView) page.getView();
    }

    @Test
    public void tabsListTheirFolderAndATapOpensThePreview() {
        // The converted file gets a media row and the merged one does not, and the two preview
        // checks below rely on that difference.
        File converted = creation(Myapplication.mp3ConverterDir, "tone_convert.mp3");
        Device.addAudio(converted);
        File merged = creation(Myapplication.mergedSongDir, "tone_merge.wav");
        // The temp folder must survive creation, or the count below would not test that folders
        // are skipped.
        assertTrue(new File(Myapplication.mergedSongTempDir).isDirectory());
        GeneratedFileActivity activity = Robolectric.buildActivity(GeneratedFileActivity.class).setup().get();
        idle();

        RecyclerView mergedList = tab(activity, 2);
        assertEquals(1, mergedList.getAdapter().getItemCount()); // the temp folder is left out
        assertEquals(merged.getName(), ((TextView) mergedList.getChildAt(0).findViewById(R.id.track_title)).getText().toString());
        // A file with no media row opens a preview that shows no path.
        mergedList.getChildAt(0).performClick();
        Activity unlisted = Robolectric.buildActivity(SongPreviewActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("", ((TextView) unlisted.findViewById(R.id.songpathTextView)).getText().toString());

        // Tab 5 lists mp3ConverterDir.
        RecyclerView convertedList = tab(activity, 5);
        assertEquals(1, convertedList.getAdapter().getItemCount());
        convertedList.getChildAt(0).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(SongPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(converted.getAbsolutePath(), preview.getStringExtra("newsonguri"));
        Activity shown = Robolectric.buildActivity(SongPreviewActivity.class, preview).setup().get();
        // With a media row, the preview shows the file's absolute path.
        assertEquals(converted.getAbsolutePath(), ((TextView) shown.findViewById(R.id.songpathTextView)).getText().toString());
    }

    @Test
    public void longPressSetsTheFileAsThePickedContactsRingtoneAskingForContactsFirst() {
        File merged = creation(Myapplication.mergedSongDir, "ring_merge.mp3");
        ContentValues contact = new ContentValues();
        contact.put(ContactsContract.Contacts.DISPLAY_NAME, "Ada");
        // A contact named Ada, whose URI is later returned by the picker and checked for its
        // ringtone.
        Uri contactUri = app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, contact);
        // Denying READ_CONTACTS makes the first choice ask for the permission instead of opening
        // the picker.
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        GeneratedFileActivity activity = Robolectric.buildActivity(GeneratedFileActivity.class).setup().get();
        idle();
        ShadowActivity shadow = shadowOf(activity);

        tab(activity, 2).getChildAt(0).performLongClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Picks item 0 of the long-press dialog, the choice that sets a contact's ringtone.
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        // Without READ_CONTACTS the picker waits for the permission answer (code 100).
        assertEquals(100, shadow.getNextStartedActivityForResult().requestCode);
        // A second pop that finds nothing proves the picker was not opened alongside the request.
        assertNull(shadow.getNextStartedActivityForResult());
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Answering request code 100 with a grant is what opens the contact picker.
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_GRANTED});

        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());
        // Returning contactUri as the picked contact makes the screen write the ringtone.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(contactUri));

        Cursor c = app.getContentResolver().query(contactUri,
                new String[]{ContactsContract.Contacts.CUSTOM_RINGTONE}, null, null, null);
        c.moveToFirst();
        // CUSTOM_RINGTONE must hold the file: URI of the merged file.
        assertEquals(Uri.fromFile(merged).toString(), c.getString(0));
        c.close();
        // The toast ends with the contact's name.
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(" Ada"));
    }

    @Test
    public void tagEditSavesTitleArtistAndAlbumToMediaStoreAndTheList() {
        // addAudio returns the media row's URI, which is queried after saving.
        Uri song = Device.addAudio(creation(Myapplication.mp3ConverterDir, "tag_me.mp3"));
        TagEditorScreen screen = Robolectric.buildActivity(TagEditorScreen.class).setup().get();
        idle();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.item_list);
        // The row shows tag_me, the file name without its .mp3.
        assertEquals("tag_me", ((TextView) list.getChildAt(0).findViewById(R.id.song_title)).getText().toString());

        list.getChildAt(0).findViewById(R.id.song_item).performClick();
        android.app.Dialog editor = ShadowDialog.getLatestDialog();
        ((EditText) editor.findViewById(R.id.edit_title)).setText("New Title");
        ((EditText) editor.findViewById(R.id.edit_artist)).setText("New Artist");
        ((EditText) editor.findViewById(R.id.edit_album)).setText("It's Album");
        // The apostrophe in the album checks that a quote is stored exactly as typed.
        editor.findViewById(R.id.save_tags).performClick();
        // Idling lets any posted save and list refresh run before the checks.
        idle();

        Cursor c = app.getContentResolver().query(song, new String[]{MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM}, null, null, null);
        c.moveToFirst();
        assertEquals("New Title", c.getString(0));
        assertEquals("New Artist", c.getString(1));
        assertEquals("It's Album", c.getString(2));
        c.close();
        // The list row must show the new title without the screen being reopened.
        assertEquals("New Title", ((TextView) list.getChildAt(0).findViewById(R.id.song_title)).getText().toString());
    }
}
