/*
 * Answers the secondary provider's permission request for SMS verification. On grant it shows the
 * code-sent dialog with the full number and starts the session on the "sms" channel with an
 * SmsListener; the session may answer straight from a cached response. On denial it resets and
 * reports the same call-permission message as the flash-call path, with no further fallback.
 */
package com.jalnoria.eber.verification;

import com.jalnoria.eber.util.PermissionHelper;
import com.queencar.users.R;

class SmsStarter implements PermissionHelper.PermissionCallback {
    final PhoneVerifier verifier;
    final String phoneNumber;
    final String countryCode;
    final String token;
    final VerifyCallback callback;

    SmsStarter(PhoneVerifier verifier, String countryCode, String phoneNumber, String token, VerifyCallback callback) {
        this.verifier = verifier;
        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
        this.token = token;
        this.callback = callback;
    }

    @Override
    public void onPermissionDenied() {
        this.verifier.reset();
        this.callback.onError(this.verifier.activity.getString(R.string.call_permission_is_not_granted));
    }

    @Override
    public void onPermissionGranted() {
        this.verifier.resendDialog.showCodeSent(countryCode + phoneNumber);
        this.verifier.session.startVerification(this.countryCode, this.phoneNumber, this.token, "sms", this.verifier.language, this.verifier.applicationHash, new SmsListener(SmsStarter.this));
    }
}
