/*
 * A bare RecyclerView holder that only wraps the given item view and has no binding logic.
 */
package com.peltenor.freewificonnect.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class AdViewHolder extends RecyclerView.ViewHolder {
    public AdViewHolder(View itemView) {
        super(itemView);
    }
}
