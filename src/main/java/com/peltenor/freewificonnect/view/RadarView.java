/*
 * Animated radar display: a Handler re-posts a tick that invalidates the view, and each onDraw
 * advances a sweep angle and draws a fading trail of sweep lines, optionally over rings and
 * cross-hairs. startAnimation and stopAnimation add and remove that tick; frame rate and circle
 * visibility take effect on the next tick or draw.
 */
package com.peltenor.freewificonnect.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.peltenor.freewificonnect.R;

public class RadarView extends View {

    private final int POINT_ARRAY_SIZE = 50;
    /**
     * The tick delay is 1000 / fps ms, so 100 gives 10 ms, and 0 makes the tick throw
     * ArithmeticException.
     */
    private int fps = 100;
    private boolean showCircles = true;
    float alpha = 0;
    Handler mHandler;
    Runnable mTick;

    Point[] latestPoint = new Point[POINT_ARRAY_SIZE];
    Paint[] latestPaint = new Paint[POINT_ARRAY_SIZE];


    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mHandler = new Handler();
        mTick = new Runnable() {
            @Override
            public void run() {
                invalidate();
                mHandler.postDelayed(this, 1000 / fps);
            }
        };

        Paint paintTemplate = new Paint();
        paintTemplate.setColor(getResources().getColor(R.color.radar_color));
        paintTemplate.setAntiAlias(true);
        paintTemplate.setStyle(Paint.Style.STROKE);
        paintTemplate.setStrokeWidth(1);
        paintTemplate.setAlpha(0x00);

        for (int i = 0; i < latestPaint.length; i++) {
            latestPaint[i] = new Paint(paintTemplate);
            // Alpha drops by 5 per slot, from 255 at index 0 to 10 at index 49, so older trail
            // points draw fainter.
            latestPaint[i].setAlpha((0xff) - i * 5);
        }
    }

    public void startAnimation() {
        // Removing first keeps repeated calls from running two tick loops at once.
        mHandler.removeCallbacks(mTick);
        mHandler.post(mTick);
    }

    public void stopAnimation() {
        mHandler.removeCallbacks(mTick);
    }

    public void setFrameRate(int fps) {
        this.fps = fps;
    }

    public int getFrameRate() {
        return this.fps;
    }

    public void setShowCircles(boolean show) {
        showCircles = show;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();
        int min = Math.min(width, height);
        // Everything is drawn inside the top-left square of side min, centred at (center, center).
        int center = min / 2;
        // Rings sit at 1, 3/4, 1/2 and 1/4 of this radius; for a 200 px square, center 100 gives
        // rings 99, 74, 49 and 24.
        int radius = center - 1;

        Paint paint = latestPaint[0];
        if (showCircles) {
            canvas.drawCircle(center, center, radius, paint);
            canvas.drawCircle(center, center, radius, paint);
            canvas.drawCircle(center, center, radius * 3 / 4, paint);
            canvas.drawCircle(center, center, radius >> 1, paint);
            canvas.drawCircle(center, center, radius >> 2, paint);
            canvas.drawLine(center, 0, center, min, paint);
            canvas.drawLine(0, center, min, center, paint);

            Paint fillPaint = new Paint();
            fillPaint.setColor(getResources().getColor(R.color.radar_color));
            fillPaint.setAntiAlias(true);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setAlpha(50);
            canvas.drawCircle(center, center, radius, fillPaint);
        }

        alpha -= 0.5;
        // The angle only decreases, and with y taken as center minus sine the tip moves clockwise
        // on screen: 0 degrees points right, -90 points down.
        if (alpha < -360) alpha = 0;
        double radians = Math.toRadians(alpha);

        latestPoint[0] = new Point(
                (int) (center + (float) (Math.cos(radians) * center)),
                (int) (center - (float) (Math.sin(radians) * center)));
        // Shifting from the end moves each older point one slot further per frame; after the shift
        // the new tip occupies both slot 0 and slot 1.
        for (int i = POINT_ARRAY_SIZE - 1; i > 0; i--) {
            latestPoint[i] = latestPoint[i - 1];
        }

        for (int i = 0; i < POINT_ARRAY_SIZE; i++) {
            // Slots not yet filled during the first frames are null and skipped.
            if (latestPoint[i] != null) {
                canvas.drawLine(center, center, latestPoint[i].x, latestPoint[i].y, latestPaint[i]);
            }
        }
    }

}
