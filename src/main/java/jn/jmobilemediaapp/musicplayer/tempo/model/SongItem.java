/*
 * Mutable holder with public fields for one song's id, duration, tags, MIME type and file path.
 */
package jn.jmobilemediaapp.musicplayer.tempo.model;

/**
 * A song being processed by the merger or the mixer; path is replaced by the decoded file's path.
 */
public class SongItem {
    public long id;
    public int duration;
    public String artist;
    public String album;
    public String mimeType;
    public String title;
    public String path;
}
