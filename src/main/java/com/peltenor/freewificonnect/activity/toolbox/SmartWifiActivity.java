/*
 * Settings screen for two Wi-Fi automation options, a nightly sleep window and a low-battery mode,
 * both kept as state on BaseApplication. Turning the sleep switch on chains two time pickers
 * through one shared listener, and the fromTimeSet flag tells whether a pick is the window's start
 * or its end. The start is saved at once. The end is moved forward until it falls after the start,
 * then checked, and only then is sleep mode enabled and its alerts scheduled through WifiHelper.
 * Any cancel or rejected window unchecks the switch, whose off branch clears both times and
 * cancels the alerts.
 */
package com.peltenor.freewificonnect.activity.toolbox;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.peltenor.freewificonnect.R;
import com.peltenor.freewificonnect.activity.BaseActivity;
import com.peltenor.freewificonnect.application.BaseApplication;
import com.peltenor.freewificonnect.helper.AnalyticsHelper;
import com.peltenor.freewificonnect.helper.WifiHelper;
import com.peltenor.shared.view.CustomNativeAdvancedAdView;

import java.util.Calendar;
import java.util.Date;

public class SmartWifiActivity extends BaseActivity {
    private SwitchCompat sleepingSwitch, lowBatterySwitch;
    private TextView sleepingTime;

    /**
     * False while the next time picked is the window's start and true while waiting for its end;
     * it is set once the start is saved and reset once the end is handled or its dialog is
     * cancelled.
     */
    private boolean fromTimeSet = false;

