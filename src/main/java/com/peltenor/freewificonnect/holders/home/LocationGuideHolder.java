/*
 * A row that prompts the user to turn on location; the caller supplies the button's behaviour
 * through render.
 */
package com.peltenor.freewificonnect.holders.home;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.peltenor.freewificonnect.R;

public class LocationGuideHolder extends RecyclerView.ViewHolder {

    TextView tvGuide;
    TextView turnOnBtn;

    public LocationGuideHolder(View itemView) {
        super(itemView);
        tvGuide = (TextView) itemView.findViewById(R.id.tvGuide);
        turnOnBtn = (TextView) itemView.findViewById(R.id.turn_on_location_btn);
    }

    /**
     * The new listener replaces any earlier one on the button, so each bind wires in the current
     * caller's handler.
     */
    public void render(Context context, View.OnClickListener listener) {
        turnOnBtn.setOnClickListener(listener);
    }

}
