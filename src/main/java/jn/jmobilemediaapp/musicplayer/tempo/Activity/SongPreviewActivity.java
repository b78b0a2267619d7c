/*
 * Shows the details of one audio file given by its path and offers buttons to play or share it.
 * onCreate reads the path from the launching intent, binds the views and then calls
 * showSongDetails. showSongDetails looks the path up in MediaStore, fills the title, album,
 * duration, format and artwork views, and stores the row's file path for the play button. Playing
 * clears the PlaybackManager queue before loading that path. A banner ad is added when online and
 * follows the activity's resume, pause and destroy.
 */
package jn.jmobilemediaapp.musicplayer.tempo.Activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.BaseAdView;

import jn.jmobilemediaapp.musicplayer.tempo.Myapplication;
import jn.jmobilemediaapp.musicplayer.tempo.PlaybackManager;
import jn.jmobilemediaapp.musicplayer.tempo.R;
import jn.jmobilemediaapp.musicplayer.tempo.loaders.SongLoader;
import jn.jmobilemediaapp.musicplayer.tempo.utils.AlbumArtLoader;

public class SongPreviewActivity extends PlayerActivity {

private Button playButton;
private ImageView shareButton, songImage;
private String songPath, songTitle, albumName, filePath;
private RelativeLayout nativeAdLayout;
private TextView songNameView, songPathView, songArtistView, songFormatView, songDurationView;
private BaseAdView adView;
private Toolbar toolbar;
/**
 * Boxed Longs stay null until a matching MediaStore row is read, and formatDuration checks for
 * that null.
 */
private Long mediaId, durationMs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Myapplication.showInterstitialAd();
        setContentView(R.layout.activity_song_preview);
        SongLoader.loadSongs(SongPreviewActivity.this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.app_name);
            setSupportActionBar(toolbar);
            if(getSupportActionBar() != null){
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }
        // The launching intent must carry extras with "newsonguri". That path is looked up in
        // showSongDetails and shared by the share button.
        songPath = getIntent().getExtras().getString("newsonguri");
        playButton = (Button)findViewById(R.id.PlayButton);
        songNameView = (TextView)findViewById(R.id.songName);
        songArtistView = (TextView)findViewById(R.id.songartist);
        songFormatView = (TextView)findViewById(R.id.songtypeformate);
        songDurationView = (TextView)findViewById(R.id.songduration);
        songPathView = (TextView)findViewById(R.id.songpathTextView);
        nativeAdLayout = (RelativeLayout)findViewById(R.id.NativeAdLayout);
        shareButton = (ImageView)findViewById(R.id.ShareImageView);
        songImage = (ImageView)findViewById(R.id.songImage);
        // Runs after the views are bound, since showSongDetails writes into them.
        showSongDetails(songPath);
        Myapplication.setFont(playButton,"Lato-Regular.ttf");
        Myapplication.setFont(songNameView,"Lato-SemiBold.ttf");
        Myapplication.setFont(songArtistView,"Lato-Regular.ttf");
        Myapplication.setFont(songPathView,"Lato-Light.ttf");
        Myapplication.setFont(songDurationView,"Lato-SemiBold.ttf");
        Myapplication.setFont(songFormatView,"Lato-Light.ttf");

        if(Myapplication.isNetworkAvailable(this)) {
            adView = Myapplication.createBannerAd(this);
            if(adView!=null){
                nativeAdLayout.addView(adView);
            }
        }

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // filePath is set only when showSongDetails found a MediaStore row, so a path
                // missing from the media database leaves this button doing nothing.
                if (filePath != null && !filePath.isEmpty()) {
                    // Runs 50 ms later on this thread's looper. The queue is cleared first so only
                    // this file is loaded, then togglePlayPause is called.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            PlaybackManager.clearQueue();
                            PlaybackManager.playPath(filePath);
                            PlaybackManager.togglePlayPause();
                        }
                    }, 50);
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent audioIntent = new Intent(android.content.Intent.ACTION_SEND);
                audioIntent.setType("audio/*");
                audioIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.parse("file:///" + songPath));
                startActivity(Intent.createChooser(audioIntent, getResources().getString(R.string.share_sound)));
            }
        });
    }

    private void showSongDetails(String path) {
        // Matches rows whose DATA column equals the given path exactly. The projection order _ID,
        // TITLE, ALBUM, DURATION, DATA is what indexes 0 to 4 below depend on.
        String selection = "_data == ?";
        try {
            Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION,MediaStore.Audio.Media.DATA}, selection, new String[]{path}, null);


            cursor.getCount();
            // If several rows match, the last one's values remain. With no match, the fields keep
            // their earlier values, which are null on the first call.
            while (cursor.moveToNext()){
                mediaId = cursor.getLong(0);
                songTitle = cursor.getString(1);
                albumName = cursor.getString(2);
                durationMs = cursor.getLong(3);
                filePath = cursor.getString(4);
            }
            cursor.close();
            // With no match these views receive null text, and formatDuration turns a null
            // duration into an empty string.
            songPathView.setText(filePath);
            songNameView.setText(songTitle);
            songDurationView.setText(""+ formatDuration(durationMs));
            songArtistView.setText(albumName);
            // Shows the extension with its dot, e.g. "/music/a.mp3" gives ".mp3"; nothing for a
            // file without a media row or without a dot.
            if (filePath != null && filePath.lastIndexOf(".") != -1)
                songFormatView.setText((filePath.substring(filePath.lastIndexOf("."),filePath.length())));

            // filePath can be null here when no row matched. Whenever no bitmap comes back, the
            // default logo is shown.
            Bitmap bitmap = AlbumArtLoader.getAlbumArt(filePath);
            if (bitmap != null) {
                songImage.setImageBitmap(bitmap);
            } else {
                songImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_default_logo));
            }

        } catch (SQLiteException ex) {
        }
    }

    /**
     * Turns milliseconds into "mm:ss" below one hour and "hh:mm:ss" otherwise. For example,
     * 3,725,000 ms gives dur 3725, hrs 1, mns 2 and scs 5, so "01:02:05", while 185,000 ms gives
     * "03:05". Hours wrap at 24, and a null input returns "".
     */
    private String formatDuration(Long time) {
        String videoTime = "";
        if(time != null) {
            int dur = (int) (time / 1000);
            int hrs = (dur / 3600) % 24;
            int mns = (dur / 60) % 60;
            int scs = dur % 60;

            if (hrs == 0) {
                videoTime = String.format("%02d:%02d", mns, scs);
            } else if (hrs != 0) {
                videoTime = String.format("%02d:%02d:%02d", hrs, mns, scs);
            }
        }
        return videoTime;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so only the home arrow handled below appears in
        // the bar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                handled = true;
                onBackPressed();
                break;
        }
        return handled
                || super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(adView != null)
            adView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(adView != null)
            adView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(adView != null)
            adView.destroy();
    }


@Override
    public void onBackPressed() {
        // Starts DashBoard with CLEAR_TOP, which removes the activities above an existing
        // DashBoard in the task, this one included when it sits above it.
        Intent i = new Intent(SongPreviewActivity.this,DashBoard.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }
}
