/*
 * Reads one album's row from the MediaStore albums table into an Album, filling its fields by
 * column position in the projection.
 */
package jn.jmobilemediaapp.musicplayer.tempo.loaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import jn.jmobilemediaapp.musicplayer.tempo.models.Album;

public class AlbumLoader {

    /**
     * An album id with no row gives an Album whose fields are all empty.
     */
    public static Album load(Context context, long albumId) {
        Album album = new Album();
        // The selection binds albumId as an argument, so only the row with that _id can match.
        // Column indices 0 to 4 below follow this projection's order.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[] {
                        MediaStore.Audio.Albums._ID,
                        MediaStore.Audio.Albums.ALBUM,
                        MediaStore.Audio.Albums.ARTIST,
                        MediaStore.Audio.Albums.NUMBER_OF_SONGS,
                        MediaStore.Audio.Albums.FIRST_YEAR
                },
                MediaStore.Audio.Albums._ID + " = ?", new String[] { String.valueOf(albumId) }, null);
        // A null cursor or no matching row skips the copy and returns the Album as constructed.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                album.id = cursor.getLong(0);
                album.title = cursor.getString(1);
                album.artist = cursor.getString(2);
                album.songCount = cursor.getInt(3);
                album.year = cursor.getInt(4);
            }
            cursor.close();
        }
        return album;
    }
}
