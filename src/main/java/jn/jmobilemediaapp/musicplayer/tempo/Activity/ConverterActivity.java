/*
 * Converts one audio file into a new file with the chosen extension by running an FFmpeg binary,
 * showing progress on a circular bar and as elapsed/total time. onCreate reads the intent extras,
 * precomputes the total-time text and builds the views, then initFfmpeg loads the binary;
 * startConversion runs only after that load succeeds. startConversion picks a free output path and
 * title in shared fields that the execute callbacks, the cancel dialog and addToMediaStore all
 * read. On success the file is inserted into MediaStore and scanned, and the scan callback opens
 * SongPreviewActivity; pressing back during a run offers to kill the process and delete the
 * partial file.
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

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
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

public class ConverterActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private BaseAdView adView;
    private LinearLayout adLayout;
    private FFmpeg ffmpeg;

    private String fileName, fileType, inputFile;
    /**
     * Source length in milliseconds, as sent by ConverterListActivity under "totalduration".
     */
    private int totalDuration;
    private TextView progressText, extractingText, durationText;

    /**
     * Total length as "HH:MM:SS", shown after the elapsed time in every progress update.
     */
    private String formattedDuration = "";

    private CircularSeekBar seekBar;

    /**
     * Copy of the source duration in ms, used as the divisor that turns elapsed time into a
     * percent.
     */
    private int progressTotal;
    private long durationMillis;
    /**
     * Set by startConversion before the command runs and read later by the failure, cancel and
     * success paths.
     */
    private String outputPath, title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen from timing out while a long conversion runs on this screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_converter);

        // These keys must match the extras put by ConverterListActivity.startConverter; a missing
        // "totalduration" reads as 0.
        fileName = this.getIntent().getExtras().getString("filename");
        fileType = this.getIntent().getExtras().getString("fileType");
        inputFile = this.getIntent().getExtras().getString("inputfile");
        totalDuration = this.getIntent().getExtras().getInt("totalduration");
        try {
            progressTotal = totalDuration;
            durationMillis = totalDuration;
            // Splits the milliseconds into hours, remaining minutes and remaining seconds, e.g.
            // 3725000 ms gives 1 h, 62-60=2 min, 3725-3720=5 s, so "01:02:05".
            formattedDuration = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(durationMillis), TimeUnit.MILLISECONDS.toMinutes(durationMillis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(durationMillis)), TimeUnit.MILLISECONDS.toSeconds(durationMillis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(durationMillis)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Views must exist before initFfmpeg, because a fast binary load could start the
        // conversion and its callbacks write to them.
        initViews();
        initFfmpeg();
    }

    private void initViews() {
        progressText = (TextView) findViewById(R.id.ProgressCountTextView);
        extractingText = (TextView) findViewById(R.id.extracting_text);
        durationText = (TextView) findViewById(R.id.duration_text);

        seekBar = (CircularSeekBar) findViewById(R.id.seekbarMixing);

        adLayout = (LinearLayout) findViewById(R.id.facebookNativeAdLayout);

        Myapplication.setFont(extractingText, "Lato-Regular.ttf");
        Myapplication.setFont(durationText, "Lato-Regular.ttf");


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getResources().getString(R.string.mp3_converter));
            setSupportActionBar(toolbar);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }

        if (Myapplication.isNetworkAvailable(ConverterActivity.this)) {
            adView = Myapplication.createBannerAd(ConverterActivity.this);
            if (adView != null) {
                adLayout.addView(adView);
            }
        }

    }

    /**
     * Reached only from the successful binary load in initFfmpeg.
     */
    private void startConversion() {
        File folder = new File(Myapplication.mp3ConverterDir);
        if (!folder.exists()) {
            folder.mkdirs();
        }

        String checkName = fileName;
        String checkFileType = "." + fileType;
        title = checkName;
        // If "Song.mp3" exists, the loop tries "Song1.mp3", "Song2.mp3" and so on until a name is
        // free, and title follows the chosen name without its extension.
        File outputFile = new File(folder, checkName + checkFileType);
        int count = 0;
        while (outputFile.exists()) {
            count++;
            checkName = fileName + count;
            title = checkName;
            outputFile = new File(folder, checkName + checkFileType);
        }

        outputPath = outputFile.getAbsolutePath();

        // FFmpeg picks the output format from the extension of outputPath; "-y" overwrites without
        // prompting, and the title goes into the file's metadata.
        String[] cmd = {"-i", inputFile, "-preset", "ultrafast", "-metadata", "title=" + title, "-y", outputPath};

        runFfmpeg(cmd);
        // execute returns at once and the work continues in the background, so the interstitial
        // loads while the conversion runs.
        if (Myapplication.isNetworkAvailable(ConverterActivity.this)) {
            Myapplication.loadInterstitialAd(ConverterActivity.this);
        }
    }


    private void runFfmpeg(String[] cmd) {
        try {

            ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {

                @Override
                public void onFailure(String s) {
                    // Deletes any partial output before closing the screen, so a failed run leaves
                    // no broken file in the output folder.
                    new File(outputPath).delete();
                    Toast.makeText(ConverterActivity.this, getResources().getString(R.string.process_failed), Toast.LENGTH_SHORT).show();
                    finish();
                }

                @Override
                public void onProgress(String s) {
                    // progress lines carry the elapsed time between "time=" and " bitrate"
                    int startIndex = s.indexOf("time="), endIndex = s.indexOf(" bitrate");
                    if (startIndex != -1 && endIndex != -1) {
                        String timeString = s.substring(startIndex + 5, endIndex);
                        try {
                            if (timeString != "") {
                                // Prefixing the epoch date and parsing in UTC makes getTime()
                                // equal the elapsed time itself, with no time zone offset added.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                                Date d = sdf.parse("1970-01-01 " + timeString);
                                int timeInMilli = (int) (float) d.getTime();
                                int progress = (timeInMilli * 100);
                                try {
                                    int getProgress = progress / progressTotal;
                                    // Values of 100 or more are not shown here; the bar reaches
                                    // 100% only in onFinish or onSuccess.
                                    if (getProgress < 100) {
                                        seekBar.setProgress(getProgress);
                                        progressText.setText(getProgress + "%");
                                    }
                                } catch (Exception e) {
                                    seekBar.setProgress(0);
                                    progressText.setText(0 + "%");
                                }

                                String durationText1 = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(timeInMilli), TimeUnit.MILLISECONDS.toMinutes(timeInMilli) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeInMilli)), TimeUnit.MILLISECONDS.toSeconds(timeInMilli) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeInMilli)));
                                durationText.setText(durationText1 + " / " + formattedDuration);
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                    }
                }

                @Override
                public void onStart() {

                }

                @Override
                public void onFinish() {
                    progressText.setText("100%");
                    seekBar.setProgress(100);
                }

                @Override
                public void onSuccess(String result) {
                    progressText.setText("100%");
                    seekBar.setProgress(100);
                    // Registers the new file; the preview screen is opened later, from
                    // scannerClient, not here.
                    addToMediaStore(outputPath, title);
                }
            });
        } catch (com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException e) {
            Toast.makeText(ConverterActivity.this, getResources().getString(R.string.process_failed), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Its onScanCompleted is what moves on after a successful conversion: it hands the scanned
     * path to SongPreviewActivity as "newsonguri" and finishes this screen so back does not return
     * to it.
     */
    MediaScannerConnection.MediaScannerConnectionClient scannerClient = new MediaScannerConnection.MediaScannerConnectionClient() {
        public void onMediaScannerConnected() {
        }

        public void onScanCompleted(String path, Uri uri) {
            Intent intent = new Intent(ConverterActivity.this, SongPreviewActivity.class);
            intent.putExtra("newsonguri", path);
            startActivity(intent);
            finish();
        }
    };

    /**
     * Inserts a MediaStore audio row for the new file, with the app name as album and artist and
     * the source duration, then asks for a media scan of the path with scannerClient as the
     * listener.
     */
    protected void addToMediaStore(String path, String songTitle) {

        ContentValues contentValues = new ContentValues();
        long currentTimeMillis = System.currentTimeMillis();
        contentValues.put("title", songTitle);
        // date_added is stored in seconds since the epoch, hence the division by 1000.
        contentValues.put("date_added", (int) (currentTimeMillis / 1000));
        contentValues.put("mime_type", "audio/mpeg");
        contentValues.put("_data", path);
        contentValues.put("album", getResources().getString(R.string.app_name));
        contentValues.put("is_music", true);
        contentValues.put("artist", getResources().getString(R.string.app_name));
        contentValues.put("duration", durationMillis);
        Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValues);

        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
        MediaScanHelper.scanFile(ConverterActivity.this, path, scannerClient);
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

    /**
     * While a command runs, back asks for confirmation instead of leaving; "yes" kills the
     * process, deletes the partial output and finishes without the preview, "no" leaves the
     * conversion running.
     */
    @Override
    public void onBackPressed() {

        if (ffmpeg.isFFmpegCommandRunning()) {
            new MaterialDialog.Builder(ConverterActivity.this).title(getResources().getString(R.string.cancel_converting))

                    .content(getResources().getString(R.string.alert_cancel_convert))

                    .positiveText(getResources().getString(R.string.yes))
                    .negativeText(getResources().getString(R.string.no))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog materialDialog, com.afollestad.materialdialogs.DialogAction dialogAction) {
                            ffmpeg.killRunningProcesses();
                            File file = new File(outputPath);
                            if (file.exists()) {
                                file.delete();
                            }
                            finish();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog materialDialog, com.afollestad.materialdialogs.DialogAction dialogAction) {
                            materialDialog.dismiss();
                        }
                    }).show();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * loadBinary works asynchronously, so the conversion starts from its onSuccess; on an
     * unsupported device only a toast is shown and the screen stays open with no conversion.
     */
    private void initFfmpeg() {
        try {
            if (ffmpeg == null) {
                // Reuses the already fetched instance if there is one.
                ffmpeg = FFmpeg.getInstance(this);
            }
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onFailure() {
                    showUnsupportedMessage();
                }

                @Override
                public void onSuccess() {
                    startConversion();
                }
            });
        } catch (com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException e) {
            showUnsupportedMessage();
        } catch (Exception e) {
        }
    }


    private void showUnsupportedMessage() {
        Toast.makeText(ConverterActivity.this, getResources().getString(R.string.device_not_supported), Toast.LENGTH_SHORT).show();
    }

    /**
     * The banner, when one was created, follows the activity lifecycle: destroyed here, paused and
     * resumed in the two methods below.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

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
