/*
 * One-method callback receiving the Video whose entry was tapped.
 */
package jn.jmobilemediaapp.musicplayer.tempo.listener;

import jn.jmobilemediaapp.musicplayer.tempo.model.Video;

public interface OnVideoClickListener {
    void onVideoClick(Video video);
}
