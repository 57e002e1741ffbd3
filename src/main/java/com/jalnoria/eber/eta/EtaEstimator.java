package com.jalnoria.eber.eta;

import android.location.Location;
import android.util.Log;

import com.jalnoria.eber.parser.ResponseValidator;
import com.google.android.gms.maps.model.LatLng;

import java.util.LinkedList;
import java.util.Locale;

/**
 * Estimates arrival time from the driver's recent positions and turns it into a clock time.
 */
public class EtaEstimator {

    private final LinkedList<Location> recentLocations = new LinkedList<>();

    private long lastEtaMillis = 0;

    /**
     * Estimates the time to reach the destination<br>
     * from the speed derived from the delta distance and delta time<br>
     * between the newest and the oldest recorded locations
     *
     * @return time in milliseconds, 0 if fewer than two locations are recorded
     */
    private long estimateEtaMillis(Location destinationLocation) {

        Location newestLocation = null;
        Location oldestLocation = null;

        // The list is newest-first, so the first non-null entry is the newest location and the
        // last non-null entry is the oldest.
        for (Location location : recentLocations) {
            if (location != null) {
                if (newestLocation == null) {
                    newestLocation = location;
                } else {
                    oldestLocation = location;
                }
            }
        }

        if (newestLocation == null || oldestLocation == null) {
            return 0;
        }

        float distanceFromDestination = newestLocation.distanceTo(destinationLocation);
        float deltaL = newestLocation.distanceTo(oldestLocation);
        float deltaT = Math.abs(newestLocation.getTime() - oldestLocation.getTime());

        // Metres per millisecond, for example 300 m over 60000 ms gives 0.005, which is 5 m/s.
        float v = deltaL / deltaT;
        // Under 100 m from the destination the result is a fixed one minute.
        if (distanceFromDestination < 100) {
            return 1000 * 60;
        }

        // With fewer than 10 samples or less than 5 s between newest and oldest, a default of 5
        // m/s is used instead of the measured speed.
        if (deltaT < 1000 * 5 || recentLocations.size() < 10) {
            v = 5 * 1.0e-3f; //speed in metres per millisecond
            Log.d(EtaEstimator.class.getSimpleName(), String.format(Locale.US, "week data. default speed v(%.2f)", v * 1.0e3f));
        } else if (deltaL < 10 || deltaT < 1e-3f) {
            v = 1.0e-3f; //speed in metres per millisecond
            Log.d(EtaEstimator.class.getSimpleName(), String.format(Locale.US, "driver stuck. lowest speed v(%.2f)", v * 1.0e3f));
        } else {

            Log.d(EtaEstimator.class.getSimpleName(), String.format(Locale.US,
                    "delta_t(%.2f) delta_l(%.2f) v(%.2f)", deltaT / 1e3f, deltaL, v * 1.0e3f));
        }
        //t = distance / v
        long timeMillis = Float.valueOf(distanceFromDestination / v).longValue();
        // Never reports under one minute, for example 30 m at 5 m/s would be 6 s but gives 60000.
        if (timeMillis < 1000 * 60) {
            timeMillis = 1000 * 60;
        }
        return timeMillis;
    }

    /**
     * Adds a location as the newest item, dropping the oldest one once the list holds more than 20 items
     *
     * @param location incoming fresh location
     */
    private void addLocation(Location location) {

        // Removal happens before insertion, so the list can reach 22 entries.
        if (recentLocations.size() > 20) {
            recentLocations.removeLast();
        }
        recentLocations.addFirst(location);
    }

    /**
     * Records the driver position, if given, and returns the arrival time formatted as a clock
     * time, or "--" when there is no destination or no estimate.
     */
    public String getEtaText(LatLng driver, LatLng destination) {

        if (driver != null) { //submit driver location
            Location driverLocation = new Location("driver_location");
            driverLocation.setLatitude(driver.latitude);
            driverLocation.setLongitude(driver.longitude);
            driverLocation.setTime(System.currentTimeMillis());
            addLocation(driverLocation);
        }

        String eta = "--";

        if (destination != null) {
            Location location = new Location("destination");
            location.setLatitude(destination.latitude);
            location.setLongitude(destination.longitude);
            location.setTime(System.currentTimeMillis());  //now in millis
            long millis = estimateEtaMillis(location);

            //avoid ETA increasing trend
            if (millis!=lastEtaMillis&&lastEtaMillis != 0 && millis >= lastEtaMillis) {
                millis = lastEtaMillis;
            } else {
                lastEtaMillis = millis;
            }
            // Zero means too few locations, so the placeholder is returned.
            if (millis <= 0) return eta;

            eta = ResponseValidator.getInstance().timeFormat.format(Long.valueOf(System.currentTimeMillis() + millis));
        }

        return eta;
    }

    /**
     * Clears only the ETA baseline; the recorded locations stay.
     */
    public void reset() {
        this.lastEtaMillis = 0;
    }
}
