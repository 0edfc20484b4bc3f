/*
 * Shows six network tools as a vertical list, with an optional native ad row, and opens the
 * matching screen when a tool is tapped. onCreate builds the adapter, fixes once whether the ad is
 * shown (network available and not a pro user), and wires item clicks to processClick.
 * onCreateView attaches that adapter, and onResume asks the host activity to render the shared ad
 * view. The adapter turns list rows into tool indices by skipping the ad row, so processClick
 * always receives one of the tool constants below.
 */
package com.peltenor.freewificonnect.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.activity.BaseActivity;
import com.peltenor.freewificonnect.activity.toolbox.BonjourActivity;
import com.peltenor.freewificonnect.activity.toolbox.FileTransferActivity;
import com.peltenor.freewificonnect.activity.toolbox.NetworkScannerActivity;
import com.peltenor.freewificonnect.activity.toolbox.RouterConfigurationActivity;
import com.peltenor.freewificonnect.activity.toolbox.SmartWifiActivity;
import com.peltenor.freewificonnect.activity.toolbox.WifiHotspotActivity;
import com.peltenor.freewificonnect.adapter.filetransfer.DividerItemDecoration;
import com.peltenor.freewificonnect.common.Utils;
import com.peltenor.freewificonnect.helper.AnalyticsHelper;
import com.peltenor.freewificonnect.holders.AdViewHolder;
import com.peltenor.shared.view.CustomNativeAdvancedAdView;

/**
 * A simple {@link Fragment} subclass.
 */
public class ToolboxFragment extends Fragment {
    /**
     * Tool indices: they match the order of imageIds and stringIds and the cases in processClick,
     * not adapter rows.
     */
    public static final int WIFI_HOTSPOT = 0;
    public static final int SHARE_FILES = 1;
    public static final int SMART_WIFI = 2;
    public static final int BONJOUR_BROWSER = 3;
    public static final int NETWORK_SCANNER = 4;
    public static final int ROUTER_CONFIGURATION = 5;
    /**
     * Adapter row of the ad. With the ad shown, tools 0–2 sit above it and tool 3 (Bonjour) moves
     * to row 4.
     */
    public static final int AD_POSITION = 3;
    private ToolboxAdapter mToolboxAdapter = null;
    private CustomNativeAdvancedAdView nativeExpressAdView = null;

