/*
 * The top home-screen card for the currently connected network, with a location background image.
 * When a network is connected, render shows the row drawn by a WifiListItemHolder built over the
 * same view, a share button for secured networks, and a click that opens the detail screen. When
 * no network is connected, it shows a placeholder icon instead. A non-blank background URL is then
 * loaded with Picasso and hides the placeholder in either case.
 */
package com.peltenor.freewificonnect.holders.home;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.activity.WifiDetailActivity;
import com.peltenor.freewificonnect.common.enums.NetworkCapabilityEnum;
import com.peltenor.freewificonnect.dao.WifiModel;
import com.peltenor.freewificonnect.fragment.ShareDialogFragment;
import com.peltenor.freewificonnect.helper.AnalyticsHelper;
import com.peltenor.freewificonnect.holders.WifiListItemHolder;
import com.squareup.picasso.Picasso;

public class WifiLocationViewHolder extends RecyclerView.ViewHolder {

    private ImageView currentLocationImg;
    private LinearLayout connectedWifiLl;
    private ImageView wifiShareBtn;
    private ImageView wifiIconHolder;
    private WifiListItemHolder wifiListItemHolder;

    public WifiLocationViewHolder(View view) {
        super(view);
        currentLocationImg = (ImageView) view.findViewById(R.id.current_location_img);
        connectedWifiLl = (LinearLayout) view.findViewById(R.id.connected_wifi_container);
        wifiShareBtn = (ImageView) view.findViewById(R.id.btn_share_wifi);
        wifiIconHolder = (ImageView) view.findViewById(R.id.no_connected_wifi_img);
        // The inner holder looks up its views in this same layout, so the layout must contain the
        // list-row view ids.
        wifiListItemHolder = new WifiListItemHolder(view);
    }

    public void render(final Context context, final WifiModel connectedWifi, String bgImg) {
        if (connectedWifi != null) {
            connectedWifiLl.setVisibility(View.VISIBLE);
            wifiIconHolder.setVisibility(View.GONE);
            wifiListItemHolder.render(context, connectedWifi);
            // This clears the click listener that the inner render just set on this same item
            // view, so only the container below opens details; it must stay after that render
            // call.
            itemView.setOnClickListener(null);
            if (NetworkCapabilityEnum.valueOf(connectedWifi.getCapability()) !=
                    NetworkCapabilityEnum.SECURITY_NONE) {
                wifiShareBtn.setVisibility(View.VISIBLE);
                wifiShareBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The context must be an AppCompatActivity. The tag check stops a second
                        // share dialog from opening while one is already shown, but the click is
                        // tracked either way.
                        if (((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag("dialog") == null) {
                            ShareDialogFragment shareWindow = new ShareDialogFragment();
                            shareWindow.setWifiModel(connectedWifi);
                            shareWindow.show(((AppCompatActivity) context).getSupportFragmentManager(), "dialog");
                        }
                        AnalyticsHelper.getInstance().trackEvent("home_screen", "share", "clicked");
                    }
                });
            } else {
                wifiShareBtn.setVisibility(View.GONE);
            }
            connectedWifiLl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Intent intent = new Intent(context, WifiDetailActivity.class);
                    intent.putExtra("wifi_ssid", connectedWifi.getSSID());
                    intent.putExtra("mac_address", connectedWifi.getMacAddress());
                    // Unlike the plain list row, this intent also marks the network as connected.
                    intent.putExtra("connection_state", NetworkInfo.State.CONNECTED.name());
                    context.startActivity(intent);
                    AnalyticsHelper.getInstance().trackEvent("home_screen", "current_wifi", "clicked");
                }
            });
        } else {
            wifiIconHolder.setVisibility(View.VISIBLE);
            connectedWifiLl.setVisibility(View.GONE);
            wifiShareBtn.setVisibility(View.GONE);
        }

        // This runs after both branches, so a background image hides the placeholder even when no
        // network is connected; a null or blank URL leaves the current image in place.
        if (bgImg != null && !bgImg.trim().isEmpty()) {
            Picasso.with(context).load(bgImg).into(currentLocationImg);
            wifiIconHolder.setVisibility(View.GONE);
        }
    }
}
