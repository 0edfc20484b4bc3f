/*
 * Lists services found by network discovery while on Wi-Fi, and shows placeholder views when Wi-Fi
 * is off or not connected. Discovery starts in onStart if already connected, or 500 ms after the
 * scanner reports a new connection. It stops in onStop or on disconnect. Each REFRESH event on the
 * main thread refills serviceEvents, the two-level map of ServiceEvent objects shared with the
 * adapter, from the listener's static discovered-services map. EventBus and scanner listener
 * registration are paired between onStart and onStop.
 */
package com.peltenor.freewificonnect.activity.toolbox;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.activity.BaseActivity;
import com.peltenor.freewificonnect.adapter.bonjour.ServiceTypesAdapter;
import com.peltenor.freewificonnect.common.WiFiUtils;
import com.peltenor.freewificonnect.communication.DiscoveryServiceListener;
import com.peltenor.freewificonnect.dao.WifiModel;
import com.peltenor.freewificonnect.events.BonjourServiceEvents;
import com.peltenor.freewificonnect.helper.WifiScanner;
import com.peltenor.freewificonnect.interfaces.OnWifiScanResultsListener;
import com.peltenor.shared.view.CustomNativeAdvancedAdView;

import java.util.Collection;
import java.util.HashMap;

import javax.jmdns.ServiceEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BonjourActivity extends BaseActivity implements OnWifiScanResultsListener{
    /**
     * Set only by startDiscovery and cleared by stopDiscovery; it keeps stopDiscovery from calling
     * the listener when discovery was never started or is already stopped.
     */
    boolean discoveryEnabled=false;
    private RecyclerView serviceList;
    private DiscoveryServiceListener discoveryServiceListener;
    /**
     * The adapter's constructor receives this same instance in onCreate, so every update clears
     * and refills it instead of replacing it.
     */
    private HashMap<String,HashMap<String,ServiceEvent>> serviceEvents=new HashMap<String,HashMap<String,ServiceEvent>>();
    private ServiceTypesAdapter serviceTypesAdapter=null;
    /**
     * Created on the main thread, so it posts to the main looper; it only carries the delayed
     * discovery start, which onStop can then cancel.
     */
    private Handler discoveryHandler=new Handler();

    private TextView turnOnWifiBtn,noWifiConnected;
    private ImageView noWifiImg;
    private ProgressBar progressBar;
    private LinearLayout noServiceArea;
    private WifiScanner mScanner=null;
    private CustomNativeAdvancedAdView mAdview=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bonjour);
        setupToolbar();

        serviceTypesAdapter=new ServiceTypesAdapter(this,serviceEvents);

        mScanner=WifiScanner.getInstance();
        // bindView must run before setAdapter below, because bindView is what assigns serviceList.
        bindView();

        mAdview=new CustomNativeAdvancedAdView(this);
        renderAdView(mAdview);
        serviceTypesAdapter.setAdview(mAdview);
        serviceList.setAdapter(serviceTypesAdapter);


    }

    private void bindView(){
        serviceList=(RecyclerView) findViewById(R.id.services_list);
        noServiceArea=(LinearLayout) findViewById(R.id.no_service);
        turnOnWifiBtn=(TextView)findViewById(R.id.turn_on_wifi_btn);
        noWifiConnected=(TextView)findViewById(R.id.no_connected_wifi);
        progressBar=(ProgressBar)findViewById(R.id.search_progress_bar);
        noWifiImg=(ImageView)findViewById(R.id.no_wifi_img);

        serviceList.setLayoutManager(new LinearLayoutManager(this));

        turnOnWifiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                wifiManager.setWifiEnabled(true);
            }
        });

        // The first placeholder state comes from the connection status at creation; later changes
        // arrive through the scanner callbacks.
        renderView(WiFiUtils.isWifiConnected(this));

    }

    /**
     * Three states: Wi-Fi disabled shows the image and the turn-on button; enabled and connected
     * shows the progress bar while services are searched; enabled but not connected shows the
     * image and the no-connection message. The no-service area stays visible in every case, and
     * the REFRESH handler hides the progress bar later.
     */
    private void renderView(boolean connected){
        if(WiFiUtils.isWifiEnabled(this)){
            turnOnWifiBtn.setVisibility(View.GONE);
            if(connected){
                noWifiImg.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                noWifiConnected.setVisibility(View.GONE);
                noServiceArea.setVisibility(View.VISIBLE);
            }
            else{
                noWifiImg.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                noWifiConnected.setVisibility(View.VISIBLE);
                noServiceArea.setVisibility(View.VISIBLE);
            }
        }
        else{
            progressBar.setVisibility(View.GONE);
            noWifiImg.setVisibility(View.VISIBLE);
            turnOnWifiBtn.setVisibility(View.VISIBLE);
            noServiceArea.setVisibility(View.VISIBLE);
            noWifiConnected.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);

        // When not yet connected, discovery waits for onConnectionStateChanged from the scanner
        // registered below.
        if(WiFiUtils.isWifiConnected(this)){
            startDiscovery();
        }

        mScanner.setOnWifiScanResultListener(this);
        mScanner.startScan(getApplicationContext());
    }


    private void startDiscovery(){
        discoveryEnabled=true;
        discoveryServiceListener=new DiscoveryServiceListener();
        discoveryServiceListener.start();
    }

    private void stopDiscovery(){
        if(discoveryEnabled && discoveryServiceListener!=null){
             discoveryServiceListener.stopDiscovery();
            discoveryEnabled=false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBonjourEventReceived(BonjourServiceEvents event){
        // Other event values are ignored. For example, if the listener holds two service types,
        // the map is cleared, refilled with both, and the progress bar is hidden; with an empty
        // result the spinner keeps showing.
        if(event== BonjourServiceEvents.REFRESH){
            serviceEvents.clear();
            serviceEvents.putAll(DiscoveryServiceListener.getDiscoveredServices());

            serviceTypesAdapter.refreshData();
            serviceTypesAdapter.notifyDataSetChanged();

            if(serviceEvents.size()>0 && progressBar!=null){
                progressBar.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public void onBackPressed() {
        // Fragments on the back stack are popped one at a time before back is passed to the
        // activity.
        if(getSupportFragmentManager().getBackStackEntryCount()>0){
            getSupportFragmentManager().popBackStack();
        }
        else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removing the pending delayed start first keeps a queued startDiscovery from running
        // after discovery has been stopped.
        discoveryHandler.removeCallbacksAndMessages(null);
        stopDiscovery();
        mScanner.removeWifiScanResultListener(this);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onConnectionStateChanged(final boolean connected) {
        renderView(connected);
        if(connected){
            // Discovery starts 500 ms after the connection is reported. It goes through
            // discoveryHandler so onStop can cancel it if the activity stops in between.
            discoveryHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startDiscovery();
                }
            },500);
        }
        else{
            // On disconnect, results from the old network are dropped and the list is emptied at
            // once.
            stopDiscovery();
            serviceEvents.clear();
            serviceTypesAdapter.refreshData();
            serviceTypesAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onWifiStateChange(boolean state) {
        // Always renders as not connected; renderView still checks whether Wi-Fi is enabled, so
        // this shows either the turn-on button or the no-connection message.
        renderView(false);
    }

    @Override
    public void onWifiScanResults(Collection<WifiModel> freeInRangeWifi, Collection<WifiModel> securedInRangeWifi,
                                  Collection<WifiModel> freeDownloadedWifi, Collection<WifiModel> securedDownloadedWifi,
                                  Collection<WifiModel> sharedInRangeWifi, Collection<WifiModel> sharedDownloadedWifi) {

    }
}
