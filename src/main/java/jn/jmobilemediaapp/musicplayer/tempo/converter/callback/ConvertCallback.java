/*
 * Implemented by callers of ConsentHelper.convert, which maps FFmpeg's progress lines, success and
 * failure onto these three methods.
 */
package jn.jmobilemediaapp.musicplayer.tempo.converter.callback;

import java.io.File;

/**
 * Reports a ConsentHelper conversion: progress in milliseconds converted, then the converted
 * file or the failure.
 */
public interface ConvertCallback {

    void onSuccess(File convertedFile);

    void onProgress(Integer milliseconds);

    void onFailure(Exception exception);
}
