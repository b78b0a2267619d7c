/*
 * Mutable holder filled field by field by AlbumLoader; defaults are zero and null.
 */
package jn.jmobilemediaapp.musicplayer.tempo.models;

/**
 * One row of MediaStore.Audio.Albums. year 0 means unknown.
 */
public class Album {
    public long id;
    public String title;
    public String artist;
    public int songCount;
    public int year;
}
