/*
 * Checks the user's current password with the server before letting them choose a new one. Tapping
 * the forward button trims the typed text, shows a progress dialog and, unless the text is empty,
 * sends a profile update whose old and new password are both that text, along with the profile
 * fields and session token kept in PreferenceHelper. A successful reply opens
 * ProfileNewPasswordActivity with the checked password passed along. A failed reply shows the
 * server's error code as a toast, and a network failure shows a server-error toast. Each path
 * through submitOldPassword closes the progress dialog it opened.
 */
package com.jalnoria.eber;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.jalnoria.eber.models.responsemodels.UserDataResponse;
import com.jalnoria.eber.parser.ApiClient;
import com.jalnoria.eber.parser.ApiService;
import com.jalnoria.eber.util.ApiUrlProvider;
import com.jalnoria.eber.util.AppUtils;
import com.jalnoria.eber.util.Logger;
import com.jalnoria.eber.util.PreferenceHelper;
import com.jalnoria.eber.util.validation.FieldValidator;
import com.jalnoria.eber.util.validation.ValidationResult;
import com.jalnoria.eber.util.validation.ValidationType;
import com.queencar.users.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashMap;

public class ProfileOldPasswordActivity extends BaseActivity {

    View btnForward;
    EditText etoldPassword;

    /**
     * Must run after setContentView, since findViewById looks in the current layout; clicks on the
     * forward button reach this activity's onClick below.
     */
    private void initViews() {
        etoldPassword = findViewById(R.id.etOldPassword);
        btnForward = findViewById(R.id.btnForward);
        btnForward.setOnClickListener(this);
    }

    // The check sends the old password as both old and new password, so the server verifies it
    // without changing it; the new-password screen sends the new one.
    static void updatePassword(Context context, PreferenceHelper preferenceHelper, final String oldPassword,
                               final String newPassword, final Callback<UserDataResponse> callback) {
        // Each value is wrapped by ApiClient.toTextBody. Apart from the two passwords, every field
        // is the copy kept in PreferenceHelper, so the stored profile is sent again alongside the
        // passwords.
        final HashMap hashMap = new HashMap<>();
        hashMap.put("old_password", ApiClient.toTextBody(oldPassword));
        hashMap.put("new_password", ApiClient.toTextBody(newPassword));
        hashMap.put("first_name", ApiClient.toTextBody(preferenceHelper.getFirstName()));
        hashMap.put("last_name", ApiClient.toTextBody(preferenceHelper.getLastName()));
        hashMap.put("phone", ApiClient.toTextBody(preferenceHelper.getPhone()));
        hashMap.put("bio", ApiClient.toTextBody(preferenceHelper.getBio()));
        hashMap.put("user_id", ApiClient.toTextBody(preferenceHelper.getUserId()));
        hashMap.put("email", ApiClient.toTextBody(preferenceHelper.getEmail()));
        hashMap.put("address", ApiClient.toTextBody(preferenceHelper.getAddress()));
        hashMap.put("zipcode", ApiClient.toTextBody(preferenceHelper.getZipCode()));
        hashMap.put("country_phone_code", ApiClient.toTextBody(preferenceHelper.getCountryPhoneCode()));
        hashMap.put("city", ApiClient.toTextBody(preferenceHelper.getCity()));
        hashMap.put("token", ApiClient.toTextBody(preferenceHelper.getSessionToken()));
        // The request is built and enqueued only inside onUrl, once ApiUrlProvider has delivered
        // the base URL; the given callback then gets the server's answer.
        ApiUrlProvider.getInstance().loadBaseUrl(context, new ApiUrlProvider.UrlCallback() {
            @Override
            public void onUrl(String baseUrl) {
                ApiClient.getRetrofit().create(ApiService.class).updateUser(null, hashMap).enqueue(callback);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews runs, or its findViewById calls would find no
        // views.
        setContentView(R.layout.new_activity_profile_old_password);
        initToolBar();
        setToolbarTitle(getResources().getString(R.string.text_profile));
        setToolbarIconVisibility(View.GONE);
        initViews();
    }

    /**
     * Puts the checked password in the "password" extra, so the next screen has it without asking
     * again; the slide animation runs as the new screen opens.
     */
    private void openNewPasswordScreen(String oldPassword) {
        Intent intent = new Intent(this, ProfileNewPasswordActivity.class);
        intent.putExtra("password", oldPassword);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }


    @Override
    public void onClick(View v) {
        // Only the forward button is handled; clicks from any other view fall through the switch
        // and do nothing.
        switch (v.getId()) {
            case R.id.btnForward:
                submitOldPassword();
                break;
        }
    }

    private void submitOldPassword() {
        // Trimming makes a password of only spaces count as empty, e.g. "  " becomes "" and fails
        // the check below. The trimmed value, not the raw text, is what gets sent.
        final String oldPassword = etoldPassword.getText().toString().trim();
        // The dialog is shown before validation, so the empty branch below has to dismiss it as
        // well.
        AppUtils.showProgressDialogSafe(this, getResources().getString(R.string.msg_waiting_for_update_profile), false, null);
        // Only the EMPTY result stops the request; any other result from the minimum-one-character
        // check lets it go ahead.
        if (FieldValidator.INSTANCE.validate(etoldPassword.getText().toString().trim(), ValidationType.MIN_CHAR, 1)
                != ValidationResult.EMPTY) {
            updatePassword(this, preferenceHelper, oldPassword, oldPassword, new Callback<UserDataResponse>() {
                @Override
                public void onResponse(Call<UserDataResponse> call, Response<UserDataResponse> response) {
                    AppUtils.dismissProgressDialog();
                    // An unsuccessful HTTP response has no model; isValidResponse has told of it.
                    UserDataResponse model = response.body();
                    // The next screen opens only when the response is valid and the body reports
                    // success; otherwise a body that is present has its error code shown as a
                    // toast.
                    if (responseParser.isValidResponse(response) && model.isSuccess()) {
                        openNewPasswordScreen(oldPassword);
                    } else if (model != null) {
                        AppUtils.showErrorToast(model.getErrorCode(), ProfileOldPasswordActivity.this);
                    }
                }

                @Override
                public void onFailure(Call<UserDataResponse> call, Throwable t) {
                    AppUtils.dismissProgressDialog();
                    // On a network failure the dialog closes and the user stays on this screen,
                    // told that the server could not be reached.
                    AppUtils.showToast(getString(R.string.txt_server_error), ProfileOldPasswordActivity.this);
                    Logger.w(ProfileActivity.class.getSimpleName(), t);
                }
            });
        } else {
            AppUtils.dismissProgressDialog();
            // No request is made on this path; the user can type the password and tap forward
            // again.
            Toast.makeText(this, getString(R.string.new_enter_your_old_password), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens the GPS dialog when location is turned off and closes it when it is turned back on.
     */
    @Override
    public void onGpsChanged(boolean isEnabled) {
        if (isEnabled) {
            closeGpsDialog();
        } else {
            openGpsDialog();
        }
    }

    /**
     * Opens the no-internet dialog when the connection drops and closes it once it returns.
     */
    @Override
    public void onConnectivityChanged(boolean isConnected) {
        if (isConnected) {
            closeInternetDialog();
        } else {
            openInternetDialog();
        }
    }

    /**
     * Approval and decline of the account go to the inherited handlers.
     */
    @Override
    public void onAdminApproved() {
        goWithAdminApproved();
    }

    @Override
    public void onAdminDeclined() {
        goWithAdminDeclined();
    }

    /**
     * The toolbar's back action behaves like the system back button.
     */
    @Override
    public void onBackNavigation() {
        onBackPressed();
    }


}
