// Stand-in for a part of the phone (its media scanner), for tests and the start command only.
// Registered in src/test/resources/robolectric.properties. Robolectric's own shadow never calls
// back; this one posts onScanCompleted(path, uri of the MediaStore row with that _data, or null)
// to the main looper.
package jn.jmobilemediaapp.musicplayer.tempo.device;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaScannerConnection.class)
public class ShadowScanner {

    /**
     * The mimeTypes argument is ignored, and nothing is scanned or added here: this stub only
     * reports a MediaStore row that already exists, whereas Android's scanner reads the file and
     * creates or updates its row.
     */
    @Implementation
    protected static void scanFile(final Context context, String[] paths, String[] mimeTypes,
                                   final MediaScannerConnection.OnScanCompletedListener callback) {
        if (callback == null) {
            return;
        }
        for (final String path : paths) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onScanCompleted(path, find(context, path));
                }
            });
        }
    }

    /** The content URI of the audio or video row whose _data is path, or null. */
    static Uri find(Context context, String path) {
        Uri[] tables = {MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI};
        for (Uri table : tables) {
            Cursor c = context.getContentResolver().query(table, new String[]{"_id"}, "_data = ?", new String[]{path}, null);
            if (c == null) {
                continue;
            }
            Uri row = c.moveToFirst() ? ContentUris.withAppendedId(table, c.getLong(0)) : null;
            c.close();
            if (row != null) {
                return row;
            }
        }
        return null;
    }
}
