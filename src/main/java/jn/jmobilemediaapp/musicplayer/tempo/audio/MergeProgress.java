/*
 * Holds only the callback through which AudioMerger reports elapsed output time while writing.
 */
package jn.jmobilemediaapp.musicplayer.tempo.audio;

/**
 * Progress of AudioMerger.
 */
public class MergeProgress {

    public interface ProgressListener {
        /** Called with the microseconds of audio written so far. */
        void onProgress(long microseconds);
    }
}
