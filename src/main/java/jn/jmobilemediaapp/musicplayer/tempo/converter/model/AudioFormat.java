/*
 * Each constant carries the extension that ConsentHelper puts on the output path, and FFmpeg
 * chooses the output format from that extension.
 */
package jn.jmobilemediaapp.musicplayer.tempo.converter.model;

/**
 * Target formats of ConsentHelper's conversion, with their file extensions.
 */
public enum AudioFormat {
    MP3("mp3");

    private final String extension;

    AudioFormat(String extension) {
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }
}
