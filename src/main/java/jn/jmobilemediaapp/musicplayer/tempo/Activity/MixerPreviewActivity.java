/*
 * Plays two songs from the intent's list at the same time so the user can balance their volumes,
 * then passes the list, a file name and a save type to MixingActivity. onCreate asks for storage
 * write permission, shows the titles and album art of items 0 and 1, requests music audio focus
 * and starts both MediaPlayers preparing asynchronously. onPrepared then starts each player as
 * soon as its own preparation ends. The two seek bars turn their progress into a gain through
 * gainAt and apply it to their player. Back, home, save and destroy each release the shared player
 * fields and set them to null, so later null checks skip a player that was already freed or that
 * failed to prepare.
 */
package jn.jmobilemediaapp.musicplayer.tempo.Activity;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.BaseAdView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import jn.jmobilemediaapp.musicplayer.tempo.Myapplication;
import jn.jmobilemediaapp.musicplayer.tempo.R;
import jn.jmobilemediaapp.musicplayer.tempo.model.Song;
import jn.jmobilemediaapp.musicplayer.tempo.utils.MediaScanHelper;
import jn.jmobilemediaapp.musicplayer.tempo.widget.MusicVisualizerSecond;

/**
 * Preview of audio mixing
 */
public class MixerPreviewActivity extends AppCompatActivity implements
        MediaPlayer.OnPreparedListener {
    private Toolbar toolbar;
    private ArrayList<Song> mixerList;
    /**
     * Null until the prepare methods run, and null again after release or after a failed
     * setDataSource; every use checks for null first.
     */
    private MediaPlayer firstPlayer, secondPlayer;
    private String fileName;
    private Dialog saveDialog;
    private TextView saveDialogTitle, fileNameError, firstSongNameText,
            secondSongNameText;
    private EditText fileNameEdit;
    private Button saveButton, cancelButton;
    private Spinner ringtoneTypeSpinner;

    private LinearLayout mergeAudioLayout;
    private LinearLayout cancelLayout;
    private TextView firstVolumeText, secondVolumeText, mixAudioText;
    private TextView cancelText;
    private SeekBar firstVolumeBar, secondVolumeBar;
    private ImageView firstAlbumArt, secondAlbumArt;
    private LinearLayout mixBannerLayout;
    /**
     * Both the log base and the upper limit for gainAt; progress at or above it gives no finite
     * gain.
     */
    private int volumeBase = 100;
    private BaseAdView adView;
    private MusicVisualizerSecond visualizer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mixer_preview);

        if (!checkStoragePermission()) {
            requestStoragePermission();
        }

        // The intent must carry a list of at least two songs under "MixerList"; items 0 and 1 are
        // the two previewed tracks, and a shorter list makes the get calls below throw.
        mixerList = getIntent().getParcelableArrayListExtra("MixerList");
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getResources().getString(R.string.mix_mp3));
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }

        // The bars are looked up before the prepare calls further down, because those read each
        // bar's progress to set the starting volume.
        firstVolumeBar = findViewById(R.id.FirstSongVolume);
        secondVolumeBar = findViewById(R.id.SecondSongVolume);

        visualizer = findViewById(R.id.visualizer);
        visualizer.setColor(getResources().getColor(R.color.colorAccent));

        firstAlbumArt = findViewById(R.id.FirstSongAlubumArt);
        secondAlbumArt = findViewById(R.id.SecondSongAlubumArt);

        mergeAudioLayout = findViewById(R.id.MergeAudioLayout);
        cancelLayout = findViewById(R.id.CancelAudiolayout);
        mixBannerLayout = findViewById(R.id.MixBannerFirstLayout);

        firstSongNameText = findViewById(R.id.FirstSongNameTextView);
        secondSongNameText = findViewById(R.id.SecondSongNameTextView);

        mixAudioText = findViewById(R.id.MixAudioTextView);
        cancelText = findViewById(R.id.cancelTextView);

        // Song names
        firstSongNameText.setText(mixerList.get(0).title);
        secondSongNameText.setText(mixerList.get(1).title);

        // The banner is added only when a network is available; adView stays null otherwise, and
        // the lifecycle methods below check for that.
        if (Myapplication.isNetworkAvailable(this)) {
            adView = Myapplication.createBannerAd(this);
            if (adView != null) {
                mixBannerLayout.addView(adView);
            }
        }

        Glide.with(this).load(buildAlbumArtUri(mixerList.get(0).id, mixerList.get(0).albumId))
                .placeholder(R.drawable.ic_default_logo).crossFade().into(firstAlbumArt);

        Glide.with(this).load(buildAlbumArtUri(mixerList.get(1).id, mixerList.get(1).albumId))
                .placeholder(R.drawable.ic_default_logo).crossFade().into(secondAlbumArt);

        firstVolumeText = findViewById(R.id.FirstVolumeTextView);
        secondVolumeText = findViewById(R.id.SecondVolumeTextView);
        // The label starts at 50 %, the bars' starting position; the prepare methods below start
        // the players at the gain of that position.
        firstVolumeText.setText(getResources().getString(R.string.volume) + "50 %");
        secondVolumeText.setText(getResources().getString(R.string.volume) + "50 %");

        AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

        // Focus is asked for on the music stream, the same stream the players use, and is given
        // back in onDestroy with this same listener.
        int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {

        }
        // Both preparations start here and run on their own, so either track can start playing
        // before the other.
        prepareFirstPlayer(mixerList.get(0).path);
        prepareSecondPlayer(mixerList.get(1).path);

        Myapplication.setFont(firstVolumeText, "Lato-Light.ttf");
        Myapplication.setFont(secondVolumeText, "Lato-Light.ttf");

        Myapplication.setFont(firstSongNameText, "Lato-SemiBold.ttf");
        Myapplication.setFont(secondSongNameText, "Lato-SemiBold.ttf");

        Myapplication.setFont(mixAudioText, "Lato-Regular.ttf");
        Myapplication.setFont(cancelText, "Lato-Regular.ttf");

        // Must run before the merge button can be tapped, because that handler uses fileNameEdit
        // and saveDialog, which are created here.
        setupSaveDialog();

        firstVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // The label shows the raw progress while the player gets the log-shaped gain, so
                // 50 reads "50 %" but plays at a gain of about 0.15.
                firstVolumeText.setText(getResources().getString(R.string.volume) + String.valueOf(i) + " %");
                final float volume = gainAt(i);

                if (firstPlayer != null) {
                    firstPlayer.setVolume(volume, volume);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        secondVolumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                secondVolumeText.setText(getResources().getString(R.string.volume) + String.valueOf(i) + " %");

                // Same mapping as the first bar, applied only to secondPlayer.
                final float volume = gainAt(i);
                if (secondPlayer != null) {
                    secondPlayer.setVolume(volume, volume);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        mergeAudioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh default name is written each time the dialog opens, which replaces
                // whatever the user typed before cancelling.
                fileNameEdit.setText(MediaScanHelper.buildFileName("audiomix"));
                saveDialog.show();
            }
        });

        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through onBackPressed so the players are stopped and released before the
                // activity closes.
                onBackPressed();
            }
        });

        if (Myapplication.isNetworkAvailable(MixerPreviewActivity.this)) {
            Myapplication.showInterstitialAd();
        }
    }

    @Override
    public void onBackPressed() {
        // The players are stopped and released after the super call; finish then closes the
        // activity, and onDestroy finds both fields null.
        super.onBackPressed();
        if (firstPlayer != null) {
            firstPlayer.stop();
            firstPlayer.release();
            firstPlayer = null;
        }
        if (secondPlayer != null) {
            secondPlayer.stop();
            secondPlayer.release();
            secondPlayer = null;
        }
        finish();
    }

    private boolean checkStoragePermission() {

        boolean granted = false;
        // Only write access is checked; it is the single permission requested in
        // requestStoragePermission.
        int writeExternalPermission = ContextCompat.checkSelfPermission(MixerPreviewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (writeExternalPermission == PackageManager.PERMISSION_GRANTED) {
            granted = true;
        }

        return granted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without storage access the preview closes, once the user has answered the request.
        if (requestCode == 101 && (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            finish();
        }
    }

    private void requestStoragePermission() {
        // Request code 101 is the code that onRequestPermissionsResult checks before closing the
        // activity on a denial.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
    }

    public Uri buildAlbumArtUri(Long id, Long album_id) {
        if (album_id < 0) {
            // No album id, so take the album art from the song itself
            return Uri.parse("content://media/external/audio/media/" + id + "/albumart");
        } else {
            return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), album_id);
        }
    }

    /**
     * Builds the save dialog once; its views are kept in fields so the merge handler can reset the
     * name and show the same dialog again.
     */
    private void setupSaveDialog() {

        saveDialog = new Dialog(this, R.style.PlayerDialog);
        saveDialog.setContentView(R.layout.file_savedialog);
        fileNameEdit = saveDialog.findViewById(R.id.filename);
        saveDialogTitle = saveDialog.findViewById(R.id.appsaveDialogtitle);
        ringtoneTypeSpinner = saveDialog.findViewById(R.id.ringtone_type);
        fileNameError = saveDialog.findViewById(R.id.mp3CutnameError);
        saveButton = saveDialog.findViewById(R.id.save);
        cancelButton = saveDialog.findViewById(R.id.cancel);

        Myapplication.setFont(fileNameEdit, "Lato-Regular.ttf");
        Myapplication.setFont(fileNameError, "Lato-Light.ttf");
        Myapplication.setFont(saveDialogTitle, "Lato-SemiBold.ttf");
        Myapplication.setFont(saveButton, "Lato-SemiBold.ttf");
        Myapplication.setFont(cancelButton, "Lato-SemiBold.ttf");
        Myapplication.clearTextOnChange(fileNameEdit, fileNameError);

        // The order of these entries sets the spinner positions passed on as "sav_as": 0 music, 1
        // alarm, 2 notification, 3 ringtone.
        List<String> spinnerArrayList = new ArrayList<>();
        spinnerArrayList.add(getResources().getString(R.string.type_music));
        spinnerArrayList.add(getResources().getString(R.string.type_alarm));
        spinnerArrayList.add(getResources().getString(R.string.type_notification));
        spinnerArrayList.add(getResources().getString(R.string.type_ringtone));

        // Both the selected view and each dropdown row get the font, because the spinner builds
        // them through two separate adapter methods.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
                R.layout.spinner_default_view,
                spinnerArrayList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                Myapplication.setFont(view, "Lato-Light.ttf");
                return view;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                Myapplication.setFont(view, "Lato-Light.ttf");
                return view;
            }
        };
        arrayAdapter.setDropDownViewResource(R.layout.spinner_layout);
        ringtoneTypeSpinner.setAdapter(arrayAdapter);


        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The name is trimmed before checking, so "  my mix " is taken as "my mix".
                String filenametext = fileNameEdit.getText().toString().trim();
                int save_as = ringtoneTypeSpinner.getSelectedItemPosition();
                if (filenametext.length() != 0) {
                    // Only letters, digits, underscore, space and hyphen pass, so "mix-1" is
                    // accepted while "mix.mp3" fails because of the dot.
                    if (filenametext.matches("^[a-zA-Z0-9_ -]*$")) {
                        fileName = filenametext;

                        // The previews are released before MixingActivity starts, so they do not
                        // keep playing over it.
                        if (firstPlayer != null) {
                            firstPlayer.stop();
                            firstPlayer.release();
                            firstPlayer = null;
                        }
                        if (secondPlayer != null) {
                            secondPlayer.stop();
                            secondPlayer.release();
                            secondPlayer = null;
                        }
                        saveDialog.dismiss();
                        Intent intent = new Intent(MixerPreviewActivity.this,
                                MixingActivity.class);
                        intent.putParcelableArrayListExtra("MixerList", mixerList);
                        intent.putExtra("FileName", filenametext);
                        intent.putExtra("sav_as", save_as);
                        startActivity(intent);
                        // Closing here means going back from MixingActivity skips this preview.
                        finish();
                    } else {
                        fileNameError.setVisibility(View.VISIBLE);
                        fileNameError.setText(getResources().getString(R.string.error_msg));
                        fileNameEdit.requestFocus();
                    }
                } else {
                    // An empty name gets its own message, separate from the invalid-character case
                    // above.
                    fileNameError.setVisibility(View.VISIBLE);
                    fileNameError.setText(getResources().getString(R.string.error));
                    fileNameEdit.requestFocus();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the dialog closes; both previews go on playing at their current volumes.
                saveDialog.dismiss();

            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow takes the same release-and-finish path as the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Maps bar progress to a log-shaped gain: 1 - ln(100 - i) / ln(100). For example, i = 0 gives
     * 0, i = 50 gives about 0.15, i = 90 gives 0.5 and i = 99 gives 1.0. Progress equal to
     * volumeBase takes the log of zero, so the value is finite only for progress below volumeBase.
     */
    private float gainAt(int progress) {
        return (float) (1 - (Math.log(volumeBase - progress) / Math.log(volumeBase)));
    }

    /**
     * Prepares the first track asynchronously. On an error the user is told and firstPlayer is
     * released and set to null, so the later cleanup skips it.
     */
    private void prepareFirstPlayer(String url) {
        // Wake mode, stream type and volume are set before setDataSource and prepareAsync, while
        // the player is still idle.
        firstPlayer = createMediaPlayer();
        // Set the wake mode
        firstPlayer.setWakeMode(getApplicationContext(),
                PowerManager.PARTIAL_WAKE_LOCK);
        // Set audio stream to music
        firstPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Starts at the gain of the bar's starting position, as its label shows.
        float volume = gainAt(firstVolumeBar.getProgress());
        firstPlayer.setVolume(volume, volume);

        try {
            // Prepare the player with the song path
            firstPlayer.setDataSource(url);
            // The activity is the prepared listener, so onPrepared starts this player once it is
            // ready.
            firstPlayer.setOnPreparedListener(this);
            // prepare mediaplayer async
            firstPlayer.prepareAsync();
        } catch (Exception exception) {
            Log.e("MUSIC SERVICE", "Error setting data source", exception);
            Toast.makeText(MixerPreviewActivity.this, getResources().getString(R.string.process_failed), Toast.LENGTH_SHORT).show();
            firstPlayer.release();
            firstPlayer = null;
        }
    }

    /**
     * Mirrors prepareFirstPlayer for the second track: it reads secondVolumeBar, and on a failure
     * it releases secondPlayer and sets it to null.
     */
    private void prepareSecondPlayer(String url) {
        secondPlayer = createMediaPlayer();
        // Set the wake mode
        secondPlayer.setWakeMode(getApplicationContext(),
                PowerManager.PARTIAL_WAKE_LOCK);
        // Set audio stream to music
        secondPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Starts at the gain of the bar's starting position, as its label shows.
        float volume = gainAt(secondVolumeBar.getProgress());
        secondPlayer.setVolume(volume, volume);

        try {
            // Prepare the player with the song path
            secondPlayer.setDataSource(url);
            secondPlayer.setOnPreparedListener(this);
            // prepare mediaplayer async
            secondPlayer.prepareAsync();
        } catch (Exception exception) {
            Log.e("MUSIC SERVICE", "Error setting data source", exception);
            Toast.makeText(MixerPreviewActivity.this, getResources().getString(R.string.process_failed), Toast.LENGTH_SHORT).show();
            secondPlayer.release();
            secondPlayer = null;
        }
    }

    private MediaPlayer createMediaPlayer() {
        // The plain player is returned even when the reflection below fails, because every
        // exception there is caught and ignored.
        final MediaPlayer mediaPlayer = new MediaPlayer();
        // On KitKat and later, attach a SubtitleController to the player through reflection
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Class<?> mediaTimeProviderClass = Class.forName("android.media.MediaTimeProvider");
                Class<?> subtitleControllerClass = Class.forName("android.media.SubtitleController");
                Class<?> anchorClass = Class.forName("android.media.SubtitleController$Anchor");
                Class<?> listenerClass = Class.forName("android.media.SubtitleController$Listener");

                //create a subtitlecontroller object
                Object subtitleControllerObj = subtitleControllerClass
                        .getConstructor(Context.class, mediaTimeProviderClass, listenerClass)
                        .newInstance(this, null, null);
                Field mHandlerField = subtitleControllerClass.getDeclaredField("mHandler");

                //set mHandlerField to accessible
                mHandlerField.setAccessible(true);
                try {
                    // The controller's handler field is filled with a Handler created on the
                    // calling thread.
                    mHandlerField.set(subtitleControllerObj, new Handler());
                } catch (IllegalAccessException ignore) {
                    // If the field cannot be written, the player is returned without the subtitle
                    // anchor set.
                    return mediaPlayer;
                } finally {
                    // Accessibility is turned off again whether or not the write succeeded.
                    mHandlerField.setAccessible(false);
                }

                mediaPlayer.getClass().getMethod("setSubtitleAnchor", subtitleControllerClass, anchorClass)
                        .invoke(mediaPlayer, subtitleControllerObj, null);
            } catch (Exception ignore) {
            }
        }
        return mediaPlayer;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Both players share this callback, so each one starts when its own preparation finishes
        // and does not wait for the other.
        mediaPlayer.start();
    }

    /**
     * The same instance is passed to requestAudioFocus and abandonAudioFocus. Its switch has only
     * a default case, so no focus change alters playback.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                default:
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The banner is resumed and paused with the activity, and only when one was created in
        // onCreate.
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // The banner is destroyed first, then the previews and the audio focus are cleaned up
        // below.
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
        // Rotation or a system finish ends here without the back-press cleanup, so the previews
        // are released and the audio focus given back here too.
        if (firstPlayer != null) {
            firstPlayer.release();
            firstPlayer = null;
        }
        if (secondPlayer != null) {
            secondPlayer.release();
            secondPlayer = null;
        }
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(audioFocusListener);
    }
}
