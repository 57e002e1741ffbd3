/*
 * Signs a user in with Facebook or Google, then logs in to the app's server with that social
 * identity. Both providers fill the same profile fields (id, name, email, photo), which
 * signInWithSocial sends to the login endpoint. On success it routes to the referral or main
 * screen; when the user data does not validate, it opens registration prefilled from those fields.
 * connectGoogleClient must run before startGoogleSignIn does anything, and the host must forward
 * its activity results to handleActivityResult.
 */
package com.jalnoria.eber.MainActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalnoria.eber.EnterPasswordActivity;
import com.jalnoria.eber.parser.ApiClient;
import com.jalnoria.eber.parser.ApiService;
import com.jalnoria.eber.parser.ResponseValidator;
import com.jalnoria.eber.models.responsemodels.UserDataResponse;
import com.jalnoria.eber.models.singleton.CurrentTrip;
import com.jalnoria.eber.util.ApiUrlProvider;
import com.jalnoria.eber.util.AppUtils;
import com.jalnoria.eber.util.Logger;
import com.jalnoria.eber.util.PreferenceHelper;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationServices;
import com.queencar.users.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialSignInHandler {
    private final Activity activity;
    private final String googleErrorMessage, facebookErrorMessage, waitingMessage, appVersion;
    private final SignInView signInView;
    private final ResponseValidator apiHelper;
    private final PreferenceHelper preferences;
    private final GoogleApiClient googleApiClient;
    private final IntentNavigator navigator;
    private CallbackManager callbackManager;
    /**
     * Shared state: the provider callbacks write these fields, and signInWithSocial and
     * openRegister read them, so a later sign-in overwrites the values left by an earlier one.
     */
    private String firstName, lastName, email, socialUniqueId, photoUrl;
    /**
     * Stays "manual" until a social login starts; registration opens only when it names a
     * provider.
     */
    private String loginBy = "manual";

    public SocialSignInHandler(Activity activity, SignInView signInView, IntentNavigator navigator, ResponseValidator responseValidator, PreferenceHelper preferenceHelper, String appVersion) {
        // Starts empty, so a Facebook profile without an email sends an empty string.
        email = "";
        this.activity = activity;
        this.signInView = signInView;
        apiHelper = responseValidator;
        preferences = preferenceHelper;
        this.appVersion = appVersion;
        this.navigator = navigator;
        facebookErrorMessage = activity.getResources().getString(R.string.message_can_not_signin_facebook);
        googleErrorMessage = activity.getResources().getString(R.string.message_can_not_signin_google);
        waitingMessage = activity.getResources().getString(R.string.msg_waiting_for_sing_in);
        // One callback manager serves the handler's whole lifetime; handleActivityResult forwards
        // every code except 2001 to it.
        callbackManager = CallbackManager.Factory.create();
        // One client serves both location and Google sign-in, with email requested. It is built
        // unconnected, and connectGoogleClient connects it.
        googleApiClient = new GoogleApiClient.Builder(activity)
                .addApi(LocationServices.API)
                .addApi(Auth.GOOGLE_SIGN_IN_API, new GoogleSignInOptions
                        .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestEmail()
                        .build())
                .build();
    }

    /**
     * Builds the login body from the stored profile with an empty password, waits for
     * ApiUrlProvider's callback, then posts the body. The progress dialog opened here is closed by
     * either Retrofit callback, but a JSONException only logs.
     */
    private void signInWithSocial(String signInMethod) {
        loginBy = signInMethod;
        signInView.showMessage(waitingMessage);
        JSONObject urlParams = new JSONObject();
        try {
            urlParams.put("password", "");
            urlParams.put("email", email);
            urlParams.put("social_unique_id", socialUniqueId);
            urlParams.put("device_type", "android");
            urlParams.put("device_token", preferences.getDeviceToken());
            urlParams.put("login_by", signInMethod);
            urlParams.put("app_version", appVersion);
            urlParams.put("app_name", "com_queencar_users");
            ApiUrlProvider.getInstance().loadBaseUrl(activity, new ApiUrlProvider.UrlCallback() {
                @Override
                public void onUrl(String url) {

                    ApiClient.getRetrofit().create(ApiService.class)
                            .login(ApiClient.toJsonBody(urlParams))
                            .enqueue(new Callback<UserDataResponse>() {
                                @Override
                                public void onResponse(Call<UserDataResponse> call, Response<UserDataResponse> response) {
                                    signInView.hideProgress();
                                    // When isValidResponse is false, this callback does nothing
                                    // after hiding the progress dialog.
                                    if (apiHelper.isValidResponse(response)) {
                                        if (apiHelper.validateUserData(response.body(), true, true)) {
                                            CurrentTrip.getInstance().clear();
                                            // The referral screen opens only when referrals are
                                            // enabled for the country and the user's referral flag
                                            // is 0; every other case goes to the main screen.
                                            if (preferences.getCountryReferralEnabled() && preferences.getIsReferral() == 0) {
                                                navigator.openReferral();
                                            } else {
                                                navigator.openMainDrawer();
                                            }
                                        } else {
                                            Logger.i(EnterPasswordActivity.class.getSimpleName(), "LogIn Failed");
                                            // When the user data fails validation after a social
                                            // login, the fetched profile prefills registration.
                                            // For "manual", nothing follows.
                                            if (!TextUtils.equals(loginBy, "manual")) {
                                                navigator.openRegister(firstName, lastName, socialUniqueId, email, photoUrl, loginBy);
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<UserDataResponse> call, Throwable t) {
                                    // A request failure shows the generic server error and logs
                                    // the throwable.
                                    signInView.hideProgress();
                                    signInView.showErrorMessage(activity.getString(R.string.txt_server_error));
                                    Logger.w(MainActivity.class.getSimpleName(), t);
                                }
                            });


                }
            });



        } catch (JSONException e) {
            Logger.e("SignInActivity", e);
        }
    }

    /**
     * Requests the id, names and email for the token, stores them and starts the server login as
     * "facebook". The graph callback first hides the progress dialog shown by onSuccess.
     */
    private void fetchFacebookProfile(AccessToken currentAccessToken) {
        GraphRequest request = GraphRequest.newMeRequest(currentAccessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {

                signInView.hideProgress();
                // The object is null when the request failed.
                if (object == null) {
                    signInView.showErrorMessage(facebookErrorMessage);
                    return;
                }
                try {

                    // The photo URL is built from the profile id, sized 250 by 250 pixels.
                    URL profile_pic = new URL("https://graph.facebook.com/"
                            + object.getString("id") + "/picture?width=250&height=250");
                    photoUrl = profile_pic.toString();
                    // Email is optional in the response; without it, the field's previous value is
                    // sent.
                    if (object.has("email")) {
                        email = object.getString("email");
                    }
                    socialUniqueId = object.getString("id");
                    firstName = object.getString("first_name");
                    lastName = object.getString("last_name");
                    signInWithSocial("facebook");
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    photoUrl = "";
                } catch (JSONException e) {
                    e.printStackTrace();
                    photoUrl = "";
                    signInView.showErrorMessage(facebookErrorMessage);
                }
                // Runs on the success path and also after either caught exception.
                Logger.i("fb response", object.toString());
            }
        });
        Bundle parameter = new Bundle();
        parameter.putString("fields", "id, first_name, last_name, email");
        request.setParameters(parameter);
        request.executeAsync();
    }

    /**
     * Splits the display name on whitespace: "Ann Marie Lee" gives first name "Ann" and last name
     * "Marie", and the rest is dropped. A single word leaves the last name empty.
     */
    private void handleGoogleResult(GoogleSignInResult result) {

        if (result.isSuccess()) {
            try {
                GoogleSignInAccount account = result.getSignInAccount();
                socialUniqueId = account.getId();
                email = account.getEmail();
                String name = account.getDisplayName();
                if (name.trim().contains(" ")) {
                    String[] stringArray = name.trim().split("\\s+");
                    firstName = stringArray[0].trim();
                    lastName = stringArray[1].trim();
                } else {
                    firstName = name.trim();
                    lastName = "";
                }
                photoUrl = account.getPhotoUrl().toString();
                signInWithSocial("google");
            } catch (Exception e) {
                signInWithSocial("google");
                Logger.e("SignInActivity", e);
            }
        } else {
            // Only the status code is logged; the user sees the generic Google error.
            Logger.i("Error", "" + result.getStatus().getStatusCode());
            signInView.showErrorMessage(googleErrorMessage);
        }
    }

    void startGoogleSignIn() {
        try {
            // Returns silently until the connection started by connectGoogleClient is up.
            if (!googleApiClient.isConnected()) {
                return;
            }
            Intent intent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
            // handleActivityResult checks for 2001 to tell Google results apart from Facebook
            // ones.
            activity.startActivityForResult(intent, 2001);

        } catch (Exception e) {
            AppUtils.showToast(e.getLocalizedMessage(),activity);
        }
    }

    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 2001) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleGoogleResult(result);
        } else {
            // Every other code is handed to Facebook's callback manager.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }

    }

    public void connectGoogleClient() {
        if (!googleApiClient.isConnected()) {
            // Connects with sign-in optional, so the client can connect when no account is signed
            // in yet.
            googleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
        }
    }

    public void disconnectGoogleClient() {
        googleApiClient.disconnect();
    }


    void loginWithFacebook() {
        // Registers a fresh callback on every call, then asks only for the email read permission.
        // Success shows progress with empty text before fetching the profile, and cancel does
        // nothing.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onError(FacebookException error) {
                Logger.i("Facebook error :", "" + error);
                signInView.showErrorMessage(facebookErrorMessage);
            }

            @Override
            public void onSuccess(LoginResult loginResult) {
                signInView.showMessage("");
                fetchFacebookProfile(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                /*Nothing to implement.*/
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("email"));
    }

    void signOutGoogle() {
        try {
            // Sign-out runs asynchronously and only logs its status; an exception thrown while
            // starting it is shown as a toast.
            Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    Logger.i("Google SignOut", status + "");
                }
            });
        } catch (Exception e) {
            AppUtils.showToast(e.getLocalizedMessage(),activity);
        }
    }
}
