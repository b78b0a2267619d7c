/*
 * Holds one audio track's MediaStore fields and flattens them into a Parcel. writeToParcel writes
 * id, four strings and three longs in a fixed order. The Parcel constructor, reached through
 * CREATOR, reads them back in that same order. Adding or moving a field means changing both in
 * step.
 */
package jn.jmobilemediaapp.musicplayer.tempo.helpers;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One MediaStore audio row as MusicService hands it over the binder.
 */
public class TrackInfo implements Parcelable {

    public long id;
    public String title, artist, album, path;
    public long duration, albumId, artistId;

    public TrackInfo(long id, String title, String artist, String album, String path, long duration, long albumId, long artistId) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.path = path;
        this.duration = duration;
        this.albumId = albumId;
        this.artistId = artistId;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected TrackInfo(Parcel in) {
        // Java evaluates arguments left to right, so the reads happen in the order listed here.
        // Each read must line up with the parameter it fills in the public constructor.
        this(in.readLong(), in.readString(), in.readString(), in.readString(), in.readString(), in.readLong(), in.readLong(), in.readLong());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(album);
        dest.writeString(path);
        dest.writeLong(duration);
        dest.writeLong(albumId);
        dest.writeLong(artistId);
    }

    public static final Parcelable.Creator<TrackInfo> CREATOR = new Parcelable.Creator<TrackInfo>() {
        @Override
        public TrackInfo createFromParcel(Parcel in) {
            return new TrackInfo(in);
        }

        @Override
        public TrackInfo[] newArray(int size) {
            return new TrackInfo[size];
        }
    };
}
