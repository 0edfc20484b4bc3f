/*
 * Lays out the home screen in a RecyclerView: a location header, an optional native ad, a category
 * header with one row per Wi-Fi network, and a footer chosen from location and list state.
 * getItemCount and getItemViewType derive that layout from the size of wifiModels and from whether
 * the ad view is set and visible. onCreateViewHolder builds a holder for each type, and
 * onBindViewHolder dispatches on the holder's class, mapping row positions to list indices through
 * getWifiItemActualPosition. The setters only store values that are read at the next bind, so
 * callers must refresh the adapter themselves.
 */
package com.peltenor.freewificonnect.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.common.LocationUtils;
import com.peltenor.freewificonnect.dao.WifiModel;
import com.peltenor.freewificonnect.enums.HomeState;
import com.peltenor.freewificonnect.holders.AdViewHolder;
import com.peltenor.freewificonnect.holders.WifiListItemHolder;
import com.peltenor.freewificonnect.holders.home.CategoryHeaderHolder;
import com.peltenor.freewificonnect.holders.home.LocationGuideHolder;
import com.peltenor.freewificonnect.holders.home.NoWifiNearbyHolder;
import com.peltenor.freewificonnect.holders.home.ViewNetworkMapHolder;
import com.peltenor.freewificonnect.holders.home.WifiLocationViewHolder;
import com.peltenor.shared.view.CustomNativeAdvancedAdView;

import java.util.List;

