/*
 * Animates a view's layout height from its current height to a target by rewriting the height
 * layout parameter on each frame and requesting a new layout.
 */
package com.peltenor.freewificonnect.anim;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeAnimation extends Animation {
    View view;
    final int mTargetHeight;
    final int mStartHeight;

    public ResizeAnimation(View view, int targetHeight) {
        this.view = view;
        mTargetHeight = targetHeight;
        // Captured at construction; before the view is laid out getHeight returns 0, so the
        // animation would start from zero.
        mStartHeight = view.getHeight();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear step by the interpolated fraction, truncated to int: from 100 to 300 at 0.5 gives
        // 200.
        int newHeight = (int) (mStartHeight + (mTargetHeight - mStartHeight) * interpolatedTime);
        view.getLayoutParams().height = newHeight;
        view.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
