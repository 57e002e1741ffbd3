package com.jalnoria.eber.util;

/**
 * One-dimensional Kalman smoothing of latitude and longitude, using the reported accuracy as
 * measurement error.
 */
public class LocationKalmanFilter {

    private final float processNoise = 1; // Adjust this for noise sensitivity -->
    private float accelerationNoise; // Adjust this for noise sensitivity - -->

    private long lastTimestamp;
    private double latitude;
    private double longitude;
    private float variance; // Variance of location -->

    public LocationKalmanFilter(float processNoise) {
        accelerationNoise = processNoise;
        // A negative variance marks "no fix yet", so the first update is taken as is.
        variance = -1;
    }

    public void update(double newLatitude, double newLongitude, float newAccuracy, long newTimestamp) {
        // Accuracy is clamped to at least 1 to keep the gain below 1 and the variance positive.
        if (newAccuracy < 1) newAccuracy = 1;
        if (variance < 0) {
            lastTimestamp = newTimestamp;
            latitude = newLatitude;
            longitude = newLongitude;
            variance = newAccuracy * newAccuracy; // Initialize the variance -->
        } else {
            long timeStepMillis = newTimestamp - lastTimestamp;

            if (timeStepMillis > 0) {
                // Uncertainty grows with elapsed time; for example, 2000 ms with noise 3 adds
                // 2000*9/1000 = 18.
                variance += timeStepMillis * accelerationNoise * accelerationNoise / 1000; // Update the variance with time -->
                lastTimestamp = newTimestamp;
            }

            // For example, variance 18 with accuracy 3 gives 18/(18+9) ≈ 0.67, moving about
            // two-thirds of the way toward the new fix.
            float kalmanGain = variance / (variance + newAccuracy * newAccuracy); // Calculate the Kalman gain -->

            latitude += kalmanGain * (newLatitude - latitude); // Update the latitude -->
            longitude += kalmanGain * (newLongitude - longitude); // Update the longitude -->
            variance *= (1 - kalmanGain); // Update the variance
        }
    }

    /**
     * Before the first update, this is the square root of -1, which is NaN.
     */
    public float getAccuracy() {
        return (float) Math.sqrt(variance);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
