/*
 * Builds MediaStore audio queries restricted to music rows and turns their cursors into Song lists
 * or id arrays. Every query goes through the four-argument query, which adds the IS_MUSIC
 * condition. readSongs then maps rows by column position in PROJECTION and closes the cursor. The
 * album variant reads its ORDER BY clause from the Tempo_Pref preferences file rather than taking
 * it from the caller.
 */
package jn.jmobilemediaapp.musicplayer.tempo.loaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;

import jn.jmobilemediaapp.musicplayer.tempo.model.Song;

/**
 * Reads the music rows of the MediaStore audio table, all of them or the songs of one album.
 */
public class SongLoader {

    /**
     * Column order is fixed: readSongs and toIdArray read by index, with _ID at 0 and DURATION at
     * 6.
     */
    private static final String[] PROJECTION = new String[] {
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DURATION
    };

    /**
     * Music rows only; selection, when given, narrows them further. Ordered by title.
     */
    public static Cursor query(Context context, String selection, String[] selectionArgs) {
        return query(context, selection, selectionArgs, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
    }

    static Cursor query(Context context, String selection, String[] selectionArgs, String sortOrder) {
        String where = MediaStore.Audio.Media.IS_MUSIC + " != 0";
        // The caller's selection is wrapped in parentheses so an OR inside it cannot escape the
        // music-only test. For example, "a OR b" becomes "is_music != 0 AND (a OR b)".
        if (selection != null) {
            where = where + " AND (" + selection + ")";
        }
        return context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                PROJECTION, where, selectionArgs, sortOrder);
    }

    /**
     * The _id of every row; the cursor is left open. A null cursor gives an empty array.
     */
    public static long[] toIdArray(Cursor cursor) {
        if (cursor == null) {
            return new long[0];
        }
        long[] ids = new long[cursor.getCount()];
        // Rewinds to before the first row so every id is read even if the cursor was already
        // moved.
        cursor.moveToPosition(-1);
        int i = 0;
        while (cursor.moveToNext()) {
            ids[i++] = cursor.getLong(0);
        }
        return ids;
    }

    /**
     * Songs of one album, in the order AdViewFactory.sortBy last stored (track order by default).
     */
    public static ArrayList<Song> load(Context context, long albumId) {
        String sortOrder = context.getSharedPreferences("Tempo_Pref", Context.MODE_PRIVATE)
                .getString("sortBy", MediaStore.Audio.Media.TRACK);
        return readSongs(query(context, MediaStore.Audio.Media.ALBUM_ID + " = ?",
                new String[] { String.valueOf(albumId) }, sortOrder));
    }

    public static ArrayList<Song> loadSongs(Context context) {
        return readSongs(query(context, null, null));
    }

    /**
     * Turns the rows of a cursor made by query into songs, then closes it.
     */
    static ArrayList<Song> readSongs(Cursor cursor) {
        ArrayList<Song> songs = new ArrayList<Song>();
        if (cursor != null) {
            // Starts from the cursor's current position, which for a fresh query is before the
            // first row.
            while (cursor.moveToNext()) {
                songs.add(new Song(cursor.getLong(0), cursor.getLong(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5), cursor.getInt(6)));
            }
            cursor.close();
        }
        return songs;
    }
}
