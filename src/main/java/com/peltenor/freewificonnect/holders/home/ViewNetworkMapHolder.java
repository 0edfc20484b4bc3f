/*
 * A row with a button that opens WifiMapActivity; render installs the click handler, which logs an
 * analytics event and then starts the map screen with the context passed in.
 */
package com.peltenor.freewificonnect.holders.home;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.activity.WifiMapActivity;
import com.peltenor.freewificonnect.helper.AnalyticsHelper;

public class ViewNetworkMapHolder extends RecyclerView.ViewHolder {

    LinearLayout showNetworkMapBtn;
    TextView tvNetworkMap;

    public ViewNetworkMapHolder(View itemView) {
        super(itemView);
        showNetworkMapBtn = (LinearLayout) itemView.findViewById(R.id.show_map_btn);
        tvNetworkMap = (TextView) itemView.findViewById(R.id.tvNetworkMap);
    }

    /**
     * The listener captures the given context and uses it to start the activity, so each render
     * replaces the handler with one bound to the newest context.
     */
    public void render(final Context context) {
        // Register handler for button click
        showNetworkMapBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Start WifiMapActivity
                AnalyticsHelper.getInstance().trackEvent("home_screen", "view_all", null);
                Intent showMap = new Intent(context, WifiMapActivity.class);
                context.startActivity(showMap);
            }
        });
    }
}
