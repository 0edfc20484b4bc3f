/*
 * Screen for starting and stopping the device's Wi-Fi hotspot with a saved name and optional
 * password, showing the number of connected clients and scheduling an automatic turn-off. onCreate
 * binds the views and listeners, then initUi fills the fields from values stored in
 * BaseApplication. Between onStart and onStop, an AP-state broadcast receiver and a 10-second
 * polling handler both call refreshUi, which matches the widgets to
 * wifiApManager.isWifiApEnabled(). The auto turn-off switch opens a time picker; the chosen time
 * is stored in BaseApplication, armed as an alarm aimed at HotspotTurnOffReceiver and counted down
 * on screen by timerHandler. Unchecking the switch clears all three.
 */
package com.peltenor.freewificonnect.activity.toolbox;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.activity.BaseActivity;
import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.common.WiFiUtils;
import com.peltenor.freewificonnect.common.enums.NotificationEnum;
import com.peltenor.freewificonnect.helper.AnalyticsHelper;
import com.peltenor.freewificonnect.helper.hotspotutils.ClientScanResult;
import com.peltenor.freewificonnect.helper.hotspotutils.FinishScanListener;
import com.peltenor.freewificonnect.helper.hotspotutils.WifiApManager;
import com.peltenor.freewificonnect.receiver.HotspotTurnOffReceiver;
import com.skyfishjy.library.RippleBackground;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

public class WifiHotspotActivity extends BaseActivity {

    /**
     * Message code for the countdown ticks in timerHandler; posting and removing must use the same
     * code.
     */
    private static final int TIMER_ID = 10;
    /**
     * Polling interval for refreshHandler: 10 * 1000 = 10,000 ms, so the client count and button
     * state refresh at least every 10 seconds while the screen is started.
     */
    private static final int REFRESH_TIME = 10 * 1000;
    /**
     * Created in onCreate; initUi and refreshUi do nothing while it is still null.
     */
    WifiApManager wifiApManager = null;

    LinearLayout wifiHotspotStatus = null;
    RippleBackground rippleBackground = null;

    TextView clientsCount;
    LinearLayout hotspotDetails;
    EditText hotspotName;
    CheckBox wifiAuthenticationStatus;
    EditText hotspotPassword;
    Button hotspotButton;
    TextView stopTime;
    LinearLayout autoTurnOffConatiner;
    Switch autoTurnOffSwitch;

    // Set when the switch is checked programmatically so its listener skips that one change
    boolean skipNextSwitchChange = false;

