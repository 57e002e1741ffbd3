/*
 * Second step of sign-in: the phone number, country phone code and country come from the launching
 * intent, and the user enters a password. Forward with a non-blank password sends a login request
 * once ApiUrlProvider supplies the base URL. If validateUserData accepts the reply, the current
 * trip is cleared and the user goes on to either profile completion or the main screen. The
 * forgot-password link passes the same three values on to ForgotPasswordActivity.
 */
package com.jalnoria.eber;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.jalnoria.eber.components.MyFontEdittextView;
import com.jalnoria.eber.models.responsemodels.UserDataResponse;
import com.jalnoria.eber.models.singleton.CurrentTrip;
import com.jalnoria.eber.parser.ApiClient;
import com.jalnoria.eber.parser.ApiService;
import com.jalnoria.eber.util.ApiUrlProvider;
import com.jalnoria.eber.util.AppUtils;
import com.jalnoria.eber.util.Logger;
import com.jalnoria.eber.util.TransitionUtils;
import com.google.android.material.textfield.TextInputLayout;
import com.queencar.users.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterPasswordActivity extends BaseActivity {

    private MyFontEdittextView passwordField;
    /**
     * Filled by readIntentExtras in onCreate; they stay null when the intent has no extras.
     */
    private String phone, countryPhoneCode, country;
    private TextInputLayout passwordLayout;

    /**
     * Passes the three values on unchanged under the same keys they arrived with.
     */
    private void openForgotPassword() {
        Intent goFotForgotPassIntent = new Intent(this, ForgotPasswordActivity.class);
        goFotForgotPassIntent.putExtra("country_phone_code", countryPhoneCode);
        goFotForgotPassIntent.putExtra("phone", phone);
        goFotForgotPassIntent.putExtra("country", country);
        TransitionUtils.startActivityWithTransition(this, goFotForgotPassIntent,
                R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private void readIntentExtras() {
        if (getIntent().getExtras() != null) {
            phone = getIntent().getExtras().getString("phone");
            countryPhoneCode = getIntent().getExtras().getString("country_phone_code");
            country = getIntent().getExtras().getString("country");
        }

    }

    /**
     * The phone number is sent under the email key, together with the device token, app version
     * and signInBy; onClick always passes manual.
     */
    private void signIn(String signInBy) {
        AppUtils.showProgressDialogSafe(this, getResources().getString(R.string.msg_waiting_for_sing_in), false, null);
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("email", phone);
            jsonObject.put("password", passwordField.getText().toString());
            jsonObject.put("device_type", "android");
            jsonObject.put("device_token", preferenceHelper.getDeviceToken());
            jsonObject.put("login_by", signInBy);
            jsonObject.put("app_version", getAppVersion());
            jsonObject.put("country_phone_code", countryPhoneCode);
            jsonObject.put("app_name", "com_queencar_users");
            ApiUrlProvider.getInstance().loadBaseUrl(this, new ApiUrlProvider.UrlCallback() {
                @Override
                public void onUrl(String baseUrl) {
                    ApiClient.getRetrofit()
                            .create(ApiService.class)
                            .login(ApiClient.toJsonBody(jsonObject))
                            .enqueue(new Callback<UserDataResponse>() {
                                @Override
                                public void onResponse(Call<UserDataResponse> call, Response<UserDataResponse> resource) {
                                    // A failed HTTP status has the progress dialog dismissed by
                                    // isValidResponse, a network error by onFailure.
                                    if (responseParser.isValidResponse(resource)) {
                                        // The trip singleton is cleared only after the user data
                                        // passes validation, so leftover trip state from an
                                        // earlier session is not carried over.
                                        if (responseParser.validateUserData(resource.body(), true, true)) {
                                            CurrentTrip.getInstance().clear();
                                            AppUtils.dismissProgressDialog();
                                            // Profile completion is shown only when an update is
                                            // required and the stored profile state is 0; every
                                            // other case goes to the main screen.
                                            if (preferenceHelper.isProfileUpdateRequired() && preferenceHelper.getProfileDataState() == 0) {
                                                goToProfileActivity();
                                            } else {
                                                goToMainActivity();
                                            }
                                        } else {
                                            AppUtils.dismissProgressDialog();
                                            Logger.i("RegisterActivity", "LogIn Failed");
                                        }
                                    }

                                }

                                @Override
                                public void onFailure(Call<UserDataResponse> call, Throwable t) {
                                    AppUtils.dismissProgressDialog();
                                    AppUtils.showToast(getString(R.string.txt_server_error), EnterPasswordActivity.this);
                                    Logger.w(EnterPasswordActivity.class.getSimpleName(), t);
                                }

                            });

                }
            });
        } catch (JSONException e) {
            Logger.e("SignInActivity", e);
        }

    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnForward:
                // The blank check trims the text, but signIn sends the password exactly as typed.
                if (TextUtils.isEmpty(passwordField.getText().toString().trim())) {
                    passwordLayout.setError(getString(R.string.msg_enter_password));
                    passwordField.requestFocus();
                } else {
                    signIn("manual");
                }
                break;
            case R.id.tvForgotPassword:
                openForgotPassword();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_enter_password);
        initToolBar();
        // The toolbar background and navigation icon are recoloured, the icon tinted with
        // SRC_ATOP, and the title, toolbar icon and action are hidden.
        toolbar.setBackgroundColor(getResources().getColor(R.color.color_text_contrast_invert));
        setToolbarTitle("");
        setToolbarIconVisibility(View.INVISIBLE);
        setToolbarActionVisibility(View.INVISIBLE);
        toolbar.getNavigationIcon().setColorFilter(getResources().getColor(R.color.color_text_contrast),
                PorterDuff.Mode.SRC_ATOP);
        // The extras are read before the click listeners are set, so a click always sees the
        // phone, code and country.
        readIntentExtras();
        passwordLayout = findViewById(R.id.tilRegisterPassword);
        findViewById(R.id.btnForward).setOnClickListener(this);
        findViewById(R.id.tvForgotPassword).setOnClickListener(this);
        passwordField = findViewById(R.id.etPassword);

    }

    /**
     * Admin approval, GPS and admin decline callbacks are ignored on this screen; only
     * connectivity changes are acted on.
     */
    @Override
    public void onAdminApproved() {
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        if (isConnected) {
            closeInternetDialog();
        } else {
            openInternetDialog();
        }
    }

    @Override
    public void onGpsChanged(boolean isEnabled) {
    }

    @Override
    public void onAdminDeclined() {

    }

    @Override
    public void onBackNavigation() {
        // The keyboard is hidden before the screen closes.
        hideKeyboard();
        onBackPressed();
    }

    @Override
    protected void onResume() {
        // Registering again on each resume keeps this screen receiving connectivity callbacks
        // while it is in front.
        super.onResume();
        setConnectivityListener(this);
        setAdminApprovedListener(this);
    }

}
