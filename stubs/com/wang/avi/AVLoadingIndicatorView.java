// Stand-in for AVLoadingIndicatorView (com.wang.avi): a pulsing dot while shown; no custom attributes.
package com.wang.avi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.GRAY);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float phase = (SystemClock.uptimeMillis() % 1000) / 1000f;
        mPaint.setAlpha((int) (255 * (1 - phase)));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f * (0.3f + 0.7f * phase), mPaint);
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }
}
