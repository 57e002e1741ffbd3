/*
 * Receives session events for a flash-call attempt and turns them into user feedback or a final
 * VerifyCallback result. It reads all state through the starter, which holds the verifier, the
 * number, the token and the caller's callback. A session error falls back to SMS when the
 * secondary channel is enabled, after a toast and a 200 ms delay; otherwise the verifier is reset
 * and the error is passed on. Once the call request is sent, the call-state receiver is registered
 * and the progress dialog's buttons are wired to switch to SMS or to cancel.
 */
package com.jalnoria.eber.verification;

import android.os.Handler;
import android.widget.Toast;

import com.jalnoria.eber.models.responsemodels.VerificationSendResponse;
import com.jalnoria.eber.verification.session.SessionCallback;

class FlashCallListener implements SessionCallback {
    final FlashCallStarter starter;

    FlashCallListener(FlashCallStarter starter) {
        this.starter = starter;
    }

    private void retryViaSecondary(String countryCode, String phoneNumber, String token, VerifyCallback callback){
        starter.verifier.verifyViaSecondary(countryCode, phoneNumber, token, callback);
    }

    /**
     * Bound to the progress dialog's confirm button; when SMS is disabled this button only
     * cancels, resetting first so dialogs and receivers are torn down before the caller hears of
     * it.
     */
    private void retryOrCancel(String countryCode, String phoneNumber, String token, VerifyCallback callback){
        if (starter.verifier.secondaryEnabled)
            starter.verifier.verifyViaSecondary(countryCode, phoneNumber, token, callback);
        else {
            starter.verifier.reset();
            callback.onCanceled();
        }
    }

    private void cancelVerification(VerifyCallback callback) {
        starter.verifier.reset();
        callback.onCanceled();
    }

    @Override
    public void onVerified(String countryCode, String phoneNumber, String token, String provider, String proof) {
        // Reset runs before the callback so the dialog and receiver are gone and the session is
        // cleared before the caller reacts.
        starter.verifier.reset();
        starter.callback.onVerified(countryCode, phoneNumber, token, provider, proof);
    }

    @Override
    public void onError(String message) {
        if (starter.verifier.secondaryEnabled) {
            Toast.makeText(starter.verifier.activity, message, Toast.LENGTH_LONG).show();
            // Posted rather than called directly so the toast shows first; verifyViaSecondary
            // resets the verifier, which also dismisses the progress dialog.
            new Handler().postDelayed(() -> retryViaSecondary(starter.countryCode, starter.phoneNumber, starter.token, starter.callback), 200);
        } else {
            starter.verifier.reset();
            starter.callback.onError(message);
        }
    }

    @Override
    public void onMessage(String message) {
        Toast.makeText(starter.verifier.activity, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onSent(VerificationSendResponse response) {
        // Registered only after the send succeeded, since the receiver checks callers against the
        // session's flash-call response; registering also drops any earlier receiver.
        starter.verifier.registerCallReceiver();
        var alert = starter.verifier.progressDialog;
        // Listeners are set here because FlashCallStarter cleared them before showing the dialog.
        alert.setConfirmListener(() -> retryOrCancel(starter.countryCode, starter.phoneNumber, starter.token, starter.callback));
        alert.setCancelListener(() -> cancelVerification(starter.callback));
    }

}
