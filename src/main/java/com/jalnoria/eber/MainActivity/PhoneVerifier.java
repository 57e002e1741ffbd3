/*
 * Runs the phone sign-in. It asks the server whether a number already has an account, then sends
 * existing users to the password screen and new users through proof of the number before
 * registration. A progress dialog is shown through SignInView while the server call runs and
 * hidden on each of its three outcomes. MainActivity also reaches the inner numberVerifier
 * directly to pass it activity and permission results.
 */
package com.jalnoria.eber.MainActivity;

import android.app.Activity;

import com.jalnoria.eber.util.AppUtils;
import com.jalnoria.eber.util.PreferenceHelper;
import com.jalnoria.eber.util.VerificationHelper;
import com.jalnoria.eber.verification.VerifyCallback;
import com.queencar.users.R;

public class PhoneVerifier {
    private final Activity activity;
    private final SignInView view;
    private final IntentNavigator navigator;
    private final String loadingMessage;
    /**
     * Proves a new number by flash call or SMS; the screen hands it its results (codes 7 and 6).
     */
    final com.jalnoria.eber.verification.PhoneVerifier numberVerifier;

    PhoneVerifier(Activity activity, SignInView view, IntentNavigator navigator) {
        this.activity = activity;
        this.view = view;
        this.navigator = navigator;
        loadingMessage = activity.getResources().getString(R.string.msg_loading);
        PreferenceHelper preferences = PreferenceHelper.getInstance(activity);
        // The flash-call and SMS options are read from preferences once, here; later preference
        // changes do not affect this instance.
        numberVerifier = new com.jalnoria.eber.verification.PhoneVerifier(activity, 7, 6,
                preferences.getUserFlashCall(), preferences.getUserSmsVerification());
    }

    private void openRegistration(String countryName, String countryPhoneCode, String number) {
        // The token and proof passed to onVerified are not forwarded: the register screen gets the
        // country, code and number as entered. Cancelling leaves the user on this screen with no
        // message.
        numberVerifier.verify(countryPhoneCode, number, "register", new VerifyCallback() {
            @Override
            public void onVerified(String countryCode, String phoneNumber, String token, String provider, String proof) {
                navigator.openVerifiedRegister(countryName, countryPhoneCode, number);
            }

            @Override
            public void onError(String message) {
                view.showErrorMessage(message);
            }

            @Override
            public void onCanceled() {
            }
        });
    }

    void verifyPhoneNumber(String countryName, String countryPhoneCode, String number) {
        view.showMessage(loadingMessage);
        VerificationHelper verificationHelper = new VerificationHelper(activity);
        verificationHelper.requestVerification(countryPhoneCode, number, new VerificationHelper.VerificationListener() {
            @Override
            public void onVerificationFailed(String code, String phone, Throwable throwable) {
                view.hideProgress();
                // Without a throwable, the generic server error text is shown.
                AppUtils.showToast(throwable == null
                        ? activity.getString(R.string.txt_server_error)
                        : throwable.getLocalizedMessage(),activity);
            }

            @Override
            public void onUserExists(String code, String phone) {
                view.hideProgress();
                navigator.openEnterPassword(countryName, countryPhoneCode, number);
            }

            @Override
            public void onNewUser(String code, String phone) {
                view.hideProgress();
                openRegistration(countryName, countryPhoneCode, number);
            }
        });
    }
}
