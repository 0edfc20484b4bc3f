/*
 * A status row shown when no nearby networks are listed: render turns the current HomeState into a
 * message and shows or hides the loading indicator to match. Waiting for location always shows
 * progress. The fetching states show progress only when there is a network connection, and show a
 * no-internet message when there is none. Any other state shows the no-wifi-found message.
 */
package com.peltenor.freewificonnect.holders.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.common.WiFiUtils;
import com.peltenor.freewificonnect.enums.HomeState;
import com.wang.avi.AVLoadingIndicatorView;

public class NoWifiNearbyHolder extends RecyclerView.ViewHolder {

    TextView wifiStatusTv;
    AVLoadingIndicatorView loadingIndicatorView;

    public NoWifiNearbyHolder(View itemView) {
        super(itemView);
        wifiStatusTv = (TextView) itemView.findViewById(R.id.wifi_status_tv);
        loadingIndicatorView = (AVLoadingIndicatorView) itemView.findViewById(R.id.loader);
    }

    public void render(HomeState state) {

        // A null state leaves both the message and the indicator unchanged.
        if (state != null) {
            int messageId = 0;
            switch (state) {
                case FETCHING_LOCATION:
                    messageId = R.string.location_waiting_text;
                    loadingIndicatorView.show();
                    break;
                case FETCHING_DATA:
                case DATA_FETCHED:
                    // Connectivity is checked only at bind time, so the message changes only when
                    // the row is rendered again.
                    if (WiFiUtils.haveNetworkConnection(BaseApplication.getAppContext())) {
                        messageId = R.string.syncing_nearby_available_wifi_text;
                        loadingIndicatorView.show();
                    } else {
                        messageId = R.string.no_internet_text;
                        loadingIndicatorView.hide();
                    }
                    break;
                default:
                    messageId = R.string.err_message_no_wifi_found_text;
                    loadingIndicatorView.hide();
                    break;
            }
            wifiStatusTv.setText(messageId);
        }
    }
}
