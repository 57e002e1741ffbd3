/*
 * Entry point for phone verification: it picks the flash-call channel, the SMS channel or neither
 * from two flags, and owns the dialogs, broadcast receivers and the single VerificationSession
 * that the helpers share. verify starts the primary path through a permission request answered by
 * FlashCallStarter, or the secondary path answered by SmsStarter; each starter and listener calls
 * back into this object to reset, register a receiver or switch to SMS. The host activity must
 * forward activity results and permission results through handleActivityResult and
 * handlePermissionResult so the providers can answer. reset tears down dialogs and receivers and
 * clears the session, keeping a sent SMS response for a later resend.
 */
package com.jalnoria.eber.verification;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.jalnoria.eber.components.dialog.ConfirmActionDialog;
import com.jalnoria.eber.components.dialog.OtpInputDialog;
import com.jalnoria.eber.util.KeyHashHelper;
import com.jalnoria.eber.util.PermissionHelper;
import com.jalnoria.eber.util.ProviderFactory;
import com.jalnoria.eber.verification.session.CallStateReceiver;
import com.jalnoria.eber.verification.session.SmsReceiver;
import com.jalnoria.eber.verification.session.VerificationSession;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.queencar.users.R;

import java.util.List;

public class PhoneVerifier {
    /**
     * One session is reused for every attempt; its cached SMS response is what lets a resend
     * within the interval skip a new request.
     */
    final VerificationSession session = new VerificationSession();
    final String language;
    final String applicationHash;
    final Activity activity;
    final PermissionHelper primaryProvider;
    private final PermissionHelper secondaryProvider;
    final boolean secondaryEnabled;
    private final boolean primaryEnabled;
    final ConfirmActionDialog progressDialog;
    final OtpInputDialog resendDialog;
    private CallStateReceiver callReceiver;
    private SmsReceiver smsReceiver;

    public PhoneVerifier(Activity activity, int primaryRequestCode, int secondaryRequestCode, boolean primaryEnabled,
                         boolean secondaryEnabled)
    {
        this.activity = activity;
        this.primaryEnabled = primaryEnabled;
        this.secondaryEnabled = secondaryEnabled;
        this.primaryProvider = ProviderFactory.createPrimary(activity, primaryRequestCode, secondaryEnabled);
        this.secondaryProvider = ProviderFactory.createSecondary(activity, secondaryRequestCode);
        this.progressDialog = new ConfirmActionDialog(
                activity,
                String.format("%s", activity.getString(R.string.calling)),
                activity.getString(R.string.calling_descr),
                activity.getString(R.string.try_sms_verification),
                activity.getString(R.string.text_cancel));
        this.resendDialog = new OtpInputDialog(activity);
        // Only the first key hash is used; an empty list leaves applicationHash as an empty string.
        List<String> keyHashes = new KeyHashHelper(activity).getKeyHashes();
        this.applicationHash = keyHashes.isEmpty() ? "" : keyHashes.get(0);
        // language is always empty, so every send request carries an empty language.
        this.language = "";
    }

    private void dismissDialogs() {
        progressDialog.dismiss();
        resendDialog.dismiss();
        // Listeners are nulled after dismissing so a button on the reused dialog can't call into a
        // finished attempt.
        progressDialog.setCancelListener(null);
        progressDialog.setConfirmListener(null);
    }

    private void unregisterReceivers() {
        // Any exception is swallowed; one thrown while removing the call receiver skips the SMS
        // receiver step.
        try {
            if (callReceiver != null) {
                activity.unregisterReceiver(callReceiver);
                callReceiver = null;
            }

            if (smsReceiver != null) {
                activity.unregisterReceiver(smsReceiver);
                smsReceiver = null;
            }
        } catch (Exception ignore) {
        }
    }

    final void registerCallReceiver() {
        try {
            // Both register methods first drop both receivers, so at most one of them is
            // registered at a time.
            unregisterReceivers();
            callReceiver = new CallStateReceiver(session);
            activity.registerReceiver(callReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        } catch (Exception ignore) {
        }
    }

    final void registerSmsReceiver() {
        try {
            unregisterReceivers();
            smsReceiver = new SmsReceiver(session);
            activity.registerReceiver(smsReceiver, new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION));
        } catch (Exception ignore) {
        }
    }

    private void verifyViaPrimary(String countryCode, String phoneNumber, String token, VerifyCallback callback) {
        // Resetting first ends any running attempt; clearState marks its pending send callback
        // cancelled so late results are ignored.
        reset();
        primaryProvider.requestPermissions(new FlashCallStarter(this, countryCode, phoneNumber, token, callback));
    }

    final void verifyViaSecondary(String countryCode, String phoneNumber, String token, VerifyCallback callback) {
        reset();
        secondaryProvider.requestPermissions(new SmsStarter(this, countryCode, phoneNumber, token, callback));
    }

    /***
     * stop current verification and get ready for next one
     */
    public void reset() {
        dismissDialogs();
        unregisterReceivers();
        this.session.rememberForResend();
    }

    /***
     * give permission handlers the activity result
     *
     * @param requestCode  result request code
     * @param resultCode   result code
     * @param responseData result data
     * @return true if data handled
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent responseData) {
        // Short-circuit: the secondary provider is asked only when the primary did not handle the
        // request code.
        return primaryProvider.onActivityResult(requestCode, resultCode, responseData) ||
                secondaryProvider.onActivityResult(requestCode, resultCode, responseData);
    }

    /***
     * give permission handler the result of permission
     *
     * @param code          result request code
     * @param permissions   array of permissions
     * @param grantResults  array of results
     * @return true if data handled
     */
    public boolean handlePermissionResult(int code, String[] permissions, int[] grantResults) {
        return primaryProvider.onRequestPermissionsResult(code, permissions, grantResults) ||
                secondaryProvider.onRequestPermissionsResult(code, permissions, grantResults);
    }

    public void verify(String countryCode, String phoneNumber, String token, VerifyCallback callback) {
        // A null or empty country code or number fails at once, before any dialog or permission
        // request; the token is not checked.
        if (countryCode == null || phoneNumber == null || countryCode.isEmpty() || phoneNumber.isEmpty()) {
            callback.onError("invalid phone number");
        } else if (primaryEnabled) {
            verifyViaPrimary(countryCode, phoneNumber, token, callback);
        } else if (secondaryEnabled) {
            verifyViaSecondary(countryCode, phoneNumber, token, callback);
        } else {
            // With both channels disabled, verification is skipped and the caller gets onVerified
            // with an empty provider and proof.
            callback.onVerified(countryCode, phoneNumber, token, "", "");
        }
    }
}
