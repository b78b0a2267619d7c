// Stand-in for FFmpegAndroid's ExecuteBinaryResponseHandler: the callbacks of FFmpeg.execute,
// empty until the app overrides them. All run on the main thread.
package com.github.hiteshsondhi88.libffmpeg;

public class ExecuteBinaryResponseHandler {

    /** The command is about to start. */
    public void onStart() {
    }

    /** One line of ffmpeg's output while the command runs. */
    public void onProgress(String message) {
    }

    /** ffmpeg exited with 0; gets its whole output. */
    public void onSuccess(String message) {
    }

    /** ffmpeg failed; gets its whole output. */
    public void onFailure(String message) {
    }

    /** The command is over, after onSuccess or onFailure. */
    public void onFinish() {
    }
}