    /**
     * Shared by the start and end dialogs, so both phases run here and fromTimeSet chooses the
     * branch.
     */
    private TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            if (!fromTimeSet){
                // pick the starting time
                Date selectedDate = new Date();
                selectedDate.setHours(hourOfDay);
                selectedDate.setMinutes(minute);
                selectedDate.setSeconds(0);

                // A start that has already passed today moves to tomorrow: at 23:00, picking 22:00
                // stores tomorrow 22:00, while picking 23:30 stores today 23:30.
                if (selectedDate.getTime() < System.currentTimeMillis()){
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(selectedDate);
                    calendar.add(Calendar.DATE, 1);

                    selectedDate = calendar.getTime();
                }

                // Saved before the end is known, because the end branch reads it back to place and
                // check the end time.
                BaseApplication.setSleepOnTime(selectedDate.getTime());

                fromTimeSet = true;

                // The end dialog opens at the current time and reuses this listener, which now
                // takes the else branch.
                Date dateLatest = Calendar.getInstance().getTime();
                TimePickerDialog latestTimePicker = new TimePickerDialog(SmartWifiActivity.this, onTimeSetListener,
                        dateLatest.getHours(), dateLatest.getMinutes(),
                        DateFormat.is24HourFormat(SmartWifiActivity.this));
                latestTimePicker.setTitle(R.string.sleeping_time_to);
                latestTimePicker.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        fromTimeSet = false;
                        // Unchecking runs the switch's off branch, which also clears the start
                        // time saved above.
                        sleepingSwitch.setChecked(false);
                    }
                });
                latestTimePicker.show();

                AnalyticsHelper.getInstance().trackEvent("smart_wifi", "auto_sleep", "turn_off_from");
            } else {
                // pick the ending time
                Date selectedDate = new Date();
                selectedDate.setHours(hourOfDay);
                selectedDate.setMinutes(minute);
                selectedDate.setSeconds(0);

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(selectedDate);
                // As with the start, an end that has passed today is first moved to tomorrow.
                if (selectedDate.getTime() < System.currentTimeMillis()){
                    calendar.add(Calendar.DATE, 1);
                }
                // An end before the start moves one more day. Example: the start is tomorrow
                // 22:00; at 23:00 06:00 becomes tomorrow 06:00, then 06:00 the day after. At
                // 05:00, 22:00 to 07:00 gives today 22:00 to tomorrow 07:00.
                if (calendar.getTime().getTime() < BaseApplication.getSleepOnTime())
                    calendar.add(Calendar.DATE, 1);

                selectedDate = calendar.getTime();

                final Date selectedStart = new Date(BaseApplication.getSleepOnTime());
                // Accepts only an end strictly after the start, less than a day after it and at a
                // different clock time; for example a 22:00 start with a 22:00 end is rejected,
                // while 22:00 to 06:00 passes.
                if (!(selectedDate.getHours() == selectedStart.getHours() && selectedDate.getMinutes() == selectedStart.getMinutes())
                        && selectedDate.getTime() < (BaseApplication.getSleepOnTime() + DateUtils.DAY_IN_MILLIS)
                        && selectedDate.getTime() > BaseApplication.getSleepOnTime()){

                    BaseApplication.setSleepOffTime(selectedDate.getTime());
                    BaseApplication.setSleepModeEnabled(true);
                    // Scheduling happens only after both times and the enabled flag are stored.
                    WifiHelper.addAlertsForSleepMode(SmartWifiActivity.this);

                    AnalyticsHelper.getInstance().trackEvent("smart_wifi", "auto_sleep", "turn_off_to");
                } else {
                    Toast.makeText(SmartWifiActivity.this, R.string.invalid_sleeping_time, Toast.LENGTH_SHORT).show();
                    // Unchecking clears both stored times and cancels alerts through the switch
                    // listener.
                    sleepingSwitch.setChecked(false);
                }
                // Runs for both outcomes, and fromTimeSet is then cleared so the next pick is
                // treated as a new start.
                refreshTime();
                fromTimeSet = false;
            }
        }
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smart_wifi);

        setupToolbar();

		sleepingSwitch = (SwitchCompat) findViewById(R.id.auto_turn_off_sleeping_switch);
		lowBatterySwitch = (SwitchCompat) findViewById(R.id.auto_turn_off_battery_switch);
        sleepingTime = (TextView) findViewById(R.id.sleeping_time);

		// Runs before the listeners are attached, so restoring the saved checked states opens no
		// picker and sends no analytics event.
		renderView();

        sleepingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Checking only opens the start picker; nothing is stored or enabled until both
                // picks succeed.
                if (checked){
                    Date dateCurrent = Calendar.getInstance().getTime();
                    TimePickerDialog fromTimePicker = new TimePickerDialog(SmartWifiActivity.this, onTimeSetListener,
                            dateCurrent.getHours(), dateCurrent.getMinutes(),
                            DateFormat.is24HourFormat(SmartWifiActivity.this));
                    fromTimePicker.setTitle(R.string.sleeping_time_from);
                    fromTimePicker.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            // Cancelling the start leaves fromTimeSet false and turns the switch
                            // back off.
                            sleepingSwitch.setChecked(false);
                        }
                    });
                    fromTimePicker.show();
                } else {
                    // Reached when the user turns the switch off and also from the cancel and
                    // rejection paths, so each of those ends with cleared times, both flags off
                    // and no alerts.
                    BaseApplication.setSleepOnTime(0);
                    BaseApplication.setSleepOffTime(0);

                    BaseApplication.setSleepModeActivated(false);
                    BaseApplication.setSleepModeEnabled(false);

                    WifiHelper.cancelAlertsForSleepMode(SmartWifiActivity.this);
                }
                refreshTime();
            }
        });

        lowBatterySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Only stores the flag and logs the change; nothing is scheduled here.
                BaseApplication.setLowBatteryModeEnabled(checked);
                AnalyticsHelper.getInstance().trackEvent("smart_wifi", "low_battery", checked ? "turn_on": "turn_off");
            }
        });


        CustomNativeAdvancedAdView ad = (CustomNativeAdvancedAdView) findViewById(R.id.ad_view);
        renderAdView(ad);
	}

	private void renderView(){
		sleepingSwitch.setChecked(BaseApplication.isSleepModeEnabled());
		lowBatterySwitch.setChecked(BaseApplication.isLowBatteryModeEnabled());
        refreshTime();
	}

    /**
     * Shows the stored start and end as times only, joined by a dash, or an empty label while
     * sleep mode is disabled.
     */
    private void refreshTime(){
        if (BaseApplication.isSleepModeEnabled()){
            sleepingTime.setText(DateUtils.formatDateTime(getApplicationContext(), BaseApplication.getSleepOnTime(), DateUtils.FORMAT_SHOW_TIME)
                    + " - " + DateUtils.formatDateTime(getApplicationContext(), BaseApplication.getSleepOffTime(), DateUtils.FORMAT_SHOW_TIME));
        } else {
            sleepingTime.setText("");
        }
    }
}
