// Stand-in for a part of the phone (its MediaStore provider, authority "media", with legacy
// storage: inserts carry _data), for tests and the start command only. Serves
// content://media/<external|internal>/audio/media[/id] (one audio table for both volumes),
// .../audio/albums[/id] (grouped from the audio table) and .../video/media[/id].
package jn.jmobilemediaapp.musicplayer.tempo.device;

import android.content.ContentValues;
import android.database.DatabaseUtils;
import android.net.Uri;

import java.io.File;
import java.util.List;

public class MediaProvider extends SqlProvider {

    @Override
    protected String[] schema() {
        // The albums view always gives NULL album_art, while a phone gives the path of an album's
        // cached art when it has some.
        return new String[]{
                "CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                        + " _size INTEGER, mime_type TEXT, title TEXT, title_key TEXT, artist TEXT, artist_id INTEGER,"
                        + " album TEXT, album_id INTEGER, album_key TEXT, duration INTEGER, year INTEGER, track INTEGER,"
                        + " date_added INTEGER, date_modified INTEGER, is_music INTEGER, is_ringtone INTEGER,"
                        + " is_alarm INTEGER, is_notification INTEGER, is_podcast INTEGER)",
                "CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT,"
                        + " _size INTEGER, mime_type TEXT, title TEXT, duration INTEGER, date_added INTEGER,"
                        + " date_modified INTEGER, width INTEGER, height INTEGER, resolution TEXT)",
                "CREATE VIEW albums AS SELECT album_id AS _id, album_id, album, album_key, artist,"
                        + " COUNT(*) AS numsongs, MIN(year) AS minyear, MAX(year) AS maxyear, NULL AS album_art"
                        + " FROM audio GROUP BY album_id"
        };
    }

    @Override
    protected String table(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 3 || segments.size() > 4 || (segments.size() == 4 && idOf(uri) < 0)) {
            return null;
        }
        String kind = segments.get(1) + "/" + segments.get(2);
        if (kind.equals("audio/media")) {
            return "audio";
        }
        if (kind.equals("audio/albums")) {
            return "albums";
        }
        return kind.equals("video/media") ? "video" : null;
    }

    /** Like the phone's scanner: album_id from the album name, title_key and _display_name. */
    @Override
    protected void complete(String table, ContentValues values) {
        String path = values.getAsString("_data");
        if (path != null && !values.containsKey("_display_name")) {
            values.put("_display_name", new File(path).getName());
        }
        if (!table.equals("audio")) {
            return;
        }
        String title = values.getAsString("title");
        if (title != null && !values.containsKey("title_key")) {
            // title_key here is just the lower-cased title. A phone stores
            // MediaStore.Audio.keyFor(title), a collation key, so ordering by it can differ.
            values.put("title_key", title.toLowerCase());
        }
        if (!values.containsKey("album_id")) {
            String album = values.getAsString("album");
            String[] args = {album == null ? "" : album};
            long id = DatabaseUtils.longForQuery(db,
                    "SELECT IFNULL((SELECT album_id FROM audio WHERE IFNULL(album, '') = ? LIMIT 1),"
                            + " (SELECT IFNULL(MAX(album_id), 0) + 1 FROM audio))", args);
            values.put("album_id", id);
        }
    }
}
