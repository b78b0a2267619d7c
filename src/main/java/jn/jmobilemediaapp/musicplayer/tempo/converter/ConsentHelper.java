/*
 * Wraps the libffmpeg FFmpeg instance. requestConsent loads the binary and reports through
 * ConsentCallback. A builder made per conversion collects the input file, the target format and a
 * ConvertCallback, and convert then runs "-y -i input output". Elapsed time is parsed from
 * FFmpeg's progress lines. Every outcome, including a command already running, reaches the
 * ConvertCallback instead of being thrown.
 */
package jn.jmobilemediaapp.musicplayer.tempo.converter;

import android.content.Context;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jn.jmobilemediaapp.musicplayer.tempo.consent.callback.ConsentCallback;
import jn.jmobilemediaapp.musicplayer.tempo.converter.callback.ConvertCallback;
import jn.jmobilemediaapp.musicplayer.tempo.converter.model.AudioFormat;

/**
 * FFmpeg for the app: requestConsent loads the binary at app start, and
 * with(ctx).setFile(f).setFormat(fmt).setCallback(cb).convert() converts f into a file of the
 * same name with the format's extension.
 */
public class ConsentHelper {

    /**
     * Matches FFmpeg's "time=HH:MM:SS" progress field, where the seconds may have a fractional
     * part.
     */
    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");
    private final Context context;
    private File file;
    private AudioFormat format;
    private ConvertCallback callback;

    private ConsentHelper(Context context) {
        this.context = context;
    }

    /**
     * A failed load and an unsupported device both end in callback.onFailure, so the caller has
     * one failure path.
     */
    public static void requestConsent(Context context, final ConsentCallback callback) {
        try {
            FFmpeg.getInstance(context).loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    callback.onFailure(new Exception("FFmpeg could not be loaded"));
                }

                @Override
                public void onSuccess() {
                    callback.onSuccess();
                }
            });
        } catch (FFmpegNotSupportedException e) {
            callback.onFailure(e);
        }
    }

    public static ConsentHelper with(Context context) {
        return new ConsentHelper(context);
    }

    public ConsentHelper setFile(File file) {
        this.file = file;
        return this;
    }

    public ConsentHelper setFormat(AudioFormat format) {
        this.format = format;
        return this;
    }

    public ConsentHelper setCallback(ConvertCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * file, format and callback must all be set first; the output is written next to the input.
     */
    public void convert() {
        String path = file.getPath();
        int dot = path.lastIndexOf('.');
        // The extension is cut only when the last dot comes after the last slash: "/m/song.wav"
        // becomes "/m/song.mp3", and "/m.v/song" becomes "/m.v/song.mp3".
        final File converted = new File((dot > path.lastIndexOf('/') ? path.substring(0, dot) : path)
                + "." + format.getExtension());
        // -y makes FFmpeg overwrite an existing output without asking; the output's extension
        // selects the target format.
        String[] command = new String[]{"-y", "-i", path, converted.getPath()};
        try {
            FFmpeg.getInstance(context).execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {
                }

                @Override
                public void onProgress(String message) {
                    Matcher time = TIME.matcher(message);
                    // Lines without a time field are ignored.
                    if (time.find()) {
                        // Example: "time=00:01:02.50" gives 0 + 60 + 2.5 = 62.5 s, reported as
                        // 62500 ms.
                        double seconds = Integer.parseInt(time.group(1)) * 3600
                                + Integer.parseInt(time.group(2)) * 60 + Double.parseDouble(time.group(3));
                        callback.onProgress((int) (seconds * 1000));
                    }
                }

                @Override
                public void onSuccess(String message) {
                    callback.onSuccess(converted);
                }

                @Override
                public void onFailure(String message) {
                    callback.onFailure(new Exception(message));
                }

                @Override
                public void onFinish() {
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // Thrown when this FFmpeg instance is already running a command; the caller receives
            // it as a failure.
            callback.onFailure(e);
        }
    }
}
