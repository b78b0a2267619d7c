/*
 * Small media utilities: a one-file media scan, duration and timestamped file-name formatting, and
 * tinting a floating action button.
 */
package jn.jmobilemediaapp.musicplayer.tempo.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.media.MediaScannerConnection;
import android.support.design.widget.FloatingActionButton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MediaScanHelper {

    /**
     * Scans one file; client.onScanCompleted is called when the scan ends.
     */
    public static void scanFile(Context context, String path, MediaScannerConnection.OnScanCompletedListener client) {
        // Passing null MIME types lets the scanner infer each type from the file extension.
        MediaScannerConnection.scanFile(context, new String[] { path }, null, client);
    }

    /**
     * Milliseconds as mm:ss, or hh:mm:ss from one hour up: 125000 gives "02:05".
     */
    public static String formatDuration(long time) {
        // Whole seconds only: the remainder below 1000 ms is dropped, so 125999 still shows 02:05.
        int dur = (int) (time / 1000);
        int hrs = dur / 3600;
        int mns = (dur / 60) % 60;
        int scs = dur % 60;
        if (hrs == 0) {
            return String.format("%02d:%02d", mns, scs);
        }
        // For 3725000 ms, 3725 s splits into 1 hour, 2 minutes and 5 seconds, giving "01:02:05".
        return String.format("%02d:%02d:%02d", hrs, mns, scs);
    }

    /**
     * For example "audiomix_20240131_154502": only letters, digits and underscores, as the save
     * dialogs require.
     */
    public static String buildFileName(String prefix) {
        // Locale.US keeps the digits ASCII whatever the device locale is.
        return prefix + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }

    public static void applyTint(FloatingActionButton fab, int color) {
        fab.setBackgroundTintList(ColorStateList.valueOf(color));
    }
}
