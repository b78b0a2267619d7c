/*
 * Binds to the music service through PlaybackManager in onCreate and registers a local receiver
 * for the service's play-state, track and queue broadcasts; onDestroy undoes both. Each broadcast
 * calls the matching empty hook, which subclasses override, and then refreshes the now-playing
 * bar. The bar exists only after a subclass calls setPanelListener, and until then refreshes do
 * nothing. QuickControlsTask reads the title and play state in the background and writes them to
 * the bar, while ArtistLoader shows a blurred cover for the album id in the launching intent.
 */
package jn.jmobilemediaapp.musicplayer.tempo.Activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;

import jn.jmobilemediaapp.musicplayer.tempo.MusicService;
import jn.jmobilemediaapp.musicplayer.tempo.Myapplication;
import jn.jmobilemediaapp.musicplayer.tempo.PlaybackManager;
import jn.jmobilemediaapp.musicplayer.tempo.R;
import jn.jmobilemediaapp.musicplayer.tempo.slidinguppanel.SlidingUpPanelLayout;
import jn.jmobilemediaapp.musicplayer.tempo.utils.AlbumArtLoader;

/**
 * Base of the screens that talk to MusicService: binds to it for the activity's life, passes its
 * broadcasts to the hooks below and runs the now-playing bar.
 */
public class PlayerActivity extends AppCompatActivity {

    /**
     * Kept so onDestroy can unbind the same binding that onCreate made.
     */
    private PlaybackManager.ServiceBinding serviceToken;
    /**
     * Null until setPanelListener inflates it; every refresh checks it, so screens without a panel
     * skip the bar.
     */
    private View nowPlayingBar;
    private TextView nowPlayingTitle;
    private ImageButton nowPlayingToggle;

    /**
     * Only the connect event matters: once bound, the bar is refreshed to show the current track.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            refreshNowPlaying();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private final BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (MusicService.PLAYSTATE_CHANGED.equals(action)) {
                onPlayStateChanged();
            } else if (MusicService.META_CHANGED.equals(action)) {
                onMetaChanged();
            } else {
                // The only other action the filter admits is QUEUE_CHANGED.
                onQueueChanged();
            }
            // Runs after the hook for every broadcast, so subclasses never refresh the bar
            // themselves.
            refreshNowPlaying();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serviceToken = PlaybackManager.bind(this, serviceConnection);
        IntentFilter filter = new IntentFilter();
        filter.addAction(MusicService.PLAYSTATE_CHANGED);
        filter.addAction(MusicService.META_CHANGED);
        filter.addAction(MusicService.QUEUE_CHANGED);
        // The service's notifyChange sends through the same in-process LocalBroadcastManager, so a
        // system-wide receiver would not see these broadcasts.
        LocalBroadcastManager.getInstance(this).registerReceiver(playbackReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before unbinding and before super.onDestroy, so no broadcast reaches a hook
        // of a destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playbackReceiver);
        PlaybackManager.unbind(serviceToken);
        super.onDestroy();
    }

    /**
     * Called when the play state changes.
     */
    public void onPlayStateChanged() {
    }

    /**
     * Called when the track changes.
     */
    public void onMetaChanged() {
    }

    /**
     * Called when the queue changes.
     */
    public void onQueueChanged() {
    }

    /**
     * Adds the now-playing bar (title, play/pause) at the bottom of the panel, once, and fills it.
     */
    public void setPanelListener(SlidingUpPanelLayout panel) {
        // The null check inflates the bar once; later calls, even with another panel, only refresh
        // the existing bar.
        if (nowPlayingBar == null) {
            // The panel is passed for layout params with attachToRoot false, so addView below
            // attaches the bar exactly once.
            nowPlayingBar = getLayoutInflater().inflate(R.layout.now_playing_bar, panel, false);
            nowPlayingTitle = (TextView) nowPlayingBar.findViewById(R.id.now_playing_title);
            nowPlayingToggle = (ImageButton) nowPlayingBar.findViewById(R.id.now_playing_toggle);
            nowPlayingToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlaybackManager.togglePlayPause();
                    // Refreshes at once so the icon follows the tap without waiting for a
                    // broadcast.
                    refreshNowPlaying();
                }
            });
            panel.addView(nowPlayingBar);
        }
        // The string argument is ignored by doInBackground.
        new QuickControlsTask().execute("");
    }

    private void refreshNowPlaying() {
        if (nowPlayingBar != null) {
            new QuickControlsTask().execute("");
        }
    }

    /**
     * Reads the title and play state from the service off the main thread, then shows them in the
     * now-playing bar.
     */
    public class QuickControlsTask extends AsyncTask<String, Void, String> {

        /**
         * Written on the background thread and read in onPostExecute; AsyncTask orders the two, so
         * no extra locking is needed.
         */
        private boolean playing;

        @Override
        protected String doInBackground(String... params) {
            playing = PlaybackManager.isPlaying();
            return PlaybackManager.getTrackTitle();
        }

        @Override
        protected void onPostExecute(String title) {
            if (nowPlayingBar != null) {
                nowPlayingTitle.setText(title);
                // Shows the pause icon while playing and the play icon otherwise, so the button
                // shows the action a tap will take.
                nowPlayingToggle.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
            }
        }
    }

    /**
     * Loads the art of the album in the "album_id" extra and shows it blurred in artist_art. An
     * album without art leaves the view as it is.
     */
    public class ArtistLoader extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            try {
                // A missing album_id extra gives -1; any exception while opening, decoding or
                // closing returns null.
                InputStream in = getContentResolver().openInputStream(AlbumArtLoader.getArtUrl(getIntent().getLongExtra("album_id", -1)));
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                return bitmap;
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A null bitmap leaves the view untouched; the blur uses factor 4, and the subclass's
            // layout must contain artist_art or findViewById returns null.
            if (bitmap != null) {
                ((ImageView) findViewById(R.id.artist_art)).setImageDrawable(Myapplication.blurBitmap(bitmap, PlayerActivity.this, 4));
            }
        }
    }
}
