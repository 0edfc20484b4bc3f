/*
 * Binds a list of scanned network devices to a RecyclerView and can insert a single native ad row
 * among them. getItemCount, getItemViewType and getActualDevicePosition all read the adView field
 * and its visibility on every call, so they agree on where the ad sits and how adapter positions
 * map back to list indexes. onCreateViewHolder inflates a DeviceHolder or wraps the shared ad
 * view. onBindViewHolder fills device rows with an icon, colors, text and a click handler that
 * opens a detail screen only for enabled devices.
 */
package com.peltenor.freewificonnect.adapter.network;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.activity.toolbox.DeviceDetailActivity;
import com.peltenor.freewificonnect.common.WiFiUtils;
import com.peltenor.freewificonnect.helper.AnalyticsHelper;
import com.peltenor.freewificonnect.holders.AdViewHolder;
import com.peltenor.freewificonnect.model.network.NetworkDeviceModel;
import com.peltenor.shared.view.CustomNativeAdvancedAdView;

import java.util.List;

public class NetworkDevicesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * List reference supplied by the caller; a null or empty list yields zero rows, the ad row
     * included.
     */
    private List<NetworkDeviceModel> devices;
    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * A single ad view instance; while it is non-null and VISIBLE it adds exactly one row, so
     * changing it or its visibility changes the row count and layout and the adapter must be
     * notified afterward.
     */
    private CustomNativeAdvancedAdView adView;
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    final int TYPE_DEVICE = 0, TYPE_ADVIEW = 1;
    private boolean enabled = false;

    public NetworkDevicesAdapter(Context context, List<NetworkDeviceModel> devices) {
        this.context = context;
        this.devices = devices;
        this.layoutInflater = LayoutInflater.from(context);
    }

    /**
     * The count, type and position methods read this on each call, so set it before the list is
     * shown or refreshed.
     */
    public void setAdView(CustomNativeAdvancedAdView adView) {
        this.adView = adView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        switch (viewType) {
            case TYPE_DEVICE:
                View view = layoutInflater.inflate(R.layout.device_item_layout, parent, false);
                vh = new DeviceHolder(view);
                break;
            case TYPE_ADVIEW:
                // The same ad view object is wrapped each time, which matches there being at most
                // one ad row.
                vh = new AdViewHolder(adView);
                break;
        }
        return vh;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof DeviceHolder) {
            DeviceHolder deviceHolder = (DeviceHolder) holder;
            // Positions after the ad row are shifted back by one to index the device list; with
            // five devices and a visible ad, position 3 reads device 2.
            final NetworkDeviceModel networkDeviceModel = devices.get(getActualDevicePosition(position));

            //Icon type
            if (position == 0) {
                // Position 0 is always the first device in the list, because the ad is never
                // placed at position 0, so it gets the router icon.
                deviceHolder.deviceTypeImg.setImageResource(R.drawable.ic_wifi_router);
            } else {
                // Compares this device's address with the phone's own IPv4 address to mark the
                // local handset; a null local address falls through to the generic link icon.
                if (WiFiUtils.getLocalIpv4Address() != null && WiFiUtils.getLocalIpv4Address().equals(networkDeviceModel.getIpAddress())) {
                    deviceHolder.deviceTypeImg.setImageResource(R.drawable.ic_my_phone);
                } else {
                    deviceHolder.deviceTypeImg.setImageResource(R.drawable.ic_link);
                }
            }

            //Update view states
            if (networkDeviceModel.isEnabled()) {
                // Enabled devices get dark text and a fully opaque icon; disabled ones, below, get
                // grey text and a half transparent icon (alpha 128 of 255).
                deviceHolder.deviceIp.setTextColor(context.getResources().getColor(R.color.translucentDarkBlack));
                deviceHolder.deviceMacAddress.setTextColor(context.getResources().getColor(R.color.translucentDarkBlack));
                deviceHolder.deviceName.setTextColor(context.getResources().getColor(R.color.translucentDarkBlack));
                deviceHolder.deviceBrand.setTextColor(context.getResources().getColor(R.color.translucentDarkBlack));
                deviceHolder.deviceTypeImg.setImageAlpha(255);
            } else {
                deviceHolder.deviceIp.setTextColor(context.getResources().getColor(R.color.dark_grey_color));
                deviceHolder.deviceMacAddress.setTextColor(context.getResources().getColor(R.color.dark_grey_color));
                deviceHolder.deviceName.setTextColor(context.getResources().getColor(R.color.dark_grey_color));
                deviceHolder.deviceBrand.setTextColor(context.getResources().getColor(R.color.dark_grey_color));
                deviceHolder.deviceTypeImg.setImageAlpha(128);
            }

            //Set data
            deviceHolder.deviceIp.setText(networkDeviceModel.getIpAddress());
            deviceHolder.deviceMacAddress.setText(networkDeviceModel.getMacAddress());
            deviceHolder.deviceBrand.setText(networkDeviceModel.getVendorName());
            // A user assigned name wins over the discovered device name whenever it is non-null.
            deviceHolder.deviceName.setText(networkDeviceModel.getDeviceAssignedName() != null ? networkDeviceModel.getDeviceAssignedName() : networkDeviceModel.getDeviceName());

            //Set click listener
            deviceHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The enabled flag is checked again when the row is tapped, not only when it
                    // was bound.
                    if (networkDeviceModel.isEnabled()) {
                        Intent intent = new Intent(context, DeviceDetailActivity.class);
                        // The detail screen receives the network name and MAC address as extras
                        // keyed wifi_ssid and mac_address.
                        intent.putExtra("wifi_ssid", networkDeviceModel.getWifiName());
                        intent.putExtra("mac_address", networkDeviceModel.getMacAddress());
                        context.startActivity(intent);
                        AnalyticsHelper.getInstance().trackEvent("network_scanner", "show_detail", null);
                    } else {
                        // Tapping a disabled row only shows a short waiting message and opens
                        // nothing.
                        Toast.makeText(context, R.string.waiting_for_scan, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With a visible ad, it sits at position 1 for one or two devices (counts 2 and 3) and at
        // position 2 for three or more; five devices give count 6 with the ad at position 2.
        if (adView != null && adView.getVisibility() == View.VISIBLE) {
            if (getItemCount() == 2) {
                if (position == 1) {
                    return TYPE_ADVIEW;
                }
            } else if (getItemCount() == 3) {
                if (position == 1) {
                    return TYPE_ADVIEW;
                }
            } else if (getItemCount() > 3) {
                if (position == 2) {
                    return TYPE_ADVIEW;
                }
            }
        }
        return TYPE_DEVICE;
    }

    @Override
    public int getItemCount() {
        if (devices == null || devices.size() <= 0) {
            return 0;
        } else {
            // Adds one row for the ad only when there is at least one device and the ad view is
            // set and VISIBLE.
            return devices.size() + (adView == null || adView.getVisibility() != View.VISIBLE ? 0 : 1);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are just the position, so they follow the slot rather than the device shown in it.
        return position;
    }

    /**
     * Inverse of the layout in getItemViewType: with two devices (count 3) position 2 maps to
     * index 1, and with three or more devices every position past 2 drops by one. Ad positions
     * never reach here, because only device rows are bound.
     */
    private int getActualDevicePosition(int position) {
        if (adView != null && adView.getVisibility() == View.VISIBLE) {
            if (getItemCount() == 3) {
                if (position == 2) {
                    position--;
                }
            } else if (getItemCount() > 3) {
                if (position > 2) {
                    position--;
                }
            }
        }
        return position;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Caches the icon and four text views of device_item_layout so binding does not look them up
     * again.
     */
    public static class DeviceHolder extends RecyclerView.ViewHolder {
        ImageView deviceTypeImg;
        TextView deviceIp, deviceMacAddress, deviceName, deviceBrand;

        public DeviceHolder(View view) {
            super(view);
            deviceTypeImg = (ImageView) view.findViewById(R.id.device_icon_type);
            deviceIp = (TextView) view.findViewById(R.id.ip_address);
            deviceMacAddress = (TextView) view.findViewById(R.id.mac_address);
            deviceName = (TextView) view.findViewById(R.id.device_name);
            deviceBrand = (TextView) view.findViewById(R.id.brand_name);
        }
    }
}
