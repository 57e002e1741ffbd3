/*
 * Handles the OTP dialog for an SMS attempt, reaching the verifier and caller through the
 * SmsListener's starter. Cancel resets and reports onCanceled. Resend caches the sent SMS and
 * restarts the SMS path, so the session can replay the cached response while its interval runs. An
 * entered code goes to the session for checking.
 */
package com.jalnoria.eber.verification;

import com.jalnoria.eber.components.dialog.OtpInputDialog;

class ResendListener implements OtpInputDialog.OtpListener {

    final SmsListener listener;

    ResendListener(SmsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCancel() {
        listener.starter.verifier.reset();
        listener.starter.callback.onCanceled();
    }

    @Override
    public void onResend() {
        // Caching here and again in the reset that verifyViaSecondary runs is harmless: the second
        // call finds the state cleared and keeps the first cache.
        listener.starter.verifier.session.rememberForResend();
        listener.starter.verifier.resendDialog.dismiss();
        listener.starter.verifier.verifyViaSecondary(listener.starter.countryCode, listener.starter.phoneNumber, listener.starter.token, listener.starter.callback);
    }

    @Override
    public void onCodeEntered(String code) {
        listener.starter.verifier.session.verifyCallerNumber(code);
    }

}
