/*
 * Shows one stored network device, looked up by the MAC address and Wi-Fi SSID in the launching
 * intent, and lets the user edit its assigned name. Every keystroke re-evaluates the save menu
 * item. It is enabled only when the trimmed text is non-empty and differs from savedAssignedName.
 * Saving writes the device through insert, records the new saved name, and posts a sticky
 * DeviceNameChangedEvent so screens that register later still receive the rename.
 */
package com.peltenor.freewificonnect.activity.toolbox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.activity.BaseActivity;
import com.peltenor.freewificonnect.dao.NetworkDevice;
import com.peltenor.freewificonnect.events.network.DeviceNameChangedEvent;
import com.peltenor.freewificonnect.helper.AnalyticsHelper;
import com.peltenor.freewificonnect.helper.StringUtils;
import com.peltenor.shared.view.CustomNativeAdvancedAdView;

import org.greenrobot.eventbus.EventBus;

public class DeviceDetailActivity extends BaseActivity{
    private EditText deviceNameEdittext;
    private TextView ipAddressText,macAddressText,vendorText,wifiText;
    /**
     * The last assigned name known to be stored; onPrepareOptionsMenu compares the field's trimmed
     * text against it.
     */
    String savedAssignedName=null;
    NetworkDevice networkDevice=null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_detail_activity);
        bindView();
        handleIntent(getIntent());
        renderAdView((CustomNativeAdvancedAdView) findViewById(R.id.ad_view));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Both extras must be non-empty, otherwise the screen is left as it was. renderView skips a
     * null device, so a failed lookup leaves the fields unchanged.
     */
    private void handleIntent(Intent intent){
        if(intent!=null){
            String macAddress=intent.getStringExtra("mac_address");
            String wifi=intent.getStringExtra("wifi_ssid");
            if(StringUtils.isNonEmpty(macAddress) && StringUtils.isNonEmpty(wifi)){
                networkDevice=NetworkDevice.loadByMacAddress(macAddress,wifi);
                renderView(networkDevice);
            }
        }
    }

    private void bindView(){
        deviceNameEdittext=(EditText)findViewById(R.id.device_name);
        deviceNameEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Each edit asks for the menu to be rebuilt, which reruns onPrepareOptionsMenu to
                // enable or disable save.
                invalidateOptionsMenu();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        ipAddressText=(TextView)findViewById(R.id.ip_address);
        macAddressText=(TextView)findViewById(R.id.mac_address);
        vendorText=(TextView)findViewById(R.id.vendor);
        wifiText=(TextView)findViewById(R.id.wifi);
    }

    private void renderView(NetworkDevice networkDevice){
        if(networkDevice!=null){
            // The name field prefers the user-assigned name and falls back to the discovered
            // device name; the cursor goes to the end of whichever is shown.
            if(StringUtils.isNonEmpty(networkDevice.getDeviceAssignedName())){
                deviceNameEdittext.setText(networkDevice.getDeviceAssignedName());
                deviceNameEdittext.setSelection(networkDevice.getDeviceAssignedName().length());
            }
            else if(StringUtils.isNonEmpty(networkDevice.getDeviceName())){
                deviceNameEdittext.setText(networkDevice.getDeviceName());
                deviceNameEdittext.setSelection(networkDevice.getDeviceName().length());
            }

            // The title uses the discovered name, never the assigned one, and falls back to the IP
            // address.
            if(StringUtils.isNonEmpty(networkDevice.getDeviceName())){
                setTitle(networkDevice.getDeviceName());
            }
            else{
                setTitle(networkDevice.getIpAddress());
            }

            // Captured even when null; in that case any non-empty text counts as a change.
            savedAssignedName=networkDevice.getDeviceAssignedName();
            ipAddressText.setText(networkDevice.getIpAddress());
            macAddressText.setText(networkDevice.getMacAddress());

            vendorText.setText(networkDevice.getVendorName());
            wifiText.setText(networkDevice.getWifiName());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save,menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item=menu.findItem(R.id.save_menu);
        // Example: with savedAssignedName "Printer", typing " Printer " trims to a match and keeps
        // save disabled, while "Printer 2" enables it; blank or whitespace-only text always
        // disables it.
        if(deviceNameEdittext.getText()==null || deviceNameEdittext.getText().toString().trim().isEmpty()){
            item.setEnabled(false);
        }
        else{
            if(deviceNameEdittext.getText().toString().trim().equals(savedAssignedName)){
                item.setEnabled(false);
            }
            else{
                item.setEnabled(true);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==R.id.save_menu){
            // The click is consumed even when no device was loaded, and then nothing is saved.
            if(networkDevice!=null){
                networkDevice.setDeviceAssignedName(deviceNameEdittext.getText().toString().trim());
                networkDevice.insert();

                // Updating the saved name before invalidating the menu makes the unchanged text
                // compare equal, so save turns disabled again.
                savedAssignedName=networkDevice.getDeviceAssignedName();
                invalidateOptionsMenu();
                hideKeyboard();

                // A sticky post keeps the latest event for subscribers that register afterwards.
                // It carries the MAC address and Wi-Fi name so receivers can match the device.
                EventBus.getDefault().postSticky(new DeviceNameChangedEvent(networkDevice.getMacAddress(),networkDevice.getWifiName(),networkDevice.getDeviceAssignedName()));
                AnalyticsHelper.getInstance().trackEvent("network_scanner", "save",null);
            }


            return true;
        }
        else{
            return super.onOptionsItemSelected(item);
        }
    }

    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(deviceNameEdittext.getWindowToken(), 0);
    }
}
