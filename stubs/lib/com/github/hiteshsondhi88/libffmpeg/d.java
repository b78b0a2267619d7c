// Stand-in for FFmpegAndroid's execute response handler (the app imports it as `d`): the
// callbacks of FFmpeg.execute, named as the app overrides them. All run on the main thread.
package com.github.hiteshsondhi88.libffmpeg;

public interface d {

    /** The command is about to start. */
    void a();

    /** One line of ffmpeg's output while the command runs. */
    void b(String message);

    /** ffmpeg exited with 0; gets its whole output. */
    void a(String message);

    /** ffmpeg failed; gets its whole output. */
    void c(String message);

    /** The command is over, after a(String) or c(String). */
    void b();
}
