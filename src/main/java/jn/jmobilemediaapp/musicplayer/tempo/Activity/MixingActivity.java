/*
 * Mixes songs chosen on an earlier screen into one new audio file and registers it as music,
 * alarm, notification or ringtone. A chain of AsyncTasks drives the work: loadTracks starts
 * PrepareTrackTask on the first track, and its onPostExecute starts DecodeTrackTask on the second.
 * That task's onPostExecute calls mixPendingFile, which runs MixToFileTask; that task mixes,
 * merges to an .aac file and hands off to encodeFile for MP3 conversion. addToMediaStore and the
 * scan callback then open the preview screen. The tasks share processedTracks, the seek bar and
 * runningTask, which the back-press dialog uses to cancel whichever step is live.
 */
package jn.jmobilemediaapp.musicplayer.tempo.Activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.google.android.gms.ads.BaseAdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import jn.jmobilemediaapp.musicplayer.tempo.Myapplication;
import jn.jmobilemediaapp.musicplayer.tempo.R;
import jn.jmobilemediaapp.musicplayer.tempo.audio.AudioMerger;
import jn.jmobilemediaapp.musicplayer.tempo.audio.AudioMixer;
import jn.jmobilemediaapp.musicplayer.tempo.audio.FileNameHasher;
import jn.jmobilemediaapp.musicplayer.tempo.audio.MergeProgress;
import jn.jmobilemediaapp.musicplayer.tempo.audio.Mp3Encoder;
import jn.jmobilemediaapp.musicplayer.tempo.converter.ConsentHelper;
import jn.jmobilemediaapp.musicplayer.tempo.converter.callback.ConvertCallback;
import jn.jmobilemediaapp.musicplayer.tempo.converter.model.AudioFormat;
import jn.jmobilemediaapp.musicplayer.tempo.model.Song;
import jn.jmobilemediaapp.musicplayer.tempo.model.SongItem;
import jn.jmobilemediaapp.musicplayer.tempo.utils.MediaScanHelper;
import jn.jmobilemediaapp.musicplayer.tempo.widget.CircularSeekBar;

/**
 * Reads three intent extras: "MixerList" (the songs), "FileName" (output base name) and "sav_as"
 * (the MediaStore category). The longest input duration sets the progress scale and the duration
 * stored for the result.
 */
