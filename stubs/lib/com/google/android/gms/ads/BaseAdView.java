// Stand-in for Google Mobile Ads' BaseAdView, the banner view base class: an empty frame that
// follows the activity's lifecycle calls and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class BaseAdView extends FrameLayout {

    public BaseAdView(Context context) {
        super(context);
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
