/*
 * Runs one verification attempt against the API: it sends the request for a channel, holds the
 * response and a timeout, and checks a caller number or typed code. startVerification sets the
 * attempt's fields and either replays a cached SMS response or enqueues a send; SendCallback then
 * stores the response and arms a timeout for the interception window. verifyCallerNumber posts the
 * candidate to the check endpoint. clearState ends an attempt by cancelling the pending send and
 * the timeout, while rememberForResend first copies a sent SMS response and its target so a later
 * SMS attempt for the same number and token can reuse it until its resend interval ends.
 */
package com.jalnoria.eber.verification.session;

import android.os.Handler;

import com.jalnoria.eber.models.responsemodels.VerificationCheckResponse;
import com.jalnoria.eber.models.responsemodels.VerificationSendResponse;
import com.jalnoria.eber.parser.ApiClient;
import com.jalnoria.eber.parser.ApiService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VerificationSession {
    private SessionCallback listener = null;
    /**
     * Built without a looper argument, so the timeout runs on the looper of the thread that
     * created the session.
     */
    private final Handler handler = new Handler();
    /**
     * A single Runnable instance, so removeCallbacks can find and drop the pending timeout.
     */
    private final Runnable timeoutTask = this::onTimeout;
    private VerificationSendResponse response = null;
    /**
     * lastSmsResponse and the other last* fields survive clearState; only rememberForResend
     * overwrites them.
     */
    private VerificationSendResponse lastSmsResponse = null;
    /**
     * When response came (or was replayed, as its times are then counted from that moment).
     */
    private int sentAt = 0;
    /**
     * Seconds since the epoch, like sentAt.
     */
    private int lastSentAt = 0;
    private SendCallback sendCallback = null;
    private String token = "";
    private String lastToken = "";
    private String lastCountryCode = "";
    private String lastPhoneNumber = "";
    private String channel = "";
    private String countryCode = "";
    private String phoneNumber = "";

    private void clearState() {
        countryCode = "";
        phoneNumber = "";
        token = "";
        channel = "";
        response = null;
        listener = null;
        // A timeout left pending would report "time-out" to whichever listener is set next.
        handler.removeCallbacks(timeoutTask);

        if (sendCallback != null) {
            // The flag makes SendCallback ignore the answer to the dropped request when it still
            // arrives.
            sendCallback.cancelled = true;
            sendCallback = null;
        }
    }

    private boolean isInProgress() {
        // Unlike canCheckCode, this does not need a response, so an attempt whose send is still
        // pending counts as running.
        return !(listener == null || sendCallback==null ||token.isEmpty() || channel.isEmpty() || countryCode.isEmpty() || phoneNumber.isEmpty());
    }

    private void onTimeout() {
        // A timeout that fires after the attempt was cleared does nothing.
        if (canCheckCode()) {
            this.listener.onError("time-out");
            clearState();
        }
    }

    /**
     * Caches only SMS responses, with the time they came, so that the resend interval runs from
     * the send; flash call responses are dropped by clearState.
     */
    public void rememberForResend() {
       if(response!=null && response.getSms()!=null) {
           lastSentAt = sentAt;
           lastSmsResponse = response;
           lastToken = token;
           lastCountryCode = countryCode;
           lastPhoneNumber = phoneNumber;
       }
       clearState();
    }

    public VerificationSendResponse getCachedResponse() {
        // Reuse needs the same token, country code and number as the remembered send, so
        // startVerification sets those fields before calling this. Example: resend interval 60 and
        // interception timeout 120, sent 45 s ago, gives resendSeconds 15 and remaining 75 and a
        // clone with those values; at 60 s or later resendSeconds is 0 or less and null comes
        // back.
        if (lastSmsResponse != null && lastSmsResponse.getSms() != null && lastSentAt > 0
                && token.equals(lastToken)
                && countryCode.equals(lastCountryCode)
                && phoneNumber.equals(lastPhoneNumber)) {
            var currentTime = (int) (System.currentTimeMillis() / 1000);
            var passed = currentTime - lastSentAt;
            var resendSeconds = lastSmsResponse.getResendInterval() - passed ;
            var remaining = lastSmsResponse.getSms().getInterceptionTimeout() - passed;

            if (remaining > 0 && resendSeconds > 0) {
                return lastSmsResponse.cloneWithTime(resendSeconds, remaining);
            }
        }

        return null;
    }

    /**
     * Returns null both before any response and for an SMS response, so CallStateReceiver then has
     * no flash call to check.
     */
    VerificationSendResponse.FlashCall getFlashCall() {
        if (response != null) {
            return response.getFlashCall();
        }
        return null;
    }

    VerificationSendResponse.Sms getSms() {
        if (response != null) {
            return response.getSms();
        }
        return null;
    }

    boolean canCheckCode() {
        // Requires a stored response, so no caller or code is checked until a send succeeded or
        // was replayed.
        return !(listener == null || sendCallback == null ||token.isEmpty() || channel.isEmpty() || countryCode.isEmpty() || phoneNumber.isEmpty() || response == null);
    }

    public void startVerification(String countryCode, String phoneNumber, String token, String channel, String language, String applicationHash, SessionCallback callback) {
        // A running attempt is cleared, cancelling its send and timeout, so only the new listener
        // hears results.
        if (isInProgress()) {
           clearState();
        }
        // Leading zeros are stripped but a lone zero is kept: " 0071234 " becomes "71234", and
        // "000" becomes "0".
        phoneNumber = phoneNumber.trim().replaceFirst("^0+(?!$)", "");
        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
        this.token = token;
        this.channel = channel;
        this.listener = callback;
        sendCallback = new SendCallback();

        // Only the SMS channel replays; the cached clone's times count from now, so sentAt is
        // reset and the timeout is armed for the remaining window.
        if ("sms".equals(channel)) {
            var cached = getCachedResponse();
            if (cached != null && cached.getSms() != null && cached.getSms().getInterceptionTimeout() > 0) {
                this.response = cached;
                sentAt = (int) (System.currentTimeMillis() / 1000);
                callback.onSent(cached);
                this.handler.removeCallbacks(timeoutTask);
                // The interception timeout is in seconds, hence the factor of 1000.
                this.handler.postDelayed(timeoutTask, cached.getSms().getInterceptionTimeout() * 1000);
                return;
            }
        }

        var apiService = ApiClient.getRetrofit().create(ApiService.class);
        // The number is sent as one string: the country code followed by the trimmed number.
        apiService.sendVerification(countryCode + phoneNumber, token, channel, language, applicationHash).enqueue(sendCallback);
    }

    public void verifyCallerNumber(String callerNumber) {
        // This also covers a check made before the send response arrived; the listener gets only a
        // message and the attempt continues.
        if (!canCheckCode()) {
            if (this.listener != null) {
                this.listener.onMessage("verification did not started");
            }
            return;
        }
        var apiService = ApiClient.getRetrofit().create(ApiService.class);
        apiService.checkVerification(countryCode + phoneNumber,  token, channel, callerNumber).enqueue(new Callback<VerificationCheckResponse>() {

            @Override
            public void onResponse(Call<VerificationCheckResponse> call, Response<VerificationCheckResponse> response) {
                var result = response.body();
                // A null body gives no event at all.
                if (result != null && listener != null) {
                    if (result.isSuccess()) {
                        // channel is passed as the provider, and the checked number or code as the
                        // proof.
                        listener.onVerified(countryCode, phoneNumber,  token, channel, callerNumber);
                        clearState();
                    }
                    else {
                        var error = result.getMessage() == null ? "Unknown error" : result.getMessage();
                        // A rejected check keeps the attempt alive, so another call or code can be
                        // tried before the timeout.
                        listener.onMessage(error);
                    }
                }
            }

            @Override
            public void onFailure(Call<VerificationCheckResponse> call, Throwable throwable) {
                if (listener != null) {
                    var error = throwable.getLocalizedMessage() == null ? "Unknown error" : throwable.getLocalizedMessage();
                    listener.onMessage(error);
                }
            }
        });
    }


    private class SendCallback implements Callback<VerificationSendResponse> {
        /**
         * Set by clearState so a late answer to a superseded request is ignored.
         */
        boolean cancelled = false;

        @Override
        public void onResponse(Call<VerificationSendResponse> call, Response<VerificationSendResponse> response) {
            if (cancelled || listener == null) {
                return;
            }
            var result = response.body();
            if (result == null) {
                listener.onError("empty body");
                clearState();
                return;
            }

            if (result.isSuccess()) {
                int timeout;
                // Flash call takes precedence when both are present; its interception timeout, in
                // seconds, sets how long the session waits.
                if (result.getFlashCall() != null)
                    timeout = result.getFlashCall().getInterceptionTimeout();
                else if (result.getSms() != null)
                    timeout = result.getSms().getInterceptionTimeout();
                else {
                    listener.onError("no verification method found on response");
                    clearState();
                    return;
                }
                // A zero or negative timeout counts as a failure; a positive one, say 30, arms the
                // timeout for 30000 ms.
                if (timeout > 0) {
                    VerificationSession.this.response = result;
                    sentAt = (int) (System.currentTimeMillis() / 1000);
                    listener.onSent(result);
                    handler.removeCallbacks(timeoutTask);
                    handler.postDelayed(timeoutTask, timeout * 1000);
                } else {
                    listener.onError("empty interceptionTimeout");
                    clearState();
                }
            } else {
                // Any other error code passes the server's message through; 40900 gets the fixed
                // "try again later" text.
                if  (result.getErrorCode() != 40900) {
                    String error = result.getMessage() == null ? "Unknown error" : result.getMessage();
                    listener.onError(error);
                } else {
                    listener.onError("try again later");
                }
                clearState();
            }
        }

        @Override
        public void onFailure(Call<VerificationSendResponse> call, Throwable throwable) {
            // A network failure ends the attempt unless it was already cancelled.
            if (!cancelled && listener != null) {
                var error = throwable.getLocalizedMessage() == null ? "Unknown error" : throwable.getLocalizedMessage();
                listener.onError(error);
                clearState();
            }
        }
    }

}
