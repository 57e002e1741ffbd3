/*
 * Asks the user for a referral code before letting them into the main activity. onCreate moves the
 * session token out of preferences into authToken, keeps it across recreation through the saved
 * state, and loads the description text from the server settings. Submitting sends the typed code;
 * skipping sends the user's own stored code with is_skip set to 1. In both cases the token is
 * written back to preferences only when the server reports success, and then the user is taken to
 * the main activity. A rejected code shows the invalid-referral notice, and back presses open an
 * exit dialog instead of leaving.
 */
package com.jalnoria.eber;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.jalnoria.eber.components.MyFontButton;
import com.jalnoria.eber.components.MyFontEdittextView;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.core.state.response.DataResponse;
import com.jalnoria.eber.models.datamodels.TextViewField;
import com.jalnoria.eber.models.datamodels.TextViewFields;
import com.jalnoria.eber.models.responsemodels.IsSuccessResponse;
import com.jalnoria.eber.parser.ApiClient;
import com.jalnoria.eber.parser.ApiService;
import com.jalnoria.eber.util.ApiUrlProvider;
import com.jalnoria.eber.util.AppUtils;
import com.jalnoria.eber.util.Logger;
import com.jalnoria.eber.util.PreferenceHelper;
import com.queencar.users.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferralEnterActivity extends BaseActivity {

    private MyFontEdittextView referralCodeInput;
    private MyFontTextView descriptionText;
    private MyFontButton skipButton;
    private MyFontButton submitButton;
    private MyFontTextView addPromoText;
    private LinearLayout invalidReferralLayout;
    /**
     * Holds the session token while preferences hold none. Both requests here send it, and it is
     * written back to preferences only after a successful apply.
     */
    private String authToken;

    /**
     * isSkip is 1 from the skip button and 0 from a submitted code; it is sent as is_skip and also
     * picks which code goes in the body.
     */
    private void applyReferral(final int isSkip) {
        AppUtils.showProgressDialogSafe(this,
                getResources().getString(R.string.msg_waiting_for_apply_referral), false, null);
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", preferenceHelper.getUserId());
            jsonObject.put("token", authToken);
            // With isSkip 1 the user's own stored referral code is sent and whatever is typed is
            // ignored; any other value sends the typed text as it stands.
            jsonObject.put("referral_code",
                    isSkip == 1 ? preferenceHelper.getReferralCode()
                            : referralCodeInput.getText().toString());
            jsonObject.put("is_skip", isSkip);
            // The apply request is built and enqueued only once ApiUrlProvider reports the base
            // URL.
            ApiUrlProvider.getInstance().loadBaseUrl(this, new ApiUrlProvider.UrlCallback() {
                @Override
                public void onUrl(String baseUrl) {
                    ApiClient.getRetrofit().create(ApiService.class).applyReferralCode(ApiClient.toJsonBody(jsonObject)).enqueue(new Callback<IsSuccessResponse>() {
                        @Override
                        public void onResponse(Call<IsSuccessResponse> call, Response<IsSuccessResponse> response) {
                            // An unsuccessful HTTP response is told, and the progress dialog
                            // closed, by isValidResponse.
                            if (responseParser.isValidResponse(response)) {
                                if (response.body().isSuccess()) {
                                    // Writing authToken back ends the hold that onCreate began, so
                                    // later screens find the session in preferences again. The
                                    // server's is_referral flag is stored with it before the main
                                    // activity opens.
                                    preferenceHelper.putSessionToken(authToken);
                                    preferenceHelper.putIsReferral(response.body().getIsReferral());
                                    AppUtils.dismissProgressDialog();
                                    AppUtils.showToast(response.body().getMessage(),
                                            ReferralEnterActivity.this);
                                    goToMainActivity();
                                } else {
                                    AppUtils.dismissProgressDialog();
                                    // The dialog closes and the notice appears; the user stays
                                    // here and can change the code and submit again, or skip.
                                    setInvalidReferralVisible(true);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<IsSuccessResponse> call, Throwable t) {
                            // After a network failure the token is still held out of preferences,
                            // and the user can try again from this screen.
                            AppUtils.dismissProgressDialog();
                            AppUtils.showToast(getString(R.string.txt_server_error), ReferralEnterActivity.this);
                            Logger.w(ReferralEnterActivity.class.getSimpleName(), t);
                        }
                    });
                }
            });
        } catch (JSONException e) {
            // If building the body fails, no request is sent and the exception is logged under
            // this screen's name.
            Logger.e("ReferralEnterActivity", e);
        }
    }

    private void loadReferralScreenText() {
        // Same language rule as the referral display screen: the stored code, else "ar" for a
        // system locale language of "ar", else "en".
        String language = (!PreferenceHelper.getInstance(this).getLanguageCode().equals("")) ?
                PreferenceHelper.getInstance(this).getLanguageCode() : (Resources.getSystem().getConfiguration().locale.getLanguage().equals("ar")) ? "ar" : "en";
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", PreferenceHelper.getInstance(this).getUserId());
            // authToken is sent instead of the stored token because onCreate has already cleared
            // the one in preferences.
            jsonObject.put("token", authToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getRetrofit().create(ApiService.class).getElementsSettings(ApiClient.toJsonBody(jsonObject))
                .enqueue(new Callback<DataResponse<TextViewFields>>() {
                    @Override
                    public void onResponse(Call<DataResponse<TextViewFields>> call, Response<DataResponse<TextViewFields>> response) {
                        // Only the "referral_screen" field is used; its text replaces the layout's
                        // description.
                        if (response.isSuccessful() && response.body().getSuccess()) {
                            // Only the "referral_screen" field changes the description. If it is
                            // absent, or has no text in the language, the layout's default text
                            // stays.
                            for (TextViewField field : response.body().getData().getFields()) {
                                if (field.getKey().equals("referral_screen") && field.getText().get(language) != null) {
                                    setPromoText(field.getText().get(language));
                                }
                            }
                        } else {
                            // A non-2xx status or a false success flag both fall back to the
                            // msg_referral resource, as does a network failure below.
                            setPromoText(getString(R.string.msg_referral));
                        }
                    }

                    @Override
                    public void onFailure(Call<DataResponse<TextViewFields>> call, Throwable t) {
                        setPromoText(getString(R.string.msg_referral));
                    }
                });
    }

    private void setPromoText(String referralMessage) {
        descriptionText.setText(referralMessage);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_referral_enter);
        invalidReferralLayout = findViewById(R.id.llInvalidReferral);
        descriptionText = findViewById(R.id.tv_refer_description_entering);
        referralCodeInput = findViewById(R.id.etReferralCode);
        referralCodeInput.requestFocus();
        skipButton = findViewById(R.id.btnReferralSkip);
        submitButton = findViewById(R.id.btnReferralSubmit);
        addPromoText = findViewById(R.id.tvAddPromo);
        skipButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        // The invalid-code notice starts hidden and is shown only after the server rejects a code.
        setInvalidReferralVisible(false);
        // The session token is held back until the referral step is finished. A screen made again
        // (e.g. on rotation) finds it cleared in preferences and takes it from its saved state.
        authToken = savedInstanceState == null ? preferenceHelper.getSessionToken()
                : savedInstanceState.getString("auth_token");
        // Must follow the read above: clearing first would leave authToken null on a first launch,
        // since there is no saved state to fall back on.
        preferenceHelper.putSessionToken(null);
        // Runs after authToken is set, because the settings request sends it.
        loadReferralScreenText();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Needed for recreation: by then preferences hold no token, so the saved state is the only
        // place the new instance can get it back from.
        outState.putString("auth_token", authToken);
    }

    private void setInvalidReferralVisible(boolean visible) {
        if (visible) {
            invalidReferralLayout.setVisibility(View.VISIBLE);
        } else {
            invalidReferralLayout.setVisibility(View.GONE);
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnReferralSkip:
                applyReferral(1);
                break;
            case R.id.btnReferralSubmit:
                // An empty field makes submit do nothing: no request is sent and no message is
                // shown.
                if (isReferralCodeEntered()) {
                    applyReferral(0);
                }
                break;
        }
    }

    /**
     * Only a field with no characters fails. The text is not trimmed, so a code of only spaces
     * counts as entered and is sent.
     */
    protected boolean isReferralCodeEntered() {
        return !TextUtils.isEmpty(referralCodeInput.getText().toString());
    }

    @Override
    public void onBackPressed() {
        // Back does not leave this screen; showExitDialog is shown instead, so this step cannot be
        // left by back without going through that dialog.
        showExitDialog(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hands this activity to the connectivity and admin-approval listeners on each resume, so
        // the callbacks below reach it while it is in front.
        setConnectivityListener(this);
        setAdminApprovedListener(this);
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        // Opens the no-internet dialog while offline and closes it when the connection returns.
        if (isConnected) {
            closeInternetDialog();
        } else {
            openInternetDialog();
        }
    }

    @Override
    public void onGpsChanged(boolean isEnabled) {
        // Opens the GPS dialog while location is off and closes it when it is turned on.
        if (isEnabled) {
            closeGpsDialog();
        } else {
            openGpsDialog();
        }
    }

    @Override
    public void onAdminApproved() {
        // Account approval and decline go to the inherited handlers, as on the other screens.
        goWithAdminApproved();
    }

    @Override
    public void onAdminDeclined() {
        goWithAdminDeclined();
    }

    @Override
    public void onBackNavigation() {

    }
}
