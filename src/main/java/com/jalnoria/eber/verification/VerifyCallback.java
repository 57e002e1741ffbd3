/*
 * Final outcome of a verification as reported to the caller of PhoneVerifier: verified, failed
 * with a message, or cancelled.
 */
package com.jalnoria.eber.verification;

public interface VerifyCallback {
    void onVerified(String countryCode, String phoneNumber, String token, String provider, String proof);

    void onError(String message);

    void onCanceled();
}
