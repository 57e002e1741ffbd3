/*
 * Shows the user's referral code and lets them copy it or share an invitation message. onCreate
 * puts the stored code on screen and asks the server for the app's text settings; the reply
 * decides the title, the description and the message the share button sends. Server texts have
 * placeholders such as {{{amount}}} and {{{code}}} filled from PreferenceHelper, while a failed
 * reply falls back to built-in string resources. referralMessage is the state shared between the
 * settings callback and the share button, so sharing before any reply arrives sends no text.
 */
package com.jalnoria.eber;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jalnoria.eber.components.MyFontButton;
import com.jalnoria.eber.components.MyFontTextView;
import com.jalnoria.eber.core.state.response.DataResponse;
import com.jalnoria.eber.models.datamodels.TextViewField;
import com.jalnoria.eber.models.datamodels.TextViewFields;
import com.jalnoria.eber.parser.ApiClient;
import com.jalnoria.eber.parser.ApiService;
import com.jalnoria.eber.util.AppUtils;
import com.jalnoria.eber.util.PreferenceHelper;
import com.queencar.users.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferralDisplayActivtiy extends BaseActivity {

    private TextView descriptionText;
    private TextView titleText;
    private MyFontButton shareButton;
    private View referralCard;
    /**
     * Set only by the settings callback: the filled server "referral_message" text, or the
     * built-in msg_share_code text when the request fails. It is null until then.
     */
    private String referralMessage;
    private MyFontTextView referralCodeText;

    /**
     * Copies whatever the code view shows to the clipboard as plain text. onCreate set that view
     * from the stored referral code, so this works before the server replies.
     */
    private void copyReferralCode() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", referralCodeText.getText().toString() + "");
        clipboard.setPrimaryClip(clip);
        AppUtils.showToast("Code Copied", this);
    }

    /**
     * Fills the four placeholders, and String.replace changes every occurrence of each one. For
     * example, a currency sign "$" and a bonus of 5 turn "{{{amount}}}" into "$5". The result is
     * stored in referralMessage as well as returned.
     */
    private String buildReferralMessage(String message) {
        referralMessage = message
                .replace("{{{user_name}}}", preferenceHelper.getFirstName())
                .replace("{{{amount}}}", preferenceHelper.getCurrencySign() + preferenceHelper.getBonusToUserReferral())
                .replace("{{{code}}}", preferenceHelper.getReferralCode())
                .replace("{{{app_name}}}", getString(R.string.app_name));
        return referralMessage;
    }

    /**
     * Fills only {{{amount}}} and {{{app_name}}}, using the same sign-plus-bonus amount as the
     * referral message; any other placeholder is left as written.
     */
    private String buildFreeRideText(String message) {
        return message
                .replace("{{{amount}}}", preferenceHelper.getCurrencySign() + preferenceHelper.getBonusToUserReferral())
                .replace("{{{app_name}}}", getString(R.string.app_name));
    }

    private void loadReferralInfo() {
        // Uses the stored language code when one is set. Otherwise it uses "ar" if the device's
        // system locale language is "ar", and "en" for any other, e.g. a French device with no
        // stored code reads the "en" texts.
        String language = (!PreferenceHelper.getInstance(this).getLanguageCode().equals("")) ?
                PreferenceHelper.getInstance(this).getLanguageCode() : (Resources.getSystem().getConfiguration().locale.getLanguage().equals("ar")) ? "ar" : "en";

        // The settings request carries only the user id and session token. If building the JSON
        // throws, the error is printed and the request still goes with whatever was put.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", PreferenceHelper.getInstance(this).getUserId());
            jsonObject.put("token", PreferenceHelper.getInstance(this).getSessionToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ApiClient.getRetrofit().create(ApiService.class).getElementsSettings(ApiClient.toJsonBody(jsonObject))
                .enqueue(new Callback<DataResponse<TextViewFields>>() {
                    @Override
                    public void onResponse(Call<DataResponse<TextViewFields>> call, Response<DataResponse<TextViewFields>> response) {
                        // Three outcomes fall back to the same built-in title, description and
                        // message: a non-2xx HTTP status, a body whose success flag is false, and
                        // a network failure in onFailure.
                        if (response.isSuccessful()) {
                            if (response.body().getSuccess()) {
                                // Fields with other keys, and fields with no text in the
                                // language, are skipped: the layout's title and description stay.
                                // If the success response holds no "referral_message" text,
                                // referralMessage stays null and the share intent carries no text.
                                for (TextViewField field : response.body().getData().getFields()) {
                                    if (field.getKey().equals("free_ride_screen") && field.getText().get(language) != null) {
                                        // Each matching field overwrites the title and
                                        // description, so if the list holds the key twice, the
                                        // later one wins.
                                        showTitleAndDescription(field.getTitle().get(language), buildFreeRideText(field.getText().get(language)));
                                    }
                                    if (field.getKey().equals("referral_message") && field.getText().get(language) != null) {
                                        referralMessage = buildReferralMessage(field.getText().get(language));
                                    }
                                }
                            } else {
                                showTitleAndDescription(getString(R.string.txt_refer_friend), getString(R.string.txt_ref_desc));
                                referralMessage = getResources().
                                        getString(R.string.msg_share_code, preferenceHelper.getFirstName(),
                                                preferenceHelper.getReferralCode());
                            }
                        } else {
                            showTitleAndDescription(getString(R.string.txt_refer_friend), getString(R.string.txt_ref_desc));
                            referralMessage = getResources().
                                    getString(R.string.msg_share_code, preferenceHelper.getFirstName(),
                                            preferenceHelper.getReferralCode());
                        }
                    }

                    @Override
                    public void onFailure(Call<DataResponse<TextViewFields>> call, Throwable t) {
                        showTitleAndDescription(getString(R.string.txt_refer_friend), getString(R.string.txt_ref_desc));
                        referralMessage = getResources().
                                getString(R.string.msg_share_code, preferenceHelper.getFirstName(),
                                        preferenceHelper.getReferralCode());
                    }
                });
    }

    private void openContactUs() {
        startActivity(new Intent(this, ContactUsActivity.class));
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Used by both the server path and the fallbacks. It needs titleText and descriptionText,
     * which onCreate finds before loadReferralInfo starts the request.
     */
    private void showTitleAndDescription(String title, String description) {
        titleText.setText(title);
        descriptionText.setText(description);
    }

    /**
     * Sends referralMessage as plain text through the system chooser, titled with the
     * text_referral_share_with_ string, so the user picks the app that sends it.
     */
    private void shareReferralCode() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, referralMessage);
        startActivity(Intent.createChooser(sendIntent, getResources().
                getString(R.string.text_referral_share_with_)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_referral_display);
        initToolBar();
        setToolbarTitle(getResources().getString(R.string.text_referral));
        titleText = findViewById(R.id.tv_refer_title);
        descriptionText = findViewById(R.id.tv_refer_description);
        setToolbarIconVisibility(View.INVISIBLE);
        referralCodeText = findViewById(R.id.tvUserReferralCode);
        shareButton = findViewById(R.id.btnShareReferralCode);
        referralCard = findViewById(R.id.cardRef);
        // Only the share button and the code card get their listeners here; both route to onClick
        // below.
        shareButton.setOnClickListener(this);
        referralCard.setOnClickListener(this);

        // The code is shown at once from preferences, so it can be seen and copied before the
        // settings reply arrives.
        referralCodeText.setText(preferenceHelper.getReferralCode());
        // Called last, after every view is found, because its callbacks write to titleText and
        // descriptionText and set referralMessage.
        loadReferralInfo();
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btnShareReferralCode:
                shareReferralCode();
                break;
            // The toolbar's contact button, whose listener initToolBar sets.
            case R.id.btnContactUs:
                openContactUs();
                break;
            case R.id.cardRef:
                copyReferralCode();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hands this activity to the connectivity and admin-approval listeners each time it comes
        // back to the front, so the callbacks below reach this screen.
        setConnectivityListener(this);
        setAdminApprovedListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The reverse slide mirrors the slide_in_right/slide_out_left pair used when a screen is
        // opened from here.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onConnectivityChanged(boolean isConnected) {
        // Opens the no-internet dialog while offline and closes it once the connection returns.
        if (isConnected) {
            closeInternetDialog();
        } else {
            openInternetDialog();
        }
    }

    @Override
    public void onGpsChanged(boolean isEnabled) {
        // Opens the GPS dialog when location is off and closes it when it is on again.
        if (isEnabled) {
            closeGpsDialog();
        } else {
            openGpsDialog();
        }
    }

    @Override
    public void onAdminApproved() {
        // Account approval and decline go to the inherited handlers.
        goWithAdminApproved();
    }

    @Override
    public void onAdminDeclined() {
        goWithAdminDeclined();
    }

    @Override
    public void onBackNavigation() {
        // The toolbar back action uses the overridden onBackPressed, so it gets the same reverse
        // slide.
        onBackPressed();
    }
}
