/*
 * Describes one song row and flattens it into a Parcel for passing between components. The Parcel
 * constructor reads id, albumId, four strings and an int duration in exactly the order
 * writeToParcel writes them. CREATOR uses that constructor, so any field change must touch both.
 */
package jn.jmobilemediaapp.musicplayer.tempo.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One song of the MediaStore audio table. duration is in milliseconds.
 */
public class Song implements Parcelable {
    public long id;
    public long albumId;
    public String title;
    public String artist;
    public String album;
    public String path;
    public int duration;

    /**
     * Arguments follow the column order SongLoader reads: id, albumId, title, artist, album, path,
     * duration.
     */
    public Song(long id, long albumId, String title, String artist, String album, String path, int duration) {
        this.id = id;
        this.albumId = albumId;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.path = path;
        this.duration = duration;
    }

    /**
     * Reads must stay in step with writeToParcel; a mismatch shifts every later field.
     */
    protected Song(Parcel in) {
        id = in.readLong();
        albumId = in.readLong();
        title = in.readString();
        artist = in.readString();
        album = in.readString();
        path = in.readString();
        duration = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(albumId);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(path);
        dest.writeInt(duration);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            return new Song(in);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };
}
