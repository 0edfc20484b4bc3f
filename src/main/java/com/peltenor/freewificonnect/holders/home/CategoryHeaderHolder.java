/*
 * A header row that shows a fixed category title.
 */
package com.peltenor.freewificonnect.holders.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.peltenor.freewificonnect.R;

public class CategoryHeaderHolder extends RecyclerView.ViewHolder {

    private TextView tvCategoryName;

    public CategoryHeaderHolder(View itemView) {
        super(itemView);
        // The item view itself must be a TextView, because it is cast directly instead of being
        // searched for a child view.
        tvCategoryName = (TextView) itemView;
    }

    /**
     * This always sets the same string resource, whatever data is bound.
     */
    public void render(Context context) {
        tvCategoryName.setText(R.string.tab_title_free_wifi);
    }

}
