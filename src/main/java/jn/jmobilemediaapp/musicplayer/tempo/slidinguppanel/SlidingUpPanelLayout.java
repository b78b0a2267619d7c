/*
 * Vertical LinearLayout used as a screen's root container.
 */
package jn.jmobilemediaapp.musicplayer.tempo.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Holds a screen's content as its child; PlayerActivity adds the now-playing bar at its bottom.
 */
public class SlidingUpPanelLayout extends LinearLayout {

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Vertical stacking puts children added later below earlier ones, which places the bar
        // under the content.
        setOrientation(VERTICAL);
    }
}
