/*
 * Feeds a ListView with Wi-Fi networks: first the list passed to setData, then every stored
 * network with a valid location that is not already in it. getView fills each inflated or recycled
 * row with the SSID, a security label and a signal icon. The icon's drawable is found by building
 * its resource name from the network's level and security, and each row is tagged with its
 * WifiModel.
 */
package com.peltenor.freewificonnect.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.common.Utils;
import com.peltenor.freewificonnect.common.enums.NetworkCapabilityEnum;
import com.peltenor.freewificonnect.dao.WifiModel;

import java.util.ArrayList;
import java.util.List;

public class AllWiFiListAdapter extends BaseAdapter {
    private Context mContext = null;
    private List<WifiModel> mWiFiList = null;

    /**
     * Calling setData with null fills the list with the stored networks alone, so mWiFiList is
     * never null when getCount and getView run.
     */
    public AllWiFiListAdapter(Context context) {
        mContext = context;
        setData(null);
    }

    /**
     * The supplied list is kept and appended to, not copied, so the caller's list gains the stored
     * entries too. removeAll drops stored entries equal to a supplied one, so a network in both
     * appears once, at its supplied place.
     */
    public void setData(List<WifiModel> wiFiDataList) {
        mWiFiList = wiFiDataList;
        if (mWiFiList == null) {
            mWiFiList = new ArrayList<>();
        }
        List<WifiModel> all = WifiModel.loadAllWithValidLocation();
        all.removeAll(mWiFiList);
        mWiFiList.addAll(all);
        this.notifyDataSetChanged();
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
        // Ids are row positions, so they do not stay the same across setData calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.wifi_list_item, parent, false);
        }


        WifiModel wifiModel = mWiFiList.get(position);
        TextView tvWiFiName = (TextView) convertView.findViewById(R.id.tv_wifi_name);
        TextView tvWiFiState = (TextView) convertView.findViewById(R.id.tv_wifi_state);
        ImageView imgWifiIcon = (ImageView) convertView.findViewById(R.id.img_wifi_icon);
        Button shareWifiBtn = (Button) convertView.findViewById(R.id.btn_share_wifi);

        // Rows are recycled, so visibility is set on every bind; this list never shows the share
        // button.
        imgWifiIcon.setVisibility(View.VISIBLE);
        shareWifiBtn.setVisibility(View.GONE);

        //set textview SSID
        tvWiFiName.setText(wifiModel.getSSID());
        //set security type
        if (NetworkCapabilityEnum.valueOf(wifiModel.getCapability()) == NetworkCapabilityEnum.SECURITY_NONE) {
            tvWiFiState.setText(R.string.security_type_none);
        } else {
            tvWiFiState.setText(R.string.security_type_wpa2);
        }
        //set wifi status icon
        String drawableName = Utils.getNameFromResId(R.drawable.ic_wifi_lock_signal_1_light);
        // Halving the stored 0 to 4 bucket gives three levels, 0 to 2, and adding 1 maps them onto
        // the signal_1 to signal_3 icons.
        // For example, level 2 picks "..._signal_3_light". Every "1" in the name is replaced, so
        // the digit must be the only 1 in it.
        int strength = wifiModel.getLevel() / 2;
        strength = strength + 1;
        drawableName = drawableName.replace("1", "" + strength);
        // Open networks lose "lock_", so level 2 on an open network gives the unlocked signal_3
        // icon name.
        if (NetworkCapabilityEnum.valueOf(wifiModel.getCapability()) == NetworkCapabilityEnum.SECURITY_NONE) {
            drawableName = drawableName.replace("lock_", "");
        }

        Drawable iconDrawable = Utils.getDrawableByName(drawableName);
        // If no drawable has the built name, the full-strength signal_3 icon with the matching
        // lock style is shown instead.
        if (iconDrawable != null) {
            imgWifiIcon.setImageDrawable(iconDrawable);
        } else {
            if (NetworkCapabilityEnum.valueOf(wifiModel.getCapability()) == NetworkCapabilityEnum.SECURITY_NONE) {
                imgWifiIcon.setImageResource(R.drawable.ic_wifi_signal_3_light);
            } else {
                imgWifiIcon.setImageResource(R.drawable.ic_wifi_lock_signal_3_light);
            }
        }

        // The tag lets click handlers read the row's WifiModel.
        convertView.setTag(wifiModel);

        return convertView;
    }
}
