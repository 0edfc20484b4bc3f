/*
 * Loads the router's web admin page, found as the DHCP gateway address of the connected wifi, into
 * a JavaScript-enabled WebView. When wifi is off or not connected, it switches to empty-state
 * views instead. refreshUi decides what is shown; it runs from initView, from the turn-on button
 * and from WifiScanner callbacks. A connection-up callback is delayed by DELAY_INTERVAL through
 * uiHandler. The scanner listener is registered in initView and removed in onDestroy, where
 * pending handler callbacks are also dropped.
 */
package com.peltenor.freewificonnect.activity.toolbox;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.activity.BaseActivity;
import com.peltenor.freewificonnect.common.WiFiUtils;
import com.peltenor.freewificonnect.dao.WifiModel;
import com.peltenor.freewificonnect.helper.AnalyticsHelper;
import com.peltenor.freewificonnect.helper.StringUtils;
import com.peltenor.freewificonnect.helper.WifiScanner;
import com.peltenor.freewificonnect.interfaces.OnWifiScanResultsListener;
import com.peltenor.shared.view.CustomNativeAdvancedAdView;
import com.peltenor.view.ButteryProgressBar;

import java.util.Collection;

/**
 * 'Router configuration' tool in Toolbox
 *
 * Loads the admin page of the router (the DHCP gateway of the connected wifi) in a WebView
 */
public class RouterConfigurationActivity extends BaseActivity implements OnWifiScanResultsListener {
    /**
     * The delay, in milliseconds, between a connection-up callback and the refreshUi it schedules.
     */
    private static final int DELAY_INTERVAL = 3000;
    private TextView turnOnWifiBtn;
    private TextView noWifiConnected;
    private WebView webView;
    private CustomNativeAdvancedAdView adView;
    private ButteryProgressBar butteryProgressBar = null;
    /**
     * Time of the last back press, compared in onBackPressed against a 1000 ms window.
     */
    private long lastBackPressTime = 0L;
    private final WifiScanner mWifiScanner = WifiScanner.getInstance();
    /**
     * Created while the activity is constructed on the main thread, so its delayed runnables run
     * on the UI thread.
     */
    private Handler uiHandler = new Handler();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.router_configuration_text);
        setContentView(R.layout.activity_router_configuration);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // adView is only looked up at the end of refreshUi. That runs in onCreate through
        // initView, so it is set before onResume passes it to renderAdView.
        adView = null;
        initView();
    }


    //init the view
    private void initView() {
        turnOnWifiBtn = (TextView) findViewById(R.id.turn_on_wifi_btn);
        noWifiConnected = (TextView) findViewById(R.id.no_connected_wifi);
        butteryProgressBar = ButteryProgressBar.getInstance(this);

        webView = (WebView) findViewById(R.id.web);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);


        mWifiScanner.setOnWifiScanResultListener(this);

        turnOnWifiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                wm.setWifiEnabled(true);
                AnalyticsHelper.getInstance().trackEvent("network_scanner", "wifi", "turn_on");
                // Wifi may not be enabled yet when refreshUi runs here; the later
                // onWifiStateChange callback calls refreshUi again.
                refreshUi();
            }
        });


        refreshUi();
    }


    //Refresh the view
    private void refreshUi() {
        // Does nothing until initView has found the views.
        if (turnOnWifiBtn != null) {
            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            if (WiFiUtils.isWifiConnected(getApplicationContext())) {
                findViewById(R.id.empty_view).setVisibility(View.GONE);
                findViewById(R.id.content_view).setVisibility(View.VISIBLE);
                if (StringUtils.isNonEmpty(WiFiUtils.getLocalIpv4Address())) {
                    Toast.makeText(this, Formatter.formatIpAddress(wm.getDhcpInfo().gateway), Toast.LENGTH_LONG).show();
                }
                loadWebView();
            } else {
                if (wm.isWifiEnabled()) {
                    findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                    findViewById(R.id.content_view).setVisibility(View.GONE);
                    noWifiConnected.setVisibility(View.VISIBLE);
                    turnOnWifiBtn.setVisibility(View.GONE);
                } else {
                    findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
                    findViewById(R.id.content_view).setVisibility(View.GONE);
                    noWifiConnected.setVisibility(View.GONE);
                    turnOnWifiBtn.setVisibility(View.VISIBLE);
                }
            }
            adView = (CustomNativeAdvancedAdView) findViewById(R.id.ad_view);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        renderAdView(adView);
    }


    private void loadWebView() {
        WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Each connected refreshUi reloads the gateway page over plain http and installs a new
        // client. The client shows the progress bar only for links clicked inside the page, keeps
        // them in this WebView, and hides the bar when any page finishes.
        webView.loadUrl("http://" + Formatter.formatIpAddress(wm.getDhcpInfo().gateway));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                butteryProgressBar.setVisibility(View.VISIBLE);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                butteryProgressBar.setVisibility(View.GONE);
            }
        });
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up navigation closes the screen, records the event and still passes the item to
            // super.
            case android.R.id.home:
                finish();
                AnalyticsHelper.getInstance().trackEvent("configure_router", "up_navigation", null);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // A back press goes back in the WebView history only if more than 1000 ms have passed
        // since the previous press. For example, a press at 0 ms goes back, and a second press at
        // 600 ms leaves the screen. The time is updated on every press.
        if (webView != null && webView.canGoBack() && (System.currentTimeMillis() - lastBackPressTime) > 1000) {
            webView.goBack(); //go back in the web view
        } else {
            super.onBackPressed();
            AnalyticsHelper.getInstance().trackEvent("configure_router", "back", null);
        }
        lastBackPressTime = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any refreshUi still waiting in the handler so it cannot run after destroy.
        uiHandler.removeCallbacksAndMessages(null);
        mWifiScanner.removeWifiScanResultListener(this);
    }

    @Override
    public void onConnectionStateChanged(boolean isConnected) {
        if (isConnected) {

            // Cancelling first means a burst of connect callbacks produces one refresh, 3000 ms
            // after the last callback. A disconnect refreshes at once but does not cancel a
            // refresh that is already scheduled.
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshUi();
                }
            }, DELAY_INTERVAL);
        } else {
            refreshUi();
        }
    }

    @Override
    public void onWifiStateChange(boolean isEnabled) {
        refreshUi();
    }


    @Override
    public void onWifiScanResults(Collection<WifiModel> freeInRangeWifi, Collection<WifiModel> securedInRangeWifi, Collection<WifiModel> freeDownloadedWifi, Collection<WifiModel>
            securedDownloadedWifi, Collection<WifiModel> sharedInRangeWifi, Collection<WifiModel> sharedDownloadedWifi) {

    }
}
