/*
 * Receives session events for an SMS attempt. On send it registers the SMS receiver, starts the
 * SMS Retriever so an incoming message can be caught, and starts the OTP dialog countdown with the
 * response's resend interval and a ResendListener. A successful verification and a session error
 * both reset the verifier before the caller is told.
 */
package com.jalnoria.eber.verification;

import com.jalnoria.eber.models.responsemodels.VerificationSendResponse;
import com.jalnoria.eber.verification.session.SessionCallback;
import com.google.android.gms.auth.api.phone.SmsRetriever;

class SmsListener implements SessionCallback {
    final SmsStarter starter;

    SmsListener(SmsStarter starter) {
        this.starter = starter;
    }

    @Override
    public void onVerified(String countryCode, String phoneNumber, String token, String provider, String proof) {
        starter.verifier.reset();
        starter.callback.onVerified(countryCode, phoneNumber, token, provider, proof);
    }

    @Override
    public void onError(String message) {
        starter.verifier.reset();
        starter.callback.onError(message);
    }

    @Override
    public void onMessage(String message) {
        // The session sends onMessage for a check that failed or could not run, so retrieval is
        // restarted for another message and the dialog shows the error instead of ending the
        // attempt.
        SmsRetriever.getClient(this.starter.verifier.activity).startSmsRetriever();
        this.starter.verifier.resendDialog.showError(message);
    }

    @Override
    public void onSent(VerificationSendResponse sms) {
        starter.verifier.registerSmsReceiver();
        SmsRetriever.getClient(this.starter.verifier.activity).startSmsRetriever();
        this.starter.verifier.resendDialog.startCountdown(new ResendListener(this), sms.getResendInterval());
    }

}
