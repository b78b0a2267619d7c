/*
 * Lists all songs and, on a tap, opens a dialog prefilled with that song's title, artist and
 * album. Save writes the three fields to the MediaStore audio row with the song's id, closes the
 * dialog and rebuilds the list from MediaStore so the new values appear. Only the MediaStore
 * record is updated here; nothing is written to the audio file.
 */
package jn.jmobilemediaapp.musicplayer.tempo.Activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import jn.jmobilemediaapp.musicplayer.tempo.R;
import jn.jmobilemediaapp.musicplayer.tempo.adapter.TagEditorSongAdapter;
import jn.jmobilemediaapp.musicplayer.tempo.listener.ItemClickListener;
import jn.jmobilemediaapp.musicplayer.tempo.loaders.SongLoader;
import jn.jmobilemediaapp.musicplayer.tempo.model.Song;

/**
 * Lists the songs; a tap edits the song's title, artist and album in MediaStore.
 */
public class TagEditorScreen extends AppCompatActivity implements ItemClickListener {

    Toolbar toolbar;
    RecyclerView songList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_screen);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.tag_editor);
        setSupportActionBar(toolbar);
        songList = (RecyclerView) findViewById(R.id.item_list);
        songList.setLayoutManager(new LinearLayoutManager(this));
        loadSongs();
    }

    /**
     * Builds a new adapter from MediaStore, so saved tags show at once.
     */
    private void loadSongs() {
        TagEditorSongAdapter adapter = new TagEditorSongAdapter(this, SongLoader.loadSongs(this), false, true);
        // The listener must be set on every new adapter, or taps would stop opening the dialog
        // after the first save.
        adapter.setClickListener(this);
        songList.setAdapter(adapter);
    }

    @Override
    public void onItemClick(final Song song, int position) {
        final Dialog tagDialog = new Dialog(this, R.style.NewDialog);
        tagDialog.setContentView(R.layout.tag_edit_dialog);
        // Applied after setContentView, so the dialog spans the screen width and is only as tall
        // as its content.
        tagDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        final EditText titleEdit = (EditText) tagDialog.findViewById(R.id.edit_title);
        final EditText artistEdit = (EditText) tagDialog.findViewById(R.id.edit_artist);
        final EditText albumEdit = (EditText) tagDialog.findViewById(R.id.edit_album);
        // Prefilled from the Song as loaded, so saving without edits writes the same values back.
        titleEdit.setText(song.title);
        artistEdit.setText(song.artist);
        albumEdit.setText(song.album);
        tagDialog.findViewById(R.id.save_tags).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContentValues values = new ContentValues();
                // All three columns are written every time, including unchanged ones; an emptied
                // field saves an empty string.
                values.put(MediaStore.Audio.Media.TITLE, titleEdit.getText().toString());
                values.put(MediaStore.Audio.Media.ARTIST, artistEdit.getText().toString());
                values.put(MediaStore.Audio.Media.ALBUM, albumEdit.getText().toString());
                // The selection matches the single row whose _id equals the song's id; if none
                // matches, nothing changes and the list reloads as it was.
                getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values,
                        "_id=?", new String[]{String.valueOf(song.id)});
                tagDialog.dismiss();
                // Reloaded after dismiss so the list shows the saved row.
                loadSongs();
            }
        });
        tagDialog.show();
    }
}
