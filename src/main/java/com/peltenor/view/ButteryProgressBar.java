/*
 * Keeps one bar per activity in a map keyed weakly by activity, so a repeat getInstance returns
 * the bar already attached. A new bar is a 4 dp child placed at the top of the activity's content
 * frame. If the activity has a toolbar view, each layout of it moves the bar down to the toolbar's
 * bottom edge. Drawing drives itself: each frame asks for the next while the view is visible.
 */
package com.peltenor.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.peltenor.R;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * A thin indeterminate bar, one per activity, laid over the top of its content, below the action
 * bar or the layout's toolbar. Callers show and hide it with setVisibility.
 */
public class ButteryProgressBar extends View {

    private static final long PERIOD_MS = 1200;
    private static final Map<Activity, ButteryProgressBar> sInstances = new WeakHashMap<>();

    private final Paint mPaint = new Paint();

    private ButteryProgressBar(Context context) {
        super(context);
        mPaint.setColor(getResources().getColor(R.color.colorAccent));
    }

    public static ButteryProgressBar getInstance(Activity activity) {
        ButteryProgressBar bar = sInstances.get(activity);
        if (bar == null) {
            bar = new ButteryProgressBar(activity);
            // Converts 4 dp to pixels, and the cast truncates: at density 3.0 this is 12 px, and
            // at 1.33 the value 5.32 becomes 5.
            int height = (int) (4 * activity.getResources().getDisplayMetrics().density);
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
            final View toolbar = activity.findViewById(R.id.toolbar);
            if (toolbar != null) {
                final ButteryProgressBar view = bar;
                toolbar.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        // bottom is the toolbar's lower edge after each relayout, so the bar
                        // follows it when the toolbar changes size.
                        view.setTranslationY(bottom);
                    }
                });
            }
            sInstances.put(activity, bar);
        }
        return bar;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        // A segment a third of the width slides from left to right once per period.
        float fraction = (SystemClock.uptimeMillis() % PERIOD_MS) / (float) PERIOD_MS;
        // With width 900 the segment is 300 wide. At fraction 0 it starts at -300, just off the
        // left edge. At 0.5 it starts at 0.5 * 1200 - 300 = 300 and covers 300 to 600. Near 1 it
        // starts near 900 and leaves on the right.
        float start = fraction * (width + width / 3f) - width / 3f;
        canvas.drawRect(start, 0, start + width / 3f, getHeight(), mPaint);
        // Hiding the view ends the redraw loop; making it visible again invalidates it, and that
        // draw restarts the loop.
        if (getVisibility() == VISIBLE) {
            postInvalidateOnAnimation();
        }
    }
}
