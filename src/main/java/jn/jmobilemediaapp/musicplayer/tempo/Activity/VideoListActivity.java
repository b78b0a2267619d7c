/*
 * Reads every video's title, size, duration and file path from MediaStore in title order and shows
 * them in a list. Tapping one starts Extracting_NowActivity with the title as filename, the path
 * as inputfile and the duration as the int totalduration.
 */
package jn.jmobilemediaapp.musicplayer.tempo.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import java.util.ArrayList;

import jn.jmobilemediaapp.musicplayer.tempo.R;
import jn.jmobilemediaapp.musicplayer.tempo.adapter.VideoListAdapter;
import jn.jmobilemediaapp.musicplayer.tempo.listener.OnVideoClickListener;
import jn.jmobilemediaapp.musicplayer.tempo.model.Video;

/**
 * Lists the device's videos; a tap extracts the audio of the tapped one.
 */
public class VideoListActivity extends AppCompatActivity implements OnVideoClickListener {

    Toolbar toolbar;
    RecyclerView videoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_screen);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.audio_extracter);
        setSupportActionBar(toolbar);
        videoList = (RecyclerView) findViewById(R.id.item_list);
        videoList.setLayoutManager(new LinearLayoutManager(this));
        VideoListAdapter adapter = new VideoListAdapter(this, loadVideos());
        adapter.setListener(this);
        videoList.setAdapter(adapter);
    }

    private ArrayList<Video> loadVideos() {
        ArrayList<Video> videos = new ArrayList<>();
        // The projection fixes the cursor columns: 0 title, 1 size, 2 duration, 3 path, in the
        // order the Video constructor takes them.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.TITLE, MediaStore.Video.Media.SIZE,
                        MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATA},
                null, null, MediaStore.Video.Media.TITLE);
        // A null cursor yields an empty list and an empty screen.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // All four columns are read as strings, so size and duration arrive as decimal
                // text such as "215000".
                videos.add(new Video(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
            }
            cursor.close();
        }
        return videos;
    }

    @Override
    public void onVideoClick(Video video) {
        Intent intent = new Intent(this, Extracting_NowActivity.class);
        // A duration of "215000" becomes the int 215000; parseInt throws on anything that is not
        // decimal text, null included.
        intent.putExtra("filename", video.getTitle());
        intent.putExtra("inputfile", video.getPath());
        // An int, since Extracting_NowActivity reads it with getInt (milliseconds).
        intent.putExtra("totalduration", Integer.parseInt(video.getDuration()));
        startActivity(intent);
    }
}
