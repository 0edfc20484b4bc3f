/*
 * Leaves a gap above each list row, as tall as the divider drawable, and paints the divider into
 * the gaps between visible rows. The gaps can be left off the first and last adapter rows; the
 * first is skipped by default.
 */
package com.peltenor.freewificonnect.adapter.filetransfer;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private boolean skipFirstPosition = true;
    private boolean skipLastPosition = false;

    private Drawable mDivider;

    public DividerItemDecoration(Drawable divider) {
        mDivider = divider;
    }

    public void setSkipFirstPosition(boolean skipFirstPosition) {
        this.skipFirstPosition = skipFirstPosition;
    }

    public void setSkipLastPosition(boolean skipLastPosition) {
        this.skipLastPosition = skipLastPosition;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        // Returning before setting outRect leaves a zero offset, so no gap is made.
        if (skipFirstPosition && parent.getChildAdapterPosition(view) == 0) {
            return;
        }

        if (skipLastPosition && parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
            return;
        }

        // The gap goes on top, so each divider sits between a row and the row above it.
        outRect.top = mDivider.getIntrinsicHeight();
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Dividers span the list width inside its horizontal padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        // Each divider is drawn below child i, in the gap above child i+1, so with 3 visible
        // children only 2 are drawn and none goes below the last.
        for (int i = 0; i < childCount - 1; i++) {
            View child = parent.getChildAt(i);
            // A skipped last row has no gap to draw in.
            if (skipLastPosition && parent.getChildAdapterPosition(parent.getChildAt(i + 1)) == parent.getAdapter().getItemCount() - 1) {
                continue;
            }

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The divider starts after the child's bottom margin, and its height matches the gap
            // made in getItemOffsets.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }

}
