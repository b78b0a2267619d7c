/*
 * Immutable value for one video, with read-only getters. Size and duration stay unparsed strings,
 * so callers convert them before doing arithmetic.
 */
package jn.jmobilemediaapp.musicplayer.tempo.model;

/**
 * One row of MediaStore.Video: size in bytes and duration in milliseconds, both as read with
 * Cursor.getString.
 */
public class Video {
    private String title;
    private String size;
    private String duration;
    private String path;

    /**
     * Nothing is checked; any argument may be null and is returned as given.
     */
    public Video(String title, String size, String duration, String path) {
        this.title = title;
        this.size = size;
        this.duration = duration;
        this.path = path;
    }

    public String getTitle() {
        return title;
    }

    public String getSize() {
        return size;
    }

    public String getDuration() {
        return duration;
    }

    public String getPath() {
        return path;
    }
}
