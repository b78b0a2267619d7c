/*
 * Adapter-side hook giving the bubble text for a list position.
 */
package jn.jmobilemediaapp.musicplayer.tempo.widget;

/**
 * Implemented by list adapters: the title of the section an item belongs to, shown by
 * FastScroller while the user drags it.
 */
public interface SectionTitleProvider {

    String getSectionTitle(int position);
}
