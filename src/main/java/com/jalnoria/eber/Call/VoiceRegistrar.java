package com.jalnoria.eber.Call;

import com.jalnoria.eber.models.responsemodels.TwilioAccessTokenResponse;
import com.jalnoria.eber.parser.ApiClient;
import com.jalnoria.eber.parser.ApiService;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.a_2;
import com.twilio.voice.RegistrationException;
import com.twilio.voice.RegistrationListener;
import com.twilio.voice.Voice;

import j.b_2;
import j.d_2;
import j.l;

/**
 * Registration chain: server access token, then Firebase token, then Voice.register over FCM. Each
 * failing step reports once through the callback. Success is reported only when Voice confirms
 * registration.
 */
public class VoiceRegistrar implements RegistrationListener {

    /**
     * Shared by all instances. It holds the last token fetched by any registrar and is null until
     * a fetch succeeds.
     */
    private static String accessToken;

    private final RegistrationCallback listener;
    private final String authToken;

    public VoiceRegistrar(String authToken, RegistrationCallback listener) {
        this.authToken = authToken;
        this.listener = listener;
        // Starts the network request at once. Results arrive later through the callback.
        fetchAccessToken();
    }

    private void onFirebaseTokenComplete(String token, Task<a_2> task) {
        // Uses the task's exception message when there is one, otherwise a fixed text.
        if (task.isSuccessful() && task.getResult() != null) {
            String firebaseToken = task.getResult().a();
            Voice.register(token, Voice.RegistrationChannel.FCM, firebaseToken, this);
        } else {
            if (task.getException() != null) {
                listener.onRegistrationFailure(task.getException().getMessage());
            } else {
                listener.onRegistrationFailure("Firebase token is empty");
            }
        }
    }

    private void requestFirebaseToken(String token) {
        FirebaseInstanceId instanceId = FirebaseInstanceId.b();
        instanceId.c().addOnCompleteListener(task -> onFirebaseTokenComplete(token, task));
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void fetchAccessToken() {
        ApiService service = ApiClient.getRetrofit().d(ApiService.class);
        b_2<TwilioAccessTokenResponse> apiCall = service.getTwilioAccessToken(authToken);
        apiCall.M(new d_2<TwilioAccessTokenResponse>() {
            @Override
            public void a(b_2<TwilioAccessTokenResponse> call,
                          l<TwilioAccessTokenResponse> response) {
                // Needs both a successful HTTP status and a non-null body.
                if (response.e() && response.a() != null) {
                    VoiceRegistrar.accessToken = response.a().getToken();
                    requestFirebaseToken(VoiceRegistrar.accessToken);
                } else {
                    listener.onRegistrationFailure("Error retrieving access token");
                }
            }

            @Override
            public void b(b_2<TwilioAccessTokenResponse> call, Throwable t) {
                listener.onRegistrationFailure("Error retrieving access token: " + t.getMessage());
            }
        });

    }

    @Override
    public void onError(RegistrationException registrationException, String accessToken, String incomingCallToken) {
        String message = registrationException.getLocalizedMessage();
        listener.onRegistrationFailure(message);
    }

    @Override
    public void onRegistered(String token, String s1) {
        listener.onRegistrationSuccess();
    }

    public interface RegistrationCallback {
        void onRegistrationSuccess();

        void onRegistrationFailure(String error);
    }

}
