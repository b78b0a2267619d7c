/*
 * Converts the songs passed in the intent one by one into temporary files, joins them, encodes the
 * result as an .mp3 and registers it in the media store before opening a preview. onCreate reads
 * the extras, and prepareSongs runs ConvertTask. If every song converts, startMerge runs
 * MergeTask, and its success leads to addToMediaStore, which deletes the temp files and starts a
 * media scan whose callback opens the preview. ConvertTask fills convertedSongs for MergeTask to
 * read, and MergeTask sets mergedPath for its own finish step. runningTask is what the back dialog
 * cancels, and finished changes what back does. Both tasks report progress on the circular seek
 * bar.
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
import android.provider.MediaStore.Audio.Media;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.BaseAdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.List;

import jn.jmobilemediaapp.musicplayer.tempo.Myapplication;
import jn.jmobilemediaapp.musicplayer.tempo.R;
import jn.jmobilemediaapp.musicplayer.tempo.audio.AudioMerger;
import jn.jmobilemediaapp.musicplayer.tempo.audio.FileNameHasher;
import jn.jmobilemediaapp.musicplayer.tempo.audio.MergeProgress;
import jn.jmobilemediaapp.musicplayer.tempo.audio.Mp3Encoder;
import jn.jmobilemediaapp.musicplayer.tempo.model.Song;
import jn.jmobilemediaapp.musicplayer.tempo.model.SongItem;
import jn.jmobilemediaapp.musicplayer.tempo.utils.MediaScanHelper;
import jn.jmobilemediaapp.musicplayer.tempo.widget.CircularSeekBar;

/**
 * Screen that drives the convert, merge and save steps and blocks a plain back press until the
 * saved file is registered.
 */
