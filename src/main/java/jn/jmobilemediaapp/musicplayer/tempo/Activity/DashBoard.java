/*
 * Routes ten buttons through one click handler, which starts a feature screen, runs the shared
 * search launcher, or shows an album picker. As a PlayerActivity subclass it stays bound to the
 * music service for its whole life. The album picker reads album ids and titles from MediaStore in
 * title order and keeps them in two parallel lists, so the dialog's row index maps straight back
 * to an album id.
 */
package jn.jmobilemediaapp.musicplayer.tempo.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;

import java.util.ArrayList;

import jn.jmobilemediaapp.musicplayer.tempo.R;
import jn.jmobilemediaapp.musicplayer.tempo.utils.SearchLauncher;

/**
 * Home screen: one button per feature screen. It stays bound to MusicService, so the screens it
 * opens (the equalizer's session) reach the player.
 */
public class DashBoard extends PlayerActivity implements View.OnClickListener {

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dash_board);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);
        // Every id here must also be a case in onClick, and each case needs its id here; an id
        // absent from the layout makes findViewById return null and the loop crashes.
        int[] entries = new int[]{R.id.dash_converter, R.id.dash_extractor, R.id.dash_merger,
                R.id.dash_mixer, R.id.dash_albums, R.id.dash_search, R.id.dash_creations,
                R.id.dash_tag_editor, R.id.dash_equalizer, R.id.dash_settings};
        for (int entry : entries) {
            findViewById(entry).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id; an id without a case does nothing.
        switch (view.getId()) {
            case R.id.dash_converter:
                startActivity(new Intent(this, ConverterListActivity.class));
                break;
            case R.id.dash_extractor:
                startActivity(new Intent(this, VideoListActivity.class));
                break;
            case R.id.dash_merger:
                startActivity(new Intent(this, MergerActivity.class));
                break;
            case R.id.dash_mixer:
                startActivity(new Intent(this, AudioMixer.class));
                break;
            case R.id.dash_albums:
                showAlbumDialog();
                break;
            case R.id.dash_search:
                SearchLauncher.launch(this);
                break;
            case R.id.dash_creations:
                startActivity(new Intent(this, GeneratedFileActivity.class));
                break;
            case R.id.dash_tag_editor:
                startActivity(new Intent(this, TagEditorScreen.class));
                break;
            case R.id.dash_equalizer:
                startActivity(new Intent(this, EqualizerActivity.class));
                break;
            case R.id.dash_settings:
                startActivity(new Intent(this, SettingActivity.class));
                break;
        }
    }

    /**
     * Lists the device's albums by title; the picked one opens AlbumDetailActivity with its id
     * as the long extra "album_id".
     */
    private void showAlbumDialog() {
        // Both lists are filled in step, so index which in the dialog names the same album in
        // each.
        final ArrayList<Long> albumIds = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        // Only _ID and ALBUM are requested, sorted by album title, so column 0 is the id and
        // column 1 the title read below.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM},
                null, null, MediaStore.Audio.Albums.ALBUM);
        // A null cursor leaves both lists empty, and the dialog then shows with no items.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                albumIds.add(cursor.getLong(0));
                titles.add(cursor.getString(1));
            }
            cursor.close();
        }
        // Built after the cursor is closed; the listener captures albumIds, which is why that list
        // is final.
        new AlertDialog.Builder(this, R.style.playlistdialog)
                .setTitle(R.string.albums)
                .setItems(titles.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Unboxed, so the extra is written as a long that getLong reads back.
                        long albumId = albumIds.get(which);
                        // Example: tapping the third title opens the album whose id sits at index
                        // 2 of albumIds.
                        startActivity(new Intent(DashBoard.this, AlbumDetailActivity.class)
                                .putExtra("album_id", albumId));
                    }
                }).show();
    }
}
