/*
 * Watches phone-state broadcasts while a flash call is expected and passes a ringing caller's
 * number to the session for checking. A broadcast is ignored unless the session can check a code,
 * the extras hold both a state and a non-empty incoming number, and the state is ringing. When the
 * flash-call response carries a caller filter, the number must match it as a regular expression; a
 * missing or empty filter accepts any number.
 */
package com.jalnoria.eber.verification.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

public class CallStateReceiver extends BroadcastReceiver {

    private final VerificationSession session;

    public CallStateReceiver(VerificationSession session) {
        this.session = session;
    }

    private void handleCallState(Context context, Intent intent) {
        if (!this.session.canCheckCode()) {
            return;
        }

        if (intent.getExtras() == null) {
            return;
        }

        var state = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
        var incomingNumber = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);

        // Phone-state broadcasts can arrive without the incoming number; such broadcasts give
        // nothing to check.
        if(state==null || incomingNumber==null|| incomingNumber.isEmpty() )
            return;

        if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            // String.matches anchors the filter at both ends, so it must describe the whole
            // incoming number.
            if (this.session.getFlashCall() != null && (this.session.getFlashCall().getCliFilter() == null
                    || this.session.getFlashCall().getCliFilter().isEmpty()
                    || incomingNumber.matches(this.session.getFlashCall().getCliFilter()))) {
                this.session.verifyCallerNumber(incomingNumber);
            }

        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            handleCallState(context, intent);
        }
    }
}