public class MergingNow extends AppCompatActivity {
    private Toolbar toolbar;
    /**
     * Songs built from mergerList by prepareSongs; ConvertTask rewrites each item's path to its
     * converted copy.
     */
    private ArrayList<SongItem> pendingSongs;
    /**
     * Output .mp3 path, written by MergeTask in the background and read by onMergeFinished on the
     * UI thread.
     */
    private String mergedPath;
    /**
     * Output name from the FileName extra, without the .mp3 extension that MergeTask appends.
     */
    private String fileName;
    private TextView songNameView;
    private TextView progressCountView;
    private TextView warningView;
    private CircularSeekBar seekBar;
    private RelativeLayout percentLayout;
    private LinearLayout decodeLayout;
    /**
     * Divisor for the merge percentage, compared against the encoder's written-microseconds value.
     */
    private long durationMicros;
    private long durationMs;
    /**
     * Value of the sav_as extra; addToMediaStore maps 0 to 3 onto the music, alarm, notification
     * and ringtone flags.
     */
    private int saveType;
    private LinearLayout adContainer;
    private ArrayList<Song> mergerList;
    private BaseAdView adView;
    /**
     * Filled only by ConvertTask, in list order; MergeTask joins these entries in the same order.
     */
    private List<SongItem> convertedSongs = new ArrayList<>();
    /** The task that is running now, ConvertTask or then MergeTask; the cancel dialog stops it. */
    private AsyncTask<Void, ?, Boolean> runningTask;
    /**
     * Becomes true in addToMediaStore, after which back goes straight to the dashboard without the
     * cancel dialog.
     */
    private Boolean finished = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen from turning off while this window shows, so it stays lit during a long
        // conversion.
        getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);

        Myapplication.showInterstitialAd();

        setContentView(R.layout.activity_mixing);

        this.toolbar = (Toolbar) findViewById(R.id.toolbar);

        if (this.toolbar != null) {
            this.toolbar.setTitle(getResources().getString(R.string.mp3_merger));
            setSupportActionBar(this.toolbar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }
        // The save type, song list and output name all come from the extras of the starting
        // intent.
        this.saveType = getIntent().getExtras().getInt("sav_as");
        this.mergerList = getIntent().getParcelableArrayListExtra("MergerList");
        this.fileName = getIntent().getExtras().getString("FileName");
        for (int i = 0; i < this.mergerList.size(); i++) {
            this.durationMs += this.mergerList.get(i).duration;
        }
        // durationMs keeps the raw sum for the media store row, and durationMicros is that
        // sum times 1000, e.g. durations 3000 and 2000 give 5000 and 5000000.
        this.durationMicros = this.durationMs * 1000;
        this.adContainer = (LinearLayout) findViewById(R.id.facebookNativeAdLayout);
        this.decodeLayout = (LinearLayout) findViewById(R.id.DecodeViewLayout);
        this.warningView = (TextView) findViewById(R.id.SongWarninngMixing);
        this.songNameView = (TextView) findViewById(R.id.SongNameMixing);
        this.progressCountView = (TextView) findViewById(R.id.ProgressCountTextView);
        this.seekBar = (CircularSeekBar) findViewById(R.id.seekbarMixing);
        this.percentLayout = (RelativeLayout) findViewById(R.id.PercentLayoutMixing);
        Myapplication.setFont(this.progressCountView, "Lato-Regular.ttf");
        Myapplication.setFont(this.songNameView, "Lato-Regular.ttf");
        Myapplication.setFont(this.warningView, "Lato-Light.ttf");
        // When the bar reports a change, the counter shows it as a percentage, e.g. a value of 37
        // shows "37%".
        this.seekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnSeekChangeListener() {
            @Override
            public void onProgressChanged(CircularSeekBar circularSeekBar, int i,
                                          boolean z) {
                progressCountView.setText(i + "%");
            }

            @Override
            public void onStartTrackingTouch(CircularSeekBar circularSeekBar) {
            }

            @Override
            public void onStopTrackingTouch(CircularSeekBar circularSeekBar) {
            }
        });
        // Conversion starts here, before the banner ad is requested.
        this.prepareSongs();

        if (Myapplication.isNetworkAvailable(this)) {

            // Request an ad

            adView = Myapplication.createBannerAd(MergingNow.this);
            if (adView != null) {
                adContainer.addView(adView);
            }

        }

    }

    /**
     * Copies each Song into a SongItem, adds the MIME type from the media store, shows the percent
     * view and starts ConvertTask.
     */
    private void prepareSongs() {
        this.pendingSongs = new ArrayList<>();
        for (int i = 0; i < this.mergerList.size(); i++) {
            Song song = this.mergerList.get(i);
            SongItem songItem = new SongItem();
            songItem.id = song.id;
            songItem.duration = song.duration;
            songItem.artist = song.artist;
            // The MIME type picks the branch in convertSongs: WMA is copied without its header,
            // and everything else goes through Mp3Encoder.
            songItem.mimeType = queryMimeType(song);
            songItem.title = song.title;
            songItem.path = song.path;
            this.pendingSongs.add(songItem);
        }
        this.percentLayout.setVisibility(View.VISIBLE);
        // Stored so that the back dialog can cancel the conversion.
        this.runningTask = new ConvertTask().execute();
    }

    /**
     * Looks up one media store row by the song's id and returns its MIME type.
     */
    private String queryMimeType(Song song) {
        String mimeType = "";
        String whereClause = "_id == ?";
        String[] whereArgs = new String[]{String.valueOf(song.id)};
        Cursor cursor = getContentResolver().query(Media.EXTERNAL_CONTENT_URI, new String[]{"mime_type"}, whereClause, whereArgs, null);
        // With several matching rows the last one wins, and with none the empty string is
        // returned.
        while (cursor.moveToNext()) {
            mimeType = cursor.getString(0);
        }
        cursor.close();
        return mimeType;
    }

    /**
     * With no FileName extra, no merge starts and the screen stays as it is after conversion.
     */
    private void startMerge() {
        if (this.fileName != null) {
            prepareMerge(this.fileName);
        }
    }

    /**
     * Creates the temp and output directories if needed, resets the bar, shows the wait text and
     * warning, then starts MergeTask.
     */
    private void prepareMerge(String mergedFileName) {
        File tempFileDirectory = new File(Myapplication.mergedSongTempDir);
        if (!tempFileDirectory.exists()) {
            tempFileDirectory.mkdirs();
        }
        File mergedFileDirectory = new File(Myapplication.mergedSongDir);

        if (!mergedFileDirectory.exists()) {
            mergedFileDirectory.mkdirs();
        }

        this.seekBar.setProgress(0);
        this.songNameView.setText(getResources().getString(R.string.wait_msg));
        this.warningView.setVisibility(View.VISIBLE);
        this.runningTask = new MergeTask(mergedFileName).execute();
    }

    /**
     * Joins the converted files into one temp file, or reuses the only one, then encodes it to
     * mergedSongDir/<name>.mp3.
     */
    class MergeTask extends AsyncTask<Void, Void, Boolean> {
        String fileName;

        public MergeTask(String fileName) {
            this.fileName = fileName;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean skipJoin = false;
            FileInputStream stream = null;
            String mergedPathTemp = null;
            int numberOfSongs = convertedSongs.size();
            // A single converted song needs no join, so its converted file is the encoder's
            // source.
            if (numberOfSongs == 1) {
                mergedPathTemp = convertedSongs.iterator().next().path;
                skipJoin = true;
            }
            if (!skipJoin) {
                File[] filesToMerge = new File[numberOfSongs];
                StringBuilder nameBuilder = new StringBuilder();
                for (int j = 0; j < convertedSongs.size(); j++) {
                    SongItem item = convertedSongs.get(j);
                    filesToMerge[j] = new File(item.path);
                    nameBuilder.append(item.id);
                }
                // The temp name is the hash of the song ids written one after another, e.g. ids 12
                // and 7 give "127" to hash.
                mergedPathTemp = Myapplication.mergedSongTempDir + "/" + FileNameHasher.hash(nameBuilder.toString());
                FileOutputStream outputStream = null;
                try {
                    // The output stream is opened first so that it creates the file, which the
                    // FileInputStream on the same path needs in order to open.
                    outputStream = new FileOutputStream(mergedPathTemp);
                    stream = new FileInputStream(mergedPathTemp);
                    int length = filesToMerge.length;
                    for (int i = 0; i < length; i++) {
                        File file = filesToMerge[i];
                        // A file that is not there is skipped without failing the join.
                        if (file.exists()) {
                            FileInputStream fis = new FileInputStream(file);
                            SequenceInputStream sis = new SequenceInputStream(stream, fis);
                            byte[] buffer = new byte[1024];
                            try {
                                while (true) {
                                    // Only fis is read, so the result is the raw bytes of each
                                    // file appended in array order.
                                    int bytesRead = fis.read(buffer);
                                    if (bytesRead == -1) {
                                        break;
                                    }
                                    outputStream.write(buffer, 0, bytesRead);
                                }
                            } finally {
                                if (fis != null) {
                                    fis.close();
                                }
                                if (sis != null) {
                                    sis.close();
                                }
                            }
                        }
                    }
                } catch (IOException e) {
                    // A failed read or write ends the task with false, which onMergeFinished turns
                    // into a toast and finish.
                    e.printStackTrace();
                    return false;
                } finally {
                    // Errors while closing are only logged and do not change the returned result.
                    try {
                        if (outputStream != null) {
                            outputStream.flush();
                            outputStream.close();
                        }
                        if (stream != null) {
                            stream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The temp file, joined or single, is the source for the saved .mp3. The listener
            // turns progress into a percentage: with durationMicros 5000000, a writtenMicros of
            // 2500000 gives 50.
            AudioMerger merger = AudioMerger.create(mergedPathTemp,
                    new MergeProgress.ProgressListener() {
                        @Override
                        public void onProgress(final long writtenMicros) {
                            MergingNow.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Skips zero values so the division never runs with a zero
                                    // durationMicros.
                                    if (writtenMicros > 0 && MergingNow.this.durationMicros > 0) {
                                        MergingNow.this.seekBar
                                                .setProgress((int) ((100 * writtenMicros) / MergingNow.this.durationMicros));
                                    }
                                }
                            });
                        }
                    });
            // The saved file goes to the permanent directory, not the temp one, so deleteTempFiles
            // leaves it in place.
            String path = Myapplication.mergedSongDir + "/" + this.fileName + ".mp3";
            merger.encodeTo(path);
            // Read in onMergeFinished once this task is done. doInBackground returns false only
            // when joining the converted files fails.
            MergingNow.this.mergedPath = path;
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onMergeFinished(result);
        }

        protected void onMergeFinished(Boolean completed) {
            // Runs on the UI thread after the save, so the temp files it deletes are no longer
            // needed. A failed join saves nothing and closes the screen with a toast.
            if (completed.booleanValue()) {
                addToMediaStore(MergingNow.this.mergedPath, this.fileName);
            } else {
                Toast.makeText(MergingNow.this, getResources().getString(R.string.process_failed), Toast.LENGTH_SHORT).show();
                finish();
            }
            // Calls the base onPostExecute with the same result after the handling above.
            super.onPostExecute(completed);
        }
    }

    /**
     * Converts each pending song into a temp file, reporting a 0 to 1 fraction for every song in
     * turn.
     */
    public class ConvertTask extends AsyncTask<Void, Double, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs on the background thread, so the UI changes it makes are posted with
            // runOnUiThread.
            return convertSongs(params);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            onConvertFinished(aBoolean);
        }

        @Override
        protected void onProgressUpdate(Double... values) {
            onConvertProgress(values);
        }

        /**
         * Converts songs one at a time in list order and adds each converted song to
         * convertedSongs. It returns false, and stops, as soon as a conversion throws.
         */
        protected Boolean convertSongs(Void... params) {
            // Cleared so that entries from an earlier run are not joined a second time.
            convertedSongs.clear();
            for (int j = 0; j < pendingSongs.size(); j++) {
                final SongItem song = pendingSongs.get(j);
                // The title changes on the UI thread because this loop runs in the background.
                MergingNow.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        songNameView.setText(song.title);
                    }
                });

                // The temp name hashes the source path, so the same source always maps to the same
                // temp file.
                String convertedFilePath = Myapplication.mergedSongTempDir + "/" + FileNameHasher.hash(song.path);
                File convertedFile = new File(convertedFilePath);
                if (song.mimeType.contains("x-ms-wma")) {
                    FileInputStream ins = null;
                    FileOutputStream outputStream = null;
                    try {
                        File inputFile = new File(song.path);
                        // Stored as a double so that the progress division gives a fraction
                        // instead of integer division.
                        double totalLength = inputFile.length();
                        ins = new FileInputStream(inputFile);
                        outputStream = new FileOutputStream(convertedFile);
                        // Skip the 44-byte header, then copy the rest
                        ins.read(new byte[44]);
                        byte[] buffer = new byte[1024];
                        // Starts at 44 to count the skipped bytes. For a 2068-byte file, reads of
                        // 1024 and 1000 report 1068/2068 and then 2068/2068, which is 1.0.
                        double bytesProcessed = 44.0;
                        while (true) {
                            int bytesRead = ins.read(buffer);
                            if (bytesRead == -1) {
                                break;
                            }
                            outputStream.write(buffer, 0, bytesRead);
                            bytesProcessed = bytesProcessed + bytesRead;
                            publishProgress(bytesProcessed / totalLength);
                        }
                        // The merge step reads the stripped copy, not the source with its header.
                        song.path = convertedFilePath;
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        return false;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return false;
                    } finally {
                        try {
                            if (ins != null) {
                                ins.close();
                            }
                            if (outputStream != null) {
                                outputStream.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // Any MIME type other than WMA, including the empty one, is sent through
                    // Mp3Encoder.
                    Mp3Encoder mp3Encoder = Mp3Encoder.fromFile(song.path);
                    try {
                        // The path is switched to the converted copy before encoding, and an
                        // IOException fails the whole task anyway.
                        song.path = convertedFilePath;
                        mp3Encoder.setEncodeListener(new Mp3Encoder.EncodeListener() {
                            @Override
                            public void onEncoded(byte[] pcm, double percent) throws IOException {
                                // The encoder's percent goes through publishProgress, and
                                // onConvertProgress scales it to the bar's 0 to 100.
                                publishProgress(percent);
                            }
                        });
                        mp3Encoder.encodeTo(convertedFilePath);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return false;
                    }
                }
                // This is the same object that pendingSongs holds, so both lists now point at the
                // converted path.
                convertedSongs.add(song);
            }
            return true;
        }

        /**
         * Scales the fraction and cuts off the rest, e.g. 0.375 sets 37. The bar restarts for each
         * song, since every song reports its own fraction.
         */
        protected void onConvertProgress(Double... values) {
            super.onProgressUpdate(values);
            MergingNow.this.seekBar.setProgress((int) (100 * values[0].doubleValue()));
        }

        /**
         * The merge starts only when every song was converted; otherwise the screen closes with a
         * toast.
         */
        protected void onConvertFinished(Boolean completed) {
            super.onPostExecute(completed);
            if (completed.booleanValue()) {
                startMerge();
            } else {
                Toast.makeText(MergingNow.this, getResources().getString(R.string.process_failed), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Inserts a media store row for the merged file, broadcasts a scan request, deletes the temp
     * files and starts a scan whose callback opens the preview.
     */
    protected void addToMediaStore(String mergedFilePath, String name) {
        ContentValues value = new ContentValues();
        long timestamp = System.currentTimeMillis();
        value.put("title", name);
        // Milliseconds become whole seconds, e.g. 5999 gives 5.
        value.put("date_added", (int) (timestamp / 1000));
        value.put("mime_type", "audio/mpeg");
        value.put("_data", mergedFilePath);

        value.put("album", getResources().getString(R.string.app_name));

        // Only one flag is set, chosen by saveType. Any value outside 0 to 3 sets none of them.
        if (saveType == 0)
            value.put(MediaStore.Audio.Media.IS_MUSIC, true);

        if (saveType == 1)
            value.put(MediaStore.Audio.Media.IS_ALARM, true);
        if (saveType == 2)
            value.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        if (saveType == 3)
            value.put(MediaStore.Audio.Media.IS_RINGTONE, true);

        value.put("artist", getResources().getString(R.string.app_name));
        // The raw duration sum is stored, not the micro value used for progress.
        value.put("duration", this.durationMs);

        Uri uri = getContentResolver().insert(Media.EXTERNAL_CONTENT_URI,
                value);
        // The URI returned by insert becomes the data of the scan broadcast.
        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE",
                uri));

        this.mergerList.clear();
        // Safe to run here because the .mp3 is already written to the output directory.
        deleteTempFiles();

        // Set before the scan, so a back press while the scan runs goes to the dashboard.
        this.finished = true;
        MediaScanHelper.scanFile(this, mergedFilePath, scanClient);
    }

    /**
     * Deletes every direct entry of the temp directory; listFiles returns null when that path is
     * not a directory, and then nothing is deleted.
     */
    private void deleteTempFiles() {
        File tempDir = new File(Myapplication.mergedSongTempDir);
        File[] children = tempDir.listFiles();
        if (children != null) {
            int length = children.length;
            for (int i = 0; i < length; i++) {
                children[i].delete();
            }
        }
    }

    /**
     * Receives the result of the scan started in addToMediaStore.
     */
    MediaScannerConnection.MediaScannerConnectionClient scanClient = new MediaScannerConnection.MediaScannerConnectionClient() {

        @Override
        public void onMediaScannerConnected() {
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            // Opens the preview with the scanned file path under the "newsonguri" extra, then
            // closes this screen.
            Intent intent = new Intent(MergingNow.this, SongPreviewActivity.class);
            intent.putExtra("newsonguri", path);
            MergingNow.this.startActivity(intent);
            MergingNow.this.finish();
        }
    };

    @Override
    public void onBackPressed() {
        // Once finished, back starts the dashboard with CLEAR_TOP and returns without asking
        // anything.
        if (this.finished.booleanValue()) {
            Intent intent = new Intent(this, DashBoard.class);
            startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            return;
        }
        // While work is running, back asks for confirmation first. Yes cancels the running task,
        // goes to the dashboard and closes this screen.
        new MaterialDialog.Builder(this)
                .title(getResources().getString(R.string.cancel_merging))
                .content(getResources().getString(R.string.alert_cancel_merging))
                .positiveText(getResources().getString(R.string.yes))
                .negativeText(getResources().getString(R.string.no))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        // Cancels whichever task was stored last, ConvertTask or MergeTask.
                        MergingNow.this.runningTask.cancel(true);
                        Intent intent = new Intent(MergingNow.this, DashBoard.class);
                        MergingNow.this.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        MergingNow.this.finish();
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow behaves exactly like the back key, including the
                // confirmation dialog.
                onBackPressed();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The banner exists only if the network was available in onCreate, hence the null checks
        // here and in onPause and onResume.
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

}
