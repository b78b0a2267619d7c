/*
 * Extracts the audio track of a media file into a new MP3 with the bundled FFmpeg binary and shows
 * progress while it runs. onCreate reads the file name, input path and total duration from the
 * intent extras. A successful binary load then leads to startExtraction, which picks a free output
 * name and runs the command. FFmpeg progress lines are parsed into a percentage and an elapsed
 * time shown on a circular bar. On success the file is entered into the media store and scanned,
 * and the scan callback opens a preview screen and closes this one; pressing back while a command
 * runs asks before killing it and deleting the partial file.
 */
package jn.jmobilemediaapp.musicplayer.tempo.Activity;

import android.content.ContentValues;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.gms.ads.BaseAdView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import jn.jmobilemediaapp.musicplayer.tempo.Myapplication;
import jn.jmobilemediaapp.musicplayer.tempo.R;
import jn.jmobilemediaapp.musicplayer.tempo.utils.MediaScanHelper;
import jn.jmobilemediaapp.musicplayer.tempo.widget.CircularSeekBar;

public class Extracting_NowActivity extends AppCompatActivity {

    private TextView progressText, extractingText, durationText;
    private CircularSeekBar progressBar;
    private LinearLayout adLayout;
    private Toolbar toolbar;
    /**
     * durationLabel defaults to empty so the progress text still builds if formatting the total
     * duration fails.
     */
    private String inputPath, outputPath, durationLabel="", fileName;
    private BaseAdView adView;
    /**
     * Both hold the input's total length in milliseconds; durationMs is the divisor for the
     * progress percentage.
     */
    private int totalDurationMs, durationMs;
    private FFmpeg ffmpeg;
    /**
     * The same duration as a long, used for the total-time label and the media store DURATION
     * column.
     */
    private long durationMillis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on for as long as this screen is shown, so the device does not sleep
        // while extracting.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_extracting__now);