public class HomeWifiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type ids returned by getItemViewType and switched on in onCreateViewHolder; each must
     * stay distinct.
     */
    private final int TYPE_LOCATION_VIEW = 1;

    private Context context;
    private LayoutInflater layoutInflater;
    private WifiModel currentlyConnected;
    private String currentPlaceImageUrl;
    /**
     * Held by reference, so changes to the caller's list show up at the next count or bind; while
     * it is null the adapter reports no rows.
     */
    private List<WifiModel> wifiModels;
    private CustomNativeAdvancedAdView customNativeAdvancedAdView;
    private final int TYPE_AD_VIEW = 2;
    private final int TYPE_WIFI_ITEM = 3;
    private final int TYPE_LOCATION_GUIDE = 4;
    private final int TYPE_VIEW_ALL = 5, TYPE_CATEGORY_HEADER = 6, TYPE_NO_WIFI_NEARBY = 7;
    private View.OnClickListener turnOnBtnClickListener;
    private HomeState homeState;

    public HomeWifiAdapter(Context context, List<WifiModel> wifiModels) {
        this.context = context;
        this.wifiModels = wifiModels;
        layoutInflater = LayoutInflater.from(context);
    }

    public void setCurrentlyConnected(WifiModel currentlyConnected) {
        this.currentlyConnected = currentlyConnected;
    }

    public void setCurrentPlaceImageUrl(String currentPlaceImageUrl) {
        this.currentPlaceImageUrl = currentPlaceImageUrl;
    }

    public void setCustomNativeAdvancedAdView(CustomNativeAdvancedAdView customNativeAdvancedAdView) {
        this.customNativeAdvancedAdView = customNativeAdvancedAdView;
    }

    public void setTurnOnBtnClickListener(View.OnClickListener turnOnBtnClickListener) {
        this.turnOnBtnClickListener = turnOnBtnClickListener;
    }

    public void setHomeState(HomeState state) {
        this.homeState = state;
    }

    public WifiModel getCurrentlyConnected() {
        return currentlyConnected;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;
        // The ad row wraps the single ad view passed to setCustomNativeAdvancedAdView instead of
        // inflating a layout, and an unknown type leaves holder null.
        switch (viewType) {
            case TYPE_LOCATION_VIEW:
                view = layoutInflater.inflate(R.layout.wifi_location_view, parent, false);
                holder = new WifiLocationViewHolder(view);
                break;
            case TYPE_AD_VIEW:
                holder = new AdViewHolder(customNativeAdvancedAdView);
                break;
            case TYPE_CATEGORY_HEADER:
                view = layoutInflater.inflate(R.layout.wifi_category_header_layout, parent, false);
                holder = new CategoryHeaderHolder(view);
                break;
            case TYPE_WIFI_ITEM:
                view = layoutInflater.inflate(R.layout.new_wifi_list_item, parent, false);
                holder = new WifiListItemHolder(view);
                break;
            case TYPE_LOCATION_GUIDE:
                view = layoutInflater.inflate(R.layout.location_guide_layout, parent, false);
                holder = new LocationGuideHolder(view);
                break;
            case TYPE_VIEW_ALL:
                view = layoutInflater.inflate(R.layout.view_wifi_map, parent, false);
                holder = new ViewNetworkMapHolder(view);
                break;
            case TYPE_NO_WIFI_NEARBY:
                view = layoutInflater.inflate(R.layout.no_wifi_layout, parent, false);
                holder = new NoWifiNearbyHolder(view);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding is chosen by holder class, not by view type. Only Wi-Fi rows need the position,
        // which is shifted past the leading rows to index wifiModels.
        if (holder instanceof WifiLocationViewHolder) {
            ((WifiLocationViewHolder) holder).render(context, currentlyConnected, currentPlaceImageUrl);
        } else if (holder instanceof LocationGuideHolder) {
            ((LocationGuideHolder) holder).render(context, turnOnBtnClickListener);
        } else if (holder instanceof WifiListItemHolder) {
            ((WifiListItemHolder) holder).render(context, wifiModels.get(getWifiItemActualPosition(position)));
        } else if (holder instanceof ViewNetworkMapHolder) {
            ((ViewNetworkMapHolder) holder).render(context);
        } else if (holder instanceof CategoryHeaderHolder) {
            ((CategoryHeaderHolder) holder).render(context);
        } else if (holder instanceof NoWifiNearbyHolder) {
            ((NoWifiNearbyHolder) holder).render(homeState);
        }
    }

    /**
     * Wi-Fi rows start after the location header and the category header, plus the ad when it is
     * set and visible. For example, with a visible ad position 3 maps to index 0; without one,
     * position 2 does.
     */
    private int getWifiItemActualPosition(int position) {
        if (customNativeAdvancedAdView != null && customNativeAdvancedAdView.getVisibility() == View.VISIBLE) {
            return position - 3;
        } else {
            return position - 2;
        }
    }

    @Override
    public int getItemCount() {
        // With three networks and a visible ad the count is 1 + 3 + 1 + 1 + 1 = 7; with an empty
        // list and no ad it is 2, just the location header and the footer.
        int count = 0;

        if (wifiModels != null) {
            count++; // for top location view
            if (wifiModels.size() > 0) {
                count += wifiModels.size(); // for wifi list items
                count++; // for category header view
            }

            // Ad visibility is read live here, in getItemViewType and in
            // getWifiItemActualPosition, so a change in it needs a data-set refresh to keep the
            // three in step.
            if (customNativeAdvancedAdView != null && customNativeAdvancedAdView.getVisibility() == View.VISIBLE) {
                count++;
            }
            count++; // for view all map layout
        }

        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // For seven rows with an ad: 0 is the location view, 1 the ad, 2 the category header, 3 to
        // 5 the Wi-Fi rows and 6 the footer. Without the ad the header moves to 1 and the rows
        // move up by one.
        if (position == 0) {
            type = TYPE_LOCATION_VIEW;
        } else if (position == 1 && customNativeAdvancedAdView != null && customNativeAdvancedAdView.getVisibility() == View.VISIBLE) {
            type = TYPE_AD_VIEW;
        } else if (wifiModels.size() > 0 &&
                ((position == 1 && (customNativeAdvancedAdView == null ||
                        (customNativeAdvancedAdView != null && customNativeAdvancedAdView.getVisibility() != View.VISIBLE)))
                ||
                (position == 2 && customNativeAdvancedAdView != null && customNativeAdvancedAdView.getVisibility() == View.VISIBLE))
                ) {
            type = TYPE_CATEGORY_HEADER;
        } else if (getItemCount() - 1 == position) {
            if (LocationUtils.isLocationEnabled()) {
                if (wifiModels.size() > 0) {
                    type = TYPE_VIEW_ALL;
                } else {
                    type = TYPE_NO_WIFI_NEARBY;
                }
            } else {
                type = TYPE_LOCATION_GUIDE;
            }
        } else {
            // Every remaining position lies between the category header and the footer.
            type = TYPE_WIFI_ITEM;
        }
        return type;
    }
}
