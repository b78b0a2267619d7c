/*
 * One-method interface, so any class or lambda can take song taps.
 */
package jn.jmobilemediaapp.musicplayer.tempo.listener;

import jn.jmobilemediaapp.musicplayer.tempo.model.Song;

/**
 * A tap on a song row; position is the row's adapter position.
 */
public interface ItemClickListener {
    void onItemClick(Song song, int position);
}
