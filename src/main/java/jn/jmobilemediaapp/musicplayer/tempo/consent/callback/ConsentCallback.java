/*
 * Reports whether ConsentHelper.requestConsent loaded the FFmpeg binary, or why not.
 */
package jn.jmobilemediaapp.musicplayer.tempo.consent.callback;

public interface ConsentCallback {
    void onSuccess();

    void onFailure(Exception e);
}
