package jn.jmobilemediaapp.musicplayer.tempo.loaders;

import android.content.Context;
import android.provider.MediaStore;

import java.util.ArrayList;

import jn.jmobilemediaapp.musicplayer.tempo.model.Song;

/**
 * Songs of one album, in the order AdViewFactory.sortBy last stored (track order by default).
 */
public class SongLoader {

    public static ArrayList<Song> load(Context context, long albumId) {
        String sortOrder = context.getSharedPreferences("Tempo_Pref", Context.MODE_PRIVATE)
                .getString("sortBy", MediaStore.Audio.Media.TRACK);
        return SongLoader2.readSongs(SongLoader2.query(context, MediaStore.Audio.Media.ALBUM_ID + " = ?",
                new String[] { String.valueOf(albumId) }, sortOrder));
    }
}
