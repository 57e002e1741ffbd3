/*
 * Checks that Google Play services are usable. A fixable problem shows the library's resolution
 * dialog with request code 12; an unfixable one is logged and closes the host activity.
 */
package com.jalnoria.eber.MainActivity;

import android.app.Activity;

import com.jalnoria.eber.util.Logger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class PlayServicesChecker {
    private final Activity activity;

    PlayServicesChecker(Activity activity) {
        this.activity = activity;
    }

    public boolean checkPlayServices() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            // Both failure branches return false, so a caller cannot tell a pending fix from a
            // closed activity.
            if (googleApiAvailability.isUserResolvableError(resultCode)) {
                googleApiAvailability.getErrorDialog(activity, resultCode,
                        12).show();
            } else {
                Logger.i("Google Play Service", "This device is not supported.");
                activity.finish();
            }
            return false;
        }
        return true;
    }
}