        fileName = getIntent().getExtras().getString("filename");
        inputPath = getIntent().getExtras().getString("inputfile");
        totalDurationMs = getIntent().getExtras().getInt("totalduration");
        try {
            durationMs = totalDurationMs;
            durationMillis = durationMs;

            // Formats milliseconds as hours, minutes and seconds with the higher units taken off;
            // for example, 3723000 ms gives "01:02:03".
            durationLabel = String.format("%02d:%02d:%02d",

                    TimeUnit.MILLISECONDS.toHours(durationMillis),
                    TimeUnit.MILLISECONDS.toMinutes(durationMillis) -
                            TimeUnit.HOURS.toMinutes(
                                    TimeUnit.MILLISECONDS.toHours(durationMillis)),
                    TimeUnit.MILLISECONDS.toSeconds(durationMillis) -
                            TimeUnit.MINUTES.toSeconds(
                                    TimeUnit.MILLISECONDS.toMinutes(durationMillis)));
        }catch (Exception e){

        }
        if (Myapplication.isNetworkAvailable(this))
            Myapplication.loadInterstitialAd(this);
        // Extraction is started only from the binary-load success callback, not directly from
        // onCreate.
        initFfmpeg();
        initViews();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    private void initViews() {
        progressText = (TextView) findViewById(R.id.ProgressCountTextView);
        extractingText = (TextView) findViewById(R.id.extracting_text);
        durationText = (TextView) findViewById(R.id.duration_text);
        progressBar = (CircularSeekBar) findViewById(R.id.seekbarMixing);
        adLayout = (LinearLayout) findViewById(R.id.facebookNativeAdLayout);
        Myapplication.setFont(extractingText,"Lato-Regular.ttf");
        Myapplication.setFont(durationText,"Lato-Regular.ttf");
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getResources().getString(R.string.audio_extracter));
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

        }
        if (Myapplication.isNetworkAvailable(this)) {
            adView = Myapplication.createBannerAd(this);
            if(adView!=null)
                adLayout.addView(adView);
        }
    }

    public void startExtraction(){

        // Creates the output folder, including any missing parents, if it does not exist yet.
        File mediaStorageDir = new File( Myapplication.extractAudioDir);

        if(!mediaStorageDir.exists())
            mediaStorageDir.mkdirs();

        String output = fileName;
        File output_file = new File(mediaStorageDir, output+".mp3");
        // Finds the first free name: "song.mp3", then "song1.mp3", "song2.mp3" and so on, so an
        // existing file is never overwritten even though -y is passed.
        int n=0;
        while(output_file.exists()) {
            n++;
            output_file = new File(mediaStorageDir, output+n+".mp3");
        }
        outputPath = output_file.getAbsolutePath();

        // -y allows overwriting, -i names the input, and -vn drops any video stream so only audio
        // goes to the .mp3 output.
        String[] command = new String[]{"-y", "-i", inputPath, "-vn", outputPath, "-preset", "ultrafast", "-hide_banner"};
        runFfmpegCommand(command,outputPath,fileName);
    }

    private void initFfmpeg() {
        try {
            if (ffmpeg == null) {
                ffmpeg = FFmpeg.getInstance(Extracting_NowActivity.this);
            }

            // The handler's callbacks decide what happens next: failure only shows a toast, and
            // success starts the extraction.
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onFailure() {

                    Toast.makeText(Extracting_NowActivity.this, getResources().getString(R.string.device_not_supported), Toast.LENGTH_SHORT).show();

                }

                @Override
                public void onSuccess() {

                    startExtraction();
                }
            });
        } catch (FFmpegNotSupportedException e) {
            // FFmpeg is not supported by the device
            Toast.makeText(Extracting_NowActivity.this, getResources().getString(R.string.device_not_supported), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {

        }
    }

    private void runFfmpegCommand(final String[] command, final String outputFile, final String title) {
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {

                // Sets the display to 100% when the command ends, whether it succeeded or failed.
                @Override
                public void onFinish() {
                    progressText.setText("100%");
                    progressBar.setProgress(100);
                }

                @Override
                public void onSuccess(String s) {
                    progressText.setText("100%");
                    progressBar.setProgress(100);

                    // The media-store entry uses the name picked at start as its title and the
                    // input's total duration as its length.
                    saveToMediaStore(outputFile,title);

                }

                @Override
                public void onFailure(String message) {
                    // Deletes the partial output before closing the screen.
                    new File(outputFile).delete();
                    Toast.makeText(Extracting_NowActivity.this, getResources().getString(R.string.process_failed), Toast.LENGTH_SHORT).show();
                    finish();
                }


                @Override
                public void onProgress(String message) {
                    // Reads the text between "time=" and " bitrate" in an FFmpeg status line;
                    // lines without both markers leave s_time empty.
                    int startTime = message.indexOf("time=");
                    int endTime = message.indexOf(" bitrate");
                    String s_time="";
                    if(startTime != -1 && endTime !=-1){

                        s_time = message.substring(startTime+5,endTime);
                    }

                    String time_in = null;
                    if(s_time!=""){

                        try {
                            // Parsing "1970-01-01 " plus the time in UTC makes getTime() equal to
                            // the elapsed milliseconds; for example, "00:01:30.50" gives 90500 ms.
                            SimpleDateFormat dateFormatIn = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                            dateFormatIn.setTimeZone(TimeZone.getTimeZone("UTC"));

                            time_in = "1970-01-01 "+s_time;
                            Date d = dateFormatIn.parse(time_in);

                            float da = (float) d.getTime();
                            int in_ms = (int) da;

                            // For example, 90500 ms times 100, divided by a total of 180000, gives
                            // 50 by integer division. A total of 0 throws here and falls into the
                            // catch, which shows 0%.
                            int progress = in_ms*100;
                            try {
                                progress = progress / durationMs;
                                // Values of 100 or more are not shown here; onFinish and onSuccess
                                // set the 100% display.
                                if(progress<100) {
                                    progressBar.setProgress(progress);
                                    progressText.setText(progress + "%");
                                }
                            }catch (Exception ex){
                                progressBar.setProgress(0);
                                progressText.setText("0%");
                            }
                            String durationString = String.format("%02d:%02d:%02d",

                                    TimeUnit.MILLISECONDS.toHours(in_ms),
                                    TimeUnit.MILLISECONDS.toMinutes(in_ms) -
                                            TimeUnit.HOURS.toMinutes(
                                                    TimeUnit.MILLISECONDS.toHours(in_ms)),
                                    TimeUnit.MILLISECONDS.toSeconds(in_ms) -
                                            TimeUnit.MINUTES.toSeconds(
                                                    TimeUnit.MILLISECONDS.toMinutes(in_ms)));
                            // Shows elapsed time against the total, such as "00:01:30 / 00:03:00".
                            durationText.setText(durationString+" / "+durationLabel);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }

                }

                @Override
                public void onStart() {

                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // FFmpeg is already running a command
            Toast.makeText(Extracting_NowActivity.this, getResources().getString(R.string.process_failed), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Once the scan of the new file completes, it opens the preview screen with the file path and
     * closes this one.
     */
    MediaScannerConnection.MediaScannerConnectionClient mediaScannerClient = new MediaScannerConnection.MediaScannerConnectionClient() {

        @Override
        public void onMediaScannerConnected() {

        }

        @Override
        public void onScanCompleted(String path, Uri uri) {

            Intent intent = new Intent(Extracting_NowActivity.this,SongPreviewActivity.class);
            intent.putExtra("newsonguri", path);
            startActivity(intent);

            finish();
        }
    };


    /**
     * Inserts a music row for the new MP3 with the app name as both album and artist and the date
     * in seconds. It then asks for a scan both by broadcast on the returned URI and through
     * MediaScanHelper with the client above.
     */
    protected void saveToMediaStore(String path, String title){
        ContentValues values = new ContentValues();
        long current = System.currentTimeMillis();

        values.put(MediaStore.MediaColumns.TITLE, title);
        // DATE_ADDED is in seconds, hence the division of the millisecond clock by 1000.
        values.put(MediaStore.MediaColumns.DATE_ADDED, (int) (current / 1000));
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.Audio.AudioColumns.ALBUM, getResources().getString(R.string.app_name));
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true);
        values.put(MediaStore.Audio.AudioColumns.ARTIST, getResources().getString(R.string.app_name));
        values.put(MediaStore.Audio.AudioColumns.DURATION, durationMillis);

        Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

        MediaScanHelper.scanFile(Extracting_NowActivity.this, path, mediaScannerClient);

    }
    @Override
    public void onBackPressed() {

        // If no ffmpeg command is running, back closes at once. Otherwise the user is asked to
        // confirm cancelling.
        if(!ffmpeg.isFFmpegCommandRunning()){
            super.onBackPressed();
        }else {
            new MaterialDialog.Builder(Extracting_NowActivity.this)
                    .title(getResources().getString(R.string.cancel_extracting))
                    .content(getResources().getString(R.string.alert_cancel_extract))
                    .positiveText(getResources().getString(R.string.yes))
                    .negativeText(getResources().getString(R.string.no))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {

                            // Stops the running command, then removes the partly written output
                            // file so no broken MP3 is left behind.
                            ffmpeg.killRunningProcesses();
                            File f = new File(outputPath);
                            if(f.exists()){
                                f.delete();
                            }
                            finish();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();

                        }
                    })
                    .show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Forwards the lifecycle to the banner ad, which exists only if the network was up when
        // the views were built.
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
