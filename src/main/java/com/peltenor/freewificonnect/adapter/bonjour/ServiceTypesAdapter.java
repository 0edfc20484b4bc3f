/*
 * Shows the Bonjour service types found on the network as a list, where each row gives a type and
 * how many services it has. The data is a map from each type to its services, keyed by name. The
 * list can also hold one native ad row. When the ad view is set and visible, getItemCount,
 * getItemViewType and getActualServicePosition all apply the same placement rule, so adapter
 * positions and indexes into the type list stay in step. Tapping a type stacks a fragment listing
 * that type's services on top of this list.
 */
package com.peltenor.freewificonnect.adapter.bonjour;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.activity.BaseActivity;
import com.peltenor.freewificonnect.fragment.bonjour.BonjourSubServicesFragment;
import com.peltenor.freewificonnect.helper.AnalyticsHelper;
import com.peltenor.freewificonnect.holders.AdViewHolder;
import com.peltenor.freewificonnect.holders.toolbox.ServiceTypeViewHolder;
import com.peltenor.shared.view.CustomNativeAdvancedAdView;

import java.util.ArrayList;
import java.util.HashMap;

import javax.jmdns.ServiceEvent;

public class ServiceTypesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Type names copied from the map's keys in the map's iteration order, so an index here is a
     * service index, not an adapter position.
     */
    private ArrayList<String> serviceTypes = new ArrayList<String>();
    /**
     * Held by reference from the caller, so refreshData can pick up types added to the same map
     * later.
     */
    private HashMap<String, HashMap<String, ServiceEvent>> serviceEventsMap;
    private Context context;
    private LayoutInflater layoutInflater = null;
    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder.
     */
    final int TYPE_SERVICE = 0;
    final int TYPE_ADVIEW = 1;
    /**
     * The single ad view for the ad row; while it is null or not VISIBLE the list holds service
     * rows only.
     */
    private CustomNativeAdvancedAdView mAdview = null;

    public ServiceTypesAdapter(Context context, HashMap<String, HashMap<String, ServiceEvent>> events) {
        this.context = context;
        this.serviceEventsMap = events;
        this.serviceTypes.addAll(events.keySet());
        this.layoutInflater = LayoutInflater.from(context);
    }

    public void setAdview(CustomNativeAdvancedAdView adview) {
        mAdview = adview;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder returnedViewHolder = null;

        switch (viewType) {
            case TYPE_SERVICE:
                View view = this.layoutInflater.inflate(R.layout.service_item_layout, parent, false);
                returnedViewHolder = new ServiceTypeViewHolder(view);
                break;
            case TYPE_ADVIEW:
                // Wraps the one shared ad view instance, which is enough because at most one ad
                // row exists.
                returnedViewHolder = new AdViewHolder(mAdview);
                break;
        }

        return returnedViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ServiceTypeViewHolder) {
            final ServiceTypeViewHolder viewHolder = (ServiceTypeViewHolder) holder;
            // The adapter position is shifted past the ad row before it is used as an index into
            // serviceTypes.
            final String serviceType = this.serviceTypes.get(getActualServicePosition(position));
            // The row shows the size of the type's inner map, for example 3 when three services of
            // that type were found.
            final int serviceCount = this.serviceEventsMap.get(serviceType).size();
            viewHolder.render(this.context, serviceType, serviceCount);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((BaseActivity) context)
                            .getSupportFragmentManager()
                            .beginTransaction()
                            .add(R.id.bonjour_frame, BonjourSubServicesFragment.newInstance(new ArrayList<ServiceEvent>(serviceEventsMap.get(serviceType).values())))
                            .addToBackStack(null)
                            .commit();
                    AnalyticsHelper.getInstance().trackEvent("bonjour_browser", "show_sub_services", null);
                }
            });
        }
    }

    /**
     * Maps an adapter position to an index in serviceTypes by subtracting one for rows after the
     * ad. With 4 types and a visible ad, getItemCount is 5 and the ad sits at 2, so positions 3
     * and 4 map to 2 and 3. With 2 types the count is 3 and the ad sits at 1, so position 2 maps
     * to 1. With 1 type the ad sits last, so position 0 is unchanged.
     */
    private int getActualServicePosition(int position) {
        int actualServicePosition = position;

        if (mAdview != null && mAdview.getVisibility() == View.VISIBLE) {
            if (getItemCount() == 3) {
                if (position == 2) {
                    // set adview in 2 position
                    actualServicePosition = position - 1;
                }
            } else if (getItemCount() > 3) {
                if (position > 2) {
                    // set adview in 3 position
                    actualServicePosition = position - 1;
                }
            }
        }

        return actualServicePosition;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = TYPE_SERVICE;

        // These placement rules must stay in step with getActualServicePosition, or service rows
        // would read the wrong index or skip one.
        if (mAdview != null && mAdview.getVisibility() == View.VISIBLE) {
            if (getItemCount() == 2 && position == 1) {
                // only one item, which will be placed in last position
                viewType = TYPE_ADVIEW;
            } else if (getItemCount() == 3 && position == 1) {
                // set adview in 2 position
                viewType = TYPE_ADVIEW;
            } else if (getItemCount() > 3 && position == 2) {
                // set adview in 3 position
                viewType = TYPE_ADVIEW;
            }
        }

        return viewType;
    }

    @Override
    public int getItemCount() {
        // A null or empty type list gives 0 rows.
        int serviceTypesSize = this.serviceTypes != null && this.serviceTypes.size() > 0 ? this.serviceTypes.size() : 0;

        // The ad row is counted only when there is at least one type, so an empty result shows no
        // lone ad.
        if (serviceTypesSize > 0 && mAdview != null && mAdview.getVisibility() == View.VISIBLE) {
            serviceTypesSize += 1;
        }

        return serviceTypesSize;
    }

    /**
     * Rebuilds the type list from the current map keys. A null map leaves the list as it is. The
     * adapter is not notified here, so the RecyclerView redraws only after the caller notifies it.
     */
    public void refreshData() {
        if (this.serviceEventsMap != null) {
            this.serviceTypes.clear();
            this.serviceTypes.addAll(this.serviceEventsMap.keySet());
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so a row's id changes when rows move.
        return position;
    }

}
