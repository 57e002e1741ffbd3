/*
 * Lets the rider pick a future date and time for a scheduled ride. A tap on the ride-later icon
 * opens a date dialog limited to the next 48 hours, and the chosen date opens a time dialog that
 * refuses times too close to now. The chosen time is then checked for surge pricing. On surge the
 * fare controller shows its surge dialog; otherwise the ride panel's button switches to scheduling
 * and shows scheduleLabel. All dates and times are taken in the current trip's city time zone, and
 * setDependencies must run before a time is chosen.
 */
package com.jalnoria.eber.fare;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TimePicker;

import com.jalnoria.eber.main.MainDrawerActivity;
import com.jalnoria.eber.map.MapFragment;
import com.jalnoria.eber.models.datamodels.SurgeResult;
import com.jalnoria.eber.ride.SurgeCalculator;
import com.jalnoria.eber.util.AppUtils;
import com.jalnoria.eber.util.Logger;
import com.queencar.users.R;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class RideLaterPicker implements View.OnClickListener {
    private final MainDrawerActivity drawerActivity;
    private final ImageView rideLaterIcon;
    /**
     * Shared by both dialog steps: showDatePicker leaves it at now in the city zone, and
     * onDateChosen then moves only its date fields to the chosen day.
     */
    private final Calendar calendar;
    /**
     * Holds the weekday of the chosen date, with " at " and the chosen time appended by
     * onTimeChosen; RideRequestPanel shows it on the ride button.
     */
    public String scheduleLabel;
    /**
     * Instant of the chosen date and time, passed to the surge check.
     */
    public long scheduledTimeMillis;
    private DatePickerDialog datePicker;
    private TimePickerDialog timePicker;
    /**
     * Chosen date still carrying now's time of day; set before the time dialog opens and read back
     * when a time is chosen.
     */
    private long selectedTimeMillis;
    private FareEstimate fareController;
    private RideRequestPanel rideRequestPanel;
    private VehicleTypeSelector cityTypeRef;
    private SurgeCalculator surgeCalc;

    public RideLaterPicker(MapFragment mapFragment,
                           MainDrawerActivity drawerActivity,
                           View rootView) {
        this.drawerActivity = drawerActivity;
        rideLaterIcon = rootView.findViewById(R.id.ivRideLater);
        rideLaterIcon.setOnClickListener(this);
        calendar = Calendar.getInstance();
    }

    private void showDatePicker() {
        calendar.clear();
        Date now = new Date();
        calendar.setTimeZone(TimeZone.getTimeZone(drawerActivity.currentTrip.getCityTimeZone()));
        calendar.setTime(now);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // The calendar is read first, but if a date dialog is already showing nothing new opens,
        // so repeated taps don't stack dialogs.
        if (datePicker != null && datePicker.isShowing()) {
            return;
        }
        // This listener does nothing; the result is read in the positive button below, which
        // replaces the dialog's own.
        datePicker = new DatePickerDialog(drawerActivity, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            }
        }, year, month, day);
        datePicker.setButton(DatePickerDialog.BUTTON_POSITIVE, drawerActivity.getResources().getString(R.string.text_select),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        onDateChosen(datePicker.getDatePicker().getYear(), datePicker.getDatePicker().getMonth(),
                                datePicker.getDatePicker().getDayOfMonth());
                    }
                });
        // Both ends are taken from now, whose time of day a chosen date keeps: one second back so
        // the current day is still selectable, and max 48 hours later, so the last day is too;
        // 172800000 ms being 2 × 24 × 3600 × 1000.
        final long minTime = now.getTime() - 1000;
        datePicker.getDatePicker().setMinDate(minTime);
        datePicker.getDatePicker().setMaxDate(now.getTime() + 172800000);
        datePicker.show();
    }

    private void showTimePicker(final int dayOfMonth) {
        calendar.clear();
        Date now = new Date();
        calendar.setTimeZone(TimeZone.getTimeZone(drawerActivity.currentTrip.getCityTimeZone()));
        calendar.setTime(now);
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        final int minute = calendar.get(Calendar.MINUTE);
        // Read before the picker's start time below moves the calendar on, past midnight near
        // the end of the day.
        final int today = calendar.get(Calendar.DATE);
        if (timePicker != null && timePicker.isShowing()) {
            return;
        }
        timePicker = new TimePickerDialog(drawerActivity, new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(final TimePicker view, final int hourOfDay, final int minute1) {
                Logger.i("onTimeSet", "onTimeSetCalled");
                // On today's date, a time earlier than the lead minutes after now is refused with
                // a toast, also when it falls in a later hour.
                if (dayOfMonth == today
                        && hourOfDay * 60 + minute1 - (hour * 60 + minute) < drawerActivity.preferenceHelper.getScheduledRequestPreStartMinute()) {
                    AppUtils.showToast(drawerActivity.getResources().getString(R.string.msg_create_trip_for_onward_time), drawerActivity);
                } else {
                    // Example: at 14:50 with a 30-minute lead, 15:10 gives 910 − 890 = 20, under
                    // 30, so it is refused; 15:20 gives exactly 30 and reaches onTimeChosen.
                    onTimeChosen(view, hourOfDay, minute1);
                }
            }
        }, hour, minute, true);
        // The start time is now plus the lead minutes when today's date is chosen. The lenient
        // calendar carries the overflow, so 14:50 with a 30-minute lead shows 15:20, and 23:50
        // shows 00:20.
        if (dayOfMonth == calendar.get(Calendar.DATE)) {
            calendar.set(Calendar.MINUTE, minute + drawerActivity.preferenceHelper.getScheduledRequestPreStartMinute());
            timePicker.updateTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        } else {
            timePicker.updateTime(hour, minute);
        }
        timePicker.show();
    }

    private void onDateChosen(int year, int month, int dayOfMonth) {
        calendar.set(year, month, dayOfMonth);
        long maxTime = datePicker.getDatePicker().getMaxDate();
        long minTime = datePicker.getDatePicker().getMinDate();
        selectedTimeMillis = calendar.getTimeInMillis();
        Date startDate = new Date(maxTime);
        Date minDate = new Date(minTime);
        Date selectedDate = new Date(selectedTimeMillis);
        Logger.i("maxDate", "" + maxTime);
        Logger.i("minDate", "" + minTime);
        // Date.compareTo gives -1, 0 or 1, so a date after the picker's max or before its min is
        // refused with the 48-hour toast.
        if (selectedDate.compareTo(startDate) == 1 || selectedDate.compareTo(minDate) == -1) {
            Logger.i("selectedDate=", "notValid");
            AppUtils.showToast(drawerActivity.getResources().getString(R.string.msg_create_request_48_hrs), drawerActivity);
        } else {
            scheduleLabel = "";
            // The formatted date is only logged; the label keeps the weekday.
            String selectedDateText = drawerActivity.responseParser.dateFormat.format(selectedTimeMillis);
            scheduleLabel = drawerActivity.responseParser.weekdayFormat.format(selectedTimeMillis);
            Logger.i("selectedDate=", selectedDateText);
            // The day of month lets the time dialog tell today from a later day.
            showTimePicker(dayOfMonth);
        }
    }

    private void onTimeChosen(final TimePicker view, final int hourOfDay,
                              final int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // The time zone is set before the instant is read into the fields, so the chosen day and
        // time are both the city's, as the date was chosen, whatever the device's zone.
        calendar.setTimeZone(TimeZone.getTimeZone(drawerActivity.currentTrip.getCityTimeZone()));
        calendar.setTime(new Date(selectedTimeMillis));
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        scheduleLabel += " " + "at" + " " + drawerActivity.responseParser.timeFormat.format(calendar.getTime());
        //this is used for check is surge exists or no of the vehicle to be later surge label
        scheduledTimeMillis = calendar.getTimeInMillis();

        // The true flag and scheduledTimeMillis check the surge hours at the scheduled time rather
        // than now. A vehicle type must already be selected in cityTypeRef.
        SurgeResult result = surgeCalc.calculateSurge(
                cityTypeRef.selectedType.getSurgeHours(),
                drawerActivity.currentTrip.getServerTime(),
                drawerActivity.currentTrip.getCityTimeZone(),
                true, scheduledTimeMillis);
        boolean isSurge = result.getIsSurge() == 1;
        if (isSurge) {
            fareController.showSurgeDialog(result.getSurgeMultiplier(), true);
        } else {
            rideRequestPanel.updateRideButton(true);
        }
    }

    /**
     * Must be called before a time can be chosen, since onTimeChosen uses all four.
     */
    public void setDependencies(FareEstimate fareController,
                                RideRequestPanel rideRequestPanel,
                                VehicleTypeSelector cityTypeRef,
                                SurgeCalculator surgeCalc) {
        this.fareController = fareController;
        this.rideRequestPanel = rideRequestPanel;
        this.cityTypeRef = cityTypeRef;
        this.surgeCalc = surgeCalc;
    }

    /**
     * Only the ride-later icon, registered in the constructor, opens the date dialog.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivRideLater) {
            showDatePicker();
        }
    }
}