    /**
     * Countdown ticker: each message rewrites stopTime as a relative span until the stored
     * turn-off time, then re-posts itself one second later. The loop ends on its own once the
     * stored time is no longer in the future, including when the time has been reset to 0.
     */
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (BaseApplication.getAutoTurnOffTime() > System.currentTimeMillis()) {
                if (stopTime != null) {
                    stopTime.setText(
                            DateUtils.getRelativeTimeSpanString(BaseApplication.getAutoTurnOffTime(), System.currentTimeMillis(), 1L));
                    // Re-posting only inside both checks means no further ticks are queued after
                    // the deadline passes.
                    sendEmptyMessageDelayed(TIMER_ID, DateUtils.SECOND_IN_MILLIS);
                }
            }
        }
    };

    /**
     * Hotspot state that refreshUi last acted on. It starts false, so the first refresh with the
     * AP already on still sets the button text and starts the animation. It also decides whether
     * the client count is shown and whether back shows an interstitial.
     */
    boolean isWifiHotspotEnabled = false;

    /**
     * Builds today's date at the picked hour and minute with seconds set to zero. A time earlier
     * than now is rejected, not moved to tomorrow: at 14:30, picking 14:10 unchecks the switch
     * with a toast, while picking 15:00 stores and arms 15:00.
     */
    private TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
            Date date = new Date();
            date.setHours(hourOfDay);
            date.setMinutes(minute);
            date.setSeconds(0);

            if (date.getTime() > System.currentTimeMillis()) {
                // Stored first because timerHandler, started two lines below, reads the deadline
                // from BaseApplication, not from this local date.
                BaseApplication.setAutoTurnOffTime(date.getTime());
                addAlertForTurnOff(date.getTime());
                timerHandler.sendEmptyMessage(TIMER_ID);
                // Posts SHOW_HOTSPOT_NOTIFICATION on the default EventBus each time the scheduled
                // time changes.
                EventBus.getDefault().post(NotificationEnum.SHOW_HOTSPOT_NOTIFICATION);
                AnalyticsHelper.getInstance().trackEvent("wifi_hotspot", "auto_turn_off", "time_set");
            } else {
                // Unchecking here runs the switch listener's off branch, which zeroes the stored
                // time and cancels any alarm.
                autoTurnOffSwitch.setChecked(false);
                Toast.makeText(WifiHotspotActivity.this, R.string.hotspot_invalid_time_text, Toast.LENGTH_SHORT).show();
                AnalyticsHelper.getInstance().trackEvent("wifi_hotspot", "auto_turn_off", "invalid_time");
            }
        }
    };

    /**
     * Any hotspot state broadcast triggers a full refreshUi; the receiver only exists while
     * registered between onStart and onStop.
     */
    BroadcastReceiver wifiAPReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.net.wifi.WIFI_AP_STATE_CHANGED")) {
                intent.getIntExtra("wifi_state", 0);
                refreshUi();
            }
        }
    };

    IntentFilter mIntentFilter = new IntentFilter("android.net.wifi.WIFI_AP_STATE_CHANGED");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_hotspot);

        setupToolbar();

        wifiApManager = new WifiApManager(this);

        wifiHotspotStatus = (LinearLayout) findViewById(R.id.wifi_hotspot_status);
        rippleBackground = (RippleBackground) findViewById(R.id.content);
        clientsCount = (TextView) findViewById(R.id.clients_count);
        hotspotDetails = (LinearLayout) findViewById(R.id.hotspot_details);
        hotspotName = (EditText) findViewById(R.id.hotspot_name);
        wifiAuthenticationStatus = (CheckBox) findViewById(R.id.wifi_authentication_status);
        hotspotPassword = (EditText) findViewById(R.id.hotspot_password);
        hotspotButton = (Button) findViewById(R.id.hotspot_btn);
        autoTurnOffConatiner = (LinearLayout) findViewById(R.id.auto_turn_off_container);
        stopTime = (TextView) findViewById(R.id.stop_time);
        autoTurnOffSwitch = (Switch) findViewById(R.id.auto_turn_off_switch);

        // Keeps the password field visible only while security is checked. initUi's setChecked
        // call also goes through here, so the saved setting decides the field's first visibility.
        wifiAuthenticationStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    hotspotPassword.setVisibility(View.VISIBLE);
                } else {
                    hotspotPassword.setVisibility(View.GONE);
                }
            }
        });

        autoTurnOffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Consumes the flag set by initUi so restoring a saved future turn-off time
                // re-checks the switch without reopening the time picker.
                if (skipNextSwitchChange) {
                    skipNextSwitchChange = false;
                } else {
                    if (isChecked) {
                        // The picker opens at the current hour and minute and follows the system's
                        // 12/24-hour setting.
                        Date currentDate = Calendar.getInstance().getTime();
                        TimePickerDialog timePickerDialog = new TimePickerDialog(WifiHotspotActivity.this, onTimeSetListener, currentDate
                                .getHours(), currentDate.getMinutes(), DateFormat.is24HourFormat(WifiHotspotActivity.this));
                        // Backing out of the picker unchecks the switch, so the switch never stays
                        // on without a chosen time.
                        timePickerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                autoTurnOffSwitch.setChecked(false);
                            }
                        });
                        timePickerDialog.show();
                    } else {
                        // Switching off clears the countdown text, stops pending ticks, zeroes the
                        // stored deadline and cancels the alarm.
                        stopTime.setText("");
                        timerHandler.removeMessages(TIMER_ID);
                        BaseApplication.setAutoTurnOffTime(0);
                        cancelAlert();
                        EventBus.getDefault().post(NotificationEnum.SHOW_HOTSPOT_NOTIFICATION);
                    }
                }
            }
        });

        hotspotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Chooses the action from the live AP state, not from isWifiHotspotEnabled, so a
                // tap between refreshes still acts on the real state.
                if (wifiApManager.isWifiApEnabled()) {
                    boolean success = false;

                    if (wifiAuthenticationStatus.isChecked()) {
                        success = wifiApManager.setWifiApEnabled(WiFiUtils.getProtectedWifiConfiguration(hotspotName.getText().toString(), hotspotPassword
                                .getText().toString()), false);
                    } else {
                        success = wifiApManager.setWifiApEnabled(WiFiUtils.getOpenWifiConfiguration(hotspotName.getText().toString()), false);
                    }
                    // On success the button reads "turning off" and stays disabled until the next
                    // refreshUi re-enables it, whether that comes from the state broadcast or the
                    // poll.
                    hotspotButton.setText(success ? R.string.hotspot_turning_off_text : R.string.hotspot_turn_off_text);
                    hotspotButton.setEnabled(!success);

                    if (success) {
                        // A stopped hotspot needs no scheduled turn-off, so the switch is cleared,
                        // which also clears the stored time and alarm.
                        autoTurnOffSwitch.setChecked(false);
                    }

                    if (!success) {
                        showFailureDialog(false);
                    }
                    AnalyticsHelper.getInstance().trackEvent("wifi_hotspot", "turn_off", null);
                } else {
                    boolean success = false;

                    // A protected hotspot needs a non-blank name and a password of at least 8
                    // characters after trimming. For example, "  1234567 " trims to 7 and gets a
                    // field error, while "abc 1234" passes. The untrimmed text is what gets saved
                    // and used.
                    if (wifiAuthenticationStatus.isChecked()) {
                        if (hotspotName.getText() != null && !hotspotName.getText().toString().trim().isEmpty()) {
                            if (hotspotPassword.getText() != null && !hotspotPassword.getText().toString().trim().isEmpty()) {
                                if (hotspotPassword.getText().toString().trim().length() >= 8) {
                                    // Settings are saved before enabling is attempted, so initUi
                                    // restores them next time even if enabling fails.
                                    BaseApplication.setHotspotName(hotspotName.getText().toString());
                                    BaseApplication.setHotspotPassword(hotspotPassword.getText().toString());
                                    BaseApplication.setHotspotSecurity(true);
                                    success = wifiApManager.setWifiApEnabled(WiFiUtils.getProtectedWifiConfiguration(hotspotName.getText().toString(), hotspotPassword
                                            .getText().toString()), true);

                                    hotspotButton.setText(success ? R.string.hotspot_turning_on_text : R.string.hotspot_turn_on_text);
                                    hotspotButton.setEnabled(!success);

                                    if (!success) {
                                        showFailureDialog(true);
                                    }
                                    AnalyticsHelper.getInstance().trackEvent("wifi_hotspot", "turn_on", null);
                                } else {
                                    hotspotPassword.setError(getString(R.string.hotspot_pwd_req_text));
                                }
                            } else {
                                Toast.makeText(getApplicationContext(), R.string.invalid_hotspot_name_password, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.invalid_hotspot_name_password, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // An open hotspot only needs a non-blank name; the saved password is left
                        // as it was.
                        if (hotspotName.getText() != null && !hotspotName.getText().toString().trim().isEmpty()) {
                            BaseApplication.setHotspotName(hotspotName.getText().toString());
                            BaseApplication.setHotspotSecurity(false);
                            success = wifiApManager.setWifiApEnabled(WiFiUtils.getOpenWifiConfiguration(hotspotName.getText().toString()), true);

                            hotspotButton.setText(success ? R.string.hotspot_turning_on_text : R.string.hotspot_turn_on_text);
                            hotspotButton.setEnabled(!success);

                            if (!success) {
                                showFailureDialog(true);
                            }
                            AnalyticsHelper.getInstance().trackEvent("wifi_hotspot", "turn_on", null);
                        } else {
                            Toast.makeText(getApplicationContext(), R.string.invalid_hotspot_name, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });

        // Runs after the listeners are attached so its setChecked calls reach them, syncing
        // password visibility and the skip flag.
        initUi();
    }

    /**
     * The flag picks the create-failed or stop-failed message. The positive button tries the
     * system tethering settings screen directly and falls back to the general wireless settings if
     * that component cannot be found.
     */
    private void showFailureDialog(boolean ishotspotFailed) {
        int errorMessage = ishotspotFailed ? R.string.err_message_failed_to_create_hotspot : R.string.err_message_failed_to_stop_hotspot;
        new AlertDialog.Builder(this).setMessage(errorMessage).setPositiveButton(R.string.setting_title, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                try {
                    Intent intent = new Intent(Intent.ACTION_MAIN, null);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.TetherSettings");

                    intent.setComponent(cn);
                    // NEW_TASK starts the settings screen in its own task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                }
                dialogInterface.dismiss();
            }
        }).setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
            }
        }).create().show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The receiver and the poll start together here and stop together in onStop, so neither
        // refreshes the UI while the activity is not visible.
        registerReceiver(wifiAPReceiver, mIntentFilter);
        // The first poll comes after a full interval; onResume covers the immediate refresh.
        refreshHandler.sendEmptyMessageDelayed(0, REFRESH_TIME);

    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(wifiAPReceiver);
        refreshHandler.removeMessages(0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // An interstitial is shown only if the last refresh saw the hotspot on and an ad has
        // already loaded.
        if (isWifiHotspotEnabled) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes on every resume, so changes made in the settings screen show up on return.
        refreshUi();
    }

    /**
     * Fills the name and password from stored values with the cursor at the end of the text. The
     * turn-off row is shown only while the AP is on. A stored time still in the future re-checks
     * the switch through the skip flag and restarts the countdown. An expired time unchecks the
     * switch and resets the stored value to 0.
     */
    private void initUi() {
        if (wifiApManager != null) {
            hotspotName.setText(BaseApplication.getHotspotName());
            hotspotName.setSelection(BaseApplication.getHotspotName().length());
            hotspotPassword.setText(BaseApplication.getHotspotPassword());
            hotspotPassword.setSelection(BaseApplication.getHotspotPassword().length());
            wifiAuthenticationStatus.setChecked(BaseApplication.getHotspotSecurity());

            if (wifiApManager.isWifiApEnabled()) {
                autoTurnOffConatiner.setVisibility(View.VISIBLE);

                if (BaseApplication.getAutoTurnOffTime() > System.currentTimeMillis()) {
                    skipNextSwitchChange = true;
                    autoTurnOffSwitch.setChecked(true);
                    timerHandler.sendEmptyMessage(TIMER_ID);
                } else {
                    autoTurnOffSwitch.setChecked(false);
                    BaseApplication.setAutoTurnOffTime(0);
                }

            } else {
                autoTurnOffConatiner.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Polling loop: each message refreshes the UI and queues the next one REFRESH_TIME later,
     * until onStop removes pending messages.
     */
    private Handler refreshHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            refreshUi();
            sendEmptyMessageDelayed(0, REFRESH_TIME);
        }
    };

    /**
     * Re-enables the button to undo the disabled "turning on/off" state, starts a client scan,
     * locks or unlocks the fields to match the live AP state, and only on a state change updates
     * the button text, animation and isWifiHotspotEnabled.
     */
    private void refreshUi() {

        if (wifiApManager != null && wifiHotspotStatus != null) {
            hotspotButton.setEnabled(true);

            // The count is the result size, with a null result counting as 0. The callback checks
            // isWifiHotspotEnabled when it runs, so a scan finishing after the hotspot went off
            // shows an empty label.
            wifiApManager.getClientList(true, new FinishScanListener() {
                @Override
                public void onFinishScan(ArrayList<ClientScanResult> result) {

                    int count = 0;
                    if (result != null) {
                        count = result.size();
                    }

                    if (clientsCount != null) {
                        if (isWifiHotspotEnabled) {
                            clientsCount.setText(getString(R.string.clients_connected_text, count));
                        } else {
                            clientsCount.setText("");
                        }
                    }
                }
            });

            // While the AP is on, the name and password cannot be edited, the security checkbox is
            // hidden and the turn-off row is shown.
            if (wifiApManager.isWifiApEnabled()) {
                hotspotName.setEnabled(false);
                hotspotPassword.setEnabled(false);
                wifiAuthenticationStatus.setVisibility(View.GONE);
                autoTurnOffConatiner.setVisibility(View.VISIBLE);
            } else {
                hotspotName.setEnabled(true);
                hotspotPassword.setEnabled(true);
                wifiAuthenticationStatus.setVisibility(View.VISIBLE);
                autoTurnOffConatiner.setVisibility(View.GONE);
                clientsCount.setText("");
            }

            // Acts only on transitions: going from off to on sets "turn off" text, starts the
            // ripple, posts the notification event and stores true. Later polls with no change
            // skip this block, so the animation is not restarted.
            if (isWifiHotspotEnabled != wifiApManager.isWifiApEnabled()) {
                if (wifiApManager.isWifiApEnabled()) {
                    hotspotButton.setText(R.string.hotspot_turn_off_text);
                } else {
                    hotspotButton.setText(R.string.hotspot_turn_on_text);
                }

                changeWifiStatus(wifiApManager.isWifiApEnabled());

                isWifiHotspotEnabled = wifiApManager.isWifiApEnabled();
            }
        }
    }

    /**
     * Turning on starts the ripple if it is idle and posts the notification event. Turning off
     * unchecks the auto turn-off switch, whose listener clears the stored time and alarm, and
     * stops the ripple if it is running.
     */
    private void changeWifiStatus(boolean isOn) {
        if (isOn) {
            if (rippleBackground != null && !rippleBackground.isRippleAnimationRunning()) {
                rippleBackground.startRippleAnimation();
            }
        } else {
            autoTurnOffSwitch.setChecked(false);
            if (rippleBackground != null && rippleBackground.isRippleAnimationRunning()) {
                rippleBackground.stopRippleAnimation();
            }

        }

        if (isOn) {
            EventBus.getDefault().post(NotificationEnum.SHOW_HOTSPOT_NOTIFICATION);
        }
    }

    /**
     * Request code shared by addAlertForTurnOff and cancelAlert so both build an equal
     * PendingIntent and address the same alarm.
     */
    private static final int BROADCAST_ID = 100;

    private void addAlertForTurnOff(long time) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        // RTC_WAKEUP uses wall-clock time and can wake the device. Setting an alarm with an equal
        // PendingIntent replaces the earlier one, so choosing a new time keeps a single alarm.
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, PendingIntent.getBroadcast(this, BROADCAST_ID, new Intent(this, HotspotTurnOffReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private void cancelAlert() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Rebuilds the matching PendingIntent so both the alarm and the PendingIntent itself can
        // be cancelled.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, BROADCAST_ID, new Intent(this, HotspotTurnOffReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT);
        pendingIntent.cancel();
        alarmManager.cancel(pendingIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops queued countdown ticks; refreshHandler messages were already removed in onStop.
        timerHandler.removeMessages(TIMER_ID);
    }
}
