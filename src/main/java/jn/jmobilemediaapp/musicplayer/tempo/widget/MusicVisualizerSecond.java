/*
 * Fake equalizer animation: each draw picks new random bar tops. onDraw schedules the next redraw
 * itself, so the loop stops once the view is no longer shown.
 */
package jn.jmobilemediaapp.musicplayer.tempo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

/**
 * A few bars of random height in one colour, redrawn every 150 ms while the view is shown.
 */
public class MusicVisualizerSecond extends View {

    private static final int BARS = 3;
    private final Paint paint = new Paint();
    private final Random random = new Random();
    private final Runnable animator = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };

    public MusicVisualizerSecond(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Three bars with two gaps of equal width make five slots, so a 100 px view gets 20 px
        // bars at 0, 40 and 80.
        float barWidth = getWidth() / (BARS * 2f - 1);
        for (int i = 0; i < BARS; i++) {
            float left = i * 2 * barWidth;
            canvas.drawRect(left, getHeight() * random.nextFloat(), left + barWidth, getHeight(), paint);
        }
        if (isShown()) {
            postDelayed(animator, 150);
        }
    }
}
