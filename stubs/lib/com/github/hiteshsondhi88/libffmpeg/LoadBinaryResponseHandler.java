// Stand-in for FFmpegAndroid's LoadBinaryResponseHandler: the callbacks of FFmpeg.loadBinary,
// empty until the app overrides them.
package com.github.hiteshsondhi88.libffmpeg;

public class LoadBinaryResponseHandler {

    /** ffmpeg could not be run. */
    public void onFailure() {
    }

    /** ffmpeg runs: commands can be executed. */
    public void onSuccess() {
    }
}
