/*
 * Resets a user's password after re-verifying their phone or email. onCreate reads the phone and
 * country code from the intent extras and builds a PhoneVerifier with the enabled channels.
 * Tapping the update button validates the two fields and runs verification. After a success it
 * waits two seconds, then posts the new password, the verified channel and the type to the
 * password update endpoint. Activity and permission results with the verifier's codes are
 * forwarded to it, it is reset in onDestroy, and a successful update opens the sign-in screen.
 */
package com.jalnoria.eber;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.jalnoria.eber.components.MyFontEdittextView;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.parser.ApiClient;
import com.jalnoria.eber.parser.ApiService;
import com.jalnoria.eber.util.ApiUrlProvider;
import com.jalnoria.eber.util.AppUtils;
import com.jalnoria.eber.util.Logger;
import com.jalnoria.eber.verification.PhoneVerifier;
import com.jalnoria.eber.verification.VerifyCallback;
import com.google.android.material.textfield.TextInputLayout;
import com.queencar.users.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class NewPasswordActivity extends BaseActivity {

  private MyFontEdittextView etNewPassword;
  private MyFontEdittextView etConfirmPassword;
  private TextInputLayout tilPasswordNew;
  private TextInputLayout tilPasswordConfirm;
  /**
   * Created at the end of onCreate and shared by onClick, the two result-forwarding methods and
   * onDestroy, which null-checks it before calling reset.
   */
  private PhoneVerifier verificationHelper;
  /**
   * Both come from the intent extras and stay null when the activity starts without extras; they
   * are handed unchanged to the verifier.
   */
  private String phone;
  private String countryPhoneCode;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.new_activity_new_password);
    initToolBar();
    toolbar.setBackgroundColor(getResources().getColor(R.color.color_text_contrast_invert));
    setToolbarTitle("");
    toolbar.getNavigationIcon()
        .setColorFilter(getResources().getColor(R.color.color_text_contrast), PorterDuff.Mode.SRC_ATOP);
    readIntentExtras();
    tilPasswordNew = findViewById(R.id.tilPasswordNew);
    tilPasswordConfirm = findViewById(R.id.tilPasswordConfirm);
    etConfirmPassword = findViewById(R.id.etConfirmPassword);
    etNewPassword = findViewById(R.id.etNewPassword);
    findViewById(R.id.btnUpdatePassword).setOnClickListener(this);
    boolean emailStaticEnabled = preferenceHelper.getUserEmailVerification();
    boolean phoneStaticEnabled = preferenceHelper.getUserSmsVerification();
    // When neither option is enabled, both are offered
    if (!emailStaticEnabled && !phoneStaticEnabled) {
      emailStaticEnabled = true;
      phoneStaticEnabled = true;
    }
    // The values 7 and 6 are the same request codes that onActivityResult and
    // onRequestPermissionsResult forward back to this helper, so they must be changed together.
    verificationHelper = new PhoneVerifier(this, 7, 6, emailStaticEnabled,
        phoneStaticEnabled);
  }

  @Override
  public void onAdminApproved() {

  }

  @Override
  public void onGpsChanged(boolean isEnabled) {

  }

  @Override
  public void onAdminDeclined() {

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
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only the two codes given to the verifier are forwarded; any other result goes no further
    // than the base class.
    if (requestCode == 6 || requestCode == 7) {
      verificationHelper.handleActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.btnUpdatePassword:
        if (validateInputs()) {
          // Disabling the button blocks a second verification while one is running. Every callback
          // path enables it again: onError, onCanceled, or submitReset after a success.
          view.setEnabled(false);
          verificationHelper.verify(countryPhoneCode, phone, "reset_password",
              new VerifyCallback() {
                @Override
                public void onVerified(String phoneCountryCode, String phone, String verificationToken,
                                       String via, String type) {
                  // The update is delayed by 2000 ms through a Handler. It carries the phone and
                  // country code returned by the verifier, not the ones read from the extras.
                  new Handler().postDelayed(() -> submitReset(view, phoneCountryCode, phone, via, type), 2000);
                }

                @Override
                public void onError(String message) {
                  view.setEnabled(true);
                  Toast.makeText(NewPasswordActivity.this, message, Toast.LENGTH_LONG).show();
                }

                @Override
                public void onCanceled() {
                  view.setEnabled(true);
                }
              });
        }
        break;
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (verificationHelper != null) {
      verificationHelper.reset();
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == 6 || requestCode == 7) {
      verificationHelper.handlePermissionResult(requestCode, permissions, grantResults);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    setConnectivityListener(this);
    setAdminApprovedListener(this);
  }

  @Override
  public void onBackNavigation() {
    hideKeyboard();
    onBackPressed();
  }

  private void readIntentExtras() {
    if (getIntent().getExtras() != null) {
      phone = getIntent().getExtras().getString("phone");
      countryPhoneCode = getIntent().getExtras().getString("country_phone_code");
    }
  }
  /**
   * Re-enables the button and sends the trimmed confirm field, which validateInputs required to
   * equal the new password field before verification began.
   */
  private void submitReset(View view, String phoneCountryCode, String phone, String via, String type) {
    view.setEnabled(true);
    resetPassword(phoneCountryCode, phone, etConfirmPassword.getText() != null ? etConfirmPassword.getText().toString().trim() : "", via, type);
  }
  /**
   * Shows a progress dialog and builds the JSON body. It then waits for ApiUrlProvider to deliver
   * the base URL before creating the Retrofit service and enqueueing the update. The verification
   * channel goes in the method field and the type in the secret field.
   */
  private void resetPassword(String countryCode, String phone, String password, String via, String type) {
    AppUtils.showProgressDialogSafe(this, getResources().getString(R.string.msg_loading), false, null);
    JSONObject jsonBody = new JSONObject();
    try {
      jsonBody.put("phone", phone);
      jsonBody.put("country_phone_code", countryCode);
      jsonBody.put("password", password);
      jsonBody.put("method", via);
      jsonBody.put("secret", type);

      ApiUrlProvider.getInstance().loadBaseUrl(this, new ApiUrlProvider.UrlCallback() {
        @Override
        public void onUrl(String baseUrl) {
          ApiService service = ApiClient.getRetrofit().create(ApiService.class);
          service.updatePassword(ApiClient.toJsonBody(jsonBody)).enqueue(new Callback<IsSuccessResponse>() {
            @Override
            public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
              // A response that fails validation has the progress dialog dismissed by
              // isValidResponse; one that passes, on either the success or the error branch.
              if (responseParser.isValidResponse(response)) {
                // On success the sign-in screen is opened first, then the server's message is
                // shown and the dialog is dismissed.
                if (response.body().isSuccess()) {
                  goToSignInActivity();
                  AppUtils.showToast(response.body()
                      .getMessage(), NewPasswordActivity.this);
                  AppUtils.dismissProgressDialog();
                } else {
                  AppUtils.dismissProgressDialog();
                  AppUtils.showErrorToast(response.body()
                      .getErrorCode(), NewPasswordActivity.this);
                }
              }
            }

            @Override
            public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
              // Network or conversion failures dismiss the dialog, show a generic server error and
              // log the throwable as a warning.
              AppUtils.dismissProgressDialog();
              AppUtils.showToast(getString(R.string.txt_server_error), NewPasswordActivity.this);
              Logger.w(NewPasswordActivity.class.getSimpleName(), t);
            }
          });
        }
      });


    } catch (JSONException e) {
      Logger.e("SignInActivity", e);
    }

  }

  /**
   * Checks in order and stops at the first failure, setting the error on the matching
   * TextInputLayout: an empty new password, then a confirmation that is empty or shorter than six
   * characters, then a mismatch. Only the confirmation is length-checked, which also bounds the
   * new password because the two must be equal. For example, "abc12" in both fields fails the
   * length rule at 5 characters. Both values are trimmed before every check, and the method
   * returns true only when no message was set.
   */
  protected boolean validateInputs() {
    String msg = null;
    String newPassword = etNewPassword.getText().toString().trim();
    String confirmPasswrod = etConfirmPassword.getText().toString().trim();
    if (TextUtils.isEmpty(newPassword)) {
      msg = getString(R.string.msg_enter_password);
      etNewPassword.requestFocus();
      tilPasswordNew.setError(msg);
    } else if (TextUtils.isEmpty(confirmPasswrod) || confirmPasswrod.length() < 6) {
      msg = getString(R.string.msg_enter_valid_password);
      etConfirmPassword.requestFocus();
      tilPasswordConfirm.setError(msg);
    } else if (!TextUtils.equals(newPassword, confirmPasswrod)) {
      msg = getString(R.string.msg_incorrect_confirm_password);
      tilPasswordConfirm.setError(msg);
    }
    return msg == null;
  }
}
