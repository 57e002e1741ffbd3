package com.jalnoria.eber.TripDetailsActivity;

import android.os.Bundle;

import com.jalnoria.eber.models.datamodels.Trip;

public class ScheduledTripDetailsActivity extends BaseTripDetailsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This screen reads the trip under the key "Trip", not the class-name key used by the
        // current-trip screen.
        bindTrip((Trip) getIntent().getSerializableExtra("Trip"));
        // Scheduled trips have no assigned car type or driver yet, so both sections are hidden.
        showCarType(null);
        bindProvider(null);
        setToolbarIconVisibility(4);
    }
}
