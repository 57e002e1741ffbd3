/*
 * Runs once the primary permission provider has answered, and either starts a flash-call session
 * or falls back. On grant it rechecks call-log and phone-state access, shows the progress dialog
 * with the full number, and starts the session on the "flashcall" channel with a FlashCallListener
 * that points back here. On denial, or when the recheck fails, it moves to SMS if the secondary
 * channel is enabled, and otherwise resets and reports an error. FlashCallListener later reads the
 * stored number, token and callback for its retries.
 */
package com.jalnoria.eber.verification;

import static android.Manifest.permission.READ_CALL_LOG;
import static android.Manifest.permission.READ_PHONE_STATE;

import android.os.Handler;

import com.jalnoria.eber.util.PermissionHelper;
import com.queencar.users.R;

class FlashCallStarter implements PermissionHelper.PermissionCallback {
    final PhoneVerifier verifier;
    final String phoneNumber;
    final String countryCode;
    final VerifyCallback callback;
    final String token;

    FlashCallStarter(PhoneVerifier verifier, String countryCode, String phoneNumber, String token, VerifyCallback callback) {
        this.verifier = verifier;
        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
        this.token = token;
        this.callback = callback;
    }

    @Override
    public void onPermissionDenied() {
        if (verifier.secondaryEnabled) {
            verifier.verifyViaSecondary(countryCode, phoneNumber, token, callback);
        } else {
            verifier.reset();
            callback.onError(verifier.activity.getString(R.string.call_permission_is_not_granted));
        }
    }

    @Override
    public void onPermissionGranted() {
        // A grant callback is not taken on trust; the call receiver needs both permissions to read
        // incoming numbers, so without them the denial path runs.
        if (!verifier.primaryProvider.hasPermissions(new String[]{READ_CALL_LOG, READ_PHONE_STATE})) {
            onPermissionDenied();
            return;
        }

        this.verifier.progressDialog.setTitle(String.format("%s %s", this.verifier.activity.getString(R.string.calling), countryCode + phoneNumber));
        this.verifier.progressDialog.setButtonsHidden(true);
        // keep the buttons hidden for 2 seconds
        new Handler().postDelayed(this::enableResend, 2 * 1000);
        // Listeners are cleared so buttons left over from an earlier attempt can't act until
        // FlashCallListener.onSent sets new ones.
        this.verifier.progressDialog.setCancelListener(null);
        this.verifier.progressDialog.setConfirmListener(null);
        this.verifier.progressDialog.show();


        this.verifier.session.startVerification(countryCode, phoneNumber, token, "flashcall", this.verifier.language, this.verifier.applicationHash, new FlashCallListener(FlashCallStarter.this));
    }

    /**
     * After the delay, the buttons reappear only when SMS fallback is enabled; with it disabled
     * they stay hidden.
     */
    private void enableResend() {
        verifier.progressDialog.setButtonsHidden(!verifier.secondaryEnabled);
    }
}