public class MixingActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private ArrayList<Song> mixerList;
    private LinearLayout  decodeLayout, adLayout;
    private TextView warningView, songNameView,progressCountView;
    private CircularSeekBar seekBar;
    private RelativeLayout percentLayout;
    /**
     * longestDuration is in milliseconds and feeds encodeFile's progress and the MediaStore
     * DURATION column; durationMicros is the same value times 1000 and scales the merge progress.
     */
    private Integer longestDuration, durationMicros;
    private ArrayList<SongItem> selectedTracks;
    private String fileName;
    /**
     * Filled by the two prepare tasks with tracks whose path now points at their temp copy;
     * MixToFileTask reads it, and a successful save clears it.
     */
    private Set<SongItem> processedTracks = new HashSet<>();
    /**
     * Set only after the result reaches MediaStore; it switches onBackPressed from the cancel
     * dialog to a plain return to the dashboard.
     */
    private Boolean mixingDone = false;
    /**
     * Set to the converted file's absolute path in addToMediaStore.
     */
    private String outputPath;
    /**
     * 0 marks the result as music, 1 as alarm, 2 as notification and 3 as ringtone; any other
     * value sets none of these flags.
     */
    private int saveAsType;
    private BaseAdView adView;
    // The task now running; confirming the cancel dialog cancels it.
    private AsyncTask<Void, ?, Boolean> runningTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen awake while the long copy, mix and convert steps run.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Myapplication.showInterstitialAd();
        setContentView(R.layout.activity_mixing);

        mixerList = getIntent().getParcelableArrayListExtra("MixerList");
        fileName = getIntent().getExtras().getString("FileName");
        saveAsType = getIntent().getExtras().getInt("sav_as");
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        ArrayList<Integer> durationList = new ArrayList<>();
        for (int i = 0; i < mixerList.size(); i++) {
            durationList.add(mixerList.get(i).duration);
        }

        //sort by longest duration of playlist
        Collections.sort(durationList, new Comparator<Integer>() {
            public int compare(Integer o1, Integer o2) {
                return compareDescending(o1, o2);
            }

            private int compareDescending(Integer o1, Integer o2) {
                return o2.compareTo(o1);
            }
        });

        // An empty song list would leave nothing at index 0, so at least one song is required
        // before any task starts.
        longestDuration = durationList.get(0);
        // Durations are in ms here; e.g. 215,000 becomes 215,000,000 microseconds for the merge
        // progress.
        durationMicros = longestDuration * 1000;

        adLayout = (LinearLayout) findViewById(R.id.facebookNativeAdLayout);


        if (toolbar != null) {
            toolbar.setTitle(getResources().getString(R.string.mp3_mixer));

            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }

        decodeLayout = (LinearLayout) findViewById(R.id.DecodeViewLayout);
        warningView = (TextView) findViewById(R.id.SongWarninngMixing);
        songNameView = (TextView) findViewById(R.id.SongNameMixing);
        progressCountView = (TextView) findViewById(R.id.ProgressCountTextView);
        seekBar = (CircularSeekBar) findViewById(R.id.seekbarMixing);
        percentLayout = (RelativeLayout) findViewById(R.id.PercentLayoutMixing);

        Myapplication.setFont(progressCountView, "Lato-Regular.ttf");
        Myapplication.setFont(songNameView, "Lato-Regular.ttf");
        Myapplication.setFont(warningView, "Lato-Light.ttf");

        // Mirrors every progress value into the centre label, so 42 is shown as "42%".
        seekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnSeekChangeListener() {
            @Override
            public void onStopTrackingTouch(CircularSeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(CircularSeekBar seekBar, int progress, boolean fromUser) {
                progressCountView.setText(progress + "%");
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar seekBar) {

            }
        });
        // Starts the background chain; the banner ad below is set up while the first track is
        // being prepared.
        loadTracks();

        // The banner is created only with a network connection; without one, adView stays null and
        // the lifecycle hooks skip it.
        if (Myapplication.isNetworkAvailable(this)) {
            adView = Myapplication.createBannerAd(this);
            if (adView != null) {
                adLayout.addView(adView);
            }

        }
    }

    /**
     * Converts each Song into a SongItem and looks up its MIME type with one MediaStore query per
     * song, because the prepare tasks choose between copying and encoding by that type.
     */
    private void loadTracks() {
        selectedTracks = new ArrayList<>();

        for (int i = 0; i < mixerList.size(); i++) {
            Song nSong = mixerList.get(i);
            SongItem aSong = new SongItem();
            aSong.id = nSong.id;

            aSong.artist = nSong.artist;
            aSong.album = nSong.album;
            aSong.duration = nSong.duration;
            aSong.title = nSong.title;
            aSong.path = nSong.path;
            aSong.mimeType = getMimeType(nSong);
            selectedTracks.add(aSong);
        }

        // Emptied so a fresh run never mixes tracks left over from an earlier pass.
        processedTracks.clear();
        percentLayout.setVisibility(View.VISIBLE);
        songNameView.setText(selectedTracks.get(0).title);
        // Stored in runningTask so that confirming the back-press dialog can cancel this first
        // step.
        runningTask = new PrepareTrackTask(selectedTracks.get(0)).execute();
    }

    /**
     * Prepares the first selected track into the temp directory, then, if that worked, starts
     * DecodeTrackTask on the second. The body matches DecodeTrackTask; only what runs afterwards
     * differs.
     */
    public class PrepareTrackTask extends AsyncTask<Void, Double, Boolean> {
        SongItem track;

        public PrepareTrackTask(SongItem track) {
            this.track = track;
        }

        @Override
        protected Boolean doInBackground(Void... inputs) {

            FileInputStream fin = null;
            FileOutputStream fout = null;

            String srcFile = track.path;
            // The temp name is a hash of the source path, so the same source always maps to the
            // same file in the temp directory.
            String dstFile = Myapplication.mixedSongTempDir + "/" + FileNameHasher.hash(srcFile);
            File dstFileOb = new File(dstFile);
            // WMA sources are copied byte for byte; every other type goes through Mp3Encoder. An
            // empty MIME type from getMimeType falls to the encoder branch.
            if (track.mimeType.contains("x-ms-wma")) {
                double totalfSize = 0;
                try {
                    File srcfObj = new File(srcFile);

                    totalfSize = srcfObj.length();

                    fin = new FileInputStream(srcFile);
                    fout = new FileOutputStream(dstFileOb);
                    byte[] wavHeader = new byte[44];
                    fin.read(wavHeader);
                    byte[] buffer = new byte[1024];
                    int bytesRead = 0;

                    // The first 44 bytes are read but not written to the copy, yet they count as
                    // processed so the fraction reaches 1.0 at end of file. For a 1,044-byte file,
                    // 44 plus one read of 1,000 gives 1044/1044 = 1.0.
                    double processed = wavHeader.length;
                    while ((bytesRead = fin.read(buffer)) != -1) {

                        fout.write(buffer, 0, bytesRead);
                        processed += bytesRead;

                        publishProgress(processed / totalfSize);
                    }
                    // Like the encoded file below, the copy stands in for the source in the mix.
                    track.path = dstFile;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return false;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                } finally {
                    try {
                        if (null != fin) {
                            fin.close();
                        }
                        if (null != fout) {
                            fout.close();
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            } else {
                Mp3Encoder encoder = Mp3Encoder.fromFile(srcFile);
                try {
                    // The path is switched before encoding. On an IOException the task returns
                    // false and the screen finishes, so the changed path is never used.
                    track.path = dstFile;
                    encoder.setEncodeListener(new Mp3Encoder.EncodeListener() {
                        @Override
                        public void onEncoded(byte[] encodedBuffer, double total) throws IOException {
                            // The value is published unchanged, and onProgressUpdate multiplies it
                            // by 100, so the encoder's total is read as a 0..1 fraction.
                            publishProgress(total);
                        }
                    });
                    encoder.encodeTo(dstFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            // processedTracks drives MixToFileTask, with the copy or the encoded file of each track.
            processedTracks.add(track);

            return true;
        }

        @Override
        protected void onProgressUpdate(Double... progress) {
            super.onProgressUpdate(progress);
            // The cast truncates; a fraction of 0.427 becomes 42 on the seek bar.
            seekBar.setProgress((int) (100 * progress[0]));
        }

        @Override
        protected void onPostExecute(Boolean status) {
            super.onPostExecute(status);
            // On success this chains to the second track, so at least two songs must be passed in.
            // Only tracks 0 and 1 are ever prepared; later entries in the list are not mixed.
            if (status) {
                songNameView.setText(selectedTracks.get(1).title);
                runningTask = new DecodeTrackTask(selectedTracks.get(1)).execute();
            } else {
                Toast.makeText(MixingActivity.this, getResources().getString(R.string.process_failed), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Prepares the second selected track the same way, then starts the mix. When the copy or
     * encode threw, doInBackground returns false and the screen closes with a toast instead.
     */
    public class DecodeTrackTask extends AsyncTask<Void, Double, Boolean> {
        SongItem track;

        public DecodeTrackTask(SongItem track) {
            this.track = track;
        }

        @Override
        protected Boolean doInBackground(Void... inputs) {

            FileInputStream fin = null;
            FileOutputStream fout = null;

            String srcFile = track.path;
            // If both selected tracks share a source path, they hash to the same temp file, and
            // this step rewrites the file the first step produced.
            String dstFile = Myapplication.mixedSongTempDir + "/" + FileNameHasher.hash(srcFile);
            File dstFileOb = new File(dstFile);
            if (track.mimeType.contains("x-ms-wma")) {
                double totalfSize = 0;
                try {
                    File srcfObj = new File(srcFile);

                    totalfSize = srcfObj.length();

                    fin = new FileInputStream(srcFile);
                    fout = new FileOutputStream(dstFileOb);
                    byte[] wavHeader = new byte[44];
                    fin.read(wavHeader);
                    byte[] buffer = new byte[1024];
                    int bytesRead = 0;

                    double processed = wavHeader.length;
                    while ((bytesRead = fin.read(buffer)) != -1) {

                        fout.write(buffer, 0, bytesRead);
                        processed += bytesRead;

                        publishProgress(processed / totalfSize);
                    }
                    track.path = dstFile;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    return false;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                } finally {
                    try {
                        if (null != fin) {
                            fin.close();
                        }
                        if (null != fout) {
                            fout.close();
                        }
                    } catch (IOException e1) {
                        e1.printStackTrace();
                    }
                }
            } else {
                Mp3Encoder encoder = Mp3Encoder.fromFile(srcFile);
                try {
                    track.path = dstFile;
                    encoder.setEncodeListener(new Mp3Encoder.EncodeListener() {
                        @Override
                        public void onEncoded(byte[] encodedBuffer, double total) throws IOException {
                            publishProgress(total);
                        }
                    });
                    encoder.encodeTo(dstFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
            // The track now carries its temp path, which MixToFileTask opens as one of the mix
            // inputs.
            processedTracks.add(track);

            return true;
        }

        @Override
        protected void onProgressUpdate(Double... progress) {
            super.onProgressUpdate(progress);
            seekBar.setProgress((int) (100 * progress[0]));
        }

        @Override
        protected void onPostExecute(Boolean status) {
            super.onPostExecute(status);
            if (status) {
                // Moves on to the mix only when this second track prepared without an exception.
                mixPendingFile();
            } else {
                Toast.makeText(MixingActivity.this, getResources().getString(R.string.process_failed), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * An empty output name starts nothing, and the screen stays on the prepare progress with no
     * further task.
     */
    private void mixPendingFile() {
        if (fileName.length() != 0) {
            startMixing(fileName);
        }
    }

    /**
     * Creates the temp and output folders if needed, resets the progress display and launches the
     * mix as the new runningTask.
     */
    private void startMixing(String newFileName ) {

        File tempDir = new File(Myapplication.mixedSongTempDir);

        if (!tempDir.exists())
            tempDir.mkdirs();

        File mixedDir = new File(Myapplication.mixedSongDir);

        if (!mixedDir.exists())
            mixedDir.mkdirs();

        seekBar.setProgress(0);
        songNameView.setText(getResources().getString(R.string.wait_msg_mix));
        warningView.setVisibility(View.VISIBLE);
        runningTask = new MixToFileTask(newFileName).execute();
    }

    /**
     * Mixes the prepared tracks into one temp file, merges that file into an .aac in the output
     * folder and then starts MP3 conversion. Its result only matters for the visibility reset in
     * onPostExecute.
     */
    class MixToFileTask extends AsyncTask<Void, Long, Boolean> {

        String outputName;

        public MixToFileTask(String outputName) {
            this.outputName = outputName;
        }

        @Override
        protected Boolean doInBackground(Void... inputs) {
            boolean filesMixed = false;
            String tempMixedFile = null;

            int totalTracks = processedTracks.size();

            // With a single prepared track there is nothing to mix, so its temp file goes straight
            // to the merge step.
            if (totalTracks == 1) {
                tempMixedFile = processedTracks.iterator().next().path;
                filesMixed = true;
            }

            if (!filesMixed) {

                File[] filesToMix = new File[totalTracks];

                // used to compute hash
                StringBuilder trackNames = new StringBuilder();

                int index = 0;
                // The files and the id string follow the HashSet's iteration order, not the
                // selection order. Ids 12 and 7 give either "127" or "712", and so one of two temp
                // names.
                for (SongItem track : processedTracks) {
                    filesToMix[index] = new File(track.path);
                    trackNames.append(track.id);
                    index++;
                }

                // named after a hash of the mixed tracks' ids
                String hashString = FileNameHasher.hash(trackNames.toString());
                tempMixedFile = Myapplication.mixedSongTempDir + "/" + hashString;
                try {
                    AudioMixer mixer = AudioMixer.getInstance();
                    final String finalFile = tempMixedFile;
                    mixer.setMixListener(new AudioMixer.MixListener() {
                        // The stream opens when the listener is constructed. If it cannot be
                        // created, the FileNotFoundException below sets tempMixedFile to null
                        // before the merge.
                        FileOutputStream fout = new FileOutputStream(finalFile);

                        @Override
                        public void onMixData(byte[] finalBuffer) throws IOException {
                            // Each mixed chunk is appended in the order the mixer delivers it, so
                            // the temp file is the raw mixed stream.
                            fout.write(finalBuffer);
                        }

                        @Override
                        public void onMixComplete(int size) {
                            try {
                                if (null != fout) {
                                    fout.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onMixError() {
                            try {
                                if (null != fout) {
                                    fout.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Runs inside doInBackground, so the mixer's listener calls arrive off the UI
                    // thread, while the merge progress below is posted back to it.
                    mixer.mix(filesToMix);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    tempMixedFile = null;
                }

            }

            AudioMerger merger = AudioMerger.create(tempMixedFile, new MergeProgress.ProgressListener() {

                @Override
                public void onProgress(final long progress) {
                   // Views may only be touched on the UI thread, so each merge progress value is
                   // posted there.
                   runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Skips zero or negative values; durationMicros comes from an int
                            // multiply and would be negative if longestDuration times 1000
                            // exceeded the int range.
                            if (progress > 0 && durationMicros > 0) {
                                // Progress is in microseconds against the longest track;
                                // 107,500,000 of 215,000,000 gives 50.
                                int percentage = (int) ((progress * 100) / durationMicros);
                                seekBar.setProgress(percentage);
                            }
                        }
                    });
                }
            });

            // The merged output is written as <outputName>.aac in the output folder, for example
            // "party" becomes mixedSongDir/party.aac. The path is passed on as tempPath, so it is
            // deleted after conversion succeeds or fails.
            String wavFile = Myapplication.mixedSongDir + "/" + outputName + ".aac";
            merger.encodeTo(wavFile);

            // A mix the user cancelled stops here.
            if (isCancelled()) {
                return false;
            }

            // Encode Merged File into MP3
            encodeFile(new File(wavFile), outputName, wavFile);

            return true;
        }

        /**
         * Only restores the progress views; leaving this screen happens in the conversion and scan
         * callbacks, not here.
         */
        @Override
        protected void onPostExecute(Boolean status) {
            super.onPostExecute(status);
            seekBar.setVisibility(View.VISIBLE);
            percentLayout.setVisibility(View.VISIBLE);
            warningView.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Converts the merged file to MP3 through ConsentHelper. Success goes on to addToMediaStore;
     * failure deletes the temp files and closes the screen without a toast.
     */
    private void encodeFile(File file, final String songname, final String tempPath) {

        ConsentHelper.with(this).setFile(file).setFormat(AudioFormat.MP3)
                .setCallback(new ConvertCallback() {
                    @Override
                    public void onFailure(Exception exception) {
                        deleteTempFiles(tempPath);
                        finish();
                    }

                    @Override
                    public void onProgress(Integer progress) {
                        // Scales against longestDuration in milliseconds; progress 107,500 with a
                        // longest track of 215,000 ms gives 50.
                        int percent = (progress * 100) / longestDuration;
                        seekBar.setProgress(percent);

                    }

                    @Override
                    public void onSuccess(File file) {
                        addToMediaStore(file.getAbsolutePath(), songname, tempPath);
                    }
                }).convert();
    }


    /**
     * Inserts a MediaStore row for the converted file, titled with the user's name and tagged with
     * the app name as artist and album. It then broadcasts a scan request, removes temp files and
     * marks the mix done before the final media scan.
     */
    protected void addToMediaStore(String path, String fileName, String tempPath) {
        outputPath = path;
        ContentValues values = new ContentValues();

        String mime = "audio/mpeg";
        long t = System.currentTimeMillis();
        values.put(MediaStore.MediaColumns.TITLE, fileName);
        // DATE_ADDED is stored in seconds, so the milliseconds are divided by 1000; 5,500 ms
        // becomes 5.
        values.put(MediaStore.Audio.Media.DATE_ADDED, (int) (t / 1000));
        values.put(MediaStore.Audio.Media.MIME_TYPE, mime);
        values.put(MediaStore.Audio.Media.DATA, path);
        if (saveAsType == 0) {
            values.put(MediaStore.Audio.Media.IS_MUSIC, true);
        }

        if (saveAsType == 1) {
            values.put(MediaStore.Audio.Media.IS_ALARM, true);
        }

        if (saveAsType == 2) {
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        }

        if (saveAsType == 3) {
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        }

        values.put(MediaStore.Audio.Media.ARTIST, getResources().getString(R.string.app_name));
        values.put(MediaStore.Audio.Media.ALBUM, getResources().getString(R.string.app_name));
        // The stored duration is the longest input, in milliseconds, not a value measured from the
        // output file.
        values.put(MediaStore.Audio.Media.DURATION, longestDuration);

        Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

        // notifies the media scanner about the new audio file
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        // The broadcast carries the content Uri returned by insert, not a file Uri.
        sendBroadcast(scanFileIntent);
        // Removes everything in the temp folder plus the intermediate .aac file named by tempPath.
        deleteTempFiles(tempPath);

        processedTracks.clear();
        mixingDone = true;
        // The final scan ends in scanClient.onScanCompleted, which opens the preview screen.
        MediaScanHelper.scanFile(this, path, scanClient);
    }

    /**
     * When the scan of the new file finishes, it opens SongPreviewActivity with the file path
     * under "newsonguri" and closes this screen.
     */
    MediaScannerConnection.MediaScannerConnectionClient scanClient = new MediaScannerConnection.MediaScannerConnectionClient() {
        @Override
        public void onMediaScannerConnected() {
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            Intent intent = new Intent(MixingActivity.this, SongPreviewActivity.class);
            intent.putExtra("newsonguri", path);
            startActivity(intent);
            finish();
        }
    };

    /**
     * Deletes each entry directly inside the temp folder, then the named file. File.delete does
     * not remove a directory that still has contents, and a null listing is skipped.
     */
    private void deleteTempFiles(String parentFileName) {
        File folder = new File(Myapplication.mixedSongTempDir);

        File[] listOfFiles = folder.listFiles();

        if (listOfFiles != null) {
            for (int i = 0; i < listOfFiles.length; i++)
                listOfFiles[i].delete();
        }

        new File(parentFileName).delete();
    }


    /**
     * Looks up the song's MIME type in MediaStore by its _id and keeps the last row's value. With
     * no matching row it returns an empty string.
     */
    private String getMimeType(Song song) {
        String[] projection = new String[]{
                android.provider.MediaStore.Audio.Media.MIME_TYPE,
        };
        String selection = "_id == ?";
        String[] selectionArgs = new String[]{String.valueOf(song.id)};

        Cursor cursor = getContentResolver().query(
                android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, selection, selectionArgs, null);
        String currentfileMimeType = "";

        while (cursor.moveToNext()) {
            currentfileMimeType = cursor.getString(0);
        }

        cursor.close();
        return currentfileMimeType;
    }


    @Override
    public void onBackPressed() {
        // After a finished mix, back returns to the dashboard with CLEAR_TOP and shows no dialog.
        if (mixingDone) {
            Intent intent = new Intent(this, DashBoard.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            new MaterialDialog.Builder(this)
                    .title(getResources().getString(R.string.cancel_mixing))
                    .content(getResources().getString(R.string.alert_cancel_mixing))
                    .positiveText(getResources().getString(R.string.yes))
                    .negativeText(getResources().getString(R.string.no))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {

                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Stops the running task and a running ffmpeg conversion (which then
                            // calls back no more), so the mix goes no further.
                            runningTask.cancel(true);
                            FFmpeg.getInstance(MixingActivity.this).killRunningProcesses();
                            Intent intent = new Intent(MixingActivity.this, DashBoard.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    }).onNegative(new MaterialDialog.SingleButtonCallback() {

                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    // Choosing no only closes the dialog, and whichever task is running carries
                    // on.
                    dialog.dismiss();
                }
            }).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Forwards the activity lifecycle to the banner, when one was created, so it stops and is
        // released with the screen.
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves exactly like the back button, including the cancel
            // dialog during a mix.
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
