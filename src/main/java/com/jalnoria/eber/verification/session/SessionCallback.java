/*
 * Events that VerificationSession sends to the active channel listener: success, an error that
 * ends the session, a message that leaves it running, and the send response once a request went
 * out or was replayed from the cache.
 */
package com.jalnoria.eber.verification.session;

import com.jalnoria.eber.models.responsemodels.VerificationSendResponse;

public interface SessionCallback
{
    void onVerified(String countryCode, String phoneNumber, String token, String provider, String proof);
    void onError(String message);
    void onMessage(String message);
    void onSent(VerificationSendResponse response);
}
