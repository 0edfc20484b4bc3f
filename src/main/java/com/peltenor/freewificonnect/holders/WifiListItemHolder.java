/*
 * Binds one WifiModel to a list row. render sets the name, shows a signal icon for scanned
 * networks or an approximate distance for other networks, picks an open, shared or locked network
 * icon, and makes the row open WifiDetailActivity. The constructor looks up the four views once,
 * and render replaces the text, icons and listener on every call, so rows can be recycled safely.
 * WifiLocationViewHolder also builds this holder over its own layout.
 */
package com.peltenor.freewificonnect.holders;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.activity.WifiDetailActivity;
import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.common.LocationUtils;
import com.peltenor.freewificonnect.common.Utils;
import com.peltenor.freewificonnect.common.enums.NetworkCapabilityEnum;
import com.peltenor.freewificonnect.dao.WifiModel;
import com.peltenor.freewificonnect.enums.DistanceUnit;
import com.peltenor.freewificonnect.helper.AnalyticsHelper;

public class WifiListItemHolder extends RecyclerView.ViewHolder {

    private ImageView ivWifiIcon;
    private TextView tvWifiName;
    private ImageView ivWifiStrength;
    private TextView tvDistance;

    public WifiListItemHolder(View itemView) {
        super(itemView);
        ivWifiIcon = (ImageView) itemView.findViewById(R.id.img_wifi_icon);
        tvWifiName = (TextView) itemView.findViewById(R.id.tv_wifi_name);
        ivWifiStrength = (ImageView) itemView.findViewById(R.id.iv_wifi_strength);
        tvDistance = (TextView) itemView.findViewById(R.id.tv_distance);
    }

    /**
     * A null model leaves every view as it was, including any click listener from an earlier
     * binding.
     */
    public void render(final Context context, final WifiModel wiFiModel) {

        if (wiFiModel != null) {
            tvWifiName.setText(wiFiModel.getSSID());
            // Exactly one of the strength icon and the distance text is visible: scanned networks
            // show strength, and all others show distance.
            ivWifiStrength.setVisibility(wiFiModel.isScanned() ? View.VISIBLE : View.GONE);
            tvDistance.setVisibility(wiFiModel.isScanned() ? View.GONE : View.VISIBLE);
            // The distance is formatted in miles with a leading tilde, and it is set even when the
            // text is hidden.
            String distance = "~" + LocationUtils.getFormattedDistance(wiFiModel.getDistance(), DistanceUnit.Miles, BaseApplication.getAppContext());
            tvDistance.setText(distance);
            if (wiFiModel.isScanned()) {
                // Signal drawables are named by level; swap the "1" of the base name for the computed level
                String drawableGroup = Utils.getNameFromResId(R.drawable.ic_wifi_signal_1);
                // Halves the stored 0 to 4 bucket into 3 levels, 0 to 2, then shifts it to 1 to 3 to
                // match the drawable suffixes. For example, the strongest bucket, 4, becomes 3.
                int level = wiFiModel.getLevel() / 2 + 1;
                // Open networks drop "lock_" from the base name before the "1" is replaced by the
                // level, so level 3 of a secured network uses the base name with 3. The capability
                // must be the exact name of a NetworkCapabilityEnum constant, because valueOf
                // throws otherwise.
                Drawable drawable = Utils.getDrawableByName((NetworkCapabilityEnum.valueOf(wiFiModel.getCapability()) == NetworkCapabilityEnum.SECURITY_NONE ? drawableGroup.replace("lock_", "") : drawableGroup).replace("1", "" + level));
                if (drawable != null) {
                    ivWifiStrength.setImageDrawable(drawable);
                }
            }

            if (NetworkCapabilityEnum.valueOf(wiFiModel.getCapability()) == NetworkCapabilityEnum.SECURITY_NONE) {
                ivWifiIcon.setImageResource(R.drawable.ic_wifi_open);
            } else {
                // A secured network counts as shared only when it stores a password with at least
                // one non-space character; otherwise it shows as locked.
                if (wiFiModel.getPassword() != null && !wiFiModel.getPassword().trim().isEmpty()) {
                    ivWifiIcon.setImageResource(R.drawable.ic_wifi_shared);
                } else {
                    ivWifiIcon.setImageResource(R.drawable.ic_wifi_locked);
                }
            }

            // register handler for listener
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (wiFiModel != null) {
                        final Intent intent = new Intent(context, WifiDetailActivity.class);
                        intent.putExtra("wifi_ssid", wiFiModel.getSSID());
                        intent.putExtra("mac_address", wiFiModel.getMacAddress());
                        context.startActivity(intent);
                        AnalyticsHelper.getInstance().trackEvent("wifi", "view_detail", null);
                    }
                }
            });
        }
    }
}