    public ToolboxFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A single ad view per fragment; the adapter places this same instance in the list and the
        // host renders into it.
        nativeExpressAdView  = new CustomNativeAdvancedAdView(getActivity());
        mToolboxAdapter = new ToolboxAdapter(getActivity());
        mToolboxAdapter.setNativeExpressAdView(nativeExpressAdView);
        // Decided once here, so a later change in connectivity or pro status does not change the
        // list. The cast requires the host to be a BaseActivity.
        mToolboxAdapter.setShowAd(Utils.haveNetworkConnection() && !((BaseActivity) getActivity()).isPro());
        mToolboxAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                processClick(position);
            }
        });
    }

    @Override
    public void onResume() {
        // Runs on every resume, so the ad is rendered again each time the screen returns.
        super.onResume();
        ((BaseActivity) getActivity()).renderAdView(nativeExpressAdView);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        View fragmentView = inflater.inflate(R.layout.fragment_toolbox, container, false);
        RecyclerView toolboxRecyclerView = (RecyclerView) fragmentView.findViewById(R.id.toolbox_grid);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        DividerItemDecoration divider = new DividerItemDecoration(
                getResources().getDrawable(R.drawable.toolbox_divider));
        divider.setSkipFirstPosition(false);
        // No divider is drawn below the last row.
        divider.setSkipLastPosition(true);
        toolboxRecyclerView.addItemDecoration(divider);
        toolboxRecyclerView.setLayoutManager(linearLayoutManager);

        toolboxRecyclerView.setAdapter(mToolboxAdapter);
        return fragmentView;
    }

    /**
     * Receives a tool index that getToolPosition has already adjusted; any value outside 0–5 does
     * nothing.
     */
    private void processClick(int position) {
        switch (position) {
            case WIFI_HOTSPOT:
                // From API 26 the system wireless settings open instead of the in-app hotspot
                // screen; both cases log the same event.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                } else {
                    startActivity(new Intent(getActivity(), WifiHotspotActivity.class));
                }
                AnalyticsHelper.getInstance().trackEvent("toolbox", "wifi_hotspot", null);
                break;
            case SHARE_FILES:
                startActivity(new Intent(getActivity(), FileTransferActivity.class));
                AnalyticsHelper.getInstance().trackEvent("toolbox", "share_files", null);
                break;
            case SMART_WIFI:
                startActivity(new Intent(getActivity(), SmartWifiActivity.class));
                AnalyticsHelper.getInstance().trackEvent("toolbox", "smart_wifi", null);
                break;
            case BONJOUR_BROWSER:
                startActivity(new Intent(getActivity(), BonjourActivity.class));
                AnalyticsHelper.getInstance().trackEvent("toolbox", "bonjour_browser", null);
                break;
            case NETWORK_SCANNER:
                startActivity(new Intent(getActivity(), NetworkScannerActivity.class));
                AnalyticsHelper.getInstance().trackEvent("toolbox", "network_scanner", null);
                break;
            case ROUTER_CONFIGURATION:
                startActivity(new Intent(getActivity(), RouterConfigurationActivity.class));
                AnalyticsHelper.getInstance().trackEvent("toolbox", "configure_router", null);
                break;
        }
    }

    /**
     * Maps adapter rows to tools, inserting the ad row at AD_POSITION when showAd is set. Item
     * clicks are reported through an AdapterView listener with the tool index in the position
     * argument.
     */
    private static class ToolboxAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private CustomNativeAdvancedAdView nativeExpressAdView = null;
        /**
         * View type values returned by getItemViewType and checked in onCreateViewHolder.
         */
        int TYPE_TOOL = 0;
        int TYPE_AD = 1;
        private int[] imageIds = {
                R.drawable.ic_wifi_hotspot,
                R.drawable.file_transfer,
                R.drawable.ic_smart_wifi,
                R.drawable.ic_bonjour_browser,
                R.drawable.ic_network_scanner,
                R.drawable.ic_router_configuration
        };
        private int[] stringIds = {
                R.string.tool_hotspot_title,
                R.string.file_sharer,
                R.string.smart_wifi,
                R.string.bonjour_browser,
                R.string.network_scanner,
                R.string.router_configuration_text
        };
        private LayoutInflater layoutInflater = null;
        private AdapterView.OnItemClickListener onItemClickListener;
        private boolean showAd = false;

        ToolboxAdapter(Context context) {
            layoutInflater = LayoutInflater.from(context);
        }

        void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
            this.onItemClickListener = onItemClickListener;
        }

        void setNativeExpressAdView(CustomNativeAdvancedAdView nativeExpressAdView) {
            this.nativeExpressAdView = nativeExpressAdView;
        }
        void setShowAd(boolean showAd) {
            this.showAd = showAd;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if(viewType == TYPE_TOOL) {
                // Create a new view.
                View view = layoutInflater.inflate(R.layout.toolbox_grid_item, parent, false);
                return new ToolboxItemHolder(view);
            } else if (viewType == TYPE_AD) {
                // The same ad view can still be attached to a list from an earlier onCreateView; a
                // view may have only one parent, so it is detached before the new holder adopts
                // it.
                if (nativeExpressAdView.getParent() != null) {
                    ((ViewGroup) nativeExpressAdView.getParent()).removeView(nativeExpressAdView);
                }
                return new AdViewHolder(nativeExpressAdView);
            }
            // Only reached for a view type other than the two defined here.
            return null;
        }

        @Override
        public int getItemViewType(int position) {
            // Example: with the ad shown, row 3 is TYPE_AD and rows 0–2 and 4–6 are TYPE_TOOL;
            // without the ad, every row is a tool.
            return showAd && position == AD_POSITION ? TYPE_AD : TYPE_TOOL;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            // The ad holder needs no binding, so only tool rows are filled.
            if (holder instanceof ToolboxItemHolder) {
                ((ToolboxItemHolder) holder).toolName.setText(stringIds[getToolPosition(position)]);
                ((ToolboxItemHolder) holder).toolImg.setImageResource(imageIds[getToolPosition(position)]);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onItemClickListener != null) {
                            // The row is read from the holder at click time rather than captured
                            // at bind, so a rebound or moved row still reports its current tool;
                            // the parent argument is null.
                            onItemClickListener.onItemClick(null, view, getToolPosition(holder.getAdapterPosition()), ToolboxAdapter.this.getItemId(holder.getAdapterPosition()));
                        }
                    }
                });
            }
        }

        private int getToolPosition(int position) {
            // Example: with the ad shown, row 5 maps to tool 4 (network scanner) and row 2 stays
            // 2; without the ad, rows equal tool indices.
            return showAd && position > AD_POSITION ? position - 1 : position;
        }

        @Override
        public int getItemCount() {
            // Six tools give six rows, or seven with the ad.
            return showAd ? imageIds.length + 1 : imageIds.length;
        }

        static class ToolboxItemHolder extends RecyclerView.ViewHolder {
            ImageView toolImg = null;
            TextView  toolName = null;

            ToolboxItemHolder(View view) {
                super(view);
                toolImg = (ImageView) view.findViewById(R.id.tool_img);
                toolName = (TextView) view.findViewById(R.id.tool_name);
            }
        }
    }
}
