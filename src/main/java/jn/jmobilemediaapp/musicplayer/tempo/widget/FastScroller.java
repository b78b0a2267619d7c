/*
 * Keeps one fraction from 0 to 1 as the shared position. List scrolls update it while no drag is
 * active, and drags set it from the touch height and scroll the list to the matching item. onDraw
 * places the handle from that fraction and, while dragging, shows the section title for
 * currentPosition. setRecyclerView must come first. The list needs a LinearLayoutManager, and its
 * adapter must implement SectionTitleProvider.
 */
package jn.jmobilemediaapp.musicplayer.tempo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import jn.jmobilemediaapp.musicplayer.tempo.R;

/**
 * A handle along the right edge of a RecyclerView. Dragging it scrolls the list, and a bubble
 * beside it shows the adapter's section title (SectionTitleProvider). Touches left of the handle
 * pass through to the views below.
 */
public class FastScroller extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private RecyclerView recyclerView;
    private float fraction;
    private boolean dragging;

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setTextSize(24 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView list, int dx, int dy) {
                // Skipped during a drag so the list's own scroll events do not fight the finger's
                // position.
                if (!dragging) {
                    int range = list.computeVerticalScrollRange() - list.computeVerticalScrollExtent();
                    // With nothing to scroll the range is 0, and the fraction falls back to 0
                    // rather than dividing by zero.
                    fraction = range > 0 ? (float) list.computeVerticalScrollOffset() / range : 0;
                    invalidate();
                }
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recyclerView == null || recyclerView.getAdapter() == null
                || recyclerView.getAdapter().getItemCount() == 0) {
            return false;
        }
        int action = event.getAction();
        // A press more than 24 dp from the right edge is declined, so the rest of that gesture
        // goes to views underneath.
        if (action == MotionEvent.ACTION_DOWN && event.getX() < getWidth() - 24 * density) {
            return false;
        }
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            dragging = true;
            // Stops parents such as the list from intercepting the drag once it has started.
            getParent().requestDisallowInterceptTouchEvent(true);
            fraction = Math.max(0, Math.min(1, event.getY() / getHeight()));
            ((LinearLayoutManager) recyclerView.getLayoutManager())
                    .scrollToPositionWithOffset(currentPosition(), 0);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragging = false;
        }
        invalidate();
        return true;
    }

    private int currentPosition() {
        int count = recyclerView.getAdapter().getItemCount();
        // For fraction 0.5 and 10 items this is 5. Fraction 1 gives 10, capped to the last index,
        // 9.
        return Math.min(count - 1, (int) (fraction * count));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float handleHeight = 48 * density;
        float top = fraction * (getHeight() - handleHeight);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.colorAccent));
        canvas.drawRect(getWidth() - 8 * density, top, getWidth(), top + handleHeight, paint);
        if (dragging) {
            float radius = 28 * density;
            float cx = getWidth() - 24 * density - radius;
            // The bubble's centre follows the handle's middle but never rises above one radius, so
            // it is not cut off at the top.
            float cy = Math.max(radius, top + handleHeight / 2);
            canvas.drawCircle(cx, cy, radius, paint);
            String title = ((SectionTitleProvider) recyclerView.getAdapter()).getSectionTitle(currentPosition());
            paint.setColor(Color.WHITE);
            canvas.drawText(title, cx, cy - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }
}
