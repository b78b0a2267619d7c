/*
 * Static helpers for album art, the equalizer and song labels. Embedded art is decoded straight
 * from a file, while album and song art are addressed as MediaStore content URIs. Durations are
 * formatted by delegating to MediaScanHelper. Nothing here caches results.
 */
package jn.jmobilemediaapp.musicplayer.tempo.utils;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.audiofx.AudioEffect;
import android.net.Uri;

/**
 * Album art, the system equalizer and the text shown next to songs.
 */
public class AlbumArtLoader {

    /**
     * What a queue was started from; id is what the service receives.
     */
    public enum SourceType {
        NA(0),
        Album(1);

        public final int id;

        SourceType(int id) {
            this.id = id;
        }
    }

    /**
     * The picture embedded in the file, or null when it has none or cannot be read.
     */
    public static Bitmap getAlbumArt(String path) {
        // The retriever is released in finally on every path, including when setDataSource throws
        // for a missing or unreadable path.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            byte[] art = retriever.getEmbeddedPicture();
            // A picture whose bytes BitmapFactory cannot decode also yields null.
            return art != null ? BitmapFactory.decodeByteArray(art, 0, art.length) : null;
        } catch (Exception e) {
            return null;
        } finally {
            try {
                // release can itself throw; ignoring that keeps the result already chosen.
                retriever.release();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The intent that opens the system's equalizer, or null when no activity handles it.
     */
    public static Intent getSystemEqualizer(Context context) {
        Intent intent = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
        // Checking resolveActivity first lets callers test for null instead of catching
        // ActivityNotFoundException when starting it.
        return intent.resolveActivity(context.getPackageManager()) != null ? intent : null;
    }

    public static Uri getArtUrl(long albumId) {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    public static Uri getAlbumArtPath(long albumId) {
        return getArtUrl(albumId);
    }

    /**
     * The album's art; without an album id (negative), the art of the song itself.
     */
    public static Uri getAlbumArtUri(long id, long albumId) {
        if (albumId < 0) {
            return Uri.parse("content://media/external/audio/media/" + id + "/albumart");
        }
        return getArtUrl(albumId);
    }

    /**
     * For example "12 songs" from a plurals resource.
     */
    public static String formatSongCount(Context context, int pluralsRes, int count) {
        // count is passed twice: once to pick the plural form, once as the format argument.
        return context.getResources().getQuantityString(pluralsRes, count, count);
    }

    /**
     * Seconds as mm:ss, or hh:mm:ss from one hour up (MediaScanHelper.formatDuration).
     */
    public static String formatDuration(Context context, long seconds) {
        // Converted to milliseconds first: 3725 seconds becomes 3725000 ms and formats as
        // 01:02:05.
        return MediaScanHelper.formatDuration(seconds * 1000);
    }
}
