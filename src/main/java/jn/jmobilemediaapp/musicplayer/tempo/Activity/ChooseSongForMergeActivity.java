/*
 * Shows every song SongLoader returns in a list and hands the tapped one back to the calling
 * activity as its result, then closes; leaving without a tap returns no song.
 */
package jn.jmobilemediaapp.musicplayer.tempo.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import jn.jmobilemediaapp.musicplayer.tempo.R;
import jn.jmobilemediaapp.musicplayer.tempo.adapter.ChooseSongAdapter;
import jn.jmobilemediaapp.musicplayer.tempo.listener.ItemClickListener;
import jn.jmobilemediaapp.musicplayer.tempo.loaders.SongLoader;
import jn.jmobilemediaapp.musicplayer.tempo.model.Song;

/**
 * Song picker for MergerActivity (request 111): the tapped song goes back as the extra "Song".
 */
public class ChooseSongForMergeActivity extends AppCompatActivity implements ItemClickListener {

    Toolbar toolbar;
    RecyclerView songList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_screen);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.choose_song);
        setSupportActionBar(toolbar);
        songList = (RecyclerView) findViewById(R.id.item_list);
        songList.setLayoutManager(new LinearLayoutManager(this));
        // The song list is read synchronously while the screen is created, and the two boolean
        // flags go to ChooseSongAdapter as they stand.
        ChooseSongAdapter adapter = new ChooseSongAdapter(this, SongLoader.loadSongs(this), false, true);
        adapter.setClickListener(this);
        songList.setAdapter(adapter);
    }

    @Override
    public void onItemClick(Song song, int position) {
        // Putting a Song in an Intent requires it to be Parcelable or Serializable; the caller
        // receives it in onActivityResult after finish.
        setResult(RESULT_OK, new Intent().putExtra("Song", song));
        finish();
    }
}
