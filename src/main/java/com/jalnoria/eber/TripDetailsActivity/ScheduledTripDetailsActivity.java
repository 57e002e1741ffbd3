/*
 * Shows an upcoming trip passed under the "Trip" extra, without driver or car type. The base
 * binding runs first, and then the arrival-time view is overwritten with the scheduled start time.
 */
package com.jalnoria.eber.TripDetailsActivity;

import android.os.Bundle;
import android.view.View;

import com.jalnoria.eber.models.datamodels.Trip;
import com.jalnoria.eber.parser.ResponseValidator;
import com.jalnoria.eber.util.Logger;

import java.text.ParseException;

public class ScheduledTripDetailsActivity extends BaseTripDetailsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Trip trip = (Trip) getIntent().getSerializableExtra("Trip");
        bindTrip(trip);
        // No driver has arrived yet: beside the date stands the time the trip is scheduled for.
        try {
            ResponseValidator validator = ResponseValidator.getInstance();
            // Parsed with utcDateFormat and printed with timeFormat, so this view shows the time
            // part of the start.
            arrivedTimeView.setText(validator.timeFormat.format(validator.utcDateFormat.parse(trip.getStartTime())));
        } catch (ParseException e) {
            Logger.e(TAG, e);
        }
        // Passing null hides the car type and the driver views.
        showCarType(null);
        bindProvider(null);
        setToolbarIconVisibility(View.INVISIBLE);
    }
}
