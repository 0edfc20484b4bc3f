/*
 * Builds a settings screen from a layout whose settings_options container holds clickable rows,
 * and sends every row's click to onClick, which branches on the row id. On creation it shows the
 * app's version name and sets the two switches from the values BaseApplication reports. A switch
 * row toggles the switch nested inside it and saves the new state. Auto-connect is written
 * straight into the default shared preferences, and notifications are set through BaseApplication.
 * Other rows open an activity or the rate prompt, and every handled row logs an analytics event.
 */
package com.peltenor.freewificonnect.fragment;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltenor.activity.AboutActivity;
import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.activity.BaseActivity;
import com.peltenor.freewificonnect.activity.BlockedActivity;
import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.helper.AnalyticsHelper;

public class SettingsFragment extends Fragment implements View.OnClickListener {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        final View v = inflater.inflate(R.layout.fragment_settings_layout, container, false);
        LinearLayout settingsOptions = (LinearLayout) v.findViewById(R.id.settings_options);
        TextView appVersion = (TextView) v.findViewById(R.id.app_version);
        // Looks up this app's own package; on NameNotFoundException the version text stays as the
        // layout defines it.
        try {
            String ver = getActivity().getPackageManager().getPackageInfo(
                    getActivity().getPackageName(), 0).versionName;
            appVersion.setText(getResources().getString(R.string.app_version_text, ver));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Every direct child of the container gets this fragment as its listener, so a new row
        // needs only a matching case in onClick; rows without one fall to the default.
        for (int idx = 0; idx < settingsOptions.getChildCount(); idx++) {
            settingsOptions.getChildAt(idx).setOnClickListener(this);
        }
        // Both switch rows contain a view with the id nav_checkbox, so the lookup goes through the
        // row first to tell the two apart.
        SwitchCompat autoConnectCheckBox = (SwitchCompat)
                v.findViewById(R.id.auto_connect).findViewById(R.id.nav_checkbox);
        autoConnectCheckBox.setChecked(BaseApplication.shouldAutoConnect());

        SwitchCompat showNotificationCheckBox = (SwitchCompat)
                v.findViewById(R.id.show_notification).findViewById(R.id.nav_checkbox);
        showNotificationCheckBox.setChecked(BaseApplication.isShowNotification());
        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.blocked_wifi:
                startActivity(new Intent(getActivity(), BlockedActivity.class));
                AnalyticsHelper.getInstance().trackEvent(
                        "drawer_menu",
                        "block",
                        "clicked");
                break;
            case R.id.auto_connect:
                // v is the clicked row, so this finds only the switch inside that row.
                SwitchCompat autoConnectCheckBox = (SwitchCompat) v.findViewById(R.id.nav_checkbox);
                autoConnectCheckBox.toggle();
                // commit writes synchronously, and the key comes from a string resource, so any
                // code reading this setting must use the same resource.
                PreferenceManager.getDefaultSharedPreferences(getActivity())
                        .edit().putBoolean(getString(R.string.wifi_auto_connect),
                        autoConnectCheckBox.isChecked()).commit();
                AnalyticsHelper.getInstance().trackEvent(
                        "drawer_menu",
                        "auto_connect",
                        autoConnectCheckBox.isChecked() ?
                                "enabled" :
                                "disabled");
                break;
            case R.id.show_notification:
                SwitchCompat showNotificationCheckBox = (SwitchCompat) v.findViewById(R.id
                        .nav_checkbox);
                showNotificationCheckBox.toggle();
                // Unlike auto-connect, this setting is saved through BaseApplication rather than
                // written to preferences here.
                BaseApplication.setShowNotification(showNotificationCheckBox.isChecked());
                AnalyticsHelper.getInstance().trackEvent(
                        "drawer_menu",
                        "show_notification",
                        showNotificationCheckBox.isChecked() ?
                                "enabled" :
                                "disabled");
                break;
            // rateUs comes from BaseActivity, so this row needs the fragment to be hosted in one.
            case R.id.rate_us:
                ((BaseActivity) getActivity()).rateUs();
                AnalyticsHelper.getInstance().trackEvent(
                        "drawer_menu",
                        "rate_us",
                        "clicked");
                break;
            case R.id.about_us:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                AnalyticsHelper.getInstance().trackEvent(
                        "drawer_menu",
                        "about_us",
                        "clicked");
                break;
            default:
                break;
        }
    }
}
