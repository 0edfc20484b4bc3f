/*
 * Shows map cluster items in a RecyclerView, each rendered by WifiListItemHolder from the item's
 * WifiModel. Row taps go to an AdapterView.OnItemClickListener with a null parent, the row view,
 * its current adapter position and an id of 0. The list is kept by reference, and null becomes an
 * empty list.
 */
package com.peltenor.freewificonnect.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.holders.WifiListItemHolder;
import com.peltenor.freewificonnect.model.WifiClusterItem;

import java.util.ArrayList;
import java.util.List;

public class WiFiListAdapter extends RecyclerView.Adapter<WifiListItemHolder> {
    private Context mContext = null;
    private List<WifiClusterItem> mWiFiList = null;
    private AdapterView.OnItemClickListener mOnItemClickListener = null;

    public WiFiListAdapter(Context context, List<WifiClusterItem> wiFiDataList) {
        mContext = context;
        mWiFiList = wiFiDataList;

        if (mWiFiList == null) {
            mWiFiList = new ArrayList<>();
        }
    }

    @Override
    public WifiListItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.new_wifi_list_item, parent, false);
        return new WifiListItemHolder(view);
    }

    @Override
    public void onBindViewHolder(final WifiListItemHolder holder, int position) {
        holder.render(mContext, mWiFiList.get(position).getWifiModel());
        holder.itemView.setTag(mWiFiList.get(position).getWifiModel());
        // A new listener is attached on each bind. It reads the holder's current adapter position
        // at click time, so it follows moves. setOnItemClickListener must be called before any
        // tap, because the listener is used without a null check.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemClickListener.onItemClick(null, holder.itemView, holder.getAdapterPosition(), 0);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mWiFiList.size();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
}
