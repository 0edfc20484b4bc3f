/*
 * Nested scroll view that, on each scroll change, pins a sticky view and shifts a scrollable view
 * by a scaled amount for a parallax effect. Callers supply both views through the setters;
 * initView picks the scale from network state and the hosting activity.
 */
package com.peltenor.freewificonnect.view;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.View;

import com.peltenor.freewificonnect.activity.BaseActivity;
import com.peltenor.freewificonnect.common.Utils;

public class ObservableScrollview extends NestedScrollView {

    private View scrollableView = null;
    private View stickyView = null;
    private View stickySpacerView = null;
    private float scaleFactor = 0.7f;

    public ObservableScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollview(Context context) {
        super(context);
    }

    public void initView() {
        stickySpacerView = null;
        // without network or for pro users the spacer collapses and no parallax is applied
        if (!Utils.haveNetworkConnection() || ((BaseActivity) getContext()).isPro()) {
            if (stickySpacerView != null) {
                stickySpacerView.getLayoutParams().height = 0;
            }
            scaleFactor = 1.0f;
        }
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);

        if (stickySpacerView != null) {
            // The sticky view follows the spacer's top until it reaches this view's top, then
            // stays there; both views must be set whenever a spacer exists.
            float newStickyY = Math.max(stickySpacerView.getTop() - getScrollY(), getTop());
            stickyView.setY(newStickyY);
            // With the default factor 0.7, a scroll of 100 px moves the scrollable view to -70.
            scrollableView.setY(-getScrollY() * scaleFactor);
        }
    }

    public void setScrollableView(View view) {
        scrollableView = view;
    }

    public void setStickyView(View view) {
        stickyView = view;
    }
}
