/*
 * Loads all songs once when the screen opens and filters that in-memory list whenever the query
 * text changes, passing the matches to a SongAdapter that starts empty. Matching is a
 * case-insensitive substring test on the title, so the list stays empty until the user types, and
 * clearing the query shows every song.
 */
package jn.jmobilemediaapp.musicplayer.tempo.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.ArrayList;

import jn.jmobilemediaapp.musicplayer.tempo.R;
import jn.jmobilemediaapp.musicplayer.tempo.adapter.SongAdapter;
import jn.jmobilemediaapp.musicplayer.tempo.loaders.SongLoader;
import jn.jmobilemediaapp.musicplayer.tempo.model.Song;

/**
 * Shows the songs whose title contains the typed text, ignoring case; a tap opens the preview.
 */
public class SearchActivity extends AppCompatActivity {

    Toolbar toolbar;
    EditText queryText;
    RecyclerView resultList;
    SongAdapter songAdapter;
    ArrayList<Song> songs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_search);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.search);
        setSupportActionBar(toolbar);
        queryText = (EditText) findViewById(R.id.search_query);
        resultList = (RecyclerView) findViewById(R.id.search_results);
        // Read once, so songs added to the device later appear only after the screen is reopened.
        songs = SongLoader.loadSongs(this);
        // -1: the results belong to no album.
        songAdapter = new SongAdapter(this, new ArrayList<Song>(), -1);
        resultList.setLayoutManager(new LinearLayoutManager(this));
        resultList.setAdapter(songAdapter);
        queryText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so each keystroke rescans the full list.
                search(s.toString());
            }
        });
    }

    private void search(String query) {
        ArrayList<Song> matches = new ArrayList<>();
        for (Song song : songs) {
            // Both sides are lowercased, so "Rain" matches "RAINBOW"; an empty query is contained
            // in every title.
            if (song.title.toLowerCase().contains(query.toLowerCase())) {
                matches.add(song);
            }
        }
        // The adapter gets a new list each time instead of having its old one changed, then
        // refresh redraws it.
        songAdapter.setSongs(matches);
        songAdapter.refresh();
    }
}
