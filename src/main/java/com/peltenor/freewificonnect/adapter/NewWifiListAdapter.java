/*
 * Feeds a ListView with Wi-Fi networks held in its own list. Each row shows the SSID and either a
 * signal icon for scanned networks or an approximate distance in miles, while blocked networks
 * show a blocked icon instead. getView tags each row with its WifiModel and attaches one shared
 * click listener, which reads that tag to open WifiDetailActivity with the network's SSID and MAC
 * address and to log an analytics event. setData copies entries in and getData copies them out, so
 * callers never hold the internal list.
 */
package com.peltenor.freewificonnect.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.activity.WifiDetailActivity;
import com.peltenor.freewificonnect.common.Utils;
import com.peltenor.freewificonnect.common.enums.NetworkCapabilityEnum;
import com.peltenor.freewificonnect.dao.WifiModel;
import com.peltenor.freewificonnect.enums.DistanceUnit;
import com.peltenor.freewificonnect.helper.AnalyticsHelper;

import java.util.ArrayList;
import java.util.List;

public class NewWifiListAdapter extends BaseAdapter {
    private Context mContext = null;
    private List<WifiModel> mWiFiList = null;
    /**
     * Relies on getView having set the row's tag to its WifiModel before attaching the listener;
     * without a context it does nothing.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mContext != null) {
                WifiModel wifiModel = (WifiModel) v.getTag();
                Intent intent = new Intent(mContext, WifiDetailActivity.class);
                intent.putExtra("wifi_ssid", wifiModel.getSSID());
                intent.putExtra("mac_address", wifiModel.getMacAddress());
                mContext.startActivity(intent);

                // track click
                AnalyticsHelper.getInstance().trackEvent("wifi", "view_detail", null);
            }
        }
    };

    /**
     * setData clears the list and then adds that same, now empty, list, so the adapter starts with
     * no rows.
     */
    public NewWifiListAdapter(Context context) {
        mContext = context;
        mWiFiList = new ArrayList<>();
        setData(mWiFiList);
    }

    @Override
    public int getCount() {
        return mWiFiList.size();
    }

    @Override
    public Object getItem(int position) {
        return mWiFiList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.new_wifi_list_item, parent, false);
        }


        WifiModel wifiModel = mWiFiList.get(position);
        TextView tvWiFiName = (TextView) convertView.findViewById(R.id.tv_wifi_name);
        TextView tvDistance = (TextView) convertView.findViewById(R.id.tv_distance);
        ImageView imgWifiIcon = (ImageView) convertView.findViewById(R.id.img_wifi_icon);

        //set textview SSID
        tvWiFiName.setText(wifiModel.getSSID());
        // Views are recycled, so both visibilities are set on every bind, showing either the icon
        // or the distance.
        if (wifiModel.isScanned()) {
            imgWifiIcon.setVisibility(View.VISIBLE);
            tvDistance.setVisibility(View.GONE);
        } else {
            imgWifiIcon.setVisibility(View.GONE);
            tvDistance.setVisibility(View.VISIBLE);
        }
        // The distance text is set even when it is hidden; a distance of 2 reads "~2 " followed by
        // the Miles unit string.
        tvDistance.setText("~" + wifiModel.getDistance() + " " + mContext.getString(DistanceUnit.Miles.getValue()));
        //set wifi status icon
        if (wifiModel.isScanned()) {
            String drawableName = Utils.getNameFromResId(R.drawable.ic_wifi_lock_signal_1_light);
            // The stored 0 to 4 bucket halved gives 0 to 2, which become 1 to 3 to pick the
            // signal_1 to signal_3 icon; every "1" in the name is replaced.
            int strength = wifiModel.getLevel() / 2;
            strength = strength + 1;
            drawableName = drawableName.replace("1", "" + strength);
            if (NetworkCapabilityEnum.valueOf(wifiModel.getCapability()) == NetworkCapabilityEnum.SECURITY_NONE) {
                drawableName = drawableName.replace("lock_", "");
            }

            Drawable iconDrawable = Utils.getDrawableByName(drawableName);
            if (iconDrawable != null) {
                imgWifiIcon.setImageDrawable(iconDrawable);
            } else {
                if (NetworkCapabilityEnum.valueOf(wifiModel.getCapability()) == NetworkCapabilityEnum.SECURITY_NONE) {
                    imgWifiIcon.setImageResource(R.drawable.ic_wifi_signal_3_light);
                } else {
                    imgWifiIcon.setImageResource(R.drawable.ic_wifi_lock_signal_3_light);
                }
            }
        }

        // Checked last so that it overrides both branches; a null flag counts as not blocked.
        if (wifiModel.getIsBlocked() != null && wifiModel.getIsBlocked()) {
            tvDistance.setVisibility(View.GONE);
            imgWifiIcon.setVisibility(View.VISIBLE);
            imgWifiIcon.setImageResource(R.drawable.ic_blocked);
        }

        convertView.setTag(wifiModel);
        convertView.setOnClickListener(onClickListener);

        return convertView;
    }

    public List<WifiModel> getData() {
        List<WifiModel> data = new ArrayList<>();
        data.addAll(mWiFiList);
        return data;
    }

    /**
     * Unlike AllWiFiListAdapter.setData, this does not call notifyDataSetChanged, so the caller
     * must do so after changing the data.
     */
    public void setData(List<WifiModel> wiFiDataList) {
        mWiFiList.clear();
        if (wiFiDataList != null) {
            mWiFiList.addAll(wiFiDataList);
        }
    }
}
