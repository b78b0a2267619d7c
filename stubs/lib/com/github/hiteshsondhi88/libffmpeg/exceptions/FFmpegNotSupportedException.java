// Stand-in for FFmpegAndroid's FFmpegNotSupportedException: thrown by FFmpeg.loadBinary when no
// ffmpeg program can be started.
package com.github.hiteshsondhi88.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {

    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}
