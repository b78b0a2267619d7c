// Stand-in for the Google Mobile Ads banner view base class (the app imports it as `e_2`): an
// empty frame that follows the activity's lifecycle calls and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class e_2 extends FrameLayout {

    public e_2(Context context) {
        super(context);
    }

    /** The activity resumed. */
    public void a() {
    }

    /** The activity paused. */
    public void b() {
    }

    /** The activity is destroyed. */
    public void c() {
    }
}
